/*
 * Runs the launch screen. It first picks the server address from preferences and starts a
 * background lookup that may replace it, then notes whether a push notification started the
 * launch, and asks for storage permission before routing anywhere. Once permission is granted,
 * goToIndex compares the saved version with the installed one. A match waits two seconds and calls
 * startActivity; a first run or an upgrade records the new version and shows four welcome images,
 * and tapping the last image calls startActivity. startActivity picks the login, home or a
 * push-specific screen from the saved login preferences and finishes this activity.
 */
package com.taltato.activity;

import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.example.kalaiservice.R;
import com.taltato.application.TaltatoApp;
import com.taltato.bean.UserSendedExpress;
import com.taltato.utils.CommonUtil;
import com.taltato.utils.DialogUtil;
import com.taltato.utils.HttpResult;
import com.taltato.utils.HttpService;
import com.taltato.utils.PermissionUtil;
import com.taltato.utils.PreferenceUitl;
import com.taltato.utils.UICommon;
import com.taltato.utils.jpushdemo.MyReceiver;
import com.taltato.view.zmagecycleview.ADInfo;
import com.taltato.view.zmagecycleview.ImageCycleView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class WelcomeActivity extends ExActivity {

	private ImageCycleView mAdView;
	/**
	 * Filled only by getStartIMG, with one entry per welcome image.
	 */
	ArrayList<ADInfo> adList = new ArrayList<ADInfo>();
	private PermissionUtil.onPermissionGentedListener listener;
	/**
	 * Request code that selects the branch in HandleMsg for the server-address reply.
	 */
	private final int REQUEST_IP = 2;
	private String newVerName, newVerCode;
	private String httpserver;
	/**
	 * Only used as a prefix in log lines and never reassigned.
	 */
	private String isFirst = "";
	/**
	 * File name under the Esubao directory that deleteApp removes after an upgrade.
	 */
	private String App = "E速宝";
	/**
	 * Set in initView from the intent extras and read by startActivity to choose the push-specific
	 * routes.
	 */
	private boolean noticeStart = false;

	private String[] img = { "drawable://" + R.drawable.welcome1,
			"drawable://" + R.drawable.welcome2,
			"drawable://" + R.drawable.welcome3,
			"drawable://" + R.drawable.welcome4, };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.layout_welcome);
		initView();
	}

	private void initView() {
		mAdView = (ImageCycleView) findViewById(R.id.ad_view);
		// Written as "v1" on every launch, before goToIndex reads the "http" key back.
		PreferenceUitl.saveSharedPreference(WelcomeActivity.this, "http", "v1");

		// A saved address wins. Otherwise the default is used and persisted, so later launches
		// take the else branch.
		if (isEmpty(PreferenceUitl.getSharedPreference(WelcomeActivity.this,
				"serverip"))) {
			HttpService.ip = "203.0.113.10";
			PreferenceUitl.saveSharedPreference(WelcomeActivity.this,
					"serverip", "203.0.113.10");
			Log.v("ip", "set By word");
		} else {
			HttpService.ip = PreferenceUitl.getSharedPreference(
					WelcomeActivity.this, "serverip");
			Log.v("ip", "set By self");
		}

		Log.v("ip",
				"" + PreferenceUitl.getSharedPreference(WelcomeActivity.this,
						"serverip"));

		// The lookup runs on its own thread. Until its reply arrives, HttpService.ip holds the
		// saved or default address.
		getIP();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// Only a non-empty push extra marks the launch as notification-started.
			if (!isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
				noticeStart = true;
				Log.v("noticeStart", "" + noticeStart);
			}
		}

		DisplayMetrics dm = getResources().getDisplayMetrics();
		int w_screen = dm.widthPixels;
		int h_screen = dm.heightPixels;

		Log.v("屏幕", "屏幕尺寸2：" + "宽度 = " + w_screen + "高度 = " + h_screen + "密度 = "
				+ dm.densityDpi);

		// Routing waits for the permission outcome. A denial finishes the activity without opening
		// any other screen.
		permission();
	}

	private void permission() {

		listener = new PermissionUtil.onPermissionGentedListener() {

			@Override
			public void onGented() {
				goToIndex();
			}

			@Override
			public void onFalied() {
				finish();
			}
		};

		permissionUtil.setListener(listener);
		permissionUtil.writeStorageTask();
	}

	private void goToIndex() {

		// Resolves the storage root only after write permission has been granted.
		CommonUtil.getSDRoot(this);
		Log.v("sd", CommonUtil.SDCARD_ROOT);

		// 使用sdk内提供的方法获取当前手机的屏幕像素
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		DialogUtil.SCREEN_WIDTH = dm.widthPixels;
		try {

			newVerName = PreferenceUitl
					.getSharedPreference(WelcomeActivity.this, "verName");
			newVerCode = PreferenceUitl
					.getSharedPreference(WelcomeActivity.this, "verCode");
			httpserver = PreferenceUitl.getSharedPreference(
					WelcomeActivity.this, "http");
			Log.v("appDown?", PreferenceUitl.getSharedPreference(
					WelcomeActivity.this, "newApp"));
			// If newVerName or newVerCode is null, equals throws a NullPointerException and the
			// catch block treats the launch as a first run.
			if (newVerName.equals(CommonUtil.getVerName(WelcomeActivity.this))
					&& newVerCode.equals("" + CommonUtil.getVerCode(this))) {
				Log.v("isfirst", isFirst + "false");
				Log.v("http版本", "httpserver->" + httpserver);
				if (httpserver.equals("debug")) {
					HttpService.setDebugUrl();
				}
				start();
			} else {
				Log.v("isfirst", isFirst + "true");
				PreferenceUitl.saveSharedPreference(WelcomeActivity.this,
						"verName", CommonUtil.getVerName(WelcomeActivity.this));
				PreferenceUitl.saveSharedPreference(WelcomeActivity.this,
						"verCode",
						"" + CommonUtil.getVerCode(WelcomeActivity.this));
				// On an upgrade the newApp flag is reset to "0" and the stored file is deleted
				// before the welcome images are shown.
				PreferenceUitl.saveSharedPreference(WelcomeActivity.this,
						"newApp", "0");
				deleteApp();
				getStartIMG();
			}
		} catch (Exception e) {
			// Resets every key, including serverip back to the default, and then shows the welcome
			// images; unlike the upgrade branch, it does not call deleteApp.
			Log.v("isfirst", isFirst + "true");
			PreferenceUitl.saveSharedPreference(WelcomeActivity.this,
					"verName", CommonUtil.getVerName(WelcomeActivity.this));
			PreferenceUitl.saveSharedPreference(WelcomeActivity.this,
					"verCode", "" + CommonUtil.getVerCode(WelcomeActivity.this));
			PreferenceUitl.saveSharedPreference(WelcomeActivity.this, "http",
					"v1");
			PreferenceUitl.saveSharedPreference(WelcomeActivity.this, "newApp",
					"0");
			PreferenceUitl.saveSharedPreference(WelcomeActivity.this,
					"serverip", "203.0.113.10");
			getStartIMG();
		}
	}

	private void deleteApp() {
		Log.v("delete", "begin");
		// The path is the external storage root, then "/Esubao", then the App name.
		File file = new File(Environment.getExternalStorageDirectory()
				.getAbsolutePath() + "/Esubao", App);
		Log.v("delete", "find?");
		if (file.exists()) {
			file.delete();
			Log.v("delete", "true");
		}
	}

	private void start() {
		// Posts to the application-wide handler after 2000 ms, so the welcome layout stays visible
		// for two seconds before routing.
		TaltatoApp.handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				startActivity();
			}
		}, 2000L);
	}

	/**
	 * 按单号查询快递并跳转到对应页面
	 * 
	 * @param id
	 */
	private void getPackageItem(final String id) {
		new Thread(new Runnable() {
			public void run() {
				// Runs on a worker thread. Only the first express in the result is used; a null
				// result or an empty list opens the my-express screen instead.
				HttpResult hr = HttpService.getUserSendedExpressQueryById(id);
				if (hr != null && hr.getUserSendedExpressList().size() > 0) {
					UserSendedExpress express = hr.getUserSendedExpressList().get(0);
			    	UICommon.INSTANCE.showActivityWithExpress(UICommon.ACTIVITY_IDX_USER_PAY, express);
				} else {
					UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_MYEXPRESS, null);
				}
			}
		}).start();
	}

	

	private void startActivity() {
		try {
			// The login state is read directly from the "taltato_base_pre" file, while the user is
			// then copied through PreferenceUitl.
			String default_login_user = getSharedPreferences(
					"taltato_base_pre", MODE_PRIVATE).getString(
					"save_login_user_default", "");

			if (default_login_user.length() > 0) {
				// 当前为已登录状态,模拟登录
				String default_login_type = ""
						+ getSharedPreferences("taltato_base_pre", MODE_PRIVATE)
								.getString("logined_type", "");
				// Copies the remembered user into "logined_user", which Wuye later reads when it
				// submits a recharge.
				PreferenceUitl.saveSharedPreference(WelcomeActivity.this,
						"logined_user", default_login_user);

				if (default_login_type.length() > 0) {
					// 推送启动
					if (noticeStart) {
						// Notification id and text come from static fields of the receiver. If msg
						// is null, indexOf throws and the outer catch routes to login.
						String theID = MyReceiver.id;
						String msg = MyReceiver.msg;
						Log.v("logedType", default_login_type);
						// Login type "1" with a payment message starts the express lookup and
						// opens home at the same time. The lookup's screen is only requested once
						// the query returns.
						if (default_login_type.equals("1")
								&& msg.indexOf("付款") != -1) {
							// 快递柜用户可以进入快递付款
							getPackageItem(theID);
							UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_HOME, null);

						} else if (default_login_type.equals("2")
								&& msg.indexOf("接单") != -1) {
							// 可以进入E保接单页面
							UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_HOME, null);
							// Login type "2" with an order message opens home and then the courier
							// index, with -100 as the request code.
							UICommon.INSTANCE.showActivityForResult(UICommon.ACTIVITY_IDX_EXPRESSER_INDEX, null, -100);

						}

					} else {
						// 非推送启动
						Log.v("启动", "success");
						UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_HOME, null);

					}

					// Each branch that has a login type finishes this activity after requesting
					// its screens.
					finish();
				} else {// 没有值的情况
					UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_LOGIN, null);

					finish();
				}

			} else {
				UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_LOGIN, null);
				finish();
			}

		} catch (Exception e) {
			// Any exception while reading preferences or routing falls back to the login screen.
			UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_LOGIN, null);
			finish();
		}
	}

	/**
	 * 启动广告
	 */
	private void getStartIMG() {

		// The loop bound of 4 matches the length of img.
		for (int i = 0; i < 4; i++) {
			ADInfo info = new ADInfo();
			info.setUrl(img[i]);
			adList.add(info);
		}

		mAdView.setImageResources(adList, mAdCycleViewListener, 1);

	}

	private ImageCycleView.ImageCycleViewListener mAdCycleViewListener = new ImageCycleView.ImageCycleViewListener() {

		@Override
		public void onImageClick(ADInfo info, int position, View imageView) {
			// Only a tap on the fourth image (position 3) continues; taps on earlier images do
			// nothing.
			if(position==3){
				startActivity();
			}
		}

		@Override
		public void displayImage(String imageURL, ImageView imageView) {
			ImageLoader.getInstance().displayImage(imageURL, imageView);
		}

	};

	private void getIP() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null reply only shows a tip; a non-null one is handed to the UI thread.
				HttpResult hr = HttpService.getServerAddress();
				if (hr != null) {
					HandleMsg(hr, REQUEST_IP);
				} else {
					Tip("当前网络或服务异常,请稍后重试");
				}
			}
		}).start();
	}

	private void HandleMsg(HttpResult hr, int requestType) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// requestType is captured by the anonymous Runnable, so it must stay effectively
				// final.
				switch (requestType) {
				case REQUEST_IP:

					if (!isEmpty(hr.getStatus()) && !isEmpty(hr.getMsg())) {

						// A status of "0" means msg carries the new address, which becomes current
						// and is persisted for the next launch. Other statuses leave the address
						// unchanged.
						if (hr.getStatus().equals("0")) {
							HttpService.ip = hr.getMsg();
							PreferenceUitl.saveSharedPreference(
									WelcomeActivity.this, "serverip",
									hr.getMsg());
							Log.v("IP", "" + hr.getMsg());
						}

					} else {
						Log.v("getIP", "error");
					}

					break;
				}
			}
		});
	}

}
