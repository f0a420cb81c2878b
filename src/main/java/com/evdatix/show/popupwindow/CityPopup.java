/*
 * Drop-down list of City entries for one province. The constructor inflates popup_city, binds the
 * given list through SubAdapter and hands row taps to the caller's listener. showUpPop sizes the
 * popup and shows it under an anchor. The list stays public so the caller's listener can turn a
 * tapped position back into its City, as AreaFenActivity does to read the name and the code.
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
import com.evdatix.zhufenshenqi.adapter.SubAdapter;
import com.evdatix.zhufenshenqi.bean.City;

import java.util.List;

/**
 * 城市下拉弹窗：列出所选省份的城市，点击交给调用者的监听处理
 */
public class CityPopup extends PopupWindow {

	public List<City> list;

	public CityPopup(Context context, List<City> list,
			AdapterView.OnItemClickListener itemClickListener) {
		super(context);
		this.list = list;
		View view = LayoutInflater.from(context).inflate(R.layout.popup_city,
				null);
		ListView listView = (ListView) view
				.findViewById(R.id.popup_city_listview);
		listView.setAdapter(new SubAdapter(context, list));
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
		// The width is read when the popup is shown, not in the constructor, because a view's
		// width is 0 until it has been laid out.
		setWidth(anchor.getWidth());
		showAsDropDown(anchor);
	}
}
