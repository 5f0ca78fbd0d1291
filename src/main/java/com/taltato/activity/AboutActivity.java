/*
 * Shows the about layout with the version name read through CommonUtil, and closes when the
 * top-left menu item is tapped.
 */
package com.taltato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.utils.CommonUtil;

/**
 * 关于：应用名称、版本号和简介。
 */
public class AboutActivity extends ExActivity implements View.OnClickListener {

	private TextView menu_left;
	private TextView tv_version;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_about);
		initView();
	}

	void initView() {
		menu_left = (TextView) findViewById(R.id.menu_left);
		menu_left.setOnClickListener(this);
		tv_version = (TextView) findViewById(R.id.tv_version);
		// The version name is read once when the view is built.
		tv_version.setText("版本号：" + CommonUtil.getVerName(this));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_left) {
			finish();
		}
	}
}
