/*
 * Shows a paged list of daily recommended news in a pull-to-refresh list and opens a tapped item's
 * link in HelpActivity. Pulling down or up moves the page field back or forward, and then loadData
 * requests that page for the user's industry. A successful, non-empty response replaces the rows
 * in the shared list that the adapter displays. shownPage remembers which page those rows came
 * from, so a failed or empty load can put page back. onCreateView must run before loadData,
 * because loadData's callbacks use the list view and adapter set up there.
 */
package com.evdatix.zhufenshenqi.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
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
import com.evdatix.zhufenshenqi.adapter.DialyNewAdapter;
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
public class DialyRecommendFragment extends Fragment {
	/**
	 * Wrapper that draws the pull indicators; actualListView is the ListView inside it, used for
	 * selection and header counts.
	 */
	private PullToRefreshListView dialy_news_listview;
	private ListView actualListView;
	private SharedPreferences preferences;
	/**
	 * Same list object handed to the adapter; it is changed in place and followed by
	 * notifyDataSetChanged, never reassigned.
	 */
	private List<Map<String, String>> list = new ArrayList<Map<String, String>>();
	private DialyNewAdapter dialyNewAdapter;
	private String TAG = "Dialy";
	/**
	 * Page asked for by the latest load; the pull listeners change it before calling loadData.
	 */
	private int page = 1;
	/**
	 * Page whose rows are shown. A failed or empty load puts page back to it.
	 */
	private int shownPage = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_dialy_recommend, null);
		dialy_news_listview = (PullToRefreshListView) view
				.findViewById(R.id.dialy_news_listview);
		dialyNewAdapter = new DialyNewAdapter(getActivity(), list);
		dialy_news_listview.setAdapter(dialyNewAdapter);
		actualListView = dialy_news_listview.getRefreshableView();
		// BOTH turns on the pull-down and pull-up gestures, which go to the two callbacks below.
		dialy_news_listview.setMode(PullToRefreshBase.Mode.BOTH);
		dialy_news_listview
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
					@Override
					public void onPullDownToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.e(TAG, "onPullDownToRefresh");
						// Steps back one page, but not below 1: on page 1 it reloads page 1.
						if (page > 1) {
							page -= 1;
						} else {
							page = 1;
						}
						loadData(page, true);

					}

					@Override
					public void onPullUpToRefresh(
							PullToRefreshBase<ListView> refreshView) {
						Log.e(TAG, "onPullUpToRefresh");
						// No upper bound here; an empty reply past the last page is what sends
						// page back to shownPage.
						page += 1;
						loadData(page, true);
					}
				});
		dialy_news_listview.setOnItemClickListener(new OnItemClicklistener());
		// The first load passes isFresh false, so rows are appended to the empty list without
		// clearing it.
		loadData(page, false);
		return view;
	}

	public void loadData(int page, final boolean isFresh) {
		// Example: a logged-out user on page 2 requests the recommend URL with
		// ?industryId=0&page=2.
		String url = ServicePort.DIALY_RECOMMEND_NEWS + "?industryId="
				+ getIndustryId() + "&page=" + page;
		Log.i(TAG, "请求访问数据url+" + url);
		ApiClientUtil api = new ApiClientUtil();
		api.Get(getActivity(), url, new AjaxCallBack<Object>() {
			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// The pull changed page before this load, so it goes back to the page shown.
				DialyRecommendFragment.this.page = shownPage;
				// Ends the refresh indicator; without it the pull animation keeps spinning after a
				// failed request.
				dialy_news_listview.onRefreshComplete();
			}

			@Override
			public void onSuccess(Object t) {
				Log.i("intent", "返回的信息：" + t.toString());
				List<Map<String, String>> listTemp = new ArrayList<Map<String, String>>();
				try {
					final JSONObject jsonObject = new JSONObject(t.toString());
					// Only a Code of "0" is read as data; any other code shows a toast and leaves
					// page as the pull set it.
					if (jsonObject.getString("Code").equals("0")) {
						JSONObject datas = jsonObject.getJSONObject("Data");
						if (datas != null && !datas.equals("")
								&& datas.length() > 0) {
							String Page = datas.getString("Page");
							String Count = datas.getString("Count");
							String TotalCount = datas.getString("TotalCount");
							Log.i(TAG, "--返回数据data: page is " + Page + "--count is "
									+ Count + "--total count is " + TotalCount);
							JSONArray Items = datas.getJSONArray("Items");
							if (Items != null && !Items.equals("")
									&& Items.length() > 0) {
								for (int i = 0; i < Items.length(); i++) {
									// Each non-empty item becomes one row map; a missing field
									// makes getString throw, the catch skips the rest of the page,
									// and the list stays as it was.
									JSONObject item = Items.getJSONObject(i);
									if (item != null && !item.equals("")
											&& item.length() > 0) {
										Map<String, String> map = new HashMap<String, String>();
										map.put("NewsDataTime",
												dateChange(item
														.getString("PublishDate")));
										map.put("DialyNewsImageUrl",
												item.getString("ImageUrl"));
										map.put("DialyNewsTitle",
												item.getString("Title"));
										map.put("DialyNewsPraiseNum",
												item.getString("ReadNum"));
										map.put("DialyNewsUrl",
												item.getString("Url"));
										listTemp.add(map);
									}
								}
								// A pull replaces the shown rows: the list is cleared here and the
								// new page is added just below, so after a pull only one page is
								// in view.
								if (isFresh) {
									if (listTemp != null
											&& listTemp.size() > 0) {
										list.clear();
										actualListView.setSelection(0);
										dialyNewAdapter.notifyDataSetChanged();
									} else if (list != null) {
										LogUtils.showCenterToast(
												getActivity(), "数据已加载完毕");
									}
								}
								if (listTemp != null
										&& listTemp.size() > 0) {
									list.addAll(listTemp);
									dialyNewAdapter.notifyDataSetChanged();
									// Uses the page parameter of this call, so shownPage only
									// moves when rows actually arrived.
									shownPage = page;
									actualListView.setSelection(0);
								} else if (isFresh && list != null) {
									LogUtils.showCenterToast(getActivity(),
											"数据已加载完毕");
								}
							} else {
								Log.i(TAG, "--items is null ****");
								// Example: showing page 3, a pull up asks for page 4; if it has no
								// items, page goes back to 3, so the next pull up asks for page 4
								// again.
								DialyRecommendFragment.this.page = shownPage;
								LogUtils.showCenterToast(getActivity(),
										"数据已加载完毕");
							}
						}
					} else {
						LogUtils.showCenterToast(getActivity(), "暂无数据，请稍后再试！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Outside the try, so the indicator also stops after a JSONException.
				dialy_news_listview.onRefreshComplete();
			}
		});
	}

	/**
	 * Returns 0 when the user is not logged in or no Industry_Id is stored. A stored value that is
	 * not an integer makes parseInt throw.
	 */
	public int getIndustryId() {
		int industryId = 0;
		if (DatasUtil.isLogin(getActivity())) {
			// Reads the "User" preferences on each call and keeps them in the preferences field.
			preferences = getActivity().getSharedPreferences("User",
					Context.MODE_PRIVATE);
			String industryIdStr = preferences.getString("Industry_Id", "");
			if (industryIdStr != null && !industryIdStr.equals("")) {
				industryId = Integer.parseInt(industryIdStr);
			}
		}
		return industryId;
	}

	public class OnItemClicklistener implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> listView, View newsItem, int position,
				long id) {
			// Positions count header views, so the header count is subtracted to index the rows:
			// with one header, position 1 is row 0.
			String url = dialyNewAdapter.list.get(
					position - actualListView.getHeaderViewsCount()).get("DialyNewsUrl");
			Intent intent = new Intent();
			intent.putExtra("Title", "每日推荐详情");
			intent.putExtra("Url", url);
			intent.setClass(getActivity(), HelpActivity.class);
			Log.i("Main", "点击位置的新闻链接：" + url);
			startActivity(intent);
		}
	}

	/**
	 * Keeps the first ten characters of PublishDate; a shorter string throws
	 * StringIndexOutOfBoundsException, which the JSONException catch in onSuccess does not handle.
	 */
	public static String dateChange(String dateTime) {
		// keep only the yyyy-MM-dd part
		return dateTime.substring(0, 10);
	}
}
