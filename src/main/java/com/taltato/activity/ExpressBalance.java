/*
 * Lets the logged-in user top up a balance and pays for the top-up through WXPayEntryActivity. On
 * start it reads the stored user and runs two requests side by side: one for the current balance
 * and one for a text shown in tv_chargeInfo. Tapping tv_charge first asks the server for an order
 * number (GetOrder); on success doPay hands a PayBean to the pay screen and waits for its result.
 * When the pay screen reports success, ChargeBalance posts the charge for that order and then
 * QueryBalance reloads the balance. The user and orderNo fields are the state shared between the
 * UI steps and the background tasks.
 */
package com.taltato.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.example.kalaiservice.wxapi.WXPayEntryActivity;
import com.taltato.bean.PayBean;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PreferenceUitl;

public class ExpressBalance extends ExActivity implements View.OnClickListener {
	TextView tv_charge,tvChargeRecord;
	TextView tv_balance,tv_chargeInfo;
	EditText et_Money;
	TextView tv_Finish;
	/**
	 * user comes from shared preferences in initData and is read by the background tasks; orderNo
	 * is written by GetOrder and read by doPay and ChargeBalance, so a charge always refers to the
	 * last order fetched.
	 */
	String user,orderNo;
	public static final int REQUEST_FOR_ALIPAY=101;
	/**
	 * REQUEST_FOR_ALIPAY is sent as the request code, while 102 is compared against the result
	 * code the pay screen sets.
	 */
	public static final int REQUEST_FOR_ALIPAY_SUCCESS=102;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_express_balance);
		initView();
		initData();
	}

	private void initView() {
		tv_charge = (TextView) findViewById(R.id.tv_charge);
		tv_charge.setOnClickListener(this);
		tv_balance = (TextView) findViewById(R.id.tv_balance);
		et_Money = (EditText) findViewById(R.id.et_Money);
		tv_Finish=(TextView) findViewById(R.id.menu_left);
		tv_Finish.setOnClickListener(this);
		tvChargeRecord = (TextView) findViewById(R.id.tvChargeRecord);
		tvChargeRecord.setOnClickListener(this);
		tv_chargeInfo=(TextView) findViewById(R.id.tv_chargeInfo);
		
		CommonUtil.setPricePoint(et_Money);
	}

	private void initData() {
		user = PreferenceUitl.getSharedPreference(this, "logined_user");
		// One dialog covers both start-up requests, and whichever task finishes first cancels it.
		loadDialog.setMessage("充值中...");
		loadDialog.show();
		new QueryBalance().execute();
		new ChargeInfo().execute();
	}

	private void getOrder() {
		String money = et_Money.getText().toString();
		// The amount goes to the server exactly as typed; the check for an empty amount only runs
		// later, in doPay.
		new GetOrder().execute(money);
	}
	
	protected void doPay(){
		String classname = ExpressBalance.class.getName();
		String money = et_Money.getText().toString();
		String name = "快递员充值";//订单支付标题
		PayBean bean=new PayBean();
		if(isEmpty(money))
			Tip("请先输入充值金额");
		else{
			bean.setClassname(classname);
			bean.setMoney(money);
			bean.setName(name);
			bean.setItemID(orderNo);
			Intent intentChild = new Intent(ExpressBalance.this,
					WXPayEntryActivity.class);
			// The bean reaches the pay screen through a static field on CommonUtil, not through
			// the Intent.
			CommonUtil.payBean=bean;
			startActivityForResult(intentChild, REQUEST_FOR_ALIPAY);
		}
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, and the "type" extra becomes the first argument of
		// ChargeBalance alongside the stored orderNo.
		if (resultCode==REQUEST_FOR_ALIPAY_SUCCESS) {//支付成功回调
			loadDialog.setMessage("充值中...");
			loadDialog.setCancelable(false);
			loadDialog.show();
			if(data!=null&&data.hasExtra("type")){
			new ChargeBalance().execute(data.getStringExtra("type"));
			}
		}
	}

	private class GetOrder extends AsyncTask<String, Void, HttpResult> {

		@Override
		protected HttpResult doInBackground(String... params) {
			return HttpService.GetExpressBalanceOrder("02", user, params[0]);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			loadDialog.cancel();
			if (result != null && !TextUtils.isEmpty(result.getStatus())) {
				if (result.getStatus().equals("100")) {
					// On status "100" the message field carries the order number. Any other status
					// shows a failure tip, while a null result or an empty status shows nothing.
					orderNo = result.getMsg();
					doPay();
				} else {
					Tip("下单失败");
				}
			}
		}

	}
	
	private class ChargeInfo extends AsyncTask<String, Void, HttpResult> {

		@Override
		protected HttpResult doInBackground(String... params) {
			return HttpService.ChargeExpressBalanceInfo();
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			loadDialog.cancel();
			if (result != null && !TextUtils.isEmpty(result.getStatus())) {
				// Only status "200" updates the text; any other reply leaves the view as it was,
				// without a tip.
				if (result.getStatus().equals("200")) {
					tv_chargeInfo.setText(result.getMsg());
				}
			}
		}

	}

	private class ChargeBalance extends AsyncTask<String, Void, HttpResult> {

		@Override
		protected HttpResult doInBackground(String... params) {
			return HttpService.ChargeExpressBalance(params[0], orderNo);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			loadDialog.cancel();
			if (result != null && !TextUtils.isEmpty(result.getStatus())) {
				if (result.getStatus().equals("100")) {
					// A successful charge triggers a fresh balance query, which cancels the dialog
					// again when it returns.
					new QueryBalance().execute();
				} else {
					Tip("充值失败");
				}
			}
		}

	}

	private class QueryBalance extends AsyncTask<String, Void, HttpResult> {

		@Override
		protected HttpResult doInBackground(String... params) {
			return HttpService.QueryExpressBalance(user);
		}

		@Override
		protected void onPostExecute(HttpResult result) {
			super.onPostExecute(result);
			loadDialog.cancel();
			if (result != null && !TextUtils.isEmpty(result.getStatus())) {
				if (result.getStatus().equals("200")) {
					tv_balance.setText(result.getMsg());
				} else {
					Tip("查询失败");
				}
			}
		}

	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity against the fields set in initView.
		if (tv_charge == v) {
			getOrder();
		}else if(tv_Finish==v){
			finish();
		}else if(tvChargeRecord==v){
			Intent intent=new Intent(this,ExpressChargeRecord.class);
			startActivity(intent);
			// Opening the record screen also closes this one, so returning from it skips this
			// screen.
			finish();
		}
	}
}
