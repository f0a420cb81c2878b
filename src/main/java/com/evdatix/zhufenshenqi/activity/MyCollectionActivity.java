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

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.adapter.PersonalPostAdapter;
import com.evdatix.zhufenshenqi.bean.CircleItem;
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
 * 我的收藏：the moments the user collected (GET_COLLECTION_DATA); a tap opens
 * InteractionDetialsActivity with "momentId".
 */
public class MyCollectionActivity extends Activity {

	private String TAG = "MyCollection";
	private List<CircleItem> list = new ArrayList<CircleItem>();
	private PersonalPostAdapter postAdapter;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		((TextView) findViewById(R.id.include_title)).setText("我的收藏");
		findViewById(R.id.include_title_lb).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		ListView my_collection_listview = (ListView) findViewById(R.id.my_collection_listview);
		postAdapter = new PersonalPostAdapter(context, list, false);
		my_collection_listview.setAdapter(postAdapter);
		my_collection_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(context, InteractionDetialsActivity.class);
				intent.putExtra("momentId", list.get(position).getId());
				startActivity(intent);
			}
		});
		getCollectionData();
	}

	/**
	 * 获取收藏的圈子
	 */
	private void getCollectionData() {
		String url = ServicePort.GET_COLLECTION_DATA + "userId=" + DatasUtil.getUserInfo(context, "Id");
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
					List<CircleItem> listTemp = new ArrayList<CircleItem>();
					for (int i = 0; i < items.length(); i++) {
						listTemp.add(InteractionDetialsActivity.getCircleItem(items.getJSONObject(i)));
					}
					list.clear();
					list.addAll(listTemp);
					postAdapter.notifyDataSetChanged();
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
