/*
 * Exercises a courier's screens end to end. Each test logs in as a seeded courier and drives
 * lists, forms and the calendar popup through host. It then compares what is shown with the order,
 * user and seed JSON held by Backend and server. The static helpers rows, status, day and pickDay
 * are shared with CourierRulesTest. Order lists put a refresh header at position 0, so the first
 * order is tapped at position 1.
 */
package com.taltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.taltato.view.KCalendar;

import org.junit.Test;

import java.util.Calendar;

import standin.Backend;
import standin.host.AppHost;
import standin.pay.PayClient;

/** A courier's work: the order list, accepting, waybills, user parcels, balance, records and monthly accounts, through the real screens against the stand-in server. */
public class CourierJobsTest extends JobTest {

	/** Logs in as the courier and opens the order list through the home tile's choice. */
	void orders(String phone) {
		login(phone, "abc123");
		host.tap("index_1");
		host.tapText("自助速递");
	}

	/** The rows a list shows (the order lists' refresh header row not counted). */
	static int rows(AppHost host, String list) {
		Object v = host.view(list);
		return v instanceof RecyclerView ? ((RecyclerView) v).getAdapter().getItemCount() - 1 : ((AdapterView<?>) v).getCount();
	}

	static String status(String order) {
		// Reads the order's status as the backend holds it, independent of what the screen shows.
		return Backend.order(order).get("status").getAsString();
	}

	/** A day counted from today. */
	static Calendar day(int days) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, days);
		return c;
	}

	/** Picks a day in the open calendar as a person would: turns to its month, taps it. */
	static void pickDay(AppHost host, Calendar day) {
		KCalendar cal = (KCalendar) host.view("popupwindow_calendar");
		// Month offset from the calendar's shown month: Calendar.MONTH is zero-based and the
		// calendar's month is compared as one-based, hence the +1. A calendar on month 3 and a
		// target in month 1 (MONTH 0) of the same year give 0 + 1 - 3 = -2, two taps back.
		int months = (day.get(Calendar.YEAR) - cal.getCalendarYear()) * 12 + day.get(Calendar.MONTH) + 1 - cal.getCalendarMonth();
		for (; months < 0; months++) {
			host.tap("popupwindow_calendar_last_month");
		}
		for (; months > 0; months--) {
			host.tap("popupwindow_calendar_next_month");
		}
		Calendar first = (Calendar) day.clone();
		first.set(Calendar.DAY_OF_MONTH, 1);
		// Cell index in the month grid: the column of day 1 (0 for Sunday) plus the day minus one.
		// A month starting on Wednesday (DAY_OF_WEEK 4, so 3) and day 10 give 12, which is row
		// child 1 + 12 / 7 = 2 and column 12 % 7 = 5; the calendar's child 0 is skipped.
		int i = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + day.get(Calendar.DAY_OF_MONTH) - 1;
		((ViewGroup) cal.getChildAt(1 + i / 7)).getChildAt(i % 7).performClick();
		host.settle();
	}

	@Test
	public void orderListFiltersByOutletStatusDateAndRefreshes() {
		orders("13600136001");
		// The list opens on the waiting-for-acceptance group, which holds two orders for this
		// courier.
		assertEquals("待接单", host.text("tv_status"));
		assertEquals(2, rows(host, "pullToRefreshRV"));
		host.tap("ll_express_querystatus");
		host.tapText("全部");
		// With the status filter set to all, all eight orders show.
		assertEquals(8, rows(host, "pullToRefreshRV"));
		host.tap("ll_express_querynet");
		host.tapText("文三路驿站");
		assertEquals(1, rows(host, "pullToRefreshRV"));
		host.tap("ll_express_querynet");
		host.tapText("全部");
		host.tap("ll_express_querydate");
		// A start date of yesterday narrows the list to two orders.
		pickDay(host, day(-1));
		assertEquals(2, rows(host, "pullToRefreshRV"));
		// The status changes only on the backend; the pull-down refresh plus 500 ms of clock is
		// what brings the paid status to the screen.
		Backend.order("1005").addProperty("status", "107");
		host.pull("pullToRefreshRV", true);
		host.advance(500);
		assertTrue(host.screen().contains("已付款"));
		assertTrue(!host.screen().contains("待付款"));
	}

	@Test
	public void acceptInTwoStepsCancelAndDetail() {
		orders("13600136001");
		// ll_tvframe accepts the first waiting order, 1001, in one tap, storing status 104 and the
		// courier's phone.
		host.tap("ll_tvframe");
		assertEquals("接单成功", host.lastToast());
		assertEquals("104", status("1001"));
		assertEquals("13600136001", Backend.order("1001").get("courier").getAsString());
		// Position 1 now holds order 1010, whose detail screen needs a confirm dialog before
		// accepting.
		host.tapItem("pullToRefreshRV", 1);
		assertEquals("接单", host.text("tv_submit"));
		host.tap("tv_submit");
		host.tapText("确定");
		assertEquals("104", status("1010"));
		host.tap("ll_express_querystatus");
		host.tapText("待确认");
		host.tapItem("pullToRefreshRV", 1);
		assertEquals("张三", host.text("tv_isendname"));
		// Cancelling an accepted order returns it to status 102 and goes back to
		// ExpresserIndexActivity.
		host.tap("tv_cancle");
		host.tapText("确定");
		assertEquals("接单取消成功", host.lastToast());
		assertEquals("102", status("1002"));
		assertEquals("ExpresserIndexActivity", host.top().getClass().getSimpleName());
	}

	@Test
	public void waybillWithScannedNumberPriceAndPhoto() {
		orders("13600136001");
		host.tap("ll_express_querystatus");
		host.tapText("已取件");
		host.tapItem("pullToRefreshRV", 1);
		host.tap("tv_submit");
		assertEquals("1004", host.text("et_express_id"));
		host.tap("iv_wuliu");
		// The scanner needs camera permission first; the scanned code lands in et_sm_content.
		host.allow();
		host.scan("SF2000000001");
		assertEquals("SF2000000001", host.text("et_sm_content"));
		host.tap("iv_pic");
		host.camera();
		host.type("et_express_price", "12");
		host.tap("tv_submit");
		assertEquals("面单成功", host.lastToast());
		JsonObject o = Backend.order("1004");
		assertEquals("SF2000000001", o.get("theWuLiuId").getAsString());
		assertEquals("12", o.get("formPrice").getAsString());
		assertEquals("106", o.get("status").getAsString());
		assertTrue(!o.get("courierIMG").getAsString().isEmpty());
		// Submitting stores number, price and photo, moves the status to 106 and records an event
		// carrying the waybill number.
		assertTrue(o.get("events").toString().contains("运单号：SF2000000001"));
	}

	@Test
	public void userParcelsByPhoneAndNotice() {
		login("13600136001", "abc123");
		host.tap("index_1");
		host.tapText("用户快件查询");
		host.type("et_userPhone", "13800138000");
		host.tap("tv_search");
		assertEquals(1, rows(host, "lv_list"));
		assertTrue(host.screen().contains("SF3000000002"));
		host.pull("lv_list", true);
		host.advance(500);
		// After 500 ms the list must no longer show its refreshing text.
		assertTrue(!host.screen().contains("正在刷新"));
		host.tap("tv_status");
		assertEquals("发送成功", host.lastToast());
		for (JsonElement p : server.seed.getAsJsonArray("parcels")) {
			// Only the parcel whose JSON contains "2002" gets one notice; a parcel without a
			// notices field counts as 0.
			assertEquals(p.toString().contains("\"2002\"") ? 1 : 0, p.getAsJsonObject().has("notices") ? p.getAsJsonObject().get("notices").getAsInt() : 0);
		}
	}

	@Test
	public void balanceAndRecharge() {
		login("13600136001", "abc123");
		host.tap("index_6");
		host.tap("rl_expressBalance");
		assertEquals("56.00", host.text("tv_balance"));
		host.type("et_Money", "20");
		host.tap("tv_charge");
		// This charge goes through the declining service, so the balance stays at 56.00.
		host.tap("tv_pay_submit");
		assertEquals("56.00", host.text("tv_balance"));
		PayClient.Service unpaid = PayClient.service;
		PayClient.service = (item, money, name) -> true;
		// The approving service is set only around one charge and restored in finally, so a
		// failing tap cannot leave it in place.
		try {
			host.tap("tv_charge");
			host.tap("tv_pay_submit");
		} finally {
			PayClient.service = unpaid;
		}
		// 56 + 20 = 76.00, both on screen and in the backend user's balance.
		assertEquals("76.00", host.text("tv_balance"));
		assertEquals("76.00", Backend.user("13600136001").get("balance").getAsString());
	}

	@Test
	public void rechargeAndFeeRecordsByDatePaged() {
		login("13600136001", "abc123");
		host.tap("index_6");
		host.tap("rl_expressRecord");
		assertEquals(2, rows(host, "content_view"));
		host.tap("tvFrontDate");
		pickDay(host, day(-12));
		// Twelve days back yields ten records, one page; pulling up appends the remaining three.
		assertEquals(10, rows(host, "content_view"));
		host.pull("refresh_view", false);
		assertEquals(13, rows(host, "content_view"));
		host.tap("rad_two");
		// rad_two switches to the other record type, with three records in the same range.
		assertEquals(3, rows(host, "content_view"));
		host.back();
		host.tap("rl_expressBalance");
		host.tap("tvChargeRecord");
		assertEquals(1, rows(host, "content_view"));
		host.tap("tvFrontDate");
		pickDay(host, day(-15));
		// Fifteen days back shows four charges, one of them 100.00.
		assertEquals(4, rows(host, "content_view"));
		assertTrue(host.screen().contains("100.00"));
	}

	@Test
	public void monthlyAccountsAddAndDelete() {
		orders("13600136001");
		// tv_submit here opens the monthly accounts list, seeded with two.
		host.tap("tv_submit");
		assertEquals(2, rows(host, "lv"));
		host.tap("tv_add");
		host.type("et_userPhone", "13800138009");
		host.type("et_payAccount", "SFM0003");
		host.type("et_payAccountRe", "SFM0003");
		host.tap("tv_save");
		assertEquals("新增月结账号成功", host.lastToast());
		assertEquals(3, rows(host, "lv"));
		// The new account is written into the server's seed JSON, and deleting it removes it
		// again.
		assertTrue(server.seed.getAsJsonArray("monthAccounts").toString().contains("SFM0003"));
		host.tapItem("lv", 2);
		host.tap("ll_cancle");
		assertEquals("删除月结账户成功", host.lastToast());
		assertEquals(2, rows(host, "lv"));
		assertTrue(!server.seed.getAsJsonArray("monthAccounts").toString().contains("SFM0003"));
	}
}
