/*
 * Lists the users the current user follows, by nickname. MyListActivity fetches GET_FOLLOWS_DATA
 * and turns each item into a User through the shared getUser parser. showList mirrors the names
 * into a simple list adapter, and a tap passes the chosen User to PersonalPostActivity.
 */
package com.evdatix.zhufenshenqi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.bean.User;
import com.evdatix.zhufenshenqi.connect.ServicePort;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的关注：the users the user follows (GET_FOLLOWS_DATA), by nickname; a tap opens
 * PersonalPostActivity with the Serializable extra "user".
 */
public class MyAttentionActivity extends MyListActivity<User> {

	private ArrayAdapter<String> nameAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before initList, which looks up the title and list views by id.
		setContentView(R.layout.activity_my_attention);
		TAG = "MyAttention";
		nameAdapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1);
		initList("我的关注", R.id.my_attention_listview, nameAdapter, ServicePort.GET_FOLLOWS_DATA);
	}

	@Override
	protected User getItem(JSONObject item) throws JSONException {
		// An empty item gives null, which the base class drops.
		return InteractionDetialsActivity.getUser(item);
	}

	@Override
	protected void showList() {
		// Rebuilt from scratch so that row i matches list index i, which the base class uses on a
		// tap.
		nameAdapter.clear();
		for (User user : list) {
			nameAdapter.add(user.getName());
		}
	}

	@Override
	protected void open(User user) {
		Intent intent = new Intent(context, PersonalPostActivity.class);
		intent.putExtra("user", user);
		startActivity(intent);
	}
}
