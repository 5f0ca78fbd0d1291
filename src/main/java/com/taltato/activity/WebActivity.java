/*
 * Loads the page given by the starting intent with JavaScript enabled, and closes when the
 * top-left menu item is tapped.
 */
package com.taltato.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.example.kalaiservice.R;

/**
 * 网页：标题栏显示 extra "title"，WebView 打开 extra "url"，页内链接仍在本页打开。
 */
public class WebActivity extends ExActivity implements View.OnClickListener {

	private TextView menu_left;
	private TextView tv_title;
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_web);
		initView();
	}

	void initView() {
		menu_left = (TextView) findViewById(R.id.menu_left);
		menu_left.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText(getIntent().getStringExtra("title"));
		wv = (WebView) findViewById(R.id.wv);
		wv.getSettings().setJavaScriptEnabled(true);
		// Loading each clicked link in the same view and returning true keeps navigation inside
		// this WebView.
		wv.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		wv.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_left) {
			finish();
		}
	}
}
