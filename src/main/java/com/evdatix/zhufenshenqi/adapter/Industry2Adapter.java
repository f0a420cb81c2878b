/*
 * Shows industry names as list rows, using a view holder so that recycled rows are rebound instead
 * of inflated again. When isFirstView is false, rows get a red outline and red text, and row 0
 * instead gets the selected background with white text. ttList collects the text view of each
 * newly inflated row. Recycled rows add nothing to it, so it holds one entry per inflated view,
 * not one per position.
 */
package com.evdatix.zhufenshenqi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.bean.Industry;

import java.util.ArrayList;
import java.util.List;

public class Industry2Adapter extends BaseAdapter{

	public List<Industry>  list = null;
	private LayoutInflater inflater;
	private Context context;
	public List<TextView> ttList;
	private boolean isFirstView;
	public Industry2Adapter(Context context,List<Industry>  list,boolean  isFirstView){
		this.context = context;
		this.list = list;
		this.isFirstView = isFirstView;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		ttList = new ArrayList<TextView>() ;
		if(ttList!=null){
			ttList.clear();
		}
	}
	@Override
	public int getCount() {
		// list must be non-null; the constructor stores it without a check.
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		ViewHolder holder;
		if (convertView == null) {
			holder =new ViewHolder();
			convertView = inflater.inflate(R.layout.item_popup_industry, null);
			holder.industry_textView = (TextView)convertView.findViewById(R.id.industry_textView);
			// Only reached when a row is inflated, so the size of ttList matches the number of
			// distinct row views created, not the item count.
			ttList.add(holder.industry_textView);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder) convertView.getTag();
			
		}
		Industry industry = list.get(position);
		holder.industry_textView.setText(industry.getIuty_Name());
		if(!isFirstView){
			// The red style is applied to every row before the row 0 override. This is needed
			// because a recycled view that last showed row 0 would otherwise keep the selected
			// look at another position.
			holder.industry_textView.setBackgroundResource(R.drawable.shape_red_stroke_whit_bg);
			holder.industry_textView.setTextColor(context.getResources().getColor(R.color.red));
			if(position==0){
				holder.industry_textView.setBackgroundResource(R.drawable.shape_popup_bt_selected);
				holder.industry_textView.setTextColor(context.getResources().getColor(R.color.white));
			}
		}
		
		return convertView;
	}
	public class ViewHolder{
		TextView industry_textView;
	}

}
