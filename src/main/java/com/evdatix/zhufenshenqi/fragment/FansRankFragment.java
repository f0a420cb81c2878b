/*
 * Shows a paged ranking of other users, filtered by an industry and a city. Tapping a row adds
 * that user as a fan. The filters come from two full-screen popups. Each choice is saved in the
 * "FansRankCondition" preferences and triggers a reload from page 1. Pull-to-refresh reloads page
 * 1 or appends the next page. Every load goes through getRankData, which merges the reply into a
 * static row list shared with the adapter. Adding a fan needs a login and a positive point
 * balance, which getUseablePoints fetches once the view is created. A successful add marks the
 * row, writes a phone contact through the host activity and updates the counters in AddFragment.
 */
package com.evdatix.zhufenshenqi.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.activity.LoginActivity;
import com.evdatix.zhufenshenqi.activity.WxHuFenActivity;
import com.evdatix.zhufenshenqi.adapter.FansRankAdapter;
import com.evdatix.zhufenshenqi.adapter.Industry2Adapter;
import com.evdatix.zhufenshenqi.adapter.MyAdapter;
import com.evdatix.zhufenshenqi.adapter.SubAdapter;
import com.evdatix.zhufenshenqi.bean.City;
import com.evdatix.zhufenshenqi.bean.FansRank;
import com.evdatix.zhufenshenqi.bean.Province;
import com.evdatix.zhufenshenqi.connect.GetProvinceData;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.IndustryArray;
import com.evdatix.zhufenshenqi.utils.LogUtils;
import com.evdatix.zhufenshenqi.utils.ToolsUtil;
import com.evdatix.zhufenshenqi.utils.Util;
import com.evdatix.zhufenshenqi.view.MyDialog;
import com.evdatix.zhufenshenqi.view.MyListView;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FansRankFragment extends Fragment implements View.OnClickListener, FansRankAdapter.CallBack {
	
	/**
	 * Header buttons, plus the dismiss bars found inside the two popup layouts.
	 */
	private LinearLayout fansRank_industry_button,fansRank_area_button,fansRank_sex_button;
	private LinearLayout fansRank_area_dimiss_bt,industry_customer_dimiss_bt;
	/**
	 * Static so that the static changeTitleAndData can relabel the header; they hold the views of
	 * the most recently created layout.
	 */
	public static TextView fansRank_industry_text,fansRank_area_text,fansRank_sex_text;
	/**
	 * Parallel to titleImageViewList: index 0 is industry, 1 is area and 2 is sex, the indices
	 * titleChange expects.
	 */
	private List<TextView> titleTextViewList;
	private ImageView fansRank_industry_pic,fansRank_area_pic,fansRank_sex_pic;
	private List<ImageView> titleImageViewList;
	private MyListView listView;
	private MyListView subListView;
	private MyAdapter myAdapter;
	private SubAdapter subAdapter;
	private List<City> cities;
	/**
	 * File name passed to GetProvinceData.getJsonObject; the province and city lists are parsed
	 * from it again at each use rather than kept.
	 */
	private String area_url = "area2.json";
	private GridView industry_customer_gridView;
	private Industry2Adapter inAdapter;
	/**
	 * Static, so the rows outlive a recreated view; this same list is handed to every
	 * FansRankAdapter built in initView.
	 */
	private static List<FansRank> list = new ArrayList<>();
	private static PullToRefreshListView fansRank_listView;
	private String TAG = "FansRank";
	public int ADDFANS_SUCCESS;
	private MyDialog dialog;
	private static FansRankAdapter rankAdapter;
	private PopupWindow areaPopup;
	private PopupWindow industryWindow;
	/**
	 * Filled only by a successful points reply; until then it stays 0 and click refuses to add
	 * fans.
	 */
	private int userAblePoints;
	/**
	 * Last page requested by pull-up; each reload resets it to 1, and a failed pull-up decrements
	 * it again.
	 */
	private int page = 1;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_fans_rank, null);
		initView(view);
		getUseablePoints();
		// The first load uses the saved conditions on page 1, as paging does. Points are
		// requested separately and may arrive later.
		getRankData(getActivity(), getRankCondition("IndustryId"), getRankCondition("CityId"), 1, true);
		return view;
	}
	
	private void initView(View v) {
		fansRank_industry_button = (LinearLayout) v.findViewById(R.id.fansRank_industry_button);
		fansRank_area_button = (LinearLayout) v.findViewById(R.id.fansRank_area_button);
		fansRank_sex_button = (LinearLayout) v.findViewById(R.id.fansRank_sex_button);
		fansRank_industry_text = (TextView) v.findViewById(R.id.fansRank_industry_text);
		fansRank_area_text = (TextView) v.findViewById(R.id.fansRank_area_text);
		fansRank_sex_text = (TextView) v.findViewById(R.id.fansRank_sex_text);
		// The labels of the saved conditions; the layout's while none is saved.
		SharedPreferences condition = getActivity().getSharedPreferences("FansRankCondition", Context.MODE_PRIVATE);
		fansRank_industry_text.setText(condition.getString("Industry", fansRank_industry_text.getText().toString()));
		fansRank_area_text.setText(condition.getString("City", fansRank_area_text.getText().toString()));
		titleTextViewList = new ArrayList<>();
		titleTextViewList.add(fansRank_industry_text);
		titleTextViewList.add(fansRank_area_text);
		titleTextViewList.add(fansRank_sex_text);
		fansRank_industry_pic = (ImageView) v.findViewById(R.id.fansRank_industry_pic);
		fansRank_area_pic = (ImageView) v.findViewById(R.id.fansRank_area_pic);
		fansRank_sex_pic = (ImageView) v.findViewById(R.id.fansRank_sex_pic);
		titleImageViewList = new ArrayList<>();
		titleImageViewList.add(fansRank_industry_pic);
		titleImageViewList.add(fansRank_area_pic);
		titleImageViewList.add(fansRank_sex_pic);
		fansRank_listView = (PullToRefreshListView) v.findViewById(R.id.fansRank_listView);
		// A new adapter for each view, so row taps reach this fragment; it loads the added-fans ids.
		rankAdapter = new FansRankAdapter(getActivity(), list,this);
		fansRank_listView.setAdapter(rankAdapter);
		// BOTH enables both gestures: pull-down reloads page 1 and pull-up requests the following
		// page.
		fansRank_listView.setMode(PullToRefreshBase.Mode.BOTH);
		fansRank_listView.setEnabled(false);
		fansRank_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e(TAG, "onPullDownToRefresh");
				// Pull-down reloads page 1 afresh, so the next pull-up asks for page 2. The recordMap
				// is cleared, so the added marks from the old rows are dropped.
				page = 1;
				getRankData(getActivity(), getRankCondition("IndustryId"),
						getRankCondition("CityId"), 1, true);
				rankAdapter.notifyDataSetChanged();
				if (rankAdapter.recordMap != null) {
					rankAdapter.recordMap.clear();
				}
				
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				Log.e(TAG, "onPullUpToRefresh");
				page ++ ;
				getRankData(getActivity(), getRankCondition("IndustryId"),
						getRankCondition("CityId"), page, false);
				rankAdapter.notifyDataSetChanged();
			}
		});
		
		fansRank_industry_button.setOnClickListener(this);
		fansRank_area_button.setOnClickListener(this);
		fansRank_sex_button.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Besides the three header buttons, this also receives the dismiss bars, whose listeners
		// are set when each popup is built.
		switch (v.getId()) {
		// The popup is built on the first tap only; on later taps the existing window is dismissed
		// and then shown again below the button.
		case R.id.fansRank_industry_button:
			titleChange(0);
			if (industryWindow != null) {
				industryWindow.dismiss();
			}else {
				initIndustryPopup();
			}
			// The sex button only reaches the default branch, so it opens nothing.
			industryWindow.showAsDropDown(v);
			break;
		case R.id.fansRank_area_button:
			titleChange(1);
			getPopupWindowInstance(1);
			areaPopup.showAsDropDown(v);
			break;
		// area_dimiss_bt lives in the area popup layout, so this case can only fire after
		// initAreaPopupWindow has created areaPopup.
		case R.id.area_dimiss_bt:
			areaPopup.dismiss();
			break;
		case R.id.industry_customer_dimiss_bt:
			industryWindow.dismiss();
			break;

		default:
			break;
		}
	}
	
	/**
	 * Only index 1, the area popup, is handled; it is created lazily here, or dismissed if it
	 * already exists so the caller can show it again.
	 */
	private void getPopupWindowInstance(int index) {
		
		switch (index) {
		case 1:
			if (areaPopup != null) {
				areaPopup.dismiss();
			}else {
				initAreaPopupWindow();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * Highlights the header at index and resets the others. For example, titleChange(1) turns the
	 * area label red with an up arrow, and the industry and sex labels black with down arrows.
	 */
	private void titleChange(int index) {
		for (int i = 0; i < titleTextViewList.size(); i++) {
			if (index == i) {
				titleImageViewList.get(i).setImageResource(R.drawable.up_pic);
				titleTextViewList.get(i).setTextColor(getResources().getColor(R.color.red));
			}else {
				titleImageViewList.get(i).setImageResource(R.drawable.down_pic);
				titleTextViewList.get(i).setTextColor(getResources().getColor(R.color.black));
			}
		}
	}
	
		/**
		 * Builds the area chooser: a province list on the left and, after a province is tapped,
		 * that province's cities on the right.
		 */
		private void initAreaPopupWindow() {
			View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_area_choice, null);
			listView = (MyListView) popupView.findViewById(R.id.popup_area_listView);
			subListView = (MyListView) popupView.findViewById(R.id.popup_subListView);
			fansRank_area_dimiss_bt = (LinearLayout) popupView.findViewById(R.id.area_dimiss_bt);
			fansRank_area_dimiss_bt.setOnClickListener(this);

			// A focusable window with a background drawable lets PopupWindow close on outside taps
			// and on back; the explicit width and height then stretch it to the full screen size
			// reported by Util.
			areaPopup = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			areaPopup.setFocusable(true);
			areaPopup.setBackgroundDrawable(new BitmapDrawable());
			int mScreenWidth = Util.getScreenWidth(getActivity());
			int mScreenHeight = Util.getScreenHeight(getActivity());
			areaPopup.setWidth(mScreenWidth);
			areaPopup.setHeight(mScreenHeight);

			// Parse errors are only printed, so myAdapter keeps whatever value it had before.
			try {
				myAdapter = new MyAdapter(getActivity(), GetProvinceData
				.getProvincesList(GetProvinceData
				.getData(GetProvinceData.getJsonObject(
						area_url, getActivity()))));
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			listView.setAdapter(myAdapter);
			// Empty until a province is tapped; the field, not a local, is used so that the inner
			// city listener reads the list of the current province.
			cities = new ArrayList<City>();

			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						final int position, long id) {
					// province position, used again when a whole-province entry is chosen
					final int location = position;

					myAdapter.setSelectedPosition(position);
					myAdapter.notifyDataSetInvalidated();

					// This lookup serves only the log line below; the selection itself lives in
					// myAdapter.
					try {
						List<Province> pro = GetProvinceData.getProvincesList(GetProvinceData.getData(GetProvinceData.getJsonObject(
								area_url, getActivity())));
						Log.i("PersonInfo", "省份信息已存入缓存中：选择省份：" + pro.get(position).getProvince().toString() + "--id--" +
								pro.get(position).getProvince_code().toString());

					} catch (JSONException e1) {
						e1.printStackTrace();
					} catch (Exception e1) {
						e1.printStackTrace();
					}

					// Replaces the city list with the cities at the tapped province index of the
					// same parsed data.
					try {
						cities = GetProvinceData.getCityList(GetProvinceData.getData(GetProvinceData.getJsonObject(
								area_url, getActivity())), position);

					} catch (JSONException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					}

					subAdapter = new SubAdapter(getActivity(), cities);
					subListView.setAdapter(subAdapter);
					// A new city listener is attached on every province tap, bound to the cities
					// just loaded.
					subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// A real city name becomes the label. The generic entries "全部", "区"
							// and "县" show the province name instead, and the "全部" province shows
							// "全国". For example, choosing "全部" under a province labels the button
							// with that province.
							if(!(cities.get(position).getCity().equals("全部")) &&
									!(cities.get(position).getCity().equals("区")) && !(cities.get(position).getCity().equals("县"))){
								fansRank_area_text.setText(cities.get(position).getCity().toString());
							}else{
								// If parsing fails, province_name stays empty, which is not "全部",
								// so the label is set to the empty string.
								String province_name="";
								try {
									List<Province> provinces = GetProvinceData.getProvincesList(GetProvinceData.getData(GetProvinceData.getJsonObject(
											area_url, getActivity())));
									province_name = provinces.get(location).getProvince();

								} catch (JSONException e) {
									e.printStackTrace();
								} catch (Exception e) {
									e.printStackTrace();
								}

								if(province_name.equals("全部")){
									fansRank_area_text.setText("全国");
								}else{
									fansRank_area_text.setText(province_name);
								}

							}
							
							// The city code is saved under "CityId" (its label under "City") before
							// loading. Later pull-down and pull-up requests and the next opening
							// read it back through getRankCondition.
							DatasUtil.setFansRankCondition(getActivity(), "City", fansRank_area_text.getText().toString());
							DatasUtil.setFansRankCondition(getActivity(), "CityId", cities.get(position).getCity_code().toString());
							page = 1;
							// The city code just saved is passed directly, while the industry is
							// read back from preferences.
							getRankData(getActivity(), getRankCondition("IndustryId"), cities.get(position).getCity_code().toString(), 1, true);
							rankAdapter.notifyDataSetChanged();
							Log.i(TAG, "--置顶筛选条件：城市：" + cities.get(position).getCity().toString() + "--id--" + cities.get(position).getCity_code().toString());
							areaPopup.dismiss();
						}
					});
				}
			});
		}
		
		private void selectDefault() {
			myAdapter.setSelectedPosition(0);
			myAdapter.notifyDataSetInvalidated();
			List<Province> list_province = new ArrayList<Province>();
			try {
				 list_province = GetProvinceData.getProvincesList(GetProvinceData.getData(GetProvinceData.getJsonObject(
						area_url, getActivity())));

			} catch (JSONException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}

			List<City> list_city = list_province.get(0).getList();
			subAdapter = new SubAdapter(getActivity(), list_city);
			subListView.setAdapter(subAdapter);
			subListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					
				}
			});
		}
		
/**
 * Builds the industry chooser as a grid over IndustryArray.getIndustryList(). Its dismiss bar is
 * routed back to onClick.
 */
private void initIndustryPopup() {
			
			View popupView = LayoutInflater.from(getActivity()).inflate(R.layout.popup_industry_customer, null);
			industry_customer_gridView = (GridView) popupView.findViewById(R.id.industry_customer_gridView);
			inAdapter = new Industry2Adapter(getActivity(), IndustryArray.getIndustryList(),false);
			industry_customer_gridView.setAdapter(inAdapter);
			industry_customer_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Log.i(TAG, "点击了" + inAdapter.list.get(position).getIuty_Name());
					// Recolors the text views the adapter keeps in ttList: the tapped one becomes
					// white on the selected shape, and the rest become black on the normal
					// background.
					for (int i = 0; i < inAdapter.ttList.size(); i++) {
						if (position == i) {
							inAdapter.ttList.get(i).setTextColor(getResources().getColor(R.color.white));
							inAdapter.ttList.get(i).setBackgroundResource(R.drawable.shape_popup_bt_selected);
						}else {
							inAdapter.ttList.get(i).setTextColor(getResources().getColor(R.color.black));
							inAdapter.ttList.get(i).setBackgroundResource(R.drawable.industry_bg_selected2);
						}
					}
					// The industry id is saved under "IndustryId" (its label under "Industry") so
					// that paging, the city filter and the next opening keep it. The ranking
					// reloads from page 1.
					String industry_id = inAdapter.list.get(position).getIuty_Id();
					DatasUtil.setFansRankCondition(getActivity(), "IndustryId", industry_id);
					page = 1;
					// The industry id is passed directly and the city comes from preferences, so
					// the city filter chosen earlier still applies.
					getRankData(getActivity(), industry_id, getRankCondition("CityId"),1,true);
					fansRank_industry_text.setText(inAdapter.list.get(position).getIuty_Name());
					DatasUtil.setFansRankCondition(getActivity(), "Industry", inAdapter.list.get(position).getIuty_Name());
					industryWindow.dismiss();
				}

			});
			industry_customer_dimiss_bt = (LinearLayout) popupView.findViewById(R.id.industry_customer_dimiss_bt);
			industry_customer_dimiss_bt.setOnClickListener(this);
			
			
			industryWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			industryWindow.setFocusable(true);
			industryWindow.setBackgroundDrawable(new BitmapDrawable());
			int mScreenWidth = Util.getScreenWidth(getActivity());
			int mScreenHeight = Util.getScreenHeight(getActivity());
			industryWindow.setWidth(mScreenWidth);
			industryWindow.setHeight(mScreenHeight);
		}
	
	/**
	 * Returns the saved value, or "0" when the key was never saved. On a first run, for example,
	 * the request carries industryId=0 and cityId=0.
	 */
	public String getRankCondition(String key) {
		SharedPreferences preferences = getActivity().getSharedPreferences("FansRankCondition", Context.MODE_PRIVATE);
		Log.i(TAG, "---加载数据key+" + key + "---value:" + preferences.getString(key, "0"));
		return preferences.getString(key, "0");
	}
	
	/**
	 * Requests one ranking page. isFresh chooses between replacing the rows and appending to them,
	 * and listTemp collects this reply's rows before they are merged.
	 */
	private void getRankData(final Context context,String industryId,String cityId,int page,final boolean isFresh){
		final List<FansRank> listTemp = new ArrayList<>();
		final String id = DatasUtil.getUserInfo(context, "Id");
		// Query built by string concatenation. For example, industry "5", city "0" and page 2 give
		// ...userId=…&industryId=5&cityId=0&page=2&asc=false, with asc always false.
		String url = ServicePort.FANS_RANK + "userId=" + id+"&industryId=" + industryId + "&cityId=" + cityId + "&page=" + page + "&asc=false";
		ApiClientUtil api = new ApiClientUtil();
		api.Get(getActivity(), url, new AjaxCallBack<Object>(){

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				Log.e(TAG, "请求数据失败。错误码：" + errorNo + ",错误信息：" + strMsg);
				// A failed pull-up gives its page back, so the next pull-up asks for it again.
				if (!isFresh) {
					// The field must be qualified because the page parameter of this method
					// shadows it.
					FansRankFragment.this.page--;
				}
			}

			@Override
			public void onSuccess(Object t) {
				try {
					// The reply is expected to be an object with Message, Code and Data.Items; a
					// missing Message throws before any check, and the exception is only printed.
					JSONObject jsonObject = new JSONObject(t.toString());
					String message = jsonObject.getString("Message");
					if (jsonObject != null && jsonObject.length() > 0) {
						String code = jsonObject.getString("Code");
						if (code != null && !code.equals("")) {
							// Only Code "0" is parsed; any other code is shown as the server
							// message followed by the code.
							if (code.equals("0")) {
								JSONObject data = jsonObject.getJSONObject("Data");
								if (data != null && data.length()>0) {
									JSONArray fansItems = data.getJSONArray("Items");
									if (fansItems != null && fansItems.length()>0) {
										for (int i = 0; i < fansItems.length(); i++) {
											FansRank fansRank = new FansRank();
											JSONObject object = fansItems.getJSONObject(i);
											// Every item must carry all of these keys, including
											// the nested Industry.Name and City.Name. One missing
											// key throws out of the loop before the merge, so none
											// of the page's rows are added.
											String headImageUrl = object.getString("HeadImageUrl");
											String fansUserId = object.getString("Id");
											String nickName = object.getString("NickName");
											String sex = object.getString("Sex");
											String phone = object.getString("Phone");
											String industry = object.getJSONObject("Industry").getString("Name");
											String city = object.getJSONObject("City").getString("Name");
											if (headImageUrl != null) {
												if (headImageUrl != null && !headImageUrl.equals("") && !headImageUrl.equals("null")) {
													fansRank.setImageUrl(headImageUrl);
												}else {
													if (sex.equals("1")) {
														fansRank.setImageUrl("drawable://" + R.drawable.default_header_man);
													}else if (sex.equals("2")) {
														fansRank.setImageUrl("drawable://" + R.drawable.default_header_woman);
													}else {
														fansRank.setImageUrl("drawable://" + R.drawable.default_header_man);
													}
												}
											}else {
												if (sex.equals("1")) {
													fansRank.setImageUrl("drawable://" + R.drawable.default_header_man);
												}else if (sex.equals("2")) {
													fansRank.setImageUrl("drawable://" + R.drawable.default_header_woman);
												}else {
													fansRank.setImageUrl("drawable://" + R.drawable.default_header_man);
												}
											}
											
											fansRank.setPhone(phone);
											fansRank.setUserId(fansUserId);
											fansRank.setNickName(nickName);
											fansRank.setSex(sex);
											fansRank.setIndustry(industry);
											fansRank.setArea(city);
											listTemp.add(fansRank);
										}
										// A fresh load that returned items clears the shared list
										// and the added marks kept by row position before
										// appending, so page 1 replaces the rows. Otherwise the new
										// rows are appended to the end. When Items is empty, a
										// toast is shown and the existing rows are kept.
										if (isFresh) {
											if (listTemp != null && (listTemp==null||listTemp.size()>0)) {
												list.clear();
												rankAdapter.recordMap.clear();
												rankAdapter.notifyDataSetChanged();
											}else {
												if (list != null) {
													LogUtils.showCenterToast(context, "数据已加载完毕");
												}
											}
										}
										if (listTemp != null && (listTemp == null || listTemp.size() > 0)) {
											list.addAll(listTemp);
											rankAdapter.notifyDataSetChanged();
										}else {
											if (isFresh) {
												if (list != null) {
													LogUtils.showCenterToast(context, "数据已加载完毕");
												}
											}
										}
									}else {
										LogUtils.showCenterToast(context, "暂无数据，请稍后再试！");
										rankAdapter.notifyDataSetChanged();
									}
								}else {
									LogUtils.showCenterToast(context, "暂无数据，请稍后再试！");
								}
							}else {
								LogUtils.showCenterToast(context, message + "，异常码:" + code);
							}
						}else {
							LogUtils.showCenterToast(context, message + "，异常码:" + code);
						}

					}else {
						LogUtils.showCenterToast(context, "暂无数据，请稍后再试！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		fansRank_listView.onRefreshComplete();
	}

	@Override
	public void click(View v) {
		// Called by the adapter for a row's add button, whose tag holds the row position as an
		// Integer. A user who is not logged in is sent to LoginActivity instead.
		if (DatasUtil.isLogin(getActivity())) {
			// Rows already marked true in recordMap by controlItem do nothing.
			if (!rankAdapter.recordMap.get(v.getTag())) {
				if (userAblePoints > 0) {
					LogUtils.showCenterToast(getActivity(), "正在处理……");
					// The name, phone and user id are read by tag position from the adapter's
					// list; for example, tag 3 adds the fourth row.
					String name = rankAdapter.list.get((Integer)v.getTag()).getNickName();
					String phone = rankAdapter.list.get((Integer)v.getTag()).getPhone();
					String fansId = rankAdapter.list.get((Integer)v.getTag()).getUserId();
					Log.i(TAG, "--插入name：" + name + "--phone：" + phone + "--UserId：+" + fansId);
					addFansForRank(fansId, name, phone,v);
					AddFragment.dismissDialog(dialog);
				}else {
					LogUtils.showCenterToast(getActivity(), "可用积分不足，请获取积分后在来操作！");
				}
			}
		}else {
			ToolsUtil.activitySkip(getActivity(), LoginActivity.class, false);
		}
		
	}
	
		/**
		 * Fetches the account's points once per created view. Nothing is requested when the user
		 * is logged out, and an empty saved id only shows a toast.
		 */
		private void getUseablePoints() {
			
			if (DatasUtil.isLogin(getActivity())) {
				String id = DatasUtil.getUserInfo(getActivity(), "Id");
				if (id != null && !id.equals("")) {
					String url = ServicePort.GET_ACCOUNT_POINTS + id;
					ApiClientUtil api = new ApiClientUtil();
					api.Get(getActivity(), url, new AjaxCallBack<Object>(){

						@Override
						public void onFailure(Throwable t, int errorNo, String strMsg) {
							super.onFailure(t, errorNo, strMsg);
						}

						@Override
						public void onSuccess(Object t) {
							Log.i(TAG, "--账户积分：--" + t.toString());
							// Returns early when the reply arrives after the fragment has left its
							// activity, since the steps below need a context.
							if (getActivity() == null) {
								return;
							}
							try {
								JSONObject jsonObject = new JSONObject(t.toString());
								if (jsonObject != null && jsonObject.length() > 0) {
									if (jsonObject.getString("Code").equals("0")) {
										String points = jsonObject.getString("Data");
										// Only a whole-number string is accepted. For example,
										// "12" is saved as AddFans in the "User" preferences and
										// sets userAblePoints to 12, while "12.5" or "abc" leaves
										// both unchanged.
										if (points != null && !points.equals("") && points.matches("-?\\d+") && points.length() > 0) {
												changeAddFans(getActivity(),points);
												userAblePoints = Integer.parseInt(points);
												Log.i(TAG, "--账户可用积分：userAblePoints--" + userAblePoints);
										}
									}else {
										LogUtils.showCenterToast(getActivity(), "数据加载失败，请稍后重试");
									}
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
				}else {
					LogUtils.showCenterToast(getActivity(), "数据加载失败，请重新登录后加载");
				}

			}

		}
		
		/**
		 * Posts FansList=fansId and the current UserId. On Code "0", the row is marked, a contact
		 * is written and the AddFragment counters are updated. Any other code only shows the
		 * server message.
		 */
		public void addFansForRank(String fansId,final String name,final String phone,final View v) {
			
			String url = ServicePort.FANS;
			ApiClientUtil api = new ApiClientUtil();
			AjaxParams params = new AjaxParams();
			params.put("FansList", fansId);
			params.put("UserId", DatasUtil.getUserInfo(getActivity(), "Id"));
			api.Post(getActivity(), url, params, new AjaxCallBack<Object>(){

				@Override
				public void onFailure(Throwable t, int errorNo, String strMsg) {
					super.onFailure(t, errorNo, strMsg);
				}

				@Override
				public void onSuccess(Object t) {
					Log.i(TAG, "-----请求服务器加载数据——t" + t.toString());
					if (getActivity() == null) {
						return;
					}
					try {
						JSONObject jsonObject = new JSONObject(t.toString());
						if (jsonObject != null && jsonObject.length() > 0) {
							String code = jsonObject.getString("Code");
							String message = jsonObject.getString("Message");
							if (code.equals("0")) {
									LogUtils.showCenterToast(getActivity(), message);
								// The row is marked 2000 ms after the success toast rather than at
								// once.
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										controlItem(v);
									}
								}, 2000);
								((WxHuFenActivity)getActivity()).
								insertContacts("逐粉_" + name, phone);
								// The AddFans value from the reply goes to AddFragment. The
								// displayed count of added fans is the saved count plus one, so a
								// saved 3 shows "4".
								JSONObject data = jsonObject.getJSONObject("Data");
								if (data != null && data.length()>0) {
									AddFragment.updateAddFans(getActivity(), data.getString("AddFans"));
									int deleteNumber = DatasUtil.getHadAddFensNum(getActivity());
									DatasUtil.changeFensNumState(getActivity(), 1);
									String number = Integer.toString((deleteNumber + 1));
									AddFragment.delete_fens_number.setText(number);
									AddFragment.fens_number.setText(data.getString("AddFans"));
								}
								
							}else {
								LogUtils.showCenterToast(getActivity(), message);
							}
						}else {
							LogUtils.showCenterToast(getActivity(), "数据请求加载失败");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
		}
	
	/**
	 * Disables the row's button, swaps in the added background and records the tag position as
	 * true, so click ignores that row until a pull-down clears recordMap.
	 */
	public void controlItem(View v) {
		v.setClickable(false);
		v.setBackgroundResource(R.drawable.yijiafen);
		rankAdapter.recordMap.put((Integer)v.getTag(), true);
	}
	
		/**
		 * Static entry point that switches WxHuFenFragment's pager to page 1 and sets both header
		 * labels. It saves no condition and requests no data, only redrawing the current rows. It
		 * relies on the static views of a layout already created.
		 */
		public static void changeTitleAndData(final Context context, String industry,String area) {
			WxHuFenFragment.viewPager.setCurrentItem(1);
			fansRank_industry_text.setText(industry);
			fansRank_area_text.setText(area);
			rankAdapter.notifyDataSetChanged();
		}
		
	/**
	 * Stores the value under "AddFans" in the "User" preferences; commit writes it synchronously
	 * before returning.
	 */
	public static void changeAddFans(Context context,String addfans) {
		SharedPreferences preferences = context.getSharedPreferences("User", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putString("AddFans", addfans);
		editor.commit();
	}
	
}
