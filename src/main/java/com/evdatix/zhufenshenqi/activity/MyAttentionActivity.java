package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.bean.User;
import com.evdatix.zhufenshenqi.connect.ServicePort;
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
 * 我的关注：the users the user follows (GET_FOLLOWS_DATA), by nickname; a tap opens
 * PersonalPostActivity with the Serializable extra "user".
 */
public class MyAttentionActivity extends Activity {

	private String TAG = "MyAttention";
	private List<User> users = new ArrayList<User>();
	private ArrayAdapter<String> nameAdapter;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_attention);
		((TextView) findViewById(R.id.include_title)).setText("我的关注");
		findViewById(R.id.include_title_lb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView my_attention_listview = (ListView) findViewById(R.id.my_attention_listview);
		nameAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		my_attention_listview.setAdapter(nameAdapter);
		my_attention_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, PersonalPostActivity.class);
				intent.putExtra("user", users.get(position));
				startActivity(intent);
			}
		});
		getFollowsData();
	}

	/**
	 * 获取关注的成员
	 */
	private void getFollowsData() {
		String url = ServicePort.GET_FOLLOWS_DATA + "userId=" + DatasUtil.getUserInfo(context, "Id");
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
					List<User> listTemp = new ArrayList<User>();
					for (int i = 0; i < items.length(); i++) {
						User user = InteractionDetialsActivity.getUser(items.getJSONObject(i));
						if (user != null) {
							listTemp.add(user);
						}
					}
					users.clear();
					users.addAll(listTemp);
					nameAdapter.clear();
					for (User user : users) {
						nameAdapter.add(user.getName());
					}
					if (users.size() == 0) {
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
