/*
 * Takes the payment to show from the static CommonUtil.payBean, so the starting screen must set it
 * first. Submitting calls the pay service directly on the UI thread and waits for its boolean
 * answer. The screen finishes after every attempt, whatever the outcome.
 */
package com.example.kalaiservice.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.activity.ExActivity;
import com.taltato.activity.ExpressBalance;
import com.taltato.activity.Wuye;
import com.taltato.activity.userItemActivity;
import com.taltato.bean.PayBean;
import com.taltato.utils.CommonUtil;

import standin.pay.PayClient;

/**
 * 支付：显示 CommonUtil.payBean 的名称和金额，确认后交支付服务支付，成功时按发起支付的界面
 * （payBean.classname）返回它等待的结果码。
 */
public class WXPayEntryActivity extends ExActivity implements View.OnClickListener {

	/** 快递员充值的支付方式：微信支付 */
	public static final String PAY_TYPE = "3";

	private TextView menu_left;
	private TextView tv_pay_name;
	private TextView tv_pay_money;
	private TextView tv_pay_submit;
	private PayBean payBean;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_wxpay);
		// The reference is taken once here, so a later reassignment of CommonUtil.payBean does not
		// affect this screen.
		payBean = CommonUtil.payBean;
		initView();
	}

	void initView() {
		menu_left = (TextView) findViewById(R.id.menu_left);
		menu_left.setOnClickListener(this);
		tv_pay_name = (TextView) findViewById(R.id.tv_pay_name);
		tv_pay_name.setText(payBean.getName());
		tv_pay_money = (TextView) findViewById(R.id.tv_pay_money);
		// The amount is shown as the bean returns it, followed by the yuan unit.
		tv_pay_money.setText(payBean.getMoney() + " 元");
		tv_pay_submit = (TextView) findViewById(R.id.tv_pay_submit);
		tv_pay_submit.setOnClickListener(this);
	}

	void pay() {
		if (PayClient.service.pay(payBean.getItemID(), payBean.getMoney(), payBean.getName())) {
			String classname = payBean.getClassname();
			// The caller is matched by class name to pick the result code it waits for, and
			// ExpressBalance also gets the payment type in "type". A classname matching none of
			// the three sets no result before finishing.
			if (userItemActivity.class.getName().equals(classname)) {
				setResult(userItemActivity.REQUEST_FOR_ALIPAY_SUCCESS);
			} else if (ExpressBalance.class.getName().equals(classname)) {
				Intent intent = new Intent();
				intent.putExtra("type", PAY_TYPE);
				setResult(ExpressBalance.REQUEST_FOR_ALIPAY_SUCCESS, intent);
			} else if (Wuye.class.getName().equals(classname)) {
				setResult(Wuye.REQUEST_FOR_ALIPAY_SUCCESS);
			}
		} else {
			Tip("支付失败");
			// On failure the caller receives RESULT_CANCELED after the tip.
			setResult(RESULT_CANCELED);
		}
		finish();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_pay_submit) {
			pay();
		} else if (v.getId() == R.id.menu_left) {
			finish();
		}
	}
}
