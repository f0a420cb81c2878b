/*
 * Lists the moments the user collected. Each item from GET_COLLECTION_DATA is parsed with the
 * shared getCircleItem. The rows are drawn by a PersonalPostAdapter built over the base class list
 * itself, so a refresh only needs a notify.
 */
package com.evdatix.zhufenshenqi.activity;

import android.content.Intent;
import android.os.Bundle;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.adapter.PersonalPostAdapter;
import com.evdatix.zhufenshenqi.bean.CircleItem;
import com.evdatix.zhufenshenqi.connect.ServicePort;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的收藏：the moments the user collected (GET_COLLECTION_DATA); a tap opens
 * InteractionDetialsActivity with "momentId".
 */
public class MyCollectionActivity extends MyListActivity<CircleItem> {

	private PersonalPostAdapter postAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_collection);
		TAG = "MyCollection";
		// The adapter holds the same list instance that the base class clears and refills, which
		// is why showList only notifies it.
		postAdapter = new PersonalPostAdapter(context, list, false);
		initList("我的收藏", R.id.my_collection_listview, postAdapter, ServicePort.GET_COLLECTION_DATA);
	}

	@Override
	protected CircleItem getItem(JSONObject item) throws JSONException {
		return InteractionDetialsActivity.getCircleItem(item);
	}

	@Override
	protected void showList() {
		postAdapter.notifyDataSetChanged();
	}

	@Override
	protected void open(CircleItem circle) {
		Intent intent = new Intent(context, InteractionDetialsActivity.class);
		// Only the id is passed; the detail screen fetches the moment again with it.
		intent.putExtra("momentId", circle.getId());
		startActivity(intent);
	}
}
