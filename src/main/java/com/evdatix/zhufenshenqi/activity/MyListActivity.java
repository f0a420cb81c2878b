/*
 * Fetches a list for the current user, shows it and opens the tapped entry. A subclass sets its
 * layout in onCreate and then calls initList with a title, a list view id, an adapter and an
 * endpoint. initList wires the back button and the row taps, then sends the GET. Each entry of
 * Data.Items goes through getItem, null results are dropped, the list field is replaced as a whole
 * and showList refreshes the view. The list field is the source the row taps read from.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏、我的关注、我的产品秀共用：按当前用户Id获取一个列表(Data.Items)，显示出来，点击打开该条。
 */
public abstract class MyListActivity<T> extends Activity {

	protected String TAG = "MyList";
	protected List<T> list = new ArrayList<T>();
	/**
	 * Held as a field so the anonymous callbacks can reach the activity.
	 */
	protected Context context = this;

	/** 一条数据，解析不出时返回null */
	protected abstract T getItem(JSONObject item) throws JSONException;

	/** 列表数据变化后刷新显示 */
	protected abstract void showList();

	/** 点击一条 */
	protected abstract void open(T item);

	/**
	 * Must run after setContentView, because it finds the title bar and the list by id.
	 */
	protected void initList(String title, int listViewId, ListAdapter adapter, String url) {
		((TextView) findViewById(R.id.include_title)).setText(title);
		findViewById(R.id.include_title_lb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(listViewId);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes list directly, so each adapter must show the entries in
				// list order and add no extra rows.
				open(list.get(position));
			}
		});
		// "userId=" is appended straight to the endpoint, so it must already end where a query
		// parameter can follow.
		getListData(url + "userId=" + DatasUtil.getUserInfo(context, "Id"));
	}

	private void getListData(String url) {
		Log.i(TAG, "--请求url：" + url);
		ApiClientUtil api = new ApiClientUtil();
		api.Get(context, url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtils.showCenterToast(context, "数据加载失败，请检查网络！");
				Log.e(TAG, "网络请求失败。错误码:" + errorNo + ",错误信息：" + strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				try {
					JSONObject object = new JSONObject(t.toString());
					String code = object.getString("Code");
					if (!code.equals("0")) {
						LogUtils.showCenterToast(context, object.getString("Message") + ",错误码：" + code);
						return;
					}
					JSONArray items = object.getJSONObject("Data").getJSONArray("Items");
					// Entries are collected apart from list, so a JSONException partway through
					// leaves the previous list and display untouched.
					List<T> listTemp = new ArrayList<T>();
					for (int i = 0; i < items.length(); i++) {
						T item = getItem(items.getJSONObject(i));
						if (item != null) {
							listTemp.add(item);
						}
					}
					list.clear();
					list.addAll(listTemp);
					showList();
					// An empty result still clears the view, and the toast follows.
					if (list.size() == 0) {
						LogUtils.showCenterToast(context, "暂无数据！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
					LogUtils.showCenterToast(context, "数据加载失败，请稍后重试");
				}
			}
		});
	}
}
