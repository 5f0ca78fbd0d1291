/*
 * Runs the login screen: phone-and-password sign-in, password reset, a choice between two
 * registration screens, and a choice of server. Text watchers on the phone and password fields set
 * two readiness flags and post a message to a main-thread Handler, which recolours the login
 * button from those flags. Login and reset call HttpService on background threads and pass each
 * HttpResult to handlerMsg, which switches to the UI thread and branches on a type code. A
 * successful login stores the user and token in preferences, starts getNet, and then opens the
 * home activity. Every click first applies the server picked in the radio group.
 */
package com.taltato.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.bean.ExpressNet;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PreferenceUitl;
import com.taltato.utils.SaveCache;
import com.taltato.utils.UICommon;

import java.util.ArrayList;

/**
 * 登录页面
 */
@SuppressLint("NewApi")
public class LoginActvity extends ExActivity implements OnClickListener {

	private EditText et_tel, et_password;

	/**
	 * Set to 1 once the password field holds 6 or more characters. The Handler reads it together
	 * with flag_phone.
	 */
	private int flag_pwd = 0;
	/**
	 * Set to 1 once the phone field holds 11 or more characters, otherwise 0.
	 */
	private int flag_phone = 0;

	private TextView tv_forget;

	private TextView btn_register = null;

	private TextView btn_login = null;

	/** 登录按钮状态刷新 handler **/
	private Handler hd = null;

	private LinearLayout lin_switch = null;

	private ImageView img_back;

	/**
	 * State of the remember-user switch. Clicks on lin_switch flip it, and a successful login
	 * reads it to decide whether to keep or clear save_login_user_default.
	 */
	private boolean isSave;

	private RadioGroup rg_http;

	private RadioButton rb_one, rb_tow;

	/**
	 * Holds the tag of the checked radio button, "0" or "1". onClick maps "0" to the v1 URL and
	 * any other value to the debug URL.
	 */
	private String httpWay = "0";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.loginuser2);
		initView();
	}

	void initView() {
		// 登录按钮状态刷新 handler
		hd = getHandler();

		btn_register = (TextView) findViewById(R.id.btnRegister);
		btn_register.setOnClickListener(this);

		btn_login = (TextView) findViewById(R.id.btnLogin);
		btn_login.setOnClickListener(this);

		et_tel = (EditText) findViewById(R.id.edTel);
		et_tel.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A length over 10 marks the phone as ready: 10 characters gives 0 and 11 gives 1.
				if (s.length() > 10) {
					flag_phone = 1;
				} else {
					flag_phone = 0;
				}

				// 刷新登录按钮状态
				Message msg = new Message();
				msg.what = 1;
				msg.obj = flag_pwd;
				hd.sendMessage(msg);
			}
		});
		et_password = (EditText) findViewById(R.id.edPassword);

		et_password.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// A length over 5 marks the password as ready: 5 characters gives 0 and 6 gives 1.
				if (s.length() > 5) {
					flag_pwd = 1;
				} else {
					flag_pwd = 0;
				}

				Message msg = new Message();
				msg.what = 0;
				msg.obj = flag_pwd;
				hd.sendMessage(msg);
			}
		});

		tv_forget = (TextView) findViewById(R.id.tv_forget);
		tv_forget.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); // 下划线
		tv_forget.getPaint().setAntiAlias(true);// 抗锯齿
		tv_forget.setOnClickListener(this);

		lin_switch = (LinearLayout) findViewById(R.id.lin_switch);

		img_back = (ImageView) this.findViewById(R.id.menu_left);
		img_back.setOnClickListener(this);

		SharedPreferences sp = this.getSharedPreferences("taltato_base_pre",
				Context.MODE_PRIVATE);
		// Prefills the phone field with the user stored after the last successful login, or with
		// an empty string if none is stored.
		String last_login_user = sp.getString("last_logined_user", "");
		et_tel.setText(last_login_user);

		lin_switch.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// isSave starts false, so the switch begins off. Each click toggles it and moves
				// the knob through the layout gravity.
				if (isSave) { // 要取消保存用户
					noSaveUser();
				} else {
					saveUser(); // 要保存用户
				}

			}
		});

		rg_http = (RadioGroup) this.findViewById(R.id.rg_http);
		rb_one = (RadioButton) this.findViewById(R.id.rad_one);
		rb_one.setTag("0");
		rb_tow = (RadioButton) this.findViewById(R.id.rad_two);
		rb_tow.setTag("1");

		// A stored "http" value of "debug" preselects the second button and sets httpWay to "1".
		// Otherwise httpWay stays "0". onClick writes this value.
		if(PreferenceUitl.getSharedPreference(this, "http").equals("debug") ){
			httpWay = "1";
			rb_tow.setChecked(true);
		}
		rg_http.setOnCheckedChangeListener(new OnCheckedChangeListener(){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reads the tag set above on the checked button, so these tags must match the "0"
				// check in onClick.
				int id = group.getCheckedRadioButtonId();
				RadioButton button = (RadioButton) findViewById(id);
				httpWay = button.getTag().toString();
			}

		});

	}

	private Handler getHandler() {
		// The Handler is created on the UI thread during onCreate, so handleMessage runs there and
		// can touch btn_login.
		return new Handler() {

			@SuppressLint("NewApi")
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);

				// The button turns blue only when both flags are 1. Any other combination gives
				// grey.
				if (flag_pwd == 1 && flag_phone == 1) {
					btn_login.setBackgroundResource(R.drawable.btn_blue);
				} else {
					btn_login.setBackgroundResource(R.drawable.btn_gray);
				}
			}
		};
	}

	private void saveUser() {
		lin_switch.setGravity(Gravity.RIGHT);
		lin_switch.setBackgroundResource(R.drawable.sild_on_bg);
		isSave = true;
	}

	private void noSaveUser() {
		lin_switch.setGravity(Gravity.LEFT);
		lin_switch.setBackgroundResource(R.drawable.sild_off_bg);
		isSave = false;
	}

	/**
	 * 消息处理
	 * 
	 * @param hr
	 */
	private void handlerMsg(final HttpResult hr, final int type) {

		// Callers are worker threads. Posting to the UI thread lets this code dismiss loadDialog,
		// show tips and start activities. type 1 is login, 2 is reset and 3 is the node list.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {

				if (loadDialog != null) {
					loadDialog.dismiss();
				}

				if (type == 1) {

					// An empty status together with an empty message is treated as a server or
					// network failure.
					if (isEmpty(hr.getStatus()) && isEmpty(hr.getMsg())) {
						Tip("服务器或网络异常，请重试");
					} else if ((hr.getStatus() != null)
							&& (hr.getStatus().equals("1") || hr.getStatus().equals("2"))) { //账户或者快递员账户登录成功
						// 用户登录成功
						if (isSave) {
							// With remember on, the trimmed phone is stored. With it off, both the
							// remembered user and logined_type are cleared.
							getSharedPreferences("taltato_base_pre",
									Context.MODE_PRIVATE)
									.edit()
									.putString("save_login_user_default",
											et_tel.getText().toString().trim()).commit();
						} else {
							getSharedPreferences("taltato_base_pre",
									Context.MODE_PRIVATE).edit()
									.putString("save_login_user_default", "").commit();
							getSharedPreferences("taltato_base_pre",
									Context.MODE_PRIVATE).edit()
									.putString("logined_type", "").commit();

						}
						// 记录登录用户用于比较是否更换
						PreferenceUitl.saveSharedPreference(LoginActvity.this,
								"logined_user", et_tel.getText().toString().trim());

						// 记录登录用户用于登录回填
						PreferenceUitl.saveSharedPreference(LoginActvity.this,
								"last_logined_user", et_tel.getText().toString().trim());

						// 保存登录令牌
						if(!isEmpty(hr.getMsg())){
							PreferenceUitl.saveSharedPreference(LoginActvity.this, "save_logined_lkey", hr.getMsg().trim());
						}

                        // getNet runs after logined_user has been saved, because its thread reads
                        // that key for the query.
                        getNet();

						// Statuses 1 and 2 take the same steps except that only status 1 shows a
						// success tip. Both record logined_type, open home and finish this screen.
						if(hr.getStatus().equals("1")){    //普通用户登录
							Tip("登录成功");
							setAlias(et_tel.getText().toString().trim());
							et_password.setText("");
							getSharedPreferences("taltato_base_pre",
									Context.MODE_PRIVATE).edit()
									.putString("logined_type", "1").commit();
							UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_HOME, null);
							finish();
						}else if(hr.getStatus().equals("2")){//快递员用户登录
							setAlias(et_tel.getText().toString().trim());
							et_password.setText("");
							getSharedPreferences("taltato_base_pre",
									Context.MODE_PRIVATE).edit()
									.putString("logined_type", "2").commit();
							UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_HOME, null);
							finish();
						}

					} else if ("-1".equals(hr.getStatus())) {

						// Statuses -1, -2 and -3 show the server's message. Status 0 shows a fixed
						// frozen-account text, and any other status shows a generic error.
						Tip(hr.getMsg());

					} else if ("-2".equals(hr.getStatus())) {

						Tip(hr.getMsg());

					}else if ("-3".equals(hr.getStatus())) {

						Tip(hr.getMsg());

					} else if ("0".equals(hr.getStatus())) {

						Tip("该账号已被冻结,请联系客服!");

					} else {
						Tip("登录异常,请稍后再试");
					}

				} else if (type == 2) {

					if (isEmpty(hr.getStatus())) {
						Tip("服务器或网络异常");
					}

					try {
						// Both status 1 and status 0 count as a successful reset.
						if (hr.getStatus().equals("1") || hr.getStatus().equals("0")) {

							Tip("密码重置成功!");

						} else {
							Tip("密码重置失败!");
						}
					} catch (Exception e) {
					}
				}else if(type==3){
					// The list fetched by getNet is cached to 001_fav under CommonUtil.CACHE_PATH.
					// A null list is only logged.
					if(hr.getExpressNetList()==null){
						Log.e("net", "null error");
					}else{
						ArrayList<ExpressNet > data = hr.getExpressNetList();
						SaveCache.save(data,
								CommonUtil.CACHE_PATH+"/001_fav");
					}
				}

			}
		});

	}

	private void getNet(){
		// Queries every network node for the stored logged-in user. A null result is dropped and
		// nothing is cached.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String loginedExpresser = PreferenceUitl.getSharedPreference(LoginActvity.this, "logined_user");
				HttpResult hr = HttpService.queryAllNetNode(loginedExpresser);
				if (hr != null) {
					handlerMsg(hr, 3);
				}
			}
		}).start();
	}
	/**
	 * 重置密码
	 */
	private void resetPWD() {
		// Uses the same phone checks as loginSubmit: not empty, at least 11 characters, and
		// starting with "1".
		final String phone = et_tel.getText().toString().trim();
		if (isEmpty(phone)) {
			Tip("手机号不能为空");
		} else if (phone.length() < 11) {
			Tip("手机号不足11位");
		} else if (!phone.startsWith("1")) {
			Tip("手机号必须以1开头");
		} else {

			loadDialog.setMessage("重置密码中，请稍后");
			loadDialog.show();

			new Thread(new Runnable() {
				@Override
				public void run() {
					HttpResult hr = HttpService.pwdReset(phone);
					if (hr != null) {
						handlerMsg(hr, 2);
					} else {
						// A null result skips handlerMsg, so the loading dialog is dismissed here
						// instead.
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
	 * 提交登录
	 */
	private void loginSubmit() {
		// The checks stop at the first failure and show one tip. The request starts only when
		// every branch above the final else is passed.
		final String phone = et_tel.getText().toString().trim();
		final String password = et_password.getText().toString().trim();
		// 校验信息填写完整性
		if (isEmpty(phone)) {
			Tip("手机号不能为空");
		} else if (phone.length() < 11) {
			Tip("手机号不足11位");
		} else if (!phone.startsWith("1")) {
			Tip("手机号必须以1开头");

		} else if (isEmpty(password)) {
			Tip("密码不能为空");
		} else if (password.length() < 6) {
			Tip("密码不足6位");
		} else if (CommonUtil.isNetworkAvailable(LoginActvity.this)) {
			Tip("当前网络异常,请稍后重试");
		} else {

			// handlerMsg dismisses this dialog, or the null branch below does.
			loadDialog.setMessage("登录中，请稍后");
			loadDialog.show();

			new Thread() {
				@Override
				public void run() {
					HttpResult hr = HttpService.UserLogin(phone, password);
					if (hr != null) {
						handlerMsg(hr, 1);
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
    /**
     * Kept in a field so both option listeners can dismiss the dialog after opening a registration
     * screen.
     */
    private Dialog mDialog=null;
	private void showRegisterDialog(){
		mDialog = new Dialog(LoginActvity.this,R.style.bulid);
		// The first option opens ordinary registration and the second opens expresser
		// registration.
		View view = getLayoutInflater().inflate(R.layout.dialogselect, null);
		LinearLayout ll_select1 = (LinearLayout)view.findViewById(R.id.ll_select1);
		ll_select1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_REGISTER, null);
                mDialog.dismiss();
			}
		});
		LinearLayout ll_select2 = (LinearLayout)view.findViewById(R.id.ll_select2);
		ll_select2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_REGISTEREXPRESSER, null);
				mDialog.dismiss();
			}
		});
		mDialog.setContentView(view);
		Window win = mDialog.getWindow();
		win.setGravity(Gravity.CENTER);
		WindowManager.LayoutParams lp = win.getAttributes();

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);
		int w = dm.widthPixels;
		// The dialog takes 80% of the screen width. For example, a 1080-pixel-wide display gives
		// 864 pixels.
		lp.width = (int) (w * 0.8);
		win.setAttributes(lp);

		mDialog.setCancelable(true);
		mDialog.show();
	}

	@Override
	public void onClick(View v) {

		// After finishApp the method keeps going, so the server-selection code below still runs
		// for this click.
		if(v.getId() == R.id.menu_left){
			UICommon.INSTANCE.finishApp();
		}

		// Runs on every click, so the chosen server is applied and saved before any register,
		// reset or login request starts.
		if(httpWay.equals("0")){
			HttpService.setV1Url();
			getSharedPreferences("taltato_base_pre", Context.MODE_PRIVATE)
					.edit().putString("http", "v1").commit();
			Log.e("httptest", "v1");
		}else{
			HttpService.setDebugUrl();
			getSharedPreferences("taltato_base_pre", Context.MODE_PRIVATE)
					.edit().putString("http", "debug").commit();
			Log.e("httptest", "debug");
		}

		if (v.getId() == R.id.btnRegister) {

			showRegisterDialog();

		} else if (v.getId() == R.id.tv_forget) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this,R.style.bulid);
			builder.setTitle(getString(R.string.prompt)).setMessage("是否重置当前密码")
					.setPositiveButton("确认", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							resetPWD();
						}
					}).setNegativeButton(getString(R.string.cancel), null).show();
		} else if (v.getId() == R.id.btnLogin) {

			loginSubmit();
		}

	}


	/**
	 * Down time of the last counted back press, in the uptime milliseconds that KeyEvent reports.
	 */
	private long downTime;
	private boolean isBack=false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first back press shows a tip and is consumed. Once isBack is true, a press within
		// 2000 ms of downTime exits, and a later press shows the tip again and restarts the
		// window. For example, presses at 5000 and 6500 exit, while 5000 and 7500 do not.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			if (!isBack) {
				Tip("再按一次退出");
				downTime = event.getDownTime();
				isBack = true;
				return true;
			} else {
				if (event.getDownTime() - downTime > 2000) {
					Tip("再按一次退出");
					downTime = event.getDownTime();
					return true;
				}
				UICommon.INSTANCE.finishApp_noDialog();
			}
		}
		// Non-back keys, and the exiting back press after finishApp_noDialog, go on to the default
		// handling.
		return super.onKeyDown(keyCode, event);
	}
}
