/*
 * Shows a paged list of news items for the user's industry in a pull-to-refresh list, and opens
 * the tapped item's link in HelpActivity. onCreateView wires the list and its pull handlers; each
 * pull moves the page field and calls loadData. loadData fetches that page and turns each JSON
 * item into a row map in the list handed to the adapter. On a usable page it records the page in
 * shownPage, so a failed or empty load can fall back to the page on screen. getIndustryId supplies
 * the filter from saved login data.
 */
package com.evdatix.zhufenshenqi.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.activity.HelpActivity;
import com.evdatix.zhufenshenqi.adapter.ValuableNewAdapter;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.DatasUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ValuableNewsFragment extends Fragment implements AdapterView.OnItemClickListener {
	/**
	 * Row maps passed to the adapter in onCreateView; loadData fills it and then calls
	 * notifyDataSetChanged, and each map holds the valuable_* keys written in onSuccess.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String,String>>();
	private PullToRefreshListView valuable_news_listView;
	private ValuableNewAdapter vAdapter;
	private SharedPreferences preferences;
	/**
	 * Inner ListView of the pull-to-refresh wrapper, used to scroll back to the top and to count
	 * header rows on clicks.
	 */
	private ListView actualListView;
	private String TAG = "Valuable";
	/**
	 * Page last asked for. It starts at 1 and the pull-down handler never takes it below 1.
	 */
	private int page = 1;
	/**
	 * Page whose rows are shown. A failed or empty load puts page back to it.
	 */
	private int shownPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_valuable_news, null);
		valuable_news_listView = (PullToRefreshListView) view.findViewById(R.id.valuable_news_listView);
		vAdapter = new ValuableNewAdapter(getActivity(), list);
		valuable_news_listView.setAdapter(vAdapter);
		actualListView = valuable_news_listView.getRefreshableView();
		// BOTH lets a pull down ask for the previous page and a pull up ask for the next one.
		valuable_news_listView.setMode(PullToRefreshBase.Mode.BOTH);
		valuable_news_listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// Example: on page 3 a pull down asks for page 2; on page 1 it reloads page 1.
				if (page > 1) {
					page--;
				}else {
					page = 1;
				}
				loadData(page, true);
			}

			@Override
			public void onPullUpToRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// page rises before the request; if page 4 fails or comes back with no Items, the
				// callbacks set it back to shownPage, so the next pull up asks for page 4 again.
				page++;
				loadData(page, true);
			}
		});
		valuable_news_listView.setOnItemClickListener(this);
		// The first load passes false, so the list is not cleared before its rows are added.
		loadData(page, false);
		return view;
	}

	/**
	 * The page parameter shadows the field, so the callbacks write the field through
	 * ValuableNewsFragment.this.page. isFresh marks pull-triggered loads, whose rows replace the
	 * current ones instead of adding to them.
	 */
	public void loadData(final int page, final boolean isFresh) {
		// Example: industry 5 and page 2 give VAULBLE_NEWS?industryId=5&page=2; industryId is 0
		// when none is stored.
		String url = ServicePort.VAULBLE_NEWS + "?industryId="
				+ getIndustryId() + "&page=" + page;
		Log.i(TAG, "请求访问数据url+" + url);
		ApiClientUtil api = new ApiClientUtil();
		api.Get(getActivity(), url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The pull changed page before this load, so it goes back to the page shown.
				ValuableNewsFragment.this.page = shownPage;
				valuable_news_listView.onRefreshComplete();
			}

			@Override
			public void onSuccess(Object t) {
				Log.i("intent", "返回的信息：" + t.toString());
				List<Map<String, String>> listTemp = new ArrayList<Map<String, String>>();
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(t.toString());
					// Only Code "0" is parsed; any other code shows a "no data, try again later"
					// toast and leaves the list as it is.
					if (jsonObject.getString("Code").equals("0")) {
						JSONObject data = jsonObject.getJSONObject("Data");
						if (data != null && !data.equals("")
								&& data.length() > 0) {
							// Page, Count and TotalCount are read only for logging.
							String page = data.getString("Page");
							String count = data.getString("Count");
							String totalCount = data.getString("TotalCount");
							Log.i(TAG, "--返回数据data: page is " + page + "--count is " + count + "--total count is " + totalCount);
							JSONArray Items = data.getJSONArray("Items");
							if (Items != null && !Items.equals("") && Items.length() > 0) {
								for (int i = 0; i < Items.length(); i++) {
									JSONObject object = Items.getJSONObject(i);
									// Empty item objects are skipped and add no row.
									if (object == null || object.equals("")|| object.length() <= 0) {
										continue;
									} else {
										Map<String, String> map = new HashMap<String, String>();
										// The publish date text is reformatted by
										// DialyRecommendFragment.dateChange before it is stored.
										map.put("valuable_dataTime", DialyRecommendFragment.dateChange(object.getString("PublishDate")));
										map.put("valuable_news_Image", object.getString("ImageUrl"));
										map.put("valuable_news_Title", object.getString("Title"));
										map.put("valuable_praiser_Num", object.getString("ReadNum"));
										map.put("valuable_news_url", object.getString("Url"));
										JSONObject publisher = object.getJSONObject("Publisher");
										if (publisher == null|| publisher.length() <= 0) {
											map.put("valuable_nickName", getString(R.string.publisher_name));
											map.put("valuable_attention_image", "drawable://" + R.drawable.default_publisher_header);
											map.put("valuable_industry", getString(R.string.publisher_industry));
										} else {
											// A NickName that is empty or the text "null" falls
											// back to the default name; HeadImageUrl and the
											// industry Name below use the same test with their own
											// defaults.
											if (publisher.getString("NickName") != null && (publisher.getString("NickName") == null || (!publisher.getString("NickName").equals("")&& !publisher.getString("NickName").equals("null")))) {
												map.put("valuable_nickName", publisher.getString("NickName"));
											}else {
												map.put("valuable_nickName", getString(R.string.publisher_name));
											}
											if (publisher.getString("HeadImageUrl") != null&& (publisher.getString("HeadImageUrl") == null|| (!publisher.getString("HeadImageUrl").equals("")&& !publisher.getString("HeadImageUrl").equals("null")))) {
												map.put("valuable_attention_image", publisher.getString("HeadImageUrl"));
											} else {
												map.put("valuable_attention_image", "drawable://" + R.drawable.default_publisher_header);
											}
											JSONObject industry = publisher.getJSONObject("Industry");
											if (industry != null&& industry.length() > 0) {
												if (industry.getString("Name") != null&& (industry.getString("Name")== null || (!industry.getString("Name").equals("") && !industry.getString("Name").equals("null")))) {
													map.put("valuable_industry",industry.getString("Name"));
												} else {
													map.put("valuable_industry", getString(R.string.publisher_industry));
												}
											} else {
												map.put("valuable_industry", getString(R.string.publisher_industry));
											}
										}
										listTemp.add(map);
									}
								}
								// A pull that yields rows replaces the shown rows: the list is
								// cleared here and the new rows are added below, so the screen
								// holds one page at a time.
								if (isFresh) {
									if (listTemp == null|| (listTemp != null && listTemp.size() <= 0)) {
										if (list != null) {
											LogUtils.showCenterToast(getActivity(),"数据已加载完毕");
										}
									} else  {
										list.clear();
										actualListView.setSelection(0);
										vAdapter.notifyDataSetChanged();
									} 
								}
								// Rows are kept only when at least one item parsed; shownPage then
								// follows the field page, so later failures return to this page.
								if (listTemp != null && (listTemp != null&& listTemp.size() <= 0)) {
									if (isFresh) {
										if (list != null) {
											LogUtils.showCenterToast(getActivity(),"数据已加载完毕");
										}
									} 
								} else {
									list.addAll(listTemp);
									vAdapter.notifyDataSetChanged();
									shownPage = ValuableNewsFragment.this.page;
									actualListView.setSelection(0);
								}

							} else {
								// An empty Items array means there is no such page, so page goes
								// back to shownPage and the list keeps its rows.
								Log.i(TAG, "****数据加载完毕****");
								ValuableNewsFragment.this.page = shownPage;
								LogUtils.showCenterToast(getActivity(), "数据已加载完毕");
							}
						}
					} else {
						LogUtils.showCenterToast(getActivity(), "暂无数据，请稍后再试！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Sits after the catch, so the pull header closes even when parsing fails.
				valuable_news_listView.onRefreshComplete();
			}
		});
	}

	/**
	 * Returns 0 when no user is logged in or no Industry_Id is stored. A stored value that is not
	 * numeric makes parseInt throw.
	 */
	public int getIndustryId() {
		int industryId = 0;
		if (DatasUtil.isLogin(getActivity())) {
			preferences = getActivity().getSharedPreferences("User",getActivity().MODE_PRIVATE);
			String id = preferences.getString("Industry_Id", "");
			if (id != null && !id.equals("") ) {
				industryId = Integer.parseInt(id);
			}
		}
		return industryId;
	}

	@Override
	public void onItemClick(AdapterView<?> listView, View newsItem, int position,
			long id) {
		// The position counts the list's header rows, so they are subtracted; with one header,
		// tapping the first news row gives position 1 and index 0.
		String url = vAdapter.list.get(position - actualListView.getHeaderViewsCount()).get("valuable_news_url");
		Intent intent = new Intent();
		// HelpActivity gets a fixed title ("selected content details") and the tapped item's Url.
		intent.putExtra("Title", "精选干货详情");
		intent.putExtra("Url", url);
		intent.setClass(getActivity(), HelpActivity.class);
		Log.i("Main", "点击位置的新闻链接："+url );
		startActivity(intent);
	}
}
