/*
 * Searches cards by keyword and lists the hits, and a tap opens the detail screen. The search
 * button trims the input and rejects an empty keyword. search URL-encodes the keyword, fetches
 * SEARCH_KEY_WORD and parses the reply with PersonalCardActivity.getQrCodeList, so the reply must
 * have the same JSON shape as the card list. Each successful search replaces the previous results,
 * and there is no paging.
 */
package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;
import com.evdatix.zhufenshenqi.adapter.RecommendQrCodeAdapter;
import com.evdatix.zhufenshenqi.bean.QrCode;
import com.evdatix.zhufenshenqi.connect.ServicePort;
import com.evdatix.zhufenshenqi.utils.ApiClientUtil;
import com.evdatix.zhufenshenqi.utils.LogUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.http.AjaxCallBack;

/**
 * 搜索：cards matching a keyword (SEARCH_KEY_WORD), listed like PersonalCardActivity; a tap opens
 * QrCodeDetailsActivity with the card's own type.
 */
public class SearchActivity extends Activity implements View.OnClickListener {

	private String TAG = "Search";
	private EditText search_edit;
	private RecommendQrCodeAdapter cardAdapter;
	private Context context = this;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		((TextView) findViewById(R.id.include_title)).setText("搜索");
		search_edit = (EditText) findViewById(R.id.search_edit);
		ListView search_listview = (ListView) findViewById(R.id.search_listview);
		cardAdapter = new RecommendQrCodeAdapter(context, new ArrayList<QrCode>());
		search_listview.setAdapter(cardAdapter);
		search_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The card's Type string becomes the type passed to the detail screen. If it does
				// not parse as a number, the type stays 0.
				int type = 0;
				try {
					type = Integer.parseInt(cardAdapter.list.get(position).getType());
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// This list has no header views, so position indexes the adapter's list directly.
				PersonalCardActivity.openDetails(context, cardAdapter.list, position, type);
			}
		});
		findViewById(R.id.include_title_lb).setOnClickListener(this);
		findViewById(R.id.search_bt).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.include_title_lb:
			finish();
			break;
		case R.id.search_bt:
			String keyword = search_edit.getText().toString().trim();
			if (keyword.equals("")) {
				LogUtils.showCenterToast(context, "请输入关键字！");
			} else {
				search(keyword);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 按关键字搜索名片
	 */
	private void search(String keyword) {
		String url;
		try {
			// UTF-8 percent-encoding keeps spaces, & and non-ASCII text from breaking the query;
			// "a b" is sent as a+b. The base URL must already end where a parameter can start.
			url = ServicePort.SEARCH_KEY_WORD + "keyword=" + URLEncoder.encode(keyword, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		Log.i(TAG, "--请求url：" + url);
		ApiClientUtil api = new ApiClientUtil();
		api.Get(context, url, new AjaxCallBack<Object>() {

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				LogUtils.showCenterToast(context, "数据加载失败，请检查网络！");
				Log.e(TAG, "网络请求失败：错误码：" + errorNo + ",错误信息：" + strMsg);
			}

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				List<QrCode> cards = PersonalCardActivity.getQrCodeList(context, t.toString());
				// On a server or parse error the previous results stay on screen. getQrCodeList
				// has already shown the toast.
				if (cards == null) {
					return;
				}
				// The old hits are cleared even when the new search finds nothing, so they never
				// appear under a new keyword.
				cardAdapter.list.clear();
				cardAdapter.list.addAll(cards);
				cardAdapter.notifyDataSetChanged();
				if (cards.size() == 0) {
					LogUtils.showCenterToast(context, "暂无数据！");
				}
			}
		});
	}
}
