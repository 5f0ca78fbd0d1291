/*
 * Shows one express order, passed in as the "data" extra, and lets the courier act on it according
 * to its status code. initView fills the views and chooses which password, cancel and submit
 * controls appear. onClick then routes the submit button by status into a two-step accept flow
 * (doGetTaskRequest, then dialog and doSencondConfirm), or opens the mail screen; the cancel
 * button leads to a cancel request. Each network call runs on a new thread, reads the logged-in
 * user from preferences and hands its HttpResult to handleMsg, whose doWhat code (0 to 3) picks
 * the reaction on the UI thread. Most exits set a result for ExpresserIndexActivity before
 * finishing.
 */
package com.taltato.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.adapter.LibImageLoader;
import com.taltato.bean.ExpresserQueryExpressBean;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PreferenceUitl;

/**
 * 点击具体某一个快递信息 进入到该界面
 * 
 */
public class ExpressItemActivity extends ExActivity implements View.OnClickListener {

	/**
	 * Request code used when launching ExpresserMail from this screen; the success result code
	 * below has the same value 600, so onActivityResult compares both against 600.
	 */
	public static final int REQUET_MAIL_FROM_ITEM = 600; // 拓件请求码
	public static final int REQUET_MAIL_FROM_ITEM_SUCCESS = 600; // 拓件结果码

	/**
	 * menu_left acts as a back control: onClick ends the screen with a result.
	 */
	private TextView tv_pwd, menu_left;// 密码

	private TextView tv_expresstype, tv_expressmoney, tv_word;// 快递价格

	private TextView tv_isendname, tv_isendphone, tv_isendaddress;

	private TextView tv_irecname, tv_irecphone, tv_irecaddress;

	private TextView tv_address;// 终点站地址
	private TextView tv_submit, tv_cancle_express;// 提交按钮
	private ImageView iv_express_photo;// 快递单照片

	private LinearLayout ll_pwd, ll_type;

	/**
	 * Order shown on this screen; set once in initView from the intent and read by the click
	 * handlers and by every request thread for its code.
	 */
	ExpresserQueryExpressBean data = null;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layout_expressitem);

		initView();
	}
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode ==  REQUET_MAIL_FROM_ITEM) {
			if (resultCode == REQUET_MAIL_FROM_ITEM_SUCCESS) {
				Intent intent = new Intent(ExpressItemActivity.this,ExpresserIndexActivity.class);
				setResult(ExpresserIndexActivity.DETAIL_SUCCESS_RESPONE, intent);
				finish();

			}
		}
	}
	
	
	/**
	 * Binds the views, then fills them from the "data" extra. Status decides the layout: "105"
	 * hides password and cancel; "102" hides both and labels submit 接单; "103" shows cancel and
	 * labels submit 确认接单; "104" hides submit only; "106" or "107" hide password, cancel and
	 * submit. Any other status keeps the layout defaults.
	 */
	void initView() {
		tv_pwd = (TextView) findViewById(R.id.tv_pwd);

		tv_isendname = (TextView) findViewById(R.id.tv_isendname);
		tv_isendphone = (TextView) findViewById(R.id.tv_isendphone);
		tv_isendaddress = (TextView) findViewById(R.id.tv_isendaddress);

		tv_irecname = (TextView) findViewById(R.id.tv_irecname);
		tv_irecphone = (TextView) findViewById(R.id.tv_irecphone);
		tv_irecaddress = (TextView) findViewById(R.id.tv_irecaddress);

		tv_address = (TextView) findViewById(R.id.tv_address);

		iv_express_photo = (ImageView) findViewById(R.id.express_photo);

		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);

		tv_cancle_express = (TextView) findViewById(R.id.tv_cancle);
		tv_cancle_express.setOnClickListener(this);

		menu_left = (TextView) findViewById(R.id.menu_left);
		menu_left.setOnClickListener(this);

		ll_pwd = (LinearLayout) findViewById(R.id.ll_pwd);
		ll_type = (LinearLayout) findViewById(R.id.ll_type);

		tv_expresstype = (TextView) findViewById(R.id.tv_expresstype);
		tv_expressmoney = (TextView) findViewById(R.id.tv_expressmoney);

		tv_word = (TextView) findViewById(R.id.tv_word);

		if (getIntent() != null) {
			// The extra is used without a null check, and its payWay and status are dereferenced
			// below, so both must be present.
			data = (ExpresserQueryExpressBean) getIntent().getSerializableExtra("data");

			Log.e("payway", data.getPayWay());

			String pwd = data.getPassword();
			// Concatenating with "" makes a null password display as the text "null".
			tv_pwd.setText("" + pwd);
			
			
			tv_isendname.setText(data.getTheSendName());
			tv_isendphone.setText(data.getTheSendPhone());
			tv_isendaddress.setText(data.getTheSendAddress());

			tv_irecname.setText(data.getTheRecName());
			tv_irecphone.setText(data.getTheRecPhone());
			tv_irecaddress.setText(data.getTheRecAddress());

			tv_address.setText(data.getTerminalAddr());

			// 按订单状态决定密码、取消按钮和提交按钮的显示
			if (data.getStatus().equals("105")) {
				tv_pwd.setText("");
				ll_pwd.setVisibility(View.GONE);
				tv_cancle_express.setVisibility(View.GONE);
			} else if (data.getStatus().equals("102")) {
				ll_pwd.setVisibility(View.GONE);
				tv_cancle_express.setVisibility(View.GONE);
				tv_submit.setText("接单");
			} else if (data.getStatus().equals("103")) {
				ll_pwd.setVisibility(View.GONE);
				tv_cancle_express.setVisibility(View.VISIBLE);
				tv_submit.setText("确认接单");	
			} else if (data.getStatus().equals("104")) {
				tv_submit.setVisibility(View.GONE);
			} else if (data.getStatus().equals("106")||data.getStatus().equals("107") ) {
				tv_pwd.setText("");
				ll_pwd.setVisibility(View.GONE);
				tv_cancle_express.setVisibility(View.GONE);
				tv_submit.setVisibility(View.GONE);
			}

			// 非现付时显示付款方式，状态为106或107时显示快递价格
			if (!data.getPayWay().equals("现付")) {
				// Example: a non-cash pay way with status "103" shows the pay way string in the
				// amount field; with status "106" the same row reads "快递价格:", then the price, then
				// "元 (" plus the pay way plus ")".
				ll_type.setVisibility(View.VISIBLE);
				tv_expressmoney.setText(data.getPayWay());
				if (data.getStatus().equals("106")||data.getStatus().equals("107")) {
					tv_expresstype.setText("快递价格:");
					tv_expressmoney.setText(data.getFormPrice());
					tv_word.setText("元 (" + data.getPayWay() + ")");
				}
			} else if (data.getPayWay().equals("现付")) {
				// For cash payment the price row only changes for status "106" or "107"; otherwise
				// it keeps its layout visibility.
				if (data.getStatus().equals("106")||data.getStatus().equals("107")) {    // 现付
					ll_type.setVisibility(View.VISIBLE);
					tv_expresstype.setText("快递价格:");
					tv_expressmoney.setText(data.getFormPrice());
					tv_word.setText("元");
				}
			}

			Log.v("tag1", HttpService.REQUERT_IMG + data.getSendImg());

			// With no image name the error icon is shown; otherwise the image loads from the
			// server prefix plus the name, with ig_default as placeholder.
			if (!isEmpty(data.getSendImg())) {
				LibImageLoader.instance().loadImg(HttpService.REQUERT_IMG + data.getSendImg(), iv_express_photo,
						R.drawable.ig_default);
				iv_express_photo.setBackgroundColor(Color.WHITE);
			} else {
				iv_express_photo.setImageResource(R.drawable.icon_error);
			}

		}
	}

	/**
	 * Callers are worker threads, so the work is posted to the UI thread. doWhat 0 is a cancel
	 * from the cancel button and finishes the screen; 1 is the first accept reply; 2 is a
	 * confirmed second accept; 3 is a cancel after the accept dialog was declined, which resets
	 * the buttons to the "102" layout instead of finishing.
	 */
	void handleMsg(final HttpResult hr , final int doWhat) {
		this.runOnUiThread(new Runnable() {
			@Override
			public void run() {

				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				if(doWhat == 0){
					// The reply counts as empty only when both status and msg are empty.
					if (isEmpty(hr.getStatus()) && isEmpty(hr.getMsg())) {
						Log.e("订单查看测试", "返回消息为空");
						Tip("服务器或网络异常，请重试");
					} else {
						if (hr.getStatus().equals("1")) {    // 取消接单
							Tip("接单取消成功");
							Intent intent = new Intent(ExpressItemActivity.this, ExpresserIndexActivity.class);
							setResult(ExpresserIndexActivity.DETAIL_SUCCESS_CANCLE, intent);
							finish();
						} else {
							Tip("接单取消失败");
							ExpressItemActivity.this.finish();
						}
					}
				}else if(doWhat == 1){
					// 第一次确认接单
					dealFirtHttpResponse(hr);
					// Applied whatever status dealFirtHttpResponse saw, moving the buttons to the
					// same layout initView uses for status "103".
					tv_submit.setText("确认接单");
					tv_cancle_express.setVisibility(View.VISIBLE);
						
				}else if (doWhat == 2) {
					// 第二次确认接单
					Tip("接单成功");
					Intent intent = new Intent(ExpressItemActivity.this, ExpresserIndexActivity.class);
					setResult(ExpresserIndexActivity.SUCCESS_CONFIRM, intent);
					finish();
				}else if(doWhat == 3){
					if (isEmpty(hr.getStatus()) && isEmpty(hr.getMsg())) {
						Log.e("订单查看测试", "返回消息为空");
						Tip("服务器或网络异常，请重试");
					} else {
						if (hr.getStatus().equals("1")) {    // 取消接单
							Tip("接单取消成功");
							
							ll_pwd.setVisibility(View.GONE);
							tv_cancle_express.setVisibility(View.GONE);
							tv_submit.setText("接单");
						} else {
							Tip("接单取消失败");
						}
					}
				}
			}
		});

	}

	// 第一次确认接单
	public void doGetTaskRequest() {
		if (CommonUtil.isNetworkAvailable(ExpressItemActivity.this)) {
			Tip("当前网络异常,请稍后重试");
		} else {
			loadDialog.setMessage("正在确认状态");
			loadDialog.show();

			// 开启线程
			new Thread() {
				public void run() {
					String loginedExpresser = PreferenceUitl.getSharedPreference(ExpressItemActivity.this,
							"logined_user");

					// The order code is sent as text together with the user stored under
					// "logined_user"; a null reply shows an error tip, and any other reply goes to
					// handleMsg with doWhat 1.
					HttpResult hr = HttpService.ExpresserFirstConfirmAcceptTask("" + data.getCode(), loginedExpresser);
					
					loadDialog.dismiss();

					if (hr != null) {
						handleMsg(hr,1);
					} else {
						Tip("当前网络或服务异常,请稍后重试");
						if (loadDialog != null) {
							loadDialog.dismiss();
						}
					}
				};
			}.start();
		}

	}

	/**
	 * 处理第一次接单请求返回信息
	 * 
	 * @param hr
	 */
	void dealFirtHttpResponse(HttpResult hr) {

		// Status "1" opens the second-confirmation dialog; "-100" means, per its tip, that the
		// order was already taken; any other status shows a generic failure.
		if (hr.getStatus().equals("1")) {
			dialog();
		} else if(hr.getStatus().equals("-100")){
			Tip("接单失败,该单已被接");
		} else{
			Tip("接单失败");
		}
	}


	/**
	 * 第一次确认接单之后 弹出dialog
	 */
	public void dialog() {
		// 确定 starts the second accept for the current order; 取消 sends a cancel through docancle
		// (doWhat 3), which keeps the screen open.
		AlertDialog.Builder builder = new AlertDialog.Builder(ExpressItemActivity.this, R.style.bulid);
		builder.setTitle("确认接单吗?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				doSencondConfirm(data);
				dialog.dismiss();
			}
		}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				docancle();
				dialog.dismiss();
			}
		}).show();
	}

	// 第二次确认接单,发送请求
	public void doSencondConfirm(final ExpresserQueryExpressBean data) {
		if (CommonUtil.isNetworkAvailable(ExpressItemActivity.this)) {
			Tip("当前网络异常,请稍后重试");
		} else {
			loadDialog.setMessage("正在确认状态");
			loadDialog.show();

			// 开启线程
			new Thread() {
				public void run() {
					String loginedExpresser = PreferenceUitl.getSharedPreference(ExpressItemActivity.this,
							"logined_user");

					HttpResult hr = HttpService.ExpresserSecondConfirmAcceptTask("" + data.getCode(), loginedExpresser);

					// A reply is rejected when null or when its toString is empty; only status "1"
					// reaches handleMsg with doWhat 2, which finishes with SUCCESS_CONFIRM, while
					// other statuses show 确认失败 and keep the screen.
					if (hr == null || "".equals(hr.toString())) {
						Tip("当前网络或服务异常,请稍后重试");
						loadDialog.dismiss();
					} else {
						if (hr.getStatus().equals("1")) {
							handleMsg(hr,2);
						} else {
							loadDialog.dismiss();
							Tip("确认失败");
						}

					}
				};
			}.start();
 
		}
	}

	/**
	 * Same cancel request as doCancle, but reports doWhat 3, so success resets the buttons rather
	 * than ending the screen.
	 */
	private void docancle() {
		if (CommonUtil.isNetworkAvailable(ExpressItemActivity.this)) {
			Tip("当前网络异常,请稍后重试");
		} else {
			loadDialog.setMessage("正在确认状态");
			loadDialog.show();

			// 开启线程
			new Thread() {
				public void run() {
					String loginedExpresser = PreferenceUitl.getSharedPreference(ExpressItemActivity.this,
							"logined_user");

					/**
					 * 传入 订单编号 和 当前登录用户
					 */
					HttpResult hr = HttpService.ExpressCancle(data.getCode(), loginedExpresser);

					loadDialog.dismiss();

					if (hr != null) {
						handleMsg(hr,3);
					} else {
						Tip("当前网络或服务异常,请稍后重试");
					}
				};
			}.start();
		}
	}

	/**
	 * 取消提交
	 */
	private void doCancle() {
		// Reached from the cancel button's confirm dialog; reports doWhat 0, so a successful
		// cancel finishes with DETAIL_SUCCESS_CANCLE and a failed one finishes without setting a
		// result.
		if (CommonUtil.isNetworkAvailable(ExpressItemActivity.this)) {
			Tip("当前网络异常,请稍后重试");
		} else {
			loadDialog.setMessage("正在确认状态");
			loadDialog.show();

			// 开启线程
			new Thread() {
				public void run() {
					String loginedExpresser = PreferenceUitl.getSharedPreference(ExpressItemActivity.this,
							"logined_user");

					/**
					 * 传入 订单编号 和 当前登录用户
					 */
					HttpResult hr = HttpService.ExpressCancle(data.getCode(), loginedExpresser);

					loadDialog.dismiss();

					if (hr != null) {
						handleMsg(hr,0);
					} else {
						Tip("当前网络或服务异常,请稍后重试");
					}
				};
			}.start();
		}
	}

	@Override
	public void onClick(View v) {
		// Uses the status in data as loaded: "102" starts the two-step accept, "103" goes straight
		// to the second-step dialog, and "105" opens ExpresserMail with the order and from="item",
		// awaiting REQUET_MAIL_FROM_ITEM; other statuses do nothing.
		if (v.getId() == R.id.tv_submit) {
			if (data.getStatus().equals("102")) {
				/**
				 * 接单操作
				 */
				doGetTaskRequest();			
			} else if (data.getStatus().equals("103")) {
				tv_cancle_express.setVisibility(View.VISIBLE);
				dialog();
			}else if (data.getStatus().equals("105")) {    // 开启拓件界面
				Intent intent = new Intent(ExpressItemActivity.this, ExpresserMail.class);
				intent.putExtra("data", data);
				intent.putExtra("from", "item");
				startActivityForResult(intent,REQUET_MAIL_FROM_ITEM);
			}
		}

		// 取消提交
		if (v.getId() == R.id.tv_cancle) {
			// The cancel request is sent only after 确定 in this dialog; 取消 just closes it.
			AlertDialog.Builder builder = new AlertDialog.Builder(ExpressItemActivity.this, R.style.bulid);
			builder.setTitle("是否确认取消接单?").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					doCancle();

				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			}).show();
		}

		if (v.getId() == R.id.menu_left) {
			// Reports DETAIL_SUCCESS_RESPONE to the index screen before closing.
			Intent intent = new Intent(ExpressItemActivity.this, ExpresserIndexActivity.class);
			setResult(ExpresserIndexActivity.DETAIL_SUCCESS_RESPONE, intent);
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key ends the screen with result 403, the same as the left menu button.
		if (keyCode != KeyEvent.KEYCODE_BACK)
			return super.onKeyDown(keyCode, event);
		Intent intent = new Intent(ExpressItemActivity.this, ExpresserIndexActivity.class);
		setResult(ExpresserIndexActivity.DETAIL_SUCCESS_RESPONE, intent);
		ExpressItemActivity.this.finish();
		// Back is fully handled here by finishing; super.onKeyDown is only called for other keys.
		return false;
	}
}
