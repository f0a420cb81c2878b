/*
 * Fills a list of ranked users, one row per FansRank, and shows each row's add button as already
 * used when the current user has added that person. The constructor and every call to
 * notifyDataSetChanged send a GET for the ids this user has added. The reply fills the static
 * fansIdList and redraws the rows. getView keeps recordMap the same size as the list, and sets a
 * position's entry to true once that row's button is shown as added. Clicks on the button go to
 * the CallBack given to the constructor, with the row position stored in the button's tag.
 */
package com.evdatix.zhufenshenqi.adapter;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.bean.FansRank;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;
import com.evdatix.zhufenshenqi.view.CustomImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansRankAdapter extends BaseAdapter implements View.OnClickListener{

	private LayoutInflater inflater;
	public List<FansRank> list = null;
	private Activity context;
	private CallBack callBack;
	/**
	 * Maps row position to whether that row's button has been shown as added. Once an entry is
	 * true it stays true, so the row keeps the marked state even if a later fetch no longer lists
	 * that id.
	 */
	public Map<Integer, Boolean> recordMap ;
	//加粉记录
	private static String[] fansIdList;
	/**
	 * The request started here is asynchronous, so the first getView calls can run before
	 * fansIdList is filled. fansIdList is static and shared by every instance. Until the response
	 * lands, isAdd returns false; the response then redraws the rows.
	 */
	public FansRankAdapter(Activity context, List<FansRank> list, CallBack callBack) {
		this.context = context;
		this.list = list;
		this.callBack = callBack;		
		inflater =(LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		//获取加粉记录
		getAddFansId(context);
		if (recordMap == null) {
			recordMap = new HashMap<Integer, Boolean>();
		}
	}
	/**
	 * These widgets are overwritten on every getView call, so after a redraw they point at the
	 * last row built.
	 */
	public CustomImageView fansRank_attention_image;
	public TextView fansRank_nickName;
	public ImageView fansRank_sex_image;
	public TextView fansRank_industry;
	public TextView fansRank_location;
	public ImageView fansRank_button;
	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the FansRank; callers read list directly.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is never reused, so no state left
		// from a previous row has to be reset.
		View v = inflater.inflate(R.layout.fans_rank_item, null);
		fansRank_attention_image = (CustomImageView)v.findViewById(R.id.fansRank_attention_image);
		fansRank_nickName = (TextView)v.findViewById(R.id.fansRank_nickName);
		fansRank_sex_image = (ImageView)v.findViewById(R.id.fansRank_sex_image);
		fansRank_industry = (TextView)v.findViewById(R.id.fansRank_industry);
		fansRank_location = (TextView)v.findViewById(R.id.fansRank_location);
		fansRank_button = (ImageView)v.findViewById(R.id.fansRank_button);
		FansRank fansRank = list.get(position);
		ImageLoader.getInstance().displayImage(fansRank.getImageUrl(), fansRank_attention_image);
		fansRank_nickName.setText(fansRank.getNickName());
		// Only "1" and "2" set an image; any other value leaves the layout's default. getSex()
		// must not be null here.
		if (fansRank.getSex().equals("1")) {
			fansRank_sex_image.setImageResource(R.drawable.sex_man);
		}else if(fansRank.getSex().equals("2")){
			fansRank_sex_image.setImageResource(R.drawable.sex_woman);
		}
		//判断是否已经加粉过
		if(recordMap.size() != getCount()){
			if (recordMap.size() == 0) {
				for (int j = 0; j < getCount(); j ++) {
					recordMap.put(j, false);
				}
			}else if(recordMap.size() < list.size()){
				for (int j = recordMap.size(); j < list.size(); j ++) {
					recordMap.put(j, false);
				}
			}else if(recordMap.size() > list.size()){
				for (int j = recordMap.size() - 1; j >= list.size(); j --) {
					recordMap.remove(j);
				}
			}
		}
		// Hides the button on the current user's own row, comparing against the "Id" stored by
		// DatasUtil.
		if (fansRank.getUserId().equals(DatasUtil.getUserInfo(context, "Id"))) {
			fansRank_button.setVisibility(View.GONE);
		}
		if (recordMap.get(position)) {
			fansRank_button.setBackgroundResource(R.drawable.yijiafen);
			fansRank_button.setClickable(false);
			Log.i("FansRank", "---111适配器内部--设置按钮不可点");
			recordMap.put(position, true);
		}
		// Checked on every draw, so a row turns marked as soon as a fetch that includes its id has
		// landed.
		if (isAdd(fansRank.getUserId())) {
			fansRank_button.setBackgroundResource(R.drawable.yijiafen);
			fansRank_button.setClickable(false);
			Log.i("FansRank", "---222适配器内部--设置按钮不可点");
			recordMap.put(position, true);
		}
		fansRank_industry.setText(fansRank.getIndustry());
		fansRank_location.setText(fansRank.getArea());	
		fansRank_button.setOnClickListener(this);					
		// The tag carries the row position so the CallBack can tell which row was clicked, since
		// every row shares this adapter as its listener.
		fansRank_button.setTag(position);		
		return v;
	}
	/**
	 * When isShow is true, the button is locked and given the added image; when it is false, the
	 * button is hidden.
	 */
	public void changeButtonBg(ImageButton v,boolean isShow){
		if(isShow ){
			v.setClickable(false);
			v.setImageResource(R.drawable.yijiafen);}
		else{
			v.setVisibility(View.GONE);
		}
	}
	/**
	 * 是否已经加粉对方
	 */
	public boolean isAdd(String fansId){
		// Linear scan over the latest fetched ids. It returns false while no fetch has finished or
		// the last one found no ids. fansId must be non-null.
		boolean isAdd = false;
		if (fansIdList == null || fansIdList.length == 0) {
			return isAdd;
		}
		for (int i = 0; i < fansIdList.length; i ++) {
			if (fansId.equals(fansIdList[i])) {
				isAdd = true;
				break;
			}
		}
		return isAdd;
	}
	/**
	 * 获取当前用户添加的粉丝Id
	 * @param context
	 */
	public void getAddFansId(final Context context){
		// The request URL is the service path with the current user's stored "Id" appended.
		String url = ServicePort.GET_FANS_IDONLY + DatasUtil.getUserInfo(context, "Id");
		Log.i("FansRank", "---33获取加粉记录Id的请求Url：" + url);
		ApiClientUtil api = new ApiClientUtil();
		api.Get(context, url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtils.showCenterToast(context, "数据请求失败，请稍后重试！");
			}

			@Override
			public void onSuccess(Object t) {
				Log.i("FansRank", "--33--请求服务器返回数据t："+ t.toString());
				try {
					JSONObject jsonObject = new JSONObject(t.toString());
					if (jsonObject == null || jsonObject.length() <= 0) {
						LogUtils.showCenterToast(context, "数据加载异常，请稍后重试！");
						return;
					}
					String code = jsonObject.getString("Code");														
					if (code.equals("0")) {
						JSONObject dataObject = jsonObject.getJSONObject("Data");
						if (dataObject == null || dataObject.length() <= 0) {
							return;
						}
						JSONArray fansList = dataObject.getJSONArray("FansIdList");
						
						// With no ids, fansIdList becomes a zero-length array and no redraw is
						// asked for, so rows keep their current state.
						if (fansList == null || fansList.equals("") || fansList.equals("null") || fansList.length() == 0) {
							Log.i("FansRank", "---1231231312---无加粉记录------：");
							fansIdList = new String[fansList.length()];
							return;
						}
						fansIdList = new String[fansList.length()];
						Log.i("FansRank", "--33--请求服务器返回数据fansList："+ fansList);
						for (int i = 0; i < fansList.length(); i ++) {
							fansIdList[i] = fansList.getString(i);
						}						
						// Calls the BaseAdapter version directly. The overridden
						// notifyDataSetChanged would start another fetch, and each reply would
						// then trigger yet another request.
						FansRankAdapter.super.notifyDataSetChanged();
						
					}else {
						// Any Code other than "0" shows the server's Message as a toast and leaves
						// fansIdList unchanged.
						LogUtils.showCenterToast(context, jsonObject.getString("Message"));
						Log.i("FansRank", "--33--加粉数据加载异常："+jsonObject.getString("Message") +
								"-code—"+jsonObject.getString("Code"));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} 
				
			}
		});
	}
	public interface CallBack{
		public void click(View v);
	}

	@Override
	public void onClick(View v) {
		callBack.click(v);
	}
	@Override
	public void notifyDataSetChanged() {
		// This starts a new fetch of the ids, but super.notifyDataSetChanged runs right away. The
		// redraw uses the ids from the previous completed fetch; the new ids redraw again.
		getAddFansId(context);
		Log.i("FansRank", "===适配器加粉记录数据更新000");
		super.notifyDataSetChanged();
	}
 
}
