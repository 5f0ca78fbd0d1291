/*
 * Checks the rules that the parcel screens enforce: which form check refuses first and with what
 * toast, how a failed server reply or an unreachable site ends a wait, what refused permissions
 * lead to, the label each order status gets, when the first-order discount applies, and what each
 * payment outcome stores. It uses the same host and seeded server as ParcelJobsTest and reuses
 * that class's rows and field helpers. Several tests make a server method answer null, stop the
 * server, or swap the static PayClient.service, and restore whatever later steps need.
 */
package com.taltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ListView;
import android.widget.RadioButton;

import com.taltato.activity.userItemActivity;
import com.taltato.bean.ReceiverBean;
import com.taltato.utils.HttpService;

import org.junit.Test;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import standin.Backend;
import standin.StandInServer;
import standin.pay.PayClient;

/** The rules the parcel jobs rest on: form checks, labels, the first-order discount, payment, tracking. */
public class ParcelRulesTest extends JobTest {

	void myExpress() {
		login("13800138000", "abc123");
		host.tap("index_1");
	}

	String top() {
		return host.top().getClass().getSimpleName();
	}


	@Test
	public void sendFormChecksStopTheOrder() throws Exception {
		myExpress();
		host.tap("tv_jijian");
		host.type("et_recname", "赵六");
		host.type("et_recaddress", "上海市浦东新区世纪大道1号");
		// Each pass replaces only the phone and submits, so the toast names the first check that
		// fails: empty, under 11 digits, not starting with 1, then, once the phone is valid, the
		// missing company.
		String[][] phones = { { "", "收件人手机号不为空" }, { "1351234", "手机号不足11位" },
				{ "23512345678", "手机号必须以1开头" }, { "13512345678", "请选择快递公司" } };
		for (String[] p : phones) {
			host.type("et_rephone", p[0]);
			host.tap("tv_submit");
			assertEquals(p[1], host.lastToast());
		}
		host.tap("et_BoxNet");
		host.tapText("阳光花园驿站");
		host.tap("et_company");
		host.tapText("中通快递");
		host.tap("rad_three");
		assertEquals("您在该公司没有月结帐号,请联系快递员!", host.lastToast());
		// The refused account choice falls back to the first payment option.
		assertTrue(((RadioButton) host.view("rad_one")).isChecked());
		host.tap("et_company");
		host.tapText("顺丰速运");
		host.tap("rad_three");
		// For a company where the user has an account, that account number is filled in.
		assertEquals("SF-M-0002", host.text("et_payAccount"));
		host.tap("et_BoxNet"); // another outlet: its companies are to be chosen anew
		host.tapText("文三路驿站");
		host.tap("tv_submit");
		assertEquals("请选择快递公司", host.lastToast());
		// Changing the outlet also resets the payment choice to the first option.
		assertTrue(((RadioButton) host.view("rad_one")).isChecked());
		host.tap("et_company");
		host.tapText("顺丰速运");
		host.tap("tv_submit");
		assertEquals("请先拍照", host.lastToast());
		host.tap("cbAgree");
		host.tap("tv_submit");
		// With the box cleared, the agreement toast appears although the photo is still missing,
		// so agreement is checked before the photo.
		assertEquals("请先同意《E速宝寄件协议》", host.lastToast());
		host.tap("cbAgree");
		host.tap("iv_pic");
		host.allow();
		host.back(); // the camera app closed without a photo
		host.tap("tv_submit");
		// Backing out of the camera app returns RESULT_CANCELED to the screen, and there is still
		// no photo.
		assertEquals("请先拍照", host.lastToast());
		// the camera app answers before its photo is written: the screen waits, showing its dialog
		ReflectionHelpers.callInstanceMethod(host.top(), "onActivityResult", ClassParameter.from(int.class, 1000),
				ClassParameter.from(int.class, Activity.RESULT_OK), ClassParameter.from(Intent.class, null));
		// The photo file does not exist yet, so the screen keeps its dialog open.
		assertNotNull(host.dialog());
		Bitmap photo = Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888);
		try (FileOutputStream out = new FileOutputStream(new File(Environment.getExternalStorageDirectory(), "Esubao/md.jpg"))) {
			photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		// Once the JPEG is written at Esubao/md.jpg on external storage, moving the clock 5000 ms
		// lets the screen's delayed work run and close the dialog.
		host.advance(5000);
		assertNull(host.dialog());
		server.method("UserMailFrom", r -> null); // the order can't be sent
		host.tap("tv_submit");
		assertEquals("服务端异常", host.lastToast());
		assertNull(host.dialog());
		// The failed submit added nothing; the server still holds the nine seeded orders.
		assertEquals(9, HttpService.getUserSendedExpressQuery("13800138000").getUserSendedExpressList().size());
	}

	/** A reply that doesn't come (a server error, an unreachable tracking site) ends the wait with a tip. */
	@Test
	public void failedRepliesEndTheWait() throws Exception {
		login("13800138000", "abc123");
		server.method("queryAllNetNode", r -> null);
		host.tap("index_1");
		// toasts() holds only the toasts of the last step, so the tip is checked both on the home
		// screen and on the send screen.
		assertTrue(host.toasts().contains("当前暂无网点"));
		host.tap("tv_jijian");
		assertTrue(host.toasts().contains("当前暂无网点"));
		host.tap("menu_left");
		host.tap("tv_jjinquiry");
		host.tapText("已付款");
		server.stop(); // the tracking site can't be reached
		host.tap("tv_formID");
		// The tracking lookup fails and shows its toast without leaving a dialog open.
		assertEquals("error", host.lastToast());
		assertNull(host.dialog());
		host.back();
		// A new server is started for the remaining steps and stored in the field, so JobTest's
		// @After stops this one.
		server = StandInServer.start(80, new File("stubs/seed.json"));
		server.method("queryNetNode", r -> null);
		server.method("getUserSendedExpressQuery", r -> null);
		host.type("et_expressnum", "学院");
		host.tap("ib_search");
		host.allow();
		assertEquals("当前网络或服务异常,请稍后重试", host.lastToast());
		assertNull(host.dialog());
		host.tap("tv_jjinquiry");
		assertEquals("当前网络或服务异常,请稍后重试", host.lastToast());
		assertNull(host.dialog());
	}

	@Test
	public void photoPermissionsRefusedOfferTheSettings() {
		myExpress();
		host.tap("tv_jijian");
		host.tap("iv_pic");
		// Refusing the photo permissions leads to a prompt that points to the settings.
		host.deny();
		assertTrue(host.screen().contains("打开\"存储空间\"和\"相机\"权限"));
	}

	@Test
	public void refusedLocationTipsOnce() {
		myExpress();
		host.tap("ib_search");
		host.deny();
		// Exactly one toast, not one per refused permission.
		assertEquals(Arrays.asList("请打开权限"), host.toasts());
	}

	@Test
	public void contactPhoneChecks() {
		myExpress();
		host.tap("tv_jijian");
		host.tap("tv_receiver");
		host.tap("tv_guanli");
		host.tap("tv_add");
		host.type("et_name", "李四");
		host.type("et_address", "杭州市西湖区阳光花园2栋1单元301");
		String[][] phones = { { "", "联系人手机号不为空" }, { "1391234", "手机号不足11位" },
				{ "23900139000", "手机号必须以1开头" }, { "13900139000", "该联系人已存在" } };
		for (String[] p : phones) {
			host.type("et_phone", p[0]);
			host.tap("tv_save");
			assertEquals(p[1], host.lastToast());
		}
		host.tap("menu_left");
		host.tapText("王小明");
		host.type("et_address", "");
		host.tap("tv_save");
		assertEquals("详细地址不空", host.lastToast());
		host.type("et_address", "北京市海淀区中关村大街2号");
		// A ten-digit number that starts with 2 is refused for its length, so the length check
		// comes before the first-digit check.
		host.type("et_phone", "2370013700");
		host.tap("tv_save");
		assertEquals("手机号不足11位", host.lastToast());
		List<ReceiverBean> contacts = HttpService.getContactQuery("13800138000").getRecerList();
		assertEquals(3, contacts.size());
		// Neither refused edit reached the server: the third contact keeps its seeded address.
		assertEquals("北京市海淀区中关村大街1号", contacts.get(2).getRecAddr());
	}

	@Test
	public void statusLabelsPerOrderStatus() {
		myExpress();
		host.tap("tv_jjinquiry");
		List<String> rows = ParcelJobsTest.rows(host, "lv_send");
		// Row order is the seed's order, and the last two orders share the same label.
		List<String> labels = Arrays.asList("自取件", "已取消", "待存件", "已付款", "待付款", "已取件", "待取件", "待接单", "待接单");
		for (int i = 0; i < labels.size(); i++) {
			// The row text is the failure message, so a mismatch shows which row broke.
			assertTrue(rows.get(i), rows.get(i).endsWith("|" + labels.get(i) + "|"));
		}
		assertTrue(rows.get(2).startsWith("下单时间:|"));
		assertTrue(rows.get(3).startsWith("付款时间:|"));
		assertTrue(rows.get(7).startsWith("存件时间:|"));
		host.tapText("自取件");
		assertEquals("自取件", host.text("tv_imoney"));
		// A self-pickup order shows its label where the money would be and has no submit button.
		assertNull(host.view("tv_submit"));
		host.back();
		host.tapText("已取消");
		assertEquals("已取消", host.text("tv_imoney"));
		assertNull(host.view("tv_courierPhone"));
	}

	@Test
	public void firstOrderDiscountOnlyWhileUnusedAndPaymentCodes() {
		myExpress();
		// Changed on the server after login, so the app still holds its login-time view of the
		// discount.
		Backend.user("13800138000").addProperty("firstPrice", "1"); // used meanwhile on another phone
		host.tap("tv_jjinquiry");
		host.tapItem("lv_send", 4); // 待付款
		assertEquals("8.00", host.text("tv_imoney"));
		host.tap("tv_submit");
		// Submitting is refused and returns to the list; opening the order again shows the full
		// price.
		assertEquals("您可能不符合\"首单减免\"活动的要求!请重新登录后再试!", host.lastToast());
		assertEquals("MyExpressActivity", top());
		host.tapItem("lv_send", 4); // 待付款
		assertEquals("18.00", host.text("tv_imoney"));
		host.tap("tv_submit");
		assertEquals("18.00 元", host.text("tv_pay_money"));
		host.tap("tv_pay_submit"); // the billing service answers unpaid
		assertEquals("支付失败", host.lastToast());
		assertEquals("userItemActivity", top());
		// A payment the billing service does not confirm leaves the order's status unchanged.
		assertEquals("106", ParcelJobsTest.field(Backend.order("1005"), "status"));
		PayClient.Service unpaid = PayClient.service;
		PayClient.service = (id, money, name) -> true;
		try {
			host.tap("tv_submit");
			host.tap("tv_pay_submit");
		} finally {
			PayClient.service = unpaid;
		}
		assertEquals("支付成功", host.lastToast());
		assertEquals("107", ParcelJobsTest.field(Backend.order("1005"), "status"));
		// At full price, no factPrice is stored, unlike the discounted payment in ParcelJobsTest.
		assertEquals("", ParcelJobsTest.field(Backend.order("1005"), "factPrice"));
	}

	@Test
	public void trackingStatusNames() {
		myExpress();
		host.type("et_expressnum", "驿站");
		host.tap("ib_search");
		host.allow();
		host.tap("tv_jjinquiry"); // the sent list with its tracking numbers, in the outlet list's place
		((ListView) host.view("lv1")).setSelection(3);
		host.tapText("SF1000000006");
		assertEquals("派件中", host.text("loc_state"));
		host.back();
		host.tapText("已付款");
		String[][] names = { { "SF1000000005", "已揽件" }, { "SF1000000012", "已签收" }, { "SF0000000000", "未知" } };
		for (String[] n : names) {
			((userItemActivity) host.top()).doSeach(n[0]);
			host.settle();
			assertEquals(n[1], host.text("loc_state"));
			host.back();
		}
	}
}
