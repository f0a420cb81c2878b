/*
 * Loads cards from GET_RECOMMEND_CARD ten at a time into a pull-to-refresh list and opens the
 * detail screen on a tap. getCardData builds the query from the type field and a page number. Its
 * callback replaces the list for page 1 and appends for later pages, and it moves the page counter
 * only when a page held cards. getQrCodeList and getQrCode turn the JSON reply into QrCode beans.
 * They and openDetails are static and package-visible, so SearchActivity reuses them. The
 * adapter's list is the state shared by the refresh callback and the tap handler.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.adapter.RecommendQrCodeAdapter;
import com.evdatix.zhufenshenqi.bean.City;
import com.evdatix.zhufenshenqi.bean.Industry;
import com.evdatix.zhufenshenqi.bean.Province;
import com.evdatix.zhufenshenqi.bean.QrCode;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人名片：the platform's cards of type 1 (GET_RECOMMEND_CARD), page by page. Pull-down reloads
 * page 1, pull-up appends the next page. A tap opens QrCodeDetailsActivity over the loaded list.
 * MassCardActivity is the same screen for type 2.
 */
public class PersonalCardActivity extends Activity implements View.OnClickListener {

	/**
	 * Sent as count in each request. Only the server decides how many items a reply actually
	 * carries.
	 */
	private static final int PAGE_COUNT = 10;
	private String TAG = "CardList";
	/** 名片类型：1 个人名片，2 群名片 */
	protected int type = 1;
	/**
	 * Holds the last page that returned cards, not the last one requested. Pull-up asks for page +
	 * 1, and a failed or empty reply leaves page unchanged, so the next pull-up retries the same
	 * page.
	 */
	private int page = 1;
	private PullToRefreshListView card_listview;
	private RecommendQrCodeAdapter cardAdapter;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_personal_card);
		((TextView) findViewById(R.id.include_title)).setText(type == 2 ? "群名片" : "个人名片");
		findViewById(R.id.include_title_lb).setOnClickListener(this);
		card_listview = (PullToRefreshListView) findViewById(R.id.card_listview);
		cardAdapter = new RecommendQrCodeAdapter(context, new ArrayList<QrCode>());
		card_listview.setAdapter(cardAdapter);
		// BOTH turns on pull-down, which reloads from page 1, and pull-up, which fetches the next
		// page.
		card_listview.setMode(PullToRefreshBase.Mode.BOTH);
		card_listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				getCardData(1);
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				getCardData(page + 1);
			}
		});
		final ListView listView = card_listview.getRefreshableView();
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The tapped position counts the list's header views, so it is shifted by their
				// number; with one header, a tap at position 3 opens card index 2. The bounds
				// check then drops taps that land on headers or footers.
				int index = position - listView.getHeaderViewsCount();
				if (index >= 0 && index < cardAdapter.list.size()) {
					openDetails(context, cardAdapter.list, index, type);
				}
			}
		});
		// First load when the screen opens, the same request as a pull-down.
		getCardData(1);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.include_title_lb) {
			finish();
		}
	}

	/**
	 * 获取第 pageNum 页名片，第 1 页替换列表，其后各页追加
	 */
	private void getCardData(final int pageNum) {
		// industry and cityId are fixed at 0. For type 1 and page 3 the query ends with
		// type=1&industry=0&cityId=0&count=10&page=3. The base URL is joined directly to "type=",
		// so it must already end where a parameter can start.
		String url = ServicePort.GET_RECOMMEND_CARD + "type=" + type
				+ "&industry=0&cityId=0&count=" + PAGE_COUNT + "&page=" + pageNum;
		Log.i(TAG, "--请求url：" + url);
		ApiClientUtil api = new ApiClientUtil();
		api.Get(context, url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The refresh indicator is stopped on both the failure and the success path, so
				// the list does not stay in its loading state.
				card_listview.onRefreshComplete();
				LogUtils.showCenterToast(context, "数据加载失败，请检查网络！");
				Log.e(TAG, "网络请求失败：错误码：" + errorNo + ",错误信息：" + strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				card_listview.onRefreshComplete();
				List<QrCode> cards = getQrCodeList(context, t.toString());
				// null means getQrCodeList has already shown an error toast. The list and page
				// stay as they were.
				if (cards == null) {
					return;
				}
				// An empty page is read as the end of the data. page is not advanced, and on a
				// pull-down the old list is kept rather than cleared.
				if (cards.size() > 0) {
					page = pageNum;
					if (pageNum == 1) {
						cardAdapter.list.clear();
					}
					cardAdapter.list.addAll(cards);
					cardAdapter.notifyDataSetChanged();
				} else {
					LogUtils.showCenterToast(context, "数据已加载完毕");
				}
			}
		});
	}

	/**
	 * 打开名片详情，listobj 为整个列表，position 为点击的位置，qrTitleType 为名片类型
	 */
	static void openDetails(Context context, List<QrCode> list, int position, int type) {
		Intent intent = new Intent(context, QrCodeDetailsActivity.class);
		// A copy of the list is passed, so later changes to the adapter's list do not reach the
		// detail screen.
		intent.putExtra("listobj", new ArrayList<QrCode>(list));
		intent.putExtra("position", position);
		intent.putExtra("qrTitleType", type);
		context.startActivity(intent);
	}

	/**
	 * 解析名片列表 {"Code":"0","Data":{"Items":[...]}}，键名与 QrCodeDetailsActivity 相同。
	 * Code 不为 "0" 时提示 Message 并返回 null。
	 */
	static List<QrCode> getQrCodeList(Context context, String resp) {
		List<QrCode> cards = new ArrayList<QrCode>();
		try {
			JSONObject object = new JSONObject(resp);
			String code = object.getString("Code");
			if (!code.equals("0")) {
				LogUtils.showCenterToast(context, object.getString("Message") + ",错误码：" + code);
				return null;
			}
			JSONArray items = object.getJSONObject("Data").getJSONArray("Items");
			for (int i = 0; i < items.length(); i++) {
				cards.add(getQrCode(items.getJSONObject(i)));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			LogUtils.showCenterToast(context, "数据加载失败，请稍后重试");
			return null;
		}
		return cards;
	}

	private static QrCode getQrCode(JSONObject item) throws JSONException {
		QrCode erCode = new QrCode();
		erCode.setTitle_name(item.getString("Name"));
		erCode.setWx(item.getString("WeixinNum"));
		erCode.setQrCodeUrl(item.getString("QRCodeImageUrl"));
		erCode.setDescription(item.getString("Description"));
		erCode.setId(item.getString("Id"));
		erCode.setUserId(item.getString("UserId"));
		erCode.setNickName(item.getString("NickName"));
		erCode.setHeadImgUrl(item.getString("HeadImageUrl"));
		erCode.setType(item.getString("Type"));
		erCode.setUpdateTime(item.getString("UpdateDate"));
		// Province, City and Industry must each be present as a JSON object, or the parse fails.
		// An empty object {} only leaves that bean field unset.
		JSONObject province_obj = item.getJSONObject("Province");
		if (province_obj.length() > 0) {
			Province province = new Province();
			province.setProvince(province_obj.getString("Name"));
			province.setProvince_code(province_obj.getString("Id"));
			erCode.setProvince(province);
		}
		JSONObject city_obj = item.getJSONObject("City");
		if (city_obj.length() > 0) {
			City city = new City();
			city.setCity(city_obj.getString("Name"));
			city.setCity_code(city_obj.getString("Id"));
			erCode.setCity(city);
		}
		JSONObject industry_obj = item.getJSONObject("Industry");
		if (industry_obj.length() > 0) {
			Industry industry = new Industry();
			industry.setIuty_Name(industry_obj.getString("Name"));
			industry.setIuty_Id(industry_obj.getString("Id"));
			erCode.setIndustry(industry);
		}
		return erCode;
	}
}
