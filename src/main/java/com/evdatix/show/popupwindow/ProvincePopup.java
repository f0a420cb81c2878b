/*
 * Drop-down list of provinces, built the same way as CityPopup: popup_province is inflated, the
 * list goes into a MyAdapter and row taps go to the caller's listener. The adapter is kept in a
 * public field so the listener can read the tapped Province from myAdapter.list and mark the
 * selected row on it, which is what AreaFenActivity's province listener does.
 */
package com.evdatix.show.popupwindow;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.adapter.MyAdapter;
import com.evdatix.zhufenshenqi.bean.Province;

import java.util.List;

/**
 * 省份下拉弹窗：列表位置与area2.json中的省份顺序一致，点击交给调用者的监听处理
 */
public class ProvincePopup extends PopupWindow {

	public MyAdapter myAdapter;

	public ProvincePopup(Context context, List<Province> list,
			AdapterView.OnItemClickListener itemClickListener) {
		super(context);
		View view = LayoutInflater.from(context).inflate(
				R.layout.popup_province, null);
		ListView listView = (ListView) view
				.findViewById(R.id.popup_province_listview);
		myAdapter = new MyAdapter(context, list);
		listView.setAdapter(myAdapter);
		listView.setOnItemClickListener(itemClickListener);
		setContentView(view);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		// 设置背景后点击弹窗外部和返回键可关闭弹窗
		setBackgroundDrawable(new ColorDrawable(0xffffffff));
	}

	/**
	 * 在anchor下方弹出，与anchor同宽
	 */
	public void showUpPop(View anchor) {
		// Taken at show time because the anchor only has a width after layout.
		setWidth(anchor.getWidth());
		showAsDropDown(anchor);
	}
}
