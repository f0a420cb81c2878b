/*
 * Last guide page, with two buttons that leave the guide either to LoginActivity or straight to
 * MainActivity2. Each button checks the network first and, if it is off, only shows a toast and
 * stays.
 */
package com.evdatix.zhufenshenqi.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.activity.LoginActivity;
import com.evdatix.zhufenshenqi.activity.MainActivity2;
import com.evdatix.zhufenshenqi.broadcast.NetCheckUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;

public class GuideFragment3 extends Fragment {
	private Button login_now_bt;
	private Button user_now_button;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.guide3_fragment, null);

		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeAllViewsInLayout();
		}
		login_now_bt = (Button) view.findViewById(R.id.login_now_bt);
		user_now_button = (Button) view.findViewById(R.id.user_now_button);
		login_now_bt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves only with a network connection; otherwise the network_condition string is
				// shown as a toast and the guide stays.
				if (NetCheckUtil.isOpenNetwork(getActivity())) {
					Intent intent = new Intent(getActivity(), LoginActivity.class);
					startActivity(intent);
					// Finishing the host activity removes the guide from the back stack, so Back
					// from the login screen does not return here.
					getActivity().finish();
				} else {
					LogUtils.showCenterToast(getActivity(),
							getResources().getString(R.string.network_condition));
				}
			}
			
		});
		user_now_button.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (NetCheckUtil.isOpenNetwork(getActivity())) {
					// Same check and finish as the login button, but goes to MainActivity2 without
					// logging in.
					Intent intent = new Intent(getActivity(),
							MainActivity2.class);
					startActivity(intent);
					getActivity().finish();
				} else {
					LogUtils.showCenterToast(getActivity(),
							getResources().getString(R.string.network_condition));
				}
			}
		});
		return view;
	}

}
