/*
 * Lets a user top up a community card account. Typing or prefilling an account triggers a signed
 * query, and a successful reply stores the account ID and enables the recharge button. Pressing
 * recharge checks the account state and the amount, asks for extra confirmation at 1000 or more,
 * then shows a summary and launches the payment activity, passing the PayBean through a static
 * field. When that activity returns the success code, the amount is sent in cents to the fee
 * service on a worker thread. Every network reply comes back through HandleMsg on the UI thread.
 */
package com.taltato.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.example.kalaiservice.wxapi.WXPayEntryActivity;
import com.taltato.bean.PTabPropertyMessage;
import com.taltato.bean.PayBean;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PreferenceUitl;
import com.taltato.utils.logistics.GsonUtils;

public class Wuye extends ExActivity implements View.OnClickListener {
	private TextView tv_recharge, tv_deduct;
	private EditText et_card, et_money;
	/**
	 * Request codes that select the branch in HandleMsg.
	 */
	private final static int REQUEST_FOR_DEDUCT = 1;
	private final static int REQUEST_FOR_RECHARGE = 2;
	private final static int REQUEST_FOR_QUERY = 3;
	/**
	 * 502 is the request code for the payment activity; it must return 503 as its result code for
	 * the recharge to be submitted.
	 */
	public static final int REQUEST_FOR_ALIPAY = 502;
	public static final int REQUEST_FOR_ALIPAY_SUCCESS = 503;
	private TextView tv_title, ib_back, tv_alipay_qy;
	/**
	 * Static so the values outlive the click and are still there in onActivityResult. card_num
	 * comes from the query reply, not from the typed text.
	 */
	private static String payAccount, card_num;
	private static double money;
	/**
	 * The recharge amount in cents, computed in onActivityResult.
	 */
	private static long imoney;
	/**
	 * -1 means no verified account (set on every text change and on code "111"), 1 means the
	 * account is verified, and 0 holds while the large-amount dialog is open.
	 */
	private int wuye_pay_flag = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_wuye);
		initView();
	}

	void initView() {
		ib_back = (TextView) findViewById(R.id.menu_left);
		ib_back.setOnClickListener(this);
		tv_title = (TextView) findViewById(R.id.tv_title);
		// The extras must be non-null. A missing title turns into the text "null" through the
		// string concatenation.
		String title = getIntent().getExtras().getString("title") + "";
		tv_title.setText(title);

		tv_recharge = (TextView) findViewById(R.id.tv_wy_recharge);
		tv_recharge.setOnClickListener(this);
		// The button stays gray until a query succeeds.
		tv_recharge.setBackgroundResource(R.drawable.btn_gray);
		tv_deduct = (TextView) findViewById(R.id.tv_wy_deduct);
		tv_deduct.setOnClickListener(this);
		et_card = (EditText) findViewById(R.id.et_wy_card);
		String last_payaccount = getSharedPreferences(
				"taltato_base_pre", MODE_PRIVATE).getString(
				"community_payaccount", "");
		// The account saved after the last successful recharge is queried at once, so a returning
		// user need not retype it.
		if (!isEmpty(last_payaccount)) {
			et_card.setText(last_payaccount);
			queryCardInfo(et_card.getText().toString());
		}
		et_card.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				wuye_pay_flag = -1;
				tv_recharge.setBackgroundResource(R.drawable.btn_gray);
				// A query fires only at exactly 11 characters; any other length leaves the flag at
				// -1 and the button gray.
				if (s.length() == 11) {
					queryCardInfo(s);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		et_money = (EditText) findViewById(R.id.et_wy_money);

		CommonUtil.setPricePoint(et_money);

	}

	public void queryCardInfo(CharSequence s) {

		// The dialog cannot be cancelled and is dismissed in HandleMsg, or below when the reply is
		// null.
		loadDialog.setMessage("查询中,请稍后");
		loadDialog.show();
		loadDialog.setCancelable(false);

		final String cardPhone = s + "";

		String pass = HttpService.getCommunityEncodeString(cardPhone);
		Log.e("pass", pass);

		String Code = "ProcessAccountEX";
		String NodeID = "1000";
		String Parameter1 = cardPhone;
		String Parameter2 = "";
		String Parameter3 = "";

		String AuthStr = "0000000000000000";
		// For an account A, the signed string is AuthStr$1000$ProcessAccountEX$A$$; empty
		// parameters still add their separators.
		String request = AuthStr + "$" + NodeID + "$" + Code + "$"
				+ Parameter1 + "$" + Parameter2 + "$" + Parameter3;
		Log.e("final_request", request);
		// Any change to the order of the parameters or to the separators changes the Authenticator
		// value.
		String Authenticator = HttpService.MD5_Base64(request);
		Log.e("final", Authenticator);
		// The parameters are formatted into the query string without URL encoding.
		final String url_request = String
				.format("http://%s:%s/api/DataEx?NodeID=%s&Code=%s&Parameter1=%s&Parameter2=%s&Parameter3=%s&Authenticator=%s",
						"203.0.113.20", "8053",
						NodeID, Code, Parameter1, Parameter2, Parameter3,
						Authenticator);

		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpResult hr = HttpService.httpGet(url_request);
				if (hr != null) {
					HandleMsg(hr, REQUEST_FOR_QUERY);
				} else {
					// HandleMsg is not called on a null reply, so the dialog has to be dismissed
					// here.
					Tip("服务端异常");
					if (loadDialog != null)
						loadDialog.dismiss();
				}
			}
		}).start();
	}

	@Override
	public void onClick(View v) {

		// Read on every click, including back, so the static payAccount always matches the current
		// text.
		payAccount = et_card.getText().toString();
		String smoney = et_money.getText().toString();

		if (v.getId() == R.id.menu_left) {
			finish();
		} else if (v.getId() == R.id.tv_wy_recharge) {
			if (isEmpty(payAccount)) {
				Tip("账户名不能为空");
			} else {
				// A flag of -1 blocks payment until a query confirms the account.
				if (wuye_pay_flag == -1) {
					Tip("此账户信息不存在");
					return;
				} else {
					if (isEmpty(smoney)) {
						Tip("金额不能为空");
						return;
					}
					try {
						money = Double.parseDouble(smoney);
					} catch (Exception e) {
						Tip("输入金额格式有误");
						return;
					}
				}
				// For 1200.5 the dialog shows 1200.50. Confirm pays, while cancel only sets the
				// flag to 1, so a second click with the same amount shows the dialog again.
				if (money >= 1000) {
					wuye_pay_flag = 0;
					new AlertDialog.Builder(this, R.style.bulid)
							.setTitle(getString(R.string.prompt))
							.setMessage(
									"当前金额为:" + String.format("%.2f", money)
											+ "   由于金额过大请确认后支付")
							.setPositiveButton(getString(R.string.confirm),
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											wuye_pay_flag = 1;
											payCrad(money);
										}
									})
							.setNegativeButton(getString(R.string.cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											wuye_pay_flag = 1;
										}
									}).show();
					return;
				}
				// Below 1000, payment starts only when the flag is 1. A flag of 0, left by a
				// dialog closed without a button, blocks it.
				if(wuye_pay_flag==1)
				payCrad(money);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_FOR_ALIPAY
				&& resultCode == REQUEST_FOR_ALIPAY_SUCCESS) {
			// For an input of 0.29, money * 100 is 28.999999999999996. Math.round gives 29, where
			// a cast would give 28.
			imoney = Math.round(money * 100);
			Log.e("充值测试", "充值金额为：" + imoney);
			loadDialog.setMessage("正在充值，请稍后");
			loadDialog.show();
			// Reads the user that WelcomeActivity copied into "logined_user".
			final String defaultUser = PreferenceUitl.getSharedPreference(
					this, "logined_user");
			Thread thread = new Thread() {
				@Override
				public void run() {
					HttpResult hr = HttpService.userPropertyFee(defaultUser,
							card_num, imoney);
					// hr may be null; the recharge branch of HandleMsg checks for that.
					HandleMsg(hr, REQUEST_FOR_RECHARGE);
				}
			};
			thread.start();
		}

	}

	private void payCrad(double money) {
		final PayBean pay = new PayBean();
		pay.setName("一卡通充值");
		// PayBean holds two decimals, while the summary concatenates the raw double, so 12.5 shows
		// as "12.5元" there but "12.50" in the bean.
		pay.setMoney(String.format("%.2f", money));
		pay.setClassname(Wuye.class.getName());
		// The item ID is derived from the card_num of the last successful query.
		pay.setItemID(CommonUtil.creatCommunityPayID(card_num));
		Log.e("充值测试", "单号" + CommonUtil.creatCommunityPayID(card_num));
		StringBuffer sb = new StringBuffer();

		sb.append("充值账户号:");
		sb.append(payAccount);
		sb.append("\n");
		sb.append("充值金额:");
		sb.append(money + "元");
		sb.append("\n");

		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.bulid);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("充值提示");
		builder.setMessage(sb.toString());
		builder.setPositiveButton("充值", new DialogInterface.OnClickListener() {
			// 确定按钮点击事件
			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent(Wuye.this, WXPayEntryActivity.class);

				// The bean is handed over through a static field, so it must be set before the
				// payment activity starts.
				CommonUtil.payBean = pay;
				
				startActivityForResult(intent, REQUEST_FOR_ALIPAY);

			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			// 取消按钮点击事件

			public void onClick(DialogInterface dialog, int which) {

			}
		});

		builder.create().show();
	}

	private void HandleMsg(HttpResult hr, int requestType) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The loading dialog is dismissed before any branch runs.
				if (loadDialog != null)
					loadDialog.dismiss();
				switch (requestType) {

				case REQUEST_FOR_DEDUCT:
					if (isEmpty(hr.getStatus()) && isEmpty(hr.getMsg())) {
						// 解析接口中code与message有空的情况(不确定什么情况下会出现),提示给用户,并进行日志打印
						Log.e("信息修改测试", "返回消息为空");
						Tip("服务器或网络异常，请重试");
					} else {
						Log.e("扣款测试", hr.toString());
						Log.e("扣款测试", "返回值：" + hr.getStatus());
						Log.e("扣款测试", "返回信息" + hr.getMsg());
						// Only status "1" counts as success; every other status reports the server
						// message as a failure.
						if (hr.getStatus().equals("1")) {
							Tip("扣款成功");
						} else if (hr.getStatus().equals("121")) {
							Tip("扣款失败，" + hr.getMsg());
						} else if (hr.getStatus().equals("0")) {
							Tip("扣款失败，" + hr.getMsg());
						} else {
							// 其它情况
							Tip("扣款失败，" + hr.getMsg());
						}
					}
					break;
				case REQUEST_FOR_RECHARGE:
					// && binds tighter than ||, so this means hr == null || (both empty). A reply
					// with only one empty field goes on to the else branch.
					if (hr == null || isEmpty(hr.getStatus()) && isEmpty(hr.getMsg())) {
						// 解析接口中code与message有空的情况(不确定什么情况下会出现),提示给用户,并进行日志打印
						Log.e("信息修改测试", "返回消息为空");
						Tip("服务器或网络异常，请重试");
					} else {
						// Only on success is the trimmed account text saved, so the next visit
						// prefills it.
						if ("1".equals(hr.getStatus())) {
							Tip("充值成功");
							PreferenceUitl.saveSharedPreference(Wuye.this,
									"community_payaccount", et_card
											.getText().toString().trim());

						} else if ("121".equals(hr.getStatus())) {
							Tip("充值失败，" + hr.getMsg());
						} else if ("0".equals(hr.getStatus())) {
							Tip("充值失败，" + hr.getMsg());
						} else {
							// 其它情况
							Tip("充值失败，" + hr.getMsg());
						}
					}
					break;
				case REQUEST_FOR_QUERY:
					if (hr != null) {
						// The JSON in getThirdShare is parsed into PTabPropertyMessage.
						PTabPropertyMessage tabMessage = GsonUtils.jsonToObject(
								hr.getThirdShare(), PTabPropertyMessage.class);

						// Success needs both code "000" and the success message. The account ID is
						// then taken from the first Respones entry.
						if (tabMessage.getResultCode().equals("000")
								&& tabMessage.getResultMessage().equals("成功")) {
							PTabPropertyMessage.Respones msg = tabMessage
									.getRespones().get(0);
							card_num = msg.getAccountID();
							wuye_pay_flag = 1;
							tv_recharge
									.setBackgroundResource(R.drawable.btn_blue);
						} else if (tabMessage.getResultCode().equals("111")) {
							Tip("此账户信息不存在");
							wuye_pay_flag = -1;
							tv_recharge
									.setBackgroundResource(R.drawable.btn_gray);
						}
					}

					break;
				}
			}
		});
	}
}
