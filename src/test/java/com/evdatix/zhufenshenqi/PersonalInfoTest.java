/*
 * Tests the profile editing screen reached from the Mine tab. Several helpers work together: user
 * reads saved values from the "User" preferences, mineTab and openRow reach the screen, pick taps
 * an adapter row, and pickRegion chooses a province and city in the region popup. The tests submit
 * edits and check the toast, the saved preferences, the Mine header and the values returned on the
 * next login. They also check that going back drops unsaved edits, that whole-province entries
 * save the province's name, and that a refused update changes nothing.
 */
package com.evdatix.zhufenshenqi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioButton;

import com.evdatix.zhufenshenqi.activity.IndustryChoiceActivity;
import com.evdatix.zhufenshenqi.activity.MainActivity2;
import com.evdatix.zhufenshenqi.activity.PersonalInformationActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

public class PersonalInfoTest extends AppTest {

	/**
	 * A missing key reads as "", so absent values are asserted as empty strings.
	 */
	static String user(String key) {
		return RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).getString(key, "");
	}

	/** The main screen on the Mine tab. */
	static ActivityController<MainActivity2> mineTab() {
		// The controller is returned instead of the activity, so callers can pause and resume the
		// main screen and refresh the Mine header.
		ActivityController<MainActivity2> main = Robolectric.buildActivity(MainActivity2.class).setup();
		click(main.get(), R.id.main2_tab_mine);
		waitFor(() -> main.get().findViewById(R.id.mine_my_information) != null);
		return main;
	}

	/** Opens the Mine row and returns the screen it started. */
	static Intent openRow(Activity main, int row) {
		click(main, row);
		return next(main);
	}

	static void pick(AdapterView<?> list, int position) {
		// A new row view is taken from the adapter and clicked unattached, with the position also
		// used as the item id.
		View row = list.getAdapter().getView(position, null, list);
		list.performItemClick(row, position, position);
	}

	/** Opens the region popup and picks a province and one of its cities (by position). */
	static void pickRegion(Activity pi, int province, int city) {
		click(pi, R.id.choose_location);
		// The region picker is a popup window, so it is found as the latest popup the application
		// has shown.
		View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		pick((AdapterView<?>) popup.findViewById(R.id.popup_area_listView), province);
		// The city list is picked after the province because its entries follow the chosen
		// province.
		pick((AdapterView<?>) popup.findViewById(R.id.popup_subListView), city);
	}

	@Test
	public void editedProfileIsSubmittedAndShownInMineHeaderAndNextLogin() {
		logIn("13800000001", "123456");
		ActivityController<MainActivity2> main = mineTab();
		Intent intent = openRow(main.get(), R.id.mine_my_information);
		assertEquals(PersonalInformationActivity.class.getName(), intent.getComponent().getClassName());
		ActivityController<PersonalInformationActivity> c = Robolectric.buildActivity(PersonalInformationActivity.class, intent).setup();
		PersonalInformationActivity pi = c.get();
		// These fields are prefilled from the values the login saved.
		assertEquals("张小明", text(pi, R.id.nickname_edit));
		assertTrue(((RadioButton) pi.findViewById(R.id.man_radiobutton)).isChecked());
		assertEquals("微商", text(pi, R.id.industry_name));
		assertEquals("明远商贸", text(pi, R.id.company_name));
		assertEquals("广州市", text(pi, R.id.per_locational));

		((EditText) pi.findViewById(R.id.nickname_edit)).setText("张大明");
		((EditText) pi.findViewById(R.id.company_name)).setText("大明服饰");
		((RadioButton) pi.findViewById(R.id.woman_radiobutton)).setChecked(true);
		click(pi, R.id.industry_choice_rbt);
		// The industry grid opens as its own screen; picking position 3 must finish it and return
		// to the profile.
		IndustryChoiceActivity choice = start(IndustryChoiceActivity.class, next(pi));
		pick((AdapterView<?>) choice.findViewById(R.id.industry_choice_gridview), 3);
		assertTrue(choice.isFinishing());
		// Resuming the profile screen is what makes it show the industry chosen on the other
		// screen.
		c.pause().resume();
		assertEquals("服装", text(pi, R.id.industry_name));
		// Province 4, city 1 is expected to show "杭州市" and save City_Id "330100".
		pickRegion(pi, 4, 1);
		assertEquals("杭州市", text(pi, R.id.per_locational));

		click(pi, R.id.personal_data_complete);
		// The update is asynchronous, so the test waits for the screen to finish before checking
		// the toast.
		waitFor(pi::isFinishing);
		assertEquals("更新成功", toast());
		assertEquals("张大明", user("NickName"));
		// The woman radio button saves Sex as "2"; the man button saves "1", as the second test
		// shows.
		assertEquals("2", user("Sex"));
		assertEquals("3", user("Industry_Id"));
		assertEquals("330100", user("City_Id"));
		// Resuming the main screen reloads the Mine header from the saved values.
		main.pause().resume();
		assertEquals("张大明", text(main.get(), R.id.mine_user_name));
		assertEquals("服装", text(main.get(), R.id.mine_industry));
		assertEquals("杭州市", text(main.get(), R.id.mine_loction));

		// Clearing the preferences and logging in again shows that the edited values were stored
		// on the server and not only on the device.
		RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).edit().clear().commit();
		logIn("13800000001", "123456");
		assertEquals("张大明", user("NickName"));
		assertEquals("大明服饰", user("CompanyName"));
		assertEquals("2", user("Sex"));
		assertEquals("服装", user("Industry"));
		assertEquals("杭州市", user("City"));
	}

	@Test
	public void backDropsPendingEdits() {
		logIn("13800000001", "123456");
		// The mine_right row opens the same profile screen as the information row.
		Intent intent = openRow(mineTab().get(), R.id.mine_right);
		ActivityController<PersonalInformationActivity> c = Robolectric.buildActivity(PersonalInformationActivity.class, intent).setup();
		((RadioButton) c.get().findViewById(R.id.woman_radiobutton)).setChecked(true);
		pickRegion(c.get(), 4, 1);
		// The back button finishes without submitting, so neither the woman selection nor the new
		// region is kept.
		click(c.get(), R.id.personal_data_lb);
		assertTrue(c.get().isFinishing());
		c.pause().stop().destroy();

		// A new screen started with an empty intent reads the saved values, which still show man
		// and the original city.
		PersonalInformationActivity pi = start(PersonalInformationActivity.class, new Intent());
		assertTrue(((RadioButton) pi.findViewById(R.id.man_radiobutton)).isChecked());
		assertEquals("广州市", text(pi, R.id.per_locational));
		// Submitting the unchanged screen must write back the original Sex "1" and city "440100".
		click(pi, R.id.personal_data_complete);
		waitFor(pi::isFinishing);
		assertEquals("1", user("Sex"));
		assertEquals("440100", user("City_Id"));
		assertEquals("广州市", user("City"));
	}

	/** "全部", "区" and "县" stand for the whole province: the label and the saved city name are the province's. */
	@Test
	public void wholeProvinceEntriesShowAndSaveTheProvinceName() {
		logIn("13800000001", "123456");
		PersonalInformationActivity pi = start(PersonalInformationActivity.class, new Intent());
		// Positions 0 to 2 under province 1 are all whole-province entries, so each one labels the
		// field with the province's name.
		for (int city = 0; city < 3; city++) {
			pickRegion(pi, 1, city);
			assertEquals("北京市", text(pi, R.id.per_locational));
		}
		pickRegion(pi, 1, 1);
		click(pi, R.id.personal_data_complete);
		waitFor(pi::isFinishing);
		assertEquals("北京市", user("City"));
		assertEquals("110100", user("City_Id"));
		assertEquals("110000", user("Province_Id"));

		// The next login reads the same.
		RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).edit().clear().commit();
		logIn("13800000001", "123456");
		assertEquals("北京市", user("City"));
	}

	@Test
	public void refusedUpdateKeepsScreenAndSavedValues() {
		// Id "9999" is a user the server refuses to update, so the submit fails.
		SharedPreferences.Editor e = RuntimeEnvironment.getApplication().getSharedPreferences("User", Context.MODE_PRIVATE).edit();
		e.putString("Id", "9999").putString("NickName", "旧名").commit();
		PersonalInformationActivity pi = start(PersonalInformationActivity.class, new Intent());
		((EditText) pi.findViewById(R.id.nickname_edit)).setText("新名");
		click(pi, R.id.personal_data_complete);
		// The expected message ends with a space and must match exactly.
		assertEquals("更新失败，请稍后重试 ", toast());
		assertFalse(pi.isFinishing());
		// A failed update leaves the saved nickname as it was.
		assertEquals("旧名", user("NickName"));
	}
}
