/*
 * Checks the two fields on the UI thread, then sends the report from a worker thread.
 * handleMessage brings the reply back to the UI thread to close the dialog and act on the status.
 */
package com.taltato.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PreferenceUitl;

/**
 * 故障报修：填写地址和故障描述后提交，成功后返回 MyErrorFix.SUCCESS_FOR_FIX 让列表刷新。
 */
public class ErrorFix extends ExActivity implements View.OnClickListener {

	private TextView menu_left;
	private TextView tv_submit;
	private EditText et_address;
	private EditText et_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_errorfix);
		initView();
	}

	void initView() {
		menu_left = (TextView) findViewById(R.id.menu_left);
		menu_left.setOnClickListener(this);
		tv_submit = (TextView) findViewById(R.id.tv_submit_fix);
		tv_submit.setOnClickListener(this);
		et_address = (EditText) findViewById(R.id.et_fix_address);
		et_info = (EditText) findViewById(R.id.et_fix_info);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_submit_fix) {
			// The values are read on the UI thread and captured as finals for the worker.
			final String address = et_address.getText().toString();
			final String info = et_info.getText().toString();
			// The text is not trimmed, so input of only spaces passes these checks.
			if (isEmpty(address)) {
				Tip("报修地址不能为空");
				return;
			}
			if (isEmpty(info)) {
				Tip("故障描述不能为空");
				return;
			}
			if (CommonUtil.isNetworkAvailable(this)) {
				Tip("当前网络异常,请稍后重试");
			} else {
				loadDialog.setMessage("正在提交，请稍后");
				loadDialog.show();
				final String loginUser = PreferenceUitl.getSharedPreference(this, "logined_user");
				new Thread() {
					@Override
					public void run() {
						// A null result is reported here, still on the worker thread; Tip posts
						// its toast to the UI thread itself.
						HttpResult hr = HttpService.ErrorFixAdd(loginUser, address, info);
						if (hr != null) {
							handleMessage(hr);
						} else {
							Tip("当前网络或服务异常,请稍后重试");
							if (loadDialog != null) {
								loadDialog.dismiss();
							}
						}
					}
				}.start();
			}
		} else if (v.getId() == R.id.menu_left) {
			finish();
		}
	}

	void handleMessage(final HttpResult hr) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				// A reply with neither status nor message counts as a failure. Status "1" is
				// success, and any other status shows the server's message.
				if (isEmpty(hr.getStatus()) && isEmpty(hr.getMsg())) {
					Tip("服务器或网络异常，请重试");
				} else if ("1".equals(hr.getStatus())) {
					Tip("提交成功");
					// setResult comes before finish so the caller receives the code.
					setResult(MyErrorFix.SUCCESS_FOR_FIX);
					finish();
				} else {
					Tip(hr.getMsg());
				}
			}
		});
	}
}
