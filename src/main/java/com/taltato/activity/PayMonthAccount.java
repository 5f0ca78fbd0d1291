/*
 * Shows the logged-in user's pay accounts from HttpService.getPayAccountQuery and opens the edit
 * screen to change or add one. getDate runs the request on a new thread and HandleMsg fills the
 * list on the UI thread when the reply's error field is "1". Coming back from the edit screen with
 * result 100 under REQUEST_FOR_SM reloads the list, and both the back key and the left menu close
 * the screen with result 401.
 */
package com.taltato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.adapter.PayAccountAdapter;
import com.taltato.bean.PayAccountBean;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PreferenceUitl;
import com.taltato.utils.UICommon;

import java.util.ArrayList;

public class PayMonthAccount extends ExActivity implements View.OnClickListener {

	private TextView menu_left;
	private TextView tv_add;

	private ListView lv;
	ArrayList<PayAccountBean> list;

	/**
	 * Shared by reviseRec and the add button, so both edit paths reload on result 100.
	 */
	private int REQUEST_FOR_SM = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_paymonthaccount);

		initView();

	}

	private void initView() {

		// Lets the user dismiss the loading dialog while a request runs.
		loadDialog.setCancelable(true);
		menu_left = (TextView) findViewById(R.id.menu_left);
		menu_left.setOnClickListener(this);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_add.setOnClickListener(this);

		lv = (ListView) findViewById(R.id.lv);

		getDate();

	}

	/**
	 * Sends the account as the "bean" extra; a result of 100 on return reloads the list.
	 */
	public void reviseRec(PayAccountBean bean) {
		Intent intent = new Intent(this, PayMonthAccountEdit.class);
		intent.putExtra("bean", bean);
		startActivityForResult(intent, REQUEST_FOR_SM);

	}

	private void getDate() {
		// When the network check fails nothing is reloaded and the current rows stay.
		if (CommonUtil.isNetworkAvailable(this)) {
			Tip("当前网络异常,请稍后重试");
		} else {
			loadDialog.setMessage("正在处理，请稍后");
			loadDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {

					String loginedExpresser = PreferenceUitl
							.getSharedPreference(PayMonthAccount.this,
									"logined_user");
					HttpResult hr = HttpService
							.getPayAccountQuery(loginedExpresser);
					if (hr != null) {
						HandleMsg(hr);
					} else {
						// A null reply skips HandleMsg, so the dialog is dismissed here from the
						// background thread.
						Tip("当前网络或服务异常,请稍后重试");
						if (loadDialog != null) {
							loadDialog.dismiss();
						}
					}

				}
			}).start();
		}
	}

	/**
	 * The back key: the caller receives 401 and this screen closes. Other keys act as usual.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		Intent intent = new Intent(PayMonthAccount.this,
				ExpresserIndexActivity.class);
		setResult(401, intent);
		finish();

		// Returning false after finish reports the key as not consumed by this override.
		return false;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_FOR_SM && resultCode == 100) {
			getDate();
		}
	}

	private void HandleMsg(final HttpResult hr) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				// The reply's error field acts as a status: empty means no usable answer, "1"
				// means the account list is present, and any other value is treated as no data and
				// clears the list view.
				if (isEmpty(hr.getError())) {
					Log.e("测试", "返回消息为空");
					Tip("服务器或网络异常，请稍后重试");
				} else if (hr.getError().equals("1")) {
					list = hr.getAccountList();
					PayAccountAdapter adapter = new PayAccountAdapter(
							PayMonthAccount.this, list);
					lv.setAdapter(adapter);
				} else {
					Tip("暂无数据");
					lv.setAdapter(null);
				}

			}
		});
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.menu_left) {
			Intent intent = new Intent(PayMonthAccount.this,
					ExpresserIndexActivity.class);
			setResult(401, intent);
			finish();
		}
		if (view.getId() == R.id.tv_add) {
			// Opens the account edit screen with no extra data, reusing REQUEST_FOR_SM for
			// the reload.
			UICommon.INSTANCE.showActivityForResult(
					UICommon.ACTIVITY_IDX_PAYACCOUTEDIT, null, REQUEST_FOR_SM);
		}

	}

}
