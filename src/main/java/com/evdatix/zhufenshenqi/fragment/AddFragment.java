package com.evdatix.zhufenshenqi.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.view.MyDialog;

/**
 * Page 0 of WxHuFenFragment: the usable points and the number of fans added so far, and a button to
 * the ranking page where fans are added. FansRankFragment updates both numbers after an add.
 */
public class AddFragment extends Fragment {

	public static TextView fens_number;
	public static TextView delete_fens_number;
	private Button add_go_rank_bt;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_add, null);
		fens_number = (TextView) view.findViewById(R.id.fens_number);
		delete_fens_number = (TextView) view.findViewById(R.id.delete_fens_number);
		add_go_rank_bt = (Button) view.findViewById(R.id.add_go_rank_bt);
		add_go_rank_bt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The ranking keeps its current filter, so its labels are passed on unchanged.
				FansRankFragment.changeTitleAndData(getActivity(),
						FansRankFragment.fansRank_industry_text.getText().toString(),
						FansRankFragment.fansRank_area_text.getText().toString());
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		String addFans = DatasUtil.getUserInfo(getActivity(), "AddFans");
		if (addFans == null || addFans.equals("")) {
			addFans = "0";
		}
		fens_number.setText(addFans);
		delete_fens_number.setText(Integer.toString(DatasUtil.getHadAddFensNum(getActivity())));
	}

	/**
	 * Stores the points balance in the "User" preferences under "AddFans".
	 */
	public static void updateAddFans(Context context, String addFans) {
		DatasUtil.saveUserInfo(context, "AddFans", addFans);
	}

	/**
	 * 关闭对话框; a null or hidden dialog is left alone.
	 */
	public static void dismissDialog(MyDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
