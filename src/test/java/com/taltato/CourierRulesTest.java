/*
 * Tests the rules under the courier screens: which status group the order list opens on, and
 * accepting orders that changed meanwhile. It also covers waybill validation and price
 * confirmation, record date limits and paging, screens facing a stopped server, and monthly
 * account checks. Tests change Backend orders directly to set up a case, then drive the screens
 * through host and read back toasts, dialogs and order JSON. reopen and the static drop helper let
 * one test repeat the list's first load after the data has moved.
 */
package com.taltato;

import static com.taltato.CourierJobsTest.day;
import static com.taltato.CourierJobsTest.pickDay;
import static com.taltato.CourierJobsTest.rows;
import static com.taltato.CourierJobsTest.status;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Environment;

import org.junit.Test;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import standin.Backend;

/** The rules the courier's jobs rest on. */
public class CourierRulesTest extends JobTest {

	void orders(String phone) {
		login(phone, "abc123");
		host.tap("index_1");
		host.tapText("自助速递");
	}

	void reopen() {
		// Back to home and into the list again, so the list's first-load choice of group runs on
		// the changed data.
		host.back();
		host.tap("index_1");
		host.tapText("自助速递");
	}

	/** The orders leave the courier's list (cancelled by their senders). */
	static void drop(String... ids) {
		for (String id : ids) {
			// Status 1004 with no courier takes the order off this courier's list.
			Backend.order(id).addProperty("status", "1004");
			Backend.order(id).addProperty("courier", "");
		}
	}

	@Test
	public void firstLoadShowsFirstStatusGroupWithOrders() {
		// Without the two waiting orders, the list opens on the next group that has orders,
		// to-confirm, with one.
		drop("1001", "1010");
		orders("13600136001");
		assertEquals("待确认", host.text("tv_status"));
		assertEquals(1, rows(host, "pullToRefreshRV"));
		drop("1002", "1003", "1004");
		reopen();
		// Next come paid with two, then awaiting payment with one: the groups are tried in this
		// order.
		assertEquals("已付款", host.text("tv_status"));
		assertEquals(2, rows(host, "pullToRefreshRV"));
		drop("1006", "1012");
		reopen();
		assertEquals("待付款", host.text("tv_status"));
		assertEquals(1, rows(host, "pullToRefreshRV"));
	}

	@Test
	public void acceptOfOrderTakenOrGoneMeanwhileFails() {
		orders("13600136002");
		// The second courier sees the same two waiting orders; meanwhile one is taken and the
		// other cancelled on the backend, while the list is not refreshed.
		assertEquals(2, rows(host, "pullToRefreshRV"));
		Backend.order("1001").addProperty("status", "104");
		Backend.order("1001").addProperty("courier", "13600136001");
		drop("1010");
		host.tap("ll_tvframe");
		assertEquals("接单失败,该单已被接", host.lastToast());
		assertEquals("13600136001", Backend.order("1001").get("courier").getAsString());
		// The stale list still shows 1010 at position 2; accepting it fails, and its status stays
		// 1004.
		host.tapItem("pullToRefreshRV", 2);
		host.tap("tv_submit");
		assertEquals("接单失败", host.lastToast());
		assertEquals("1004", status("1010"));
	}

	@Test
	public void waybillPriceBelow1000AndFrom100Confirmed() throws Exception {
		orders("13600136001");
		host.tap("ll_express_querystatus");
		host.tapText("已取件");
		host.tapItem("pullToRefreshRV", 1);
		host.tap("tv_submit");
		host.type("et_sm_content", "SF-1");
		host.type("et_express_price", "12");
		host.tap("tv_submit");
		// SF-1 fails the waybill format check.
		assertEquals("物流单号格式不正确", host.lastToast());
		host.type("et_sm_content", "SF2000000009");
		host.type("et_express_price", "1000");
		host.tap("tv_submit");
		// 1000 is refused as too high, so prices must stay below 1000.
		assertEquals("快递价格过高", host.lastToast());
		host.type("et_express_price", "150");
		// the camera app answers before its photo file is written: the form waits with its dialog up
		host.tap("iv_pic");
		host.allow();
		Path photo = Paths.get(Environment.getExternalStorageDirectory().getPath(), "Esubao", "md.jpg");
		Files.createDirectories(photo.getParent());
		Files.deleteIfExists(photo);
		// A link to /dev/null makes the photo file exist but read as empty, so the form keeps its
		// wait dialog up.
		Files.createSymbolicLink(photo, Paths.get("/dev/null"));
		host.camera();
		assertTrue(host.screen().contains("获取图片中，请稍后"));
		// Replacing the link with a real JPEG lets the form finish loading within the 5 s
		// advanced.
		Files.delete(photo);
		try (OutputStream o = Files.newOutputStream(photo)) {
			Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, o);
		}
		host.advance(5000);
		assertNull(host.dialog());
		host.tap("tv_submit");
		// 150 asks for confirmation; declining leaves order 1004 at status 105.
		host.dialogButton(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("105", status("1004"));
		host.type("et_express_price", "100");
		host.tap("tv_submit");
		// 100 asks for confirmation as well, so confirming starts at 100.
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("面单成功", host.lastToast());
		assertEquals("100", Backend.order("1004").get("formPrice").getAsString());
		assertTrue(!Backend.order("1004").get("courierIMG").getAsString().isEmpty());
	}

	@Test
	public void recordDatesMustBeOrderedAndNotLaterThanToday() {
		login("13600136001", "abc123");
		host.tap("index_6");
		host.tap("rl_expressRecord");
		host.tap("tvFrontDate");
		// Today as the start is refused as not before the end date.
		pickDay(host, day(0));
		assertEquals("请选择结束日期以前的日期", host.lastToast());
		host.back();
		host.tap("tvBeforeDate");
		// Yesterday as the end is refused as not after the start date, and tomorrow is refused as
		// later than today.
		pickDay(host, day(-1));
		assertEquals("请选择起始日期以后的日期", host.lastToast());
		pickDay(host, day(1));
		assertEquals("请选择今天以前的日期", host.lastToast());
		host.back();
		assertNull(host.dialog());
		// Refused picks leave the range unchanged, still showing two rows.
		assertEquals(2, rows(host, "content_view"));
	}

	@Test
	public void pagingCursorAppendsNextPageAndRestartsOnRefresh() {
		login("13600136001", "abc123");
		host.tap("index_6");
		host.tap("rl_expressRecord");
		host.tap("tvFrontDate");
		pickDay(host, day(-12));
		assertEquals(10, rows(host, "content_view"));
		host.pull("refresh_view", false);
		assertEquals(13, rows(host, "content_view"));
		// Once all thirteen rows are loaded, another pull-up appends nothing; a pull-down restarts
		// paging at ten rows, and the next pull-up reaches thirteen again.
		host.pull("refresh_view", false);
		assertEquals(13, rows(host, "content_view"));
		host.pull("refresh_view", true);
		assertEquals(10, rows(host, "content_view"));
		host.pull("refresh_view", false);
		assertEquals(13, rows(host, "content_view"));
	}

	@Test
	public void recordPullsEndWhenTheServerFails() {
		login("13600136001", "abc123");
		host.tap("index_6");
		host.tap("rl_expressBalance");
		host.tap("tvChargeRecord");
		assertEquals(1, rows(host, "content_view"));
		server.stop();
		host.pull("refresh_view", false);
		// With the server stopped, neither a load nor a refresh may leave its progress text on
		// screen.
		assertTrue(!host.screen().contains("正在加载"));
		host.pull("refresh_view", true);
		assertTrue(!host.screen().contains("正在刷新"));
		host.back();
		host.tap("rl_expressRecord");
		host.pull("refresh_view", true);
		assertTrue(!host.screen().contains("正在刷新"));
	}

	@Test
	public void courierScreensTellAServerThatDoesNotAnswer() {
		orders("13600136001");
		host.tap("ll_express_querystatus");
		host.tapText("已取件");
		host.tapItem("pullToRefreshRV", 1);
		host.tap("tv_submit");
		host.type("et_sm_content", "SF2000000009");
		host.type("et_express_price", "12");
		host.tap("iv_pic");
		host.allow();
		host.camera();
		server.stop();
		host.tap("tv_submit");
		// Submitting the waybill to a stopped server toasts the network error; leaving the form
		// toasts a shorter service error.
		assertEquals("当前网络或服务异常,请稍后重试", host.lastToast());
		host.back();
		assertEquals("服务异常,请稍后重试", host.lastToast());
		host.back();
		host.tap("index_1");
		host.tapText("自助速递");
		// Reopening the order list reports both the network error and that there are no outlets.
		assertTrue(host.toasts().contains("当前网络或服务异常,请稍后重试"));
		assertTrue(host.toasts().contains("当前暂无网点"));
		host.back();
		host.tap("index_1");
		host.tapText("用户快件查询");
		host.type("et_userPhone", "13800138000");
		host.tap("tv_search");
		// With the server stopped, the parcel search is reported as having no records.
		assertEquals("暂无记录", host.lastToast());
	}

	@Test
	public void monthlyAccountChecks() {
		orders("13600136001");
		host.tap("tv_submit");
		host.tap("tv_add");
		// Each row holds phone, account, repeated account and expected toast; the phone is the
		// failure message.
		String[][] cases = {
				{ "1380013800", "SFM0003", "SFM0003", "手机号不足11位" },
				{ "23800138000", "SFM0003", "SFM0003", "手机号必须以1开头" },
				{ "13800138009", "SF-M-3", "SF-M-3", "月结账号格式不正确包含特殊符号" },
				{ "13800138009", "SFM0003", "SFM0004", "两次月结账号输入不同" },
				{ "13800138777", "SFM0003", "SFM0003", "用户手机号码不存在" },
				{ "13900139000", "SFM0003", "SFM0003", "该用户已经是月结账户" } };
		for (String[] c : cases) {
			host.type("et_userPhone", c[0]);
			host.type("et_payAccount", c[1]);
			host.type("et_payAccountRe", c[2]);
			host.tap("tv_save");
			assertEquals(c[0], c[3], host.lastToast());
		}
		// No case saved anything, so the seed still holds its two monthly accounts.
		assertEquals(2, server.seed.getAsJsonArray("monthAccounts").size());
	}
}
