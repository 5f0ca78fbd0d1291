/*
 * Loads both fee lists in one background thread into unpaidList and paidList. The tabs only switch
 * which list showList binds, without a new request. getTaskId remembers the chosen task and starts
 * CommunityCardAdd for a result. Only a CARDPAY_SUCCESS result for that request triggers the
 * server call that marks the task paid. Both lists are then reloaded.
 */
package com.taltato.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.adapter.PayTaskFeeAdapter;
import com.taltato.bean.payTaskFeeBean;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PreferenceUitl;

import java.util.ArrayList;

/**
 * 社区缴费任务：待缴/已缴两个标签页。待缴任务点“缴费”后用一卡通（CommunityCardAdd 的支付模式）
 * 支付，支付成功再通知服务器该任务已缴。
 */
public class CommunityPayTaskFeeActivity extends ExActivity implements View.OnClickListener {

	/**
	 * Request code that onActivityResult uses to recognise the card payment result.
	 */
	public static final int REQUEST_FOR_CARDPAY = 110;
	/** CommunityCardAdd 支付成功的返回码 */
	public static final int CARDPAY_SUCCESS = 101;

	private TextView menu_left;
	private LinearLayout ll_unpaid;
	private LinearLayout ll_paid;
	private TextView tv_unpaid;
	private TextView tv_paid;
	private ListView lv;
	private TextView tv_nomsg;

	/** 0 待缴，1 已缴 */
	private int status = 0;
	private ArrayList<payTaskFeeBean> unpaidList;
	private ArrayList<payTaskFeeBean> paidList;
	/**
	 * Task from the last getTaskId call; its listID is what onActivityResult reports as paid.
	 */
	private payTaskFeeBean payTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_paytaskfee);
		initView();
	}

	void initView() {
		menu_left = (TextView) findViewById(R.id.menu_left);
		menu_left.setOnClickListener(this);
		ll_unpaid = (LinearLayout) findViewById(R.id.ll_unpaid);
		ll_unpaid.setOnClickListener(this);
		ll_paid = (LinearLayout) findViewById(R.id.ll_paid);
		ll_paid.setOnClickListener(this);
		tv_unpaid = (TextView) findViewById(R.id.tv_unpaid);
		tv_paid = (TextView) findViewById(R.id.tv_paid);
		lv = (ListView) findViewById(R.id.lv);
		tv_nomsg = (TextView) findViewById(R.id.tv_nomsg);
		queryTaskFee();
	}

	/**
	 * 查询待缴和已缴两个列表
	 */
	void queryTaskFee() {
		if (CommonUtil.isNetworkAvailable(this)) {
			Tip("当前网络异常,请稍后重试");
		} else {
			loadDialog.setMessage("正在查询，请稍后");
			loadDialog.show();
			// The login user is read on the UI thread before the worker starts.
			final String loginUser = PreferenceUitl.getSharedPreference(this, "logined_user");
			new Thread() {
				@Override
				public void run() {
					// Both queries run one after the other on the same thread, "0" for unpaid and
					// "1" for paid, so the dialog stays until both return.
					final HttpResult hr0 = HttpService.getPayTaskFee(loginUser, "0");
					final HttpResult hr1 = HttpService.getPayTaskFee(loginUser, "1");
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (loadDialog != null) {
								loadDialog.dismiss();
							}
							// If either query fails the tip is shown, but the other list is still
							// kept. The failed list becomes null and shows as empty.
							if (hr0 == null || hr1 == null) {
								Tip("当前网络或服务异常,请稍后重试");
							}
							unpaidList = hr0 == null ? null : hr0.getPayTaskFeeList();
							paidList = hr1 == null ? null : hr1.getPayTaskFeeList();
							showList();
						}
					});
				}
			}.start();
		}
	}

	void showList() {
		// Null and empty lists are handled alike: the adapter is cleared and the empty text
		// matches the current tab.
		ArrayList<payTaskFeeBean> list = status == 0 ? unpaidList : paidList;
		if (list == null || list.size() == 0) {
			lv.setAdapter(null);
			tv_nomsg.setText(status == 0 ? "暂无待缴费用" : "暂无已缴费用");
			tv_nomsg.setVisibility(View.VISIBLE);
		} else {
			lv.setAdapter(new PayTaskFeeAdapter(list, this, status));
			tv_nomsg.setVisibility(View.GONE);
		}
	}

	/**
	 * 待缴列表的“缴费”按钮
	 */
	public void getTaskId(payTaskFeeBean task) {
		payTask = task;
		Intent intent = new Intent(this, CommunityCardAdd.class);
		// The amount is divided by 100 and formatted with two decimals, so 1250 becomes "12.50".
		intent.putExtra("money", String.format("%.2f", task.getMoney() / 100.0));
		startActivityForResult(intent, REQUEST_FOR_CARDPAY);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three checks are needed: other requests, unsuccessful payments and a missing task
		// are all ignored.
		if (requestCode == REQUEST_FOR_CARDPAY && resultCode == CARDPAY_SUCCESS && payTask != null) {
			loadDialog.setMessage("正在处理请求");
			loadDialog.show();
			final String loginUser = PreferenceUitl.getSharedPreference(this, "logined_user");
			// listID is captured before the thread starts, so a later getTaskId call cannot change
			// which task is reported.
			final String listID = payTask.getListID();
			new Thread() {
				@Override
				public void run() {
					final HttpResult hr = HttpService.payTaskFee(loginUser, listID);
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (loadDialog != null) {
								loadDialog.dismiss();
							}
							if (hr == null) {
								Tip("当前网络或服务异常,请稍后重试");
							} else if ("1".equals(hr.getStatus())) {
								Tip("缴费成功");
							} else {
								Tip(hr.getMsg());
							}
							// The lists are reloaded whatever the outcome, so even a failed report
							// shows the server's current state.
							queryTaskFee();
						}
					});
				}
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.menu_left) {
			finish();
		} else if (v.getId() == R.id.ll_unpaid) {
			// Switching tabs only rebinds the lists already loaded; no request is sent.
			status = 0;
			// The selected tab's label gets the first color and the other tab's label gets the
			// second.
			tv_unpaid.setTextColor(0xff278eed);
			tv_paid.setTextColor(0xff333333);
			showList();
		} else if (v.getId() == R.id.ll_paid) {
			status = 1;
			tv_paid.setTextColor(0xff278eed);
			tv_unpaid.setTextColor(0xff333333);
			showList();
		}
	}
}
