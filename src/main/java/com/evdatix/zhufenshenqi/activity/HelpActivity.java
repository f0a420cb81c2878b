package com.evdatix.zhufenshenqi.activity;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.TextView;

import com.evdatix.zhufenshenqi.R;

/**
 * Web page under a title bar. It expects the String extras "Title" and "Url".
 */
public class HelpActivity extends Activity {

	private ImageButton include_title_lb;
	private TextView include_title;
	private WebView help_webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
		include_title_lb = (ImageButton) findViewById(R.id.include_title_lb);
		include_title = (TextView) findViewById(R.id.include_title);
		help_webview = (WebView) findViewById(R.id.help_webview);
		include_title.setText(getIntent().getStringExtra("Title"));
		include_title_lb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Links inside the page open in this web view instead of an outside browser.
		help_webview.setWebViewClient(new WebViewClient());
		String url = getIntent().getStringExtra("Url");
		Log.i("Help", "加载网页：" + url);
		help_webview.loadUrl(url);
	}
}
