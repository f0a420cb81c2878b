/*
 * Shows the logged-in user's invite code and link and lets the user share both as plain text.
 * onCreate either calls getSpreadData with the stored user id or sends a logged-out user to
 * LoginActivity. A successful reply fills inviteCode and url. The share button checks url before
 * building an ACTION_SEND chooser, so a tap before the reply, or after a failed one, only shows a
 * notice.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;
import com.evdatix.zhufenshenqi.utils.ToolsUtil;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推广转发: the user's invite code and invite link, and a button that shares the link.
 */
public class SpreadActivity extends Activity implements View.OnClickListener {

	private ImageButton include_title_lb;
	private TextView include_title;
	private TextView spread_invite_code;
	private TextView spread_url;
	private Button spread_share_bt;
	/**
	 * Set only by a successful reply and null until then.
	 */
	private String inviteCode;
	private String url;
	private String tag = "Spread";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_spread);
		include_title_lb = (ImageButton) findViewById(R.id.include_title_lb);
		include_title = (TextView) findViewById(R.id.include_title);
		include_title.setText("推广转发");
		spread_invite_code = (TextView) findViewById(R.id.spread_invite_code);
		spread_url = (TextView) findViewById(R.id.spread_url);
		spread_share_bt = (Button) findViewById(R.id.spread_share_bt);
		include_title_lb.setOnClickListener(this);
		spread_share_bt.setOnClickListener(this);
		if (DatasUtil.isLogin(this)) {
			getSpreadData(DatasUtil.getUserInfo(this, "Id"));
		} else {
			LogUtils.showCenterToast(this, "您还没有登录，请登录");
			ToolsUtil.activitySkip(this, LoginActivity.class, true);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_lb:
			finish();
			break;
		case R.id.spread_share_bt:
			// The link is known only after the reply has arrived.
			if (url == null || url.equals("")) {
				LogUtils.showCenterToast(SpreadActivity.this, "推广链接获取中，请稍后再试！");
			} else {
				Intent intent = new Intent(Intent.ACTION_SEND);
				intent.setType("text/plain");
				intent.putExtra(Intent.EXTRA_TEXT, "邀请码：" + inviteCode + " " + url);
				startActivity(Intent.createChooser(intent, "分享到"));
			}
			break;
		}
	}

	private void getSpreadData(String id) {
		// This endpoint is joined with "?userId=", so, unlike the card lists, GET_SPREAD_URL must
		// end before any query string.
		String requestUrl = ServicePort.GET_SPREAD_URL + "?userId=" + id;
		ApiClientUtil api = new ApiClientUtil();
		api.Get(this, requestUrl, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// After a failure inviteCode and url stay null, so the share button keeps showing
				// its wait notice.
				LogUtils.showCenterToast(SpreadActivity.this, getResources().getString(R.string.network_condition));
			}

			@Override
			public void onSuccess(Object t) {
				Log.i(tag, "推广信息：" + t.toString());
				// A Code other than "0" shows the server's Message and leaves both fields unset. A
				// parse error is only printed, with the same result.
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					if (jsonObject.getString("Code").equals("0")) {
						JSONObject data = jsonObject.getJSONObject("Data");
						inviteCode = data.getString("InviteCode");
						url = data.getString("Url");
						spread_invite_code.setText(inviteCode);
						spread_url.setText(url);
					} else {
						LogUtils.showCenterToast(SpreadActivity.this, jsonObject.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
