/*
 * Checks the validation and error paths of login, sign-up, remembered login and app update. It
 * reuses AccountJobsTest's helpers and, in some cases, replaces a server method's reply. Each
 * failing step is judged by the last toast and by staying on the same screen.
 */
package com.taltato;

import static com.taltato.AccountJobsTest.logIn;
import static com.taltato.AccountJobsTest.pref;
import static com.taltato.AccountJobsTest.toLogin;
import static com.taltato.AccountJobsTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import com.google.gson.JsonObject;

import org.junit.Test;

import java.io.File;

import standin.Backend;
import standin.StandInServer;

/** The rules the start and the account screens rest on: field checks, login statuses, login key, remember-me, update. */
public class AccountRulesTest extends JobTest {

	/**
	 * Asserts the tip shown and that the app stays on the login screen.
	 */
	void loginSays(String phone, String pwd, String tip) {
		logIn(host, phone, pwd, false);
		assertEquals(tip, host.lastToast());
		assertEquals("LoginActvity", top(host));
	}

	@Test
	public void loginChecksFieldsAndShowsEachStatus() {
		toLogin(host);
		// One case per check: empty phone, short phone, wrong first digit, empty password, short
		// password, wrong password, unknown number and frozen account.
		loginSays("", "abc123", "手机号不能为空");
		loginSays("1380013800", "abc123", "手机号不足11位");
		loginSays("23800138000", "abc123", "手机号必须以1开头");
		loginSays("13800138000", "", "密码不能为空");
		loginSays("13800138000", "abc12", "密码不足6位");
		loginSays("13800138000", "abc124", "密码错误，请重新输入");
		loginSays("13100131000", "abc123", "该手机号尚未注册");
		loginSays("13800138009", "abc123", "该账号已被冻结,请联系客服!");
		assertEquals("", pref(host, "logined_user"));
	}

	void submitSays(String tip) {
		host.tap("btnSubmit");
		assertEquals(tip, host.lastToast());
	}

	@Test
	public void registerChecksCaptchaSmsAndPassword() {
		toLogin(host);
		host.tap("btnRegister");
		host.tap("ll_select1");
		host.tap("btnverify");
		assertEquals("手机号码不能为空", host.lastToast());
		host.type("edTel", "13800138000");
		host.type("et_PhotoVerify", "AAAA");
		host.tap("btnverify");
		assertEquals("图片验证码错误", host.lastToast());
		AccountJobsTest.captchaAndSms(host, "13700137000");
		// After a code is sent, the button counts down from 59 and refuses new requests until it
		// resets after the 61-second advance.
		assertEquals("59", host.text("btnverify"));
		host.tap("btnverify");
		assertEquals("请稍后重新获取", host.lastToast());
		host.advance(61000);
		assertEquals("获取验证码", host.text("btnverify"));
		// Each submit fixes the previous fault and exposes the next check: password characters,
		// length, repeat match, agreement, empty SMS code and wrong SMS code.
		host.type("edPassword", "abc!23");
		submitSays("登录密码格式不正确");
		host.type("edPassword", "abc12");
		submitSays("密码不足6位");
		host.type("edPassword", "abc123");
		host.type("edPasswordR", "abc124");
		submitSays("两次输入密码不同");
		host.type("edPasswordR", "abc123");
		submitSays("请先同意《使用协议》");
		host.tap("cbAgree");
		host.type("edVerify", "");
		submitSays("短信验证码不能为空");
		host.type("edVerify", "000000");
		submitSays("短信验证码错误");
		host.type("edTel", "13800138000");
		host.tap("btnverify");
		// An already registered phone is refused when requesting a code.
		assertTrue(host.toasts().contains("该手机号已注册"));
	}

	@Test
	public void rememberedUserStartsHomeUntilLoginKeyExpires() {
		toLogin(host);
		logIn(host, "13800138000", "abc123", true);
		host.back();
		// Backing out of home exits the app. logined_user is cleared on exit, yet remember-me
		// still opens home on the next start.
		assertTrue(host.trapExit(() -> {
			host.back();
			host.back();
		}));
		assertEquals("", pref(host, "logined_user"));
		host.launch();
		host.advance(2000);
		assertEquals("IndexActivity", top(host));
		assertEquals("13800138000", pref(host, "logined_user"));
		// Changing the stored lkey on the server makes the app's saved key stale, so the next
		// start falls back to login with an expiry toast.
		Backend.user("13800138000").addProperty("lkey", "lk-renewed");
		host.tap("menu_left");
		assertTrue(host.trapExit(() -> host.dialogButton(DialogInterface.BUTTON_POSITIVE)));
		host.launch();
		host.advance(2000);
		assertEquals("LoginActvity", top(host));
		assertTrue(host.toasts().contains("登录过期,请重新登录!"));
	}

	@Test
	public void forcedUpdateExitsOnCancelAndRefusesUnsignedApk() throws Exception {
		AccountJobsTest.offerUpdate("1");
		login("13800138000", "abc123");
		assertTrue(host.screen().contains("该版本过久无法已无法使用，请下载最新的app"));
		// Cancelling a forced update exits the app.
		assertTrue(host.trapExit(() -> host.tapText("取消")));
		host.launch();
		host.advance(2000);
		logIn(host, "13800138000", "abc123", false);
		host.tapText("立即更新");
		assertTrue(host.toasts().contains("安装包校验失败,请重新下载"));
		// A refused package is deleted and the newApp preference stays 0.
		assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "Esubao/E速宝").exists());
		assertEquals("0", pref(host, "newApp"));
		assertTrue(host.handed().isEmpty());
	}

	@Test
	public void updateDownloadThatFailsClosesItsProgress() throws Exception {
		AccountJobsTest.offerUpdate("1");
		login("13800138000", "abc123");
		// Stopping the server makes the download fail; the progress dialog must close and the
		// forced prompt returns.
		server.stop();
		host.tapText("立即更新");
		assertEquals("当前网络或服务异常,请稍后重试", host.lastToast());
		assertTrue(host.dialogs().stream().noneMatch(d -> d instanceof ProgressDialog));
		assertEquals("0", pref(host, "newApp"));
		assertTrue(host.screen().contains("该版本过久无法已无法使用，请下载最新的app")); // asked again
		// The server is restarted on port 80 from the seed data, so the non-forced path from
		// settings can fail the same way.
		server = StandInServer.start(80, new File("stubs/seed.json"));
		AccountJobsTest.offerUpdate("0");
		host.tap("index_6");
		host.tap("rl_update");
		server.stop();
		host.tapText("确定");
		assertEquals("当前网络或服务异常,请稍后重试", host.lastToast());
		assertTrue(host.dialogs().stream().noneMatch(d -> d instanceof ProgressDialog));
	}

	/** A reply with a message and no status. */
	void answerWithoutStatus(String method) {
		// Set up just before the step whose request should get the status-less reply.
		server.method(method, r -> {
			JsonObject o = new JsonObject();
			o.addProperty("msg", "系统维护中");
			return o;
		});
	}

	@Test
	public void repliesWithoutStatusAreNoSuccess() {
		login("13800138000", "abc123");
		host.back();
		host.tap("index_6");
		host.tap("rl_info");
		answerWithoutStatus("UserInfoEdit");
		host.type("et_old_Password", "abc123");
		host.type("et_new_Password", "xyz789");
		host.type("et_new_PasswordR", "xyz789");
		host.tap("cbAgree");
		host.tap("btnSubmit");
		assertEquals("系统维护中", host.lastToast());
		assertEquals("userInfo", top(host));
		host.back();
		host.tap("tv_loginOut");
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		answerWithoutStatus("UserInfo");
		logIn(host, "13800138000", "abc123", false);
		assertEquals("LoginActvity", top(host));
		// Without a status, the user-info reply after login is taken as a frozen account.
		assertEquals("该账号已被冻结,请联系客服!", host.lastToast());
		answerWithoutStatus("UserLogin");
		loginSays("13800138000", "abc123", "登录异常,请稍后再试");
		host.tap("btnRegister");
		host.tap("ll_select2");
		answerWithoutStatus("courierPhoneVerify");
		host.type("edTel", "13500135000");
		host.type("et_PhotoVerify", host.screen().replaceAll("(?s).*#iv_showCode picture: (\\w+).*", "$1"));
		host.tap("btnverify");
		assertEquals("系统维护中", host.lastToast());
		answerWithoutStatus("ExpresserRegister");
		host.type("edVerify", "123456");
		AccountJobsTest.courierForm(host);
		// The sign-up still runs through to submit, is reported as failed and stays on the courier
		// sign-up screen.
		assertEquals("注册失败", host.lastToast());
		assertEquals("ExpressRegisterActivity", top(host));
	}
}
