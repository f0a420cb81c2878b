/*
 * Binds a list of AreaCustomer records to list-view rows that show company, contact name and phone
 * numbers. For a new row, getView inflates item_regional_customer once and caches its three
 * TextViews in a ViewHolder stored as the view tag. On reuse it reads the holder back from the tag
 * and refills the views from the record at that position. The list is held by reference, so edits
 * to it appear once the attached view refreshes.
 */
package com.evdatix.zhufenshenqi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.bean.AreaCustomer;

import java.util.List;

/**
 * @ClassName: RegionalCustomerAdapter
 * @Description: 区域客户数据
 * 
 */
public class RegionalCustomerAdapter  extends BaseAdapter{
	private LayoutInflater inflater;
	private Context context;
	public List<AreaCustomer> list;
	
	public RegionalCustomerAdapter(Context context, final List<AreaCustomer> list) {
		this.context = context;
		this.list = list;
		inflater = (LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the index itself, not the AreaCustomer; callers that want the record read
		// list.get(position) instead.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holer = null;
		if (convertView == null) {
			holer = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_regional_customer, null);
			
			holer.item_company_name = (TextView) convertView.findViewById(R.id.item_company_name);
			holer.item_link_man = (TextView) convertView.findViewById(R.id.item_link_man);
			holer.item_link_phone = (TextView) convertView.findViewById(R.id.item_link_phone);
			convertView.setTag(holer);
		} else {
			holer = (ViewHolder) convertView.getTag();
		}
		
		
		AreaCustomer cus = list.get(position);
		// type selects which phone numbers are shown
		int type = cus.getType();
		// Example: type 2 shows the first and second mobile numbers joined by a comma, and type 6
		// shows a fixed no-data text. For any type outside 1 to 6 the phone view is not set here,
		// so a reused row keeps whatever text it showed before.
		if(type == 1){
			holer.item_link_phone.setText(cus.getMobilePhone()+","+cus.getTelephone());
		}else if(type ==2){
			holer.item_link_phone.setText(cus.getMobilePhone()+","+cus.getMobilePhone2());
		}else if(type == 3){
			holer.item_link_phone.setText(cus.getTelephone()+","+cus.getTelephone2());
		}else if(type == 4){
			holer.item_link_phone.setText(cus.getMobilePhone());
		}else if(type == 5){
			holer.item_link_phone.setText(cus.getTelephone());
		}else if(type ==6){
			holer.item_link_phone.setText("暂无数据");
		}
		holer.item_company_name.setText(cus.getCompany());
		holer.item_link_man.setText(cus.getLinkMan());
		
		
		return convertView;
	}
	
	private static class ViewHolder {
		public TextView item_company_name;
		public TextView item_link_man;
		public TextView item_link_phone;
	}

}
