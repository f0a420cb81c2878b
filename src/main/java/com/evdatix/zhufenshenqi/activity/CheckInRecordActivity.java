/*
 * Check-in history screen. onCreate sets up a SimpleAdapter over a list of maps and starts two
 * separate GET requests: one fills the rule text, the other appends one row per record. The record
 * callback adds maps keyed Date and CheckInPoints, which the adapter binds to the two lines of
 * simple_list_item_2, and then notifies the adapter. The two replies may arrive in either order,
 * since neither touches the other's views.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The user's check-in records and the check-in rule.
 */
public class CheckInRecordActivity extends Activity {

	private ImageButton include_title_lb;
	private TextView include_title;
	private TextView checkin_rule;
	private ListView checkin_record_listview;
	/**
	 * The adapter holds this same list, so rows added to it appear after notifyDataSetChanged();
	 * entries are only ever appended.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private String tag = "CheckInRecord";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_in_record);
		include_title_lb = (ImageButton) findViewById(R.id.include_title_lb);
		include_title = (TextView) findViewById(R.id.include_title);
		include_title.setText("签到记录");
		include_title_lb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		checkin_rule = (TextView) findViewById(R.id.checkin_rule);
		checkin_record_listview = (ListView) findViewById(R.id.checkin_record_listview);
		// These keys must match the map keys filled in getRecord: "Date" goes to text1 and
		// "CheckInPoints" to text2.
		adapter = new SimpleAdapter(this, list, android.R.layout.simple_list_item_2,
				new String[] { "Date", "CheckInPoints" },
				new int[] { android.R.id.text1, android.R.id.text2 });
		checkin_record_listview.setAdapter(adapter);
		// Both starters open this screen only for a logged-in user.
		getRule();
		getRecord(DatasUtil.getUserInfo(this, "Id"));
	}

	private void getRule() {
		ApiClientUtil api = new ApiClientUtil();
		api.Get(this, ServicePort.CHICKIN_RULE, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e(tag, "签到规则获取失败：" + errorNo + "," + strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				Log.i(tag, "签到规则：" + t.toString());
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					// Code "0" means success, and Data is then shown as plain text. Otherwise the
					// server's Message is toasted. A reply that is not JSON or has no Code is only
					// printed as a stack trace.
					if (jsonObject.getString("Code").equals("0")) {
						checkin_rule.setText(jsonObject.getString("Data"));
					} else {
						LogUtils.showCenterToast(CheckInRecordActivity.this, jsonObject.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}

	private void getRecord(String id) {
		// The id is appended straight to the query, e.g. GET_CHEKCIN_RECORD followed by
		// "userId=42".
		String url = ServicePort.GET_CHEKCIN_RECORD + "userId=" + id;
		ApiClientUtil api = new ApiClientUtil();
		api.Get(this, url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtils.showCenterToast(CheckInRecordActivity.this, getResources().getString(R.string.network_condition));
			}

			@Override
			public void onSuccess(Object t) {
				Log.i(tag, "签到记录：" + t.toString());
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					if (jsonObject.getString("Code").equals("0")) {
						JSONArray items = jsonObject.getJSONArray("Data");
						// The toast does not stop the code below; with zero items the loop adds
						// nothing and the notify changes nothing.
						if (items.length() == 0) {
							LogUtils.showCenterToast(CheckInRecordActivity.this, "暂无签到记录");
						}
						for (int i = 0; i < items.length(); i++) {
							JSONObject item = items.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("Date", item.getString("Date"));
							// For example, a CheckInPoints of "5" is shown as "+5 积分".
							map.put("CheckInPoints", "+" + item.getString("CheckInPoints") + " 积分");
							list.add(map);
						}
						adapter.notifyDataSetChanged();
					} else {
						LogUtils.showCenterToast(CheckInRecordActivity.this, jsonObject.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
