/*
 * Covers the three customer-source screens reached from the AddFans tab (area, industry and
 * accurate) and the phone column of their customer rows. The helpers drive the screens as a user
 * would: pick opens a row's popup list and taps the entry with a given name, and pickIndustry taps
 * a grid cell. query presses the query button and compares the list, flattened into row strings,
 * with the expected ones. Area and accurate queries refuse to run before a province is chosen.
 */
package com.evdatix.zhufenshenqi;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evdatix.zhufenshenqi.activity.AccurateAddFenActivity;
import com.evdatix.zhufenshenqi.activity.AreaFenActivity;
import com.evdatix.zhufenshenqi.activity.IndustryFenActivity;
import com.evdatix.zhufenshenqi.adapter.RegionalCustomerAdapter;
import com.evdatix.zhufenshenqi.bean.AreaCustomer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class FanSourcesTest extends AppTest {

	/** Opens the picker behind the given row and taps the entry with that name. */
	static void pick(Activity a, int row, int listId, int textId, String name) {
		// The tap opens a popup window, and the newest one the application has shown is taken as
		// that popup.
		click(a, row);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		ListView lv = (ListView) popup.getContentView().findViewById(listId);
		// Each entry is inflated fresh to read its name, and both the position and the id are
		// passed as i.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (text(lv.getAdapter().getView(i, null, lv), textId).equals(name)) {
				lv.performItemClick(null, i, i);
				return;
			}
		}
		// An entry that is not offered fails the test with its name.
		throw new AssertionError("no " + name);
	}

	static void pickIndustry(Activity a, int position) {
		GridView gv = (GridView) a.findViewById(R.id.fen_industry_gv);
		gv.performItemClick(null, position, position);
	}

	/** Queries and waits until the customer rows ("company/link man/phones") are the expected ones. */
	static void query(Activity a, String... expected) {
		click(a, R.id.fen_query_bt);
		try {
			// If waiting times out, assertEquals repeats the comparison so the failure shows the
			// expected and actual rows side by side.
			waitFor(() -> rows(a).equals(List.of(expected)));
		} catch (AssertionError e) {
			assertEquals(List.of(expected), rows(a));
		}
	}

	static List<String> rows(Activity a) {
		ListView lv = (ListView) a.findViewById(R.id.fen_listview);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			// A row reads for example "宁波童趣母婴店/吴先生/13900000004"; several phones arrive already
			// joined by commas.
			rows.add(text(v, R.id.item_company_name) + "/" + text(v, R.id.item_link_man) + "/" + text(v, R.id.item_link_phone));
		}
		return rows;
	}

	@Test
	public void areaSourcesListTheCustomersOfTheChosenProvinceAndCity() {
		AreaFenActivity a = CardsTest.fromAddFans(R.id.area_sources_bt, AreaFenActivity.class);
		click(a, R.id.fen_query_bt);
		assertEquals("请先选择省份！", toast());
		pick(a, R.id.fen_province_layout, R.id.popup_province_listview, R.id.province_name, "浙江省");
		assertEquals("浙江省", text(a, R.id.fen_province));
		// With only the province chosen, customers from all its cities are listed, here two;
		// narrowing to a city below leaves one.
		query(a, "杭州丽颜化妆品/周女士/0571-86543210,0571-86543211", "宁波童趣母婴店/吴先生/13900000004");

		pick(a, R.id.fen_city_layout, R.id.popup_city_listview, R.id.city_name, "宁波市");
		assertEquals("宁波市", text(a, R.id.fen_city));
		query(a, "宁波童趣母婴店/吴先生/13900000004");
	}

	@Test
	public void industrySourcesListTheCustomersOfTheChosenIndustry() {
		IndustryFenActivity a = CardsTest.fromAddFans(R.id.industry_sources_bt, IndustryFenActivity.class);
		pickIndustry(a, 7); // 数码
		query(a, "深圳数码城/黄女士/13900000002,13900000012");
	}

	@Test
	public void accurateSourcesNeedAProvinceAndListByProvinceCityAndIndustry() {
		AccurateAddFenActivity a = CardsTest.fromAddFans(R.id.accurate_add_fens_bt, AccurateAddFenActivity.class);
		pickIndustry(a, 1); // 微商
		click(a, R.id.fen_query_bt);
		assertEquals("请先选择省份！", toast());
		pick(a, R.id.fen_province_layout, R.id.popup_province_listview, R.id.province_name, "广东省");
		query(a, "广州明远贸易有限公司/刘先生/13900000001,020-81234567");
	}

	@Test
	public void eachRowShowsThePhonesItsTypeGives() {
		// Each inner array is mobile, second mobile, telephone and second telephone, and row i is
		// saved as type i + 1. shown[i] is the text expected for that type: type 1 with m1 and t1
		// gives "m1,t1", type 2 with two mobiles gives "m1,m2", and type 6 with none gives "暂无数据".
		String[][] phones = { { "m1", "", "t1", "" }, { "m1", "m2", "", "" }, { "", "", "t1", "t2" },
				{ "m1", "", "", "" }, { "", "", "t1", "" }, { "", "", "", "" } };
		String[] shown = { "m1,t1", "m1,m2", "t1,t2", "m1", "t1", "暂无数据" };
		List<AreaCustomer> list = new ArrayList<AreaCustomer>();
		for (int i = 0; i < phones.length; i++) {
			AreaCustomer c = new AreaCustomer();
			c.setType(i + 1);
			c.setCompany("c" + i);
			c.setLinkMan("l" + i);
			c.setMobilePhone(phones[i][0]);
			c.setMobilePhone2(phones[i][1]);
			c.setTelephone(phones[i][2]);
			c.setTelephone2(phones[i][3]);
			list.add(c);
		}
		RegionalCustomerAdapter adapter = new RegionalCustomerAdapter(RuntimeEnvironment.getApplication(), list);
		View row = null;
		for (int i = 0; i < list.size(); i++) {
			row = adapter.getView(i, row, null); // rows are recycled, as the list does
			// Because the previous row is reused, stale phones from it would surface here if a
			// type left the field unset.
			assertEquals(shown[i], text(row, R.id.item_link_phone));
			assertEquals("c" + i, text(row, R.id.item_company_name));
		}
	}
}
