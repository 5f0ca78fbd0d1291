/*
 * Drives a phone-number sign-up screen with a picture captcha, an SMS code, a password typed twice
 * and an agreement checkbox. onClick checks the input on the UI thread, then runs the SMS or
 * register request on a new Thread. The Thread hands its HttpResult to HandleMsg, which goes back
 * to the UI thread to close the loading dialog and show a tip. The count field and the countR
 * runnable, posted on TaltatoApp.handler, lock the SMS button during a countdown of about 60
 * one-second ticks, and resign_flag must be 1 before a register request is sent.
 */
package com.taltato.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.application.TaltatoApp;
import com.taltato.utils.Code;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;

public class RegisterActivity extends ExActivity implements View.OnClickListener {
	/**
	 * Passed to HandleMsg to pick which group of response statuses to handle.
	 */
	private static final int REQUEST_FOR_MSG = 0, REQUEST_FOR_REGISTER = 1;


	private EditText et_phone,et_loginPwd,et_loginRePwd,et_loginVerify,et_PhotoVerify;
	private TextView btn_submit,btn_back,btn_verify;
	private ImageButton iv_back;
	private CheckBox cbox;
	private ImageView iv_showCode;
	/**
	 * Captcha text to compare against; it is re-read from Code before each check, so it matches
	 * the bitmap most recently created.
	 */
	private String PhotoVerify = "";
	// 0：未选中，1：选中
	private int resign_flag;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.registereduser);
		initView();
	}

	private void initView() {

		hd = getHandler();
		btn_submit = (TextView) findViewById(R.id.btnSubmit);
		// Gray matches the starting resign_flag of 0; the handler switches it to blue once the box
		// is ticked.
		btn_submit.setBackgroundResource(R.drawable.btn_gray);
		btn_submit.setOnClickListener(this);
		btn_verify = (TextView) findViewById(R.id.btnverify);
		btn_verify.setOnClickListener(this);

		iv_showCode = (ImageView) findViewById(R.id.iv_showCode);
		iv_showCode.setImageBitmap(Code.getInstance().createBitmap());
		// The text is read after createBitmap, the same order used when the image is tapped.
		PhotoVerify = Code.getInstance().getCode();
		iv_showCode.setOnClickListener(this);
		et_PhotoVerify = (EditText) findViewById(R.id.et_PhotoVerify);
		et_phone = (EditText) findViewById(R.id.edTel);
		et_loginPwd = (EditText) findViewById(R.id.edPassword);
		et_loginRePwd = (EditText) findViewById(R.id.edPasswordR);
		et_loginVerify = (EditText) findViewById(R.id.edVerify);
		iv_back = (ImageButton) findViewById(R.id.menu_left);
		iv_back.setOnClickListener(this);
		btn_back = (TextView) findViewById(R.id.btn_back_register);
		btn_back.setOnClickListener(this);
		cbox = (CheckBox) findViewById(R.id.cbAgree);
		cbox.setOnClickListener(this);

		resign_flag = 0;

	}

	/**
	 * Static, and set on every initView; agreement-box clicks send what 0 (gray submit) or 1 (blue
	 * submit) through it.
	 */
	public static Handler hd;

	/**
	 * Created while onCreate runs, so handleMessage runs on the main thread and may touch
	 * btn_submit.
	 */
	private Handler getHandler() {
		return new Handler() {

			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				if (msg.what == 0) {
					btn_submit.setBackgroundResource(R.drawable.btn_gray);
				}
				if (msg.what == 1) {
					btn_submit.setBackgroundResource(R.drawable.btn_blue);
				}
			}
		};

	}

	/**
	 * 处理请求结果
	 * 
	 * @param hr
	 */
	@SuppressWarnings({ "static-access", "incomplete-switch" })
	private void HandleMsg(final HttpResult hr, final int requestType) {
		// Called from worker threads, so views and the dialog are only changed inside this
		// Runnable.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (loadDialog != null) {
					loadDialog.dismiss();
				}
				// A result with neither status nor message counts as a network failure; setting
				// count to 0 makes the next countR tick end the countdown and reset the SMS
				// button.
				if (isEmpty(hr.getStatus()) && isEmpty(hr.getMsg())) {
					Tip("服务器或网络异常，请重试");
					btn_verify.setBackgroundResource(R.drawable.btn_blue);
					count=0;
				} else {
					switch (requestType) {
					case REQUEST_FOR_MSG:

						// Any status other than "1" cancels the countdown. A "-1" with a non-empty
						// message shows two tips, the server text and then "发送失败", because the -2
						// check's else branch also runs.
						if(hr.getStatus().equals("1")){
							Tip("发送成功");
						}else{
							count=0;
							btn_verify.setBackgroundResource(R.drawable.btn_blue);
							if(hr.getStatus().equals("-1")){
								Tip(hr.getMsg());
							}
							if(hr.getStatus().equals("-2")){
								Tip(hr.getMsg());
							}else {
								String msg = hr.getMsg();
								if(!isEmpty(msg)) {
									Tip("发送失败");
								}
							}
						}

						break;
					case REQUEST_FOR_REGISTER:
						// On success the screen closes; statuses "0", "-2" and "-3" show the
						// server's own message.
						if(hr.getStatus().equals("1")){
							Tip("注册成功");
							finish();
						}else if(hr.getStatus().equals("0") || hr.getStatus().equals("-2") || hr.getStatus().equals("-3") ) {
							Tip(hr.getMsg());
						}else {
							Tip("服务异常,请稍后再试");
						}
						break;
					}
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnSubmit) {
			// Re-read so a captcha regenerated by tapping the image is the one compared.
			PhotoVerify = Code.getInstance().getCode();
			final String phone = et_phone.getText().toString().trim();
			final String pwd = et_loginPwd.getText().toString().trim();
			String pwdR = et_loginRePwd.getText().toString().trim();
			final String verfiy = et_loginVerify.getText().toString().trim();
			// Both sides are uppercased, so the captcha check ignores case.
			final String photoVerfiy = et_PhotoVerify.getText().toString().trim().toUpperCase();

			// Checks run in order and only the first failure is shown. For example, "23456789012"
			// passes the length check but fails the leading-1 check. Only a length under 11 is
			// rejected, so longer numbers get through.
			if(isEmpty(phone)) {
				Tip("手机号码不能为空");
			}else if(phone.length()<11) {
				Tip("手机号不足11位");
			}else if(!phone.startsWith("1")) {
				Tip("手机号必须以1开头");
			}else if(isEmpty(photoVerfiy)){
				Tip("请输入图片验证码");
			}else if(!photoVerfiy.equals(PhotoVerify.toUpperCase())){
				Tip("图片验证码错误");
			}else if(isEmpty(et_loginVerify.getText().toString().trim())) {
				Tip("短信验证码不能为空");
			}else if(isEmpty(pwd)) {
				Tip("登录密码不能为空");
			}else if(pwd.length()<6) {
				Tip("密码不足6位");
			}else if(!CommonUtil.isPwd(pwd)) {
				Tip("登录密码格式不正确");
			}else if(isEmpty(pwdR)) {
				Tip("再次输入密码不能为空");
			}else if(!pwd.equals(pwdR)) {
				Tip("两次输入密码不同");
			}else if(resign_flag==0) {
				Tip("请先同意《使用协议》");
			}else {
				if(CommonUtil.isNetworkAvailable(this)) {
					Tip("当前网络异常,请稍后重试");
				}else {
					loadDialog.setMessage("正在注册，请稍后");
					loadDialog.show();
					// On a null result HandleMsg is never reached, so the dialog is closed here.
					new Thread() {
						@Override
						public void run() {
							HttpResult hr = HttpService.UserRegister(phone,
									verfiy, pwd);
							if (hr != null) {
								HandleMsg(hr, REQUEST_FOR_REGISTER);
							} else {
								Tip("当前网络或服务异常,请稍后重试");
								if (loadDialog != null) {
									loadDialog.dismiss();
								}
							}
						}
					}.start();
				}

			}
		}else if(v.getId() == R.id.btnverify) {
			PhotoVerify = Code.getInstance().getCode();
			String photoVerfiy = et_PhotoVerify.getText().toString().trim().toUpperCase();
			if(isEmpty(et_phone.getText().toString().trim())) {
				Tip("手机号码不能为空");
			}else if(isEmpty(photoVerfiy)){
				Tip("请输入图片验证码");
			}else if(!photoVerfiy.equals(PhotoVerify.toUpperCase())){
				Tip("图片验证码错误");
			}else if(count>0 && count < 60) {
				Tip("请稍后重新获取");
			}else {
				if(CommonUtil.isNetworkAvailable(this)) {
					Tip("当前网络异常,请稍后重试");
				}else {
					loadDialog.setMessage("正在获取验证码，请稍后");
					loadDialog.show();
					new Thread(){

						@Override
						public void run() {
							HttpResult hr = HttpService.PhoneVerify(et_phone.getText().toString().trim());
							if(hr!=null) {
								// The countdown starts only after the server answers; failure
								// branches in HandleMsg set count to 0 to stop it.
								TaltatoApp.handler.post(countR);
								HandleMsg(hr,REQUEST_FOR_MSG);
							}else {
								Tip("网络异常，请求超时");
								if (loadDialog != null ) {
									loadDialog.dismiss();
								}
							}
						}
					}.start();
				}
			}
		}else if(v.getId() == R.id.menu_left || v.getId() == R.id.btn_back_register){
			finish();
		}else if(v.getId() == R.id.cbAgree){
			// Toggles agreement and asks the handler to recolor the submit button to match.
			if(resign_flag == 0){
				resign_flag = 1;
				Message msg = new Message();
				msg.what = 1;
				hd.sendMessage(msg);
			}else{
				resign_flag = 0;
				Message msg = new Message();
				msg.what = 0;
				hd.sendMessage(msg);
			}
		}else if(v.getId() == R.id.iv_showCode){
			// Only the image is replaced here; PhotoVerify catches up at the next submit or SMS
			// check.
			iv_showCode.setImageBitmap(Code.getInstance().createBitmap());
		}

	}
	/**
	 * Countdown state shared by onClick, HandleMsg and countR; 60 means no countdown is running.
	 */
	int count = 60;

	Runnable countR = new Runnable() {

		@Override
		public void run() {
			// Trace: starting from 60, each tick shows the current value and then decrements, so
			// the button shows 60 down to 1. The tick after count reaches 0 restores the label and
			// resets count to 60.
			if(count!=0) {
				TaltatoApp.handler.post(new Runnable() {
					@Override
					public void run() {
						btn_verify.setText(""+count);
						btn_verify.setBackgroundResource(R.drawable.btn_gray);
					}
				});

				TaltatoApp.handler.postDelayed(countR, 1000);
				count--;
			}else {
				TaltatoApp.handler.post(new Runnable() {
					@Override
					public void run() {
						btn_verify.setText("获取验证码");
					}
				});
				count=60;
			}

		}
	};

}
