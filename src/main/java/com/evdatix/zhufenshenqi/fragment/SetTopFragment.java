/*
 * Shows a rule text fetched once each time the view is created. onCreateView inflates the layout,
 * keeps the TextView and starts an asynchronous GET. The callback fills the text when Code is "0"
 * and toasts the server's Message otherwise; network failures and malformed JSON are only logged.
 */
package com.evdatix.zhufenshenqi.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Page 2 of WxHuFenFragment: the pin-to-top rule from the server.
 */
public class SetTopFragment extends Fragment {

	private TextView set_top_rule;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_set_top, null);
		set_top_rule = (TextView) view.findViewById(R.id.set_top_rule);
		// The field is assigned before the request starts because the callback writes to it.
		getTopMostRule();
		return view;
	}

	private void getTopMostRule() {
		ApiClientUtil api = new ApiClientUtil();
		api.Get(getActivity(), ServicePort.TOP_MOST_RULE, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e("SetTop", "置顶规则获取失败：" + errorNo + "," + strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				Log.i("SetTop", "置顶规则：" + t.toString());
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					// getString returns a numeric Code as text too, so both 0 and "0" pass this
					// check.
					if (jsonObject.getString("Code").equals("0")) {
						set_top_rule.setText(jsonObject.getString("Data"));
					} else {
						LogUtils.showCenterToast(getActivity(), jsonObject.getString("Message"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
	}
}
