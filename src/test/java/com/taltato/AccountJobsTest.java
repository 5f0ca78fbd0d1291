/*
 * Drives the app's screens through the host helper, which taps views by id, types text and reads
 * toasts, preferences and screen dumps. Results are checked against the Backend data and the HTTP
 * server at 127.0.0.1. Static helpers for reaching and filling the login and sign-up screens are
 * shared with AccountRulesTest, and some tests start from the inherited login helper instead.
 */
package com.taltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import cn.jpush.android.api.JPushInterface;
import standin.Backend;
import standin.host.AppHost;

/** The start (intro pages, splash, push opens) and the account screens, through the real screens against the stand-in server. */
public class AccountJobsTest extends JobTest {

	/** Starts the app and goes through the storage question and the intro pages to the login screen. */
	static void toLogin(AppHost host) {
		host.launch();
		host.allow();
		// Tapping the pager until the phone field appears works for any number of intro pages, and
		// it does nothing when the field is already shown.
		while (host.view("edTel") == null) {
			host.tap("ad_view");
		}
	}

	static void logIn(AppHost host, String phone, String pwd, boolean remember) {
		host.type("edTel", phone);
		host.type("edPassword", pwd);
		if (remember) {
			// Remember-me is a tap toggle, tapped only when requested.
			host.tap("lin_switch");
		}
		host.tap("btnLogin");
	}

	static String top(AppHost host) {
		// Returns the simple class name of the top activity, or null when none is shown.
		return host.top() == null ? null : host.top().getClass().getSimpleName();
	}

	static String pref(AppHost host, String key) {
		// Reads from the app's private taltato_base_pre file. A missing key gives an empty string,
		// so an assertion of "" covers both absent and cleared values.
		return host.app.getSharedPreferences("taltato_base_pre", Context.MODE_PRIVATE).getString(key, "");
	}

	/** The courier sign-up after its SMS code: password, company, name, ID number, both ID photos, agreement; submits. */
	static void courierForm(AppHost host) {
		host.type("edPassword", "kd1234");
		host.type("edPasswordR", "kd1234");
		host.tap("et_courierCompany");
		host.tapText("中通快递");
		host.type("et_idName", "周师傅");
		host.type("et_idNum", "330106199505051234");
		host.tap("iv_pic1");
		host.camera();
		host.tap("iv_pic2");
		host.camera();
		host.tap("cbAgree");
		host.tap("btnSubmit");
	}

	/** The captcha and SMS code a person reads off the screen and the phone. */
	static void captchaAndSms(AppHost host, String phone) {
		host.type("edTel", phone);
		// The captcha text is cut from the screen dump's iv_showCode line and lowercased before
		// typing.
		host.type("et_PhotoVerify", host.screen().replaceAll("(?s).*#iv_showCode picture: (\\w+).*", "$1").toLowerCase());
		PrintStream out = System.out;
		ByteArrayOutputStream console = new ByteArrayOutputStream();
		// Standard output is captured while the code is requested, because the SMS code appears
		// there as "[SMS] <phone> <digits>". Restoring it in finally keeps later output even if
		// the tap throws.
		System.setOut(new PrintStream(console, true));
		try {
			host.tap("btnverify");
		} finally {
			System.setOut(out);
		}
		assertEquals("发送成功", host.lastToast());
		host.type("edVerify", console.toString().replaceAll("(?s).*\\[SMS\\] " + phone + " (\\d+).*", "$1"));
	}

	/** Puts version 1.1 (code 2) with the flag (1: forced) in the server's appUpdate.txt. */
	static void offerUpdate(String flag) throws Exception {
		// setDoOutput makes this a POST; the test requires a 200 reply before the app checks for
		// updates.
		HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1/update/appUpdate.txt").openConnection();
		c.setDoOutput(true);
		try (OutputStream o = c.getOutputStream()) {
			o.write(("{\"verCode\":2,\"verName\":\"1.1\",\"flag\":\"" + flag + "\"}").getBytes(StandardCharsets.UTF_8));
		}
		assertEquals(200, c.getResponseCode());
	}

	@Test
	public void firstStartShowsIntroPagesThenLoginLaterStartsShowSplash() {
		host.launch();
		// Only the storage permission is asked for on first start.
		assertEquals(Arrays.asList("WRITE_EXTERNAL_STORAGE"), host.permissionQuestions());
		host.allow();
		for (int i = 1; i <= 4; i++) {
			assertEquals("WelcomeActivity", top(host));
			// Four intro pages are tapped through before login. The second launch shows the splash
			// instead and reaches login after 2000 ms.
			assertTrue(host.screen().contains("#ad_view page " + i + " of 4"));
			host.tap("ad_view");
		}
		assertEquals("LoginActvity", top(host));
		assertEquals("127.0.0.1", pref(host, "serverip"));
		host.launch();
		assertEquals("WelcomeActivity", top(host));
		host.advance(2000);
		assertEquals("LoginActvity", top(host));
	}

	@Test
	public void pushOpenOfPayNoticeOpensOrderAndOfTakeNoticeOpensOrderList() {
		toLogin(host);
		logIn(host, "13800138000", "abc123", true);
		host.pushOpen("1005", "您的快件已揽收，请付款");
		// The 2000 ms advance covers the splash started by the push before the target screen
		// opens.
		host.advance(2000);
		assertEquals("userItemActivity", top(host));
		assertTrue(host.screen().contains("#tv_irecname 王小明"));
		host.back();
		host.tap("index_6");
		host.tap("tv_loginOut");
		host.tapText("退出");
		logIn(host, "13600136001", "abc123", true);
		// An empty id opens the courier's order list rather than a single order.
		host.pushOpen("", "您有新的寄件订单，请及时接单");
		host.advance(2000);
		assertEquals("ExpresserIndexActivity", top(host));
	}

	@Test
	public void loginAsUserAndAsCourier() {
		toLogin(host);
		logIn(host, "13800138000", "abc123", false);
		assertEquals("IndexActivity", top(host));
		assertEquals("登录成功", host.toasts().get(0));
		assertEquals("1", pref(host, "logined_type"));
		assertEquals("lk7f3a9c2e13800138000", pref(host, "save_logined_lkey"));
		// Login registers the phone number as the push alias, and logout clears it again.
		assertEquals("13800138000", JPushInterface.alias);
		assertTrue(new File(host.app.getCacheDir(), "001_fav").length() > 0);
		host.launch();
		host.advance(2000);
		// rad_two switches the login form to the courier role, whose login type is stored as 2.
		host.tap("rad_two");
		logIn(host, "13600136001", "abc123", false);
		assertEquals("IndexActivity", top(host));
		assertEquals("debug", pref(host, "http"));
		assertEquals("2", pref(host, "logined_type"));
		assertEquals("13600136001", pref(host, "last_logined_user"));
	}

	@Test
	public void resetPasswordFromLogin() {
		toLogin(host);
		host.type("edTel", "13900139000");
		host.tap("tv_forget");
		host.tapText("确认");
		assertEquals("密码重置成功!", host.lastToast());
		// The new password is generated by the server, so it is read back from Backend to log in.
		String pwd = Backend.user("13900139000").get("password").getAsString();
		assertNotEquals("abc123", pwd);
		logIn(host, "13900139000", pwd, false);
		assertEquals("IndexActivity", top(host));
	}

	@Test
	public void registerUserThenLogIn() {
		toLogin(host);
		host.tap("btnRegister");
		host.tap("ll_select1");
		captchaAndSms(host, "13700137000");
		host.type("edPassword", "newpw1");
		host.type("edPasswordR", "newpw1");
		host.tap("cbAgree");
		host.tap("btnSubmit");
		assertEquals("注册成功", host.lastToast());
		assertEquals("LoginActvity", top(host));
		logIn(host, "13700137000", "newpw1", false);
		assertEquals("IndexActivity", top(host));
	}

	@Test
	public void registerCourierWithTwoIdPhotos() {
		toLogin(host);
		host.tap("btnRegister");
		host.tap("ll_select2");
		captchaAndSms(host, "13500135000");
		courierForm(host);
		assertEquals("注册成功", host.lastToast());
		assertEquals("LoginActvity", top(host));
		assertEquals("ZTO", Backend.user("13500135000").get("company").getAsString());
		assertFalse(Backend.user("13500135000").get("idBack").getAsString().isEmpty());
		// the ID photos stay out of shared storage and are gone once sent
		assertFalse(new File(Environment.getExternalStorageDirectory(), "Esubao/my_id_small_first.jpg").exists());
		assertEquals(0, host.app.getExternalFilesDir(null).list().length);
		logIn(host, "13500135000", "kd1234", false);
		assertEquals("2", pref(host, "logined_type"));
	}

	@Test
	public void homeShowsNoticesAdvertsAndUserShop() {
		login("13800138000", "abc123");
		assertTrue(host.text("mtv_advert").startsWith("一.　2026-12-16 15:20:00　消防安全检查"));
		assertTrue(host.screen().contains("#ad_view page 1 of 3"));
		host.tap("ll_firstPay");
		assertTrue(host.screen().contains("web page http://127.0.0.1/web/firstPay"));
		host.back();
		host.tap("index_4");
		host.tap("tv_ikonw");
		assertEquals("本地电商", host.text("tv_title"));
		// The shop page's query string carries the user's id, name and phone.
		assertTrue(host.screen().contains("uid=10001&uname=张三&utel=13800138000&ukmsg="));
		host.back();
		host.tap("ib_sao");
		// handed() lists intents passed to other apps; the scan button launches an external app by
		// component.
		assertTrue(host.handed().get(0).contains("com.eg.android.AlipayGphone/com.alipay.mobile.quinox.LauncherActivity"));
		host.tap("index_1");
		assertEquals("MyExpressActivity", top(host));
	}

	@Test
	public void updateOfferedInSettingsDownloadsAndRefusesUnsignedApk() throws Exception {
		offerUpdate("0");
		login("13800138000", "abc123");
		host.back();
		host.tap("index_6");
		assertEquals("NEW", host.text("tv_star"));
		host.tap("rl_update");
		assertTrue(host.screen().contains("发现新版本:1.1"));
		host.tapText("确定");
		File apk = new File(Environment.getExternalStorageDirectory(), "Esubao/E速宝");
		// Among the shown dialogs, the progress dialog with progress above 0 is the download bar.
		// Its progress and max must both equal the downloaded file's length.
		ProgressDialog bar = (ProgressDialog) ShadowDialog.getShownDialogs().stream()
				.filter(d -> d instanceof ProgressDialog && ((ProgressDialog) d).getProgress() > 0).findFirst().get();
		assertEquals(apk.length(), bar.getProgress());
		assertEquals(apk.length(), bar.getMax());
		assertEquals("安装包校验失败,请重新下载", host.lastToast());
		// No install intent is handed out after the signature check fails.
		assertTrue(host.handed().isEmpty());
	}

	@Test
	public void settingsRows() {
		login("13800138000", "abc123");
		host.back();
		host.tap("index_6");
		assertNull(host.view("rl_expressBalance"));
		host.tap("rl_bindPhone");
		assertEquals("该功能暂未开放敬请期待!", host.lastToast());
		host.tap("lin_switch");
		// The door-control row appears only while lin_switch is on, and a second tap hides it
		// again.
		host.tap("rl_rl_btOpenDoor");
		assertEquals("DoorBtControlActivity", top(host));
		host.back();
		host.tap("lin_switch");
		assertNull(host.view("rl_rl_btOpenDoor"));
		host.tap("rl_info");
		assertEquals("userInfo", top(host));
	}

	@Test
	public void changePasswordAndProfile() {
		login("13800138000", "abc123");
		host.back();
		host.tap("index_6");
		host.tap("rl_info");
		host.type("et_old_Password", "abc123");
		host.type("et_new_Password", "xyz789");
		host.type("et_new_PasswordR", "xyz789");
		host.type("et_userName", "张小三");
		host.type("et_userId", "330106199001011234");
		host.tap("cbAgree");
		host.tap("btnSubmit");
		// Both toasts appear in this order, and the app returns to login because the password
		// changed.
		assertEquals(Arrays.asList("修改成功", "密码已经改变请重新登入"), host.toasts());
		assertEquals("LoginActvity", top(host));
		assertEquals("张小三", Backend.user("13800138000").get("name").getAsString());
		logIn(host, "13800138000", "abc123", false);
		assertEquals("密码错误，请重新输入", host.lastToast());
		logIn(host, "13800138000", "xyz789", false);
		assertEquals("IndexActivity", top(host));
	}

	@Test
	public void about() {
		login("13800138000", "abc123");
		host.back();
		host.tap("index_6");
		host.tap("rl_about");
		assertEquals("AboutActivity", top(host));
		assertEquals("版本号：1.0", host.text("tv_version"));
	}

	@Test
	public void exitByDialogAndLogout() {
		toLogin(host);
		logIn(host, "13800138000", "abc123", true);
		host.back();
		host.tap("index_6");
		host.tap("tv_loginOut");
		host.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE);
		assertEquals("LoginActvity", top(host));
		// A logout confirmed from settings leaves only the login activity on the stack.
		assertEquals(1, host.activities().size());
		assertEquals("", JPushInterface.alias);
		assertEquals("", pref(host, "save_login_user_default"));
		logIn(host, "13800138000", "abc123", false);
		host.tap("menu_left");
		// The test expects the confirm button of the exit dialog to end the app, after which
		// logined_user is empty.
		assertTrue(host.trapExit(() -> host.dialogButton(android.content.DialogInterface.BUTTON_POSITIVE)));
		assertEquals("", pref(host, "logined_user"));
	}
}
