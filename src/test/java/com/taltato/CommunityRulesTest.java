/*
 * Checks the rules behind the community top-up, card binding, repair list and bus search screens:
 * which input is refused with which toast, when a confirmation dialog appears, and what the
 * backend holds after a refusal. Each test logs in, drives the screens through host, then reads
 * Community or HttpService state. The static payment service declines unless a test approves it,
 * and unpaid restores that after each test.
 */
package com.taltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.taltato.bean.ErrorFixQuery;
import com.taltato.utils.HttpService;

import org.junit.After;
import org.junit.Test;

import standin.Community;
import standin.pay.PayClient;

public class CommunityRulesTest extends JobTest {
	static final String USER = "13800138000";

	String top() {
		return host.top().getClass().getSimpleName();
	}

	@After
	public void unpaid() {
		PayClient.service = (item, money, name) -> false;
	}

	@Test
	public void wuyeQueryCodesAndLargeAmountConfirm() {
		login(USER, "abc123");
		host.tap("index_3");
		host.tapItem("gd_cserver_list", 1);
		// The card field looks up the account while it is typed, so an unknown number toasts
		// before any tap.
		host.type("et_wy_card", "13700137000");
		assertTrue(host.toasts().contains("此账户信息不存在"));
		host.type("et_wy_money", "1000");
		host.tap("tv_wy_recharge");
		// With no valid account, recharge opens no dialog at all, not even for a large amount.
		assertEquals(0, host.dialogs().size());
		host.type("et_wy_card", USER);
		host.tap("tv_wy_recharge");
		// 1000 is large enough to need a confirmation before the payment dialog.
		assertTrue(host.screen().contains("由于金额过大请确认后支付"));
		host.tapText("取消");
		assertEquals(0, host.dialogs().size());
		host.tap("tv_wy_recharge");
		host.tapText("确定");
		// After confirming, the amount is shown as a decimal number, 1000.0.
		assertTrue(host.screen().contains("充值金额:1000.0元"));
		host.tapText("充值");
		host.tap("tv_pay_submit");
		assertEquals("Wuye", top());
		// The declining payment service leaves the balance at the seeded 52850 cents.
		assertTrue(host.toasts().contains("支付失败"));
		assertEquals(52850, Community.balance("10000001"));
	}

	@Test
	public void wuyeSmallAmountAfterLargeOneThenAnotherAccount() {
		PayClient.service = (item, money, name) -> true;
		login(USER, "abc123");
		host.tap("index_3");
		host.tapItem("gd_cserver_list", 0);
		host.type("et_wy_card", USER);
		host.type("et_wy_money", "1000");
		host.tap("tv_wy_recharge");
		// Confirm the large amount, then cancel the payment dialog that follows, so nothing is
		// paid.
		host.tapText("确定");
		host.tapText("取消");
		host.type("et_wy_money", "0.29");
		host.tap("tv_wy_recharge");
		// 0.29 needs no confirmation, so the payment dialog comes straight away with the amount as
		// typed.
		assertTrue(host.screen().contains("充值金额:0.29元"));
		host.tapText("充值");
		host.tap("tv_pay_submit");
		assertTrue(host.toasts().contains("充值成功"));
		// 0.29 yuan adds 29 cents.
		assertEquals(52850 + 29, Community.balance("10000001"));
		// A ten-digit number names no account: recharge shows no dialog, and the last toast is the
		// not-found one.
		host.type("et_wy_card", "1390013900");
		host.tap("tv_wy_recharge");
		assertEquals(0, host.dialogs().size());
		assertEquals("此账户信息不存在", host.lastToast());
	}

	/**
	 * Fills phone and password and taps tv_cardSet, which queries; a second tap on the same button
	 * binds.
	 */
	void queryCard(String phone, String pwd) {
		host.type("et_cardPhone", phone);
		host.type("et_cardPWD", pwd);
		host.tap("tv_cardSet");
	}

	@Test
	public void cardQueryAndBindCodes() {
		login(USER, "abc123");
		host.tap("index_6");
		host.tap("rl_communityCard1");
		host.tap("tv_setup");
		queryCard("13700137000", "123456");
		assertTrue(host.toasts().contains("账户不存在"));
		queryCard(USER, "111111");
		assertTrue(host.toasts().contains("密码错误!"));
		// Card 10000002 already belongs to 13900139000, so the bind tap after its query is refused
		// and its binding stays.
		queryCard("13900139000", "654321");
		host.tap("tv_cardSet");
		assertTrue(host.toasts().contains("该一卡通已被绑定"));
		assertEquals("10000002", Community.boundCard("13900139000"));
		host.back();
		// Binding the same card twice in a row succeeds both times and returns to CommunityCard.
		for (int i = 0; i < 2; i++) {
			host.tap("tv_setup");
			queryCard(USER, "123456");
			host.tap("tv_cardSet");
			assertTrue(host.toasts().contains("绑定成功"));
			assertEquals("CommunityCard", top());
		}
		assertEquals("10000001", Community.boundCard(USER));
	}

	@Test
	public void cardBoundOnAnotherPhoneShowsAfterLogin() {
		// The binding is made through HttpService before login, so the card shown afterwards comes
		// from the server's binding.
		assertEquals("200", HttpService.CommunityCardAdd("bind", USER, "10000001").getStatus());
		login(USER, "abc123");
		host.tap("index_6");
		host.tap("rl_communityCard1");
		assertEquals("10000001", host.text("tv_cardID"));
	}

	String codes() {
		ListView lv = (ListView) host.view("lv_fix");
		StringBuilder b = new StringBuilder();
		// The adapter check makes a list that never loaded read as an empty string; codes are
		// joined by spaces and the trailing one trimmed.
		for (int i = 0; lv.getAdapter() != null && i < lv.getCount(); i++) {
			b.append(((ErrorFixQuery) lv.getItemAtPosition(i)).getCode()).append(' ');
		}
		return b.toString().trim();
	}

	@Test
	public void repairFiltersTabsAndRating() {
		login(USER, "abc123");
		host.tap("index_3");
		host.tapItem("gd_cserver_list", 5);
		// The user's seeded reports, in list order.
		assertEquals("1001 1002 1004 1005 1003", codes());
		String[][] filters = {{"未维修", "1001"}, {"已维修", "1002 1003"}, {"暂缓", "1004"}, {"无法处理", "1005"}};
		for (String[] f : filters) {
			host.tap("ll_down");
			host.tapText(f[0]);
			// Each status filter in the drop-down keeps only its codes; the filter name serves as
			// the failure message.
			assertEquals(f[0], f[1], codes());
		}
		// A pull-down refresh drops the status filter and shows every report again.
		host.pull("refreshable_view", true);
		assertEquals("1001 1002 1004 1005 1003", codes());
		host.tap("ll_evaluate");
		assertEquals("1003", codes());
		// An evaluated report opens no rating screen.
		host.tapItem("lv_fix", 0);
		assertEquals("MyErrorFix", top());
		host.tap("ll_unevaluate");
		assertEquals("1001 1002 1004 1005", codes());
		// Report 1001, not yet repaired, cannot be rated either; 1002 at position 1 opens the
		// rating form.
		host.tapItem("lv_fix", 0);
		assertEquals("MyErrorFix", top());
		host.tapItem("lv_fix", 1);
		host.type("et_eva_txt", "好");
		host.tap("tv_submit_eva");
		// A missing rating is refused before the text is checked.
		assertTrue(host.toasts().contains("评价等级不能为空"));
		host.rate("rb", 2);
		host.type("et_eva_txt", "");
		host.tap("tv_submit_eva");
		// With a rating but empty text the other check refuses, and the score stays "0".
		assertTrue(host.toasts().contains("评价信息不能为空"));
		assertEquals("0", Community.score("1002"));
	}

	@Test
	public void repairPullAfterEmptyListRefreshesAgain() {
		login("13900139000", "abc123");
		host.tap("index_3");
		host.tapItem("gd_cserver_list", 5);
		// This user has no reports, so the first pull leaves the list empty.
		host.pull("refreshable_view", true);
		assertEquals("", codes());
		HttpService.ErrorFixAdd("13900139000", "2栋1单元301", "电梯异响");
		// A pull after an empty result must fetch again and show the report added directly on the
		// server.
		host.pull("refreshable_view", true);
		assertEquals("1006", codes());
	}

	@Test
	public void busByLineBackwardAndNotFound() {
		login(USER, "abc123");
		host.tap("index_5");
		host.tapItem("gd_convenientpay", 5);
		host.type("et_BusName", "阳光花园南");
		host.tap("btnBusSearch");
		// Searching by station is the default mode, and this name matches no station.
		assertTrue(host.toasts().contains("未查询到站点信息"));
		// rad_two switches to searching by line.
		host.tap("rad_two");
		host.type("et_BusName", "99路");
		host.tap("btnBusSearch");
		assertTrue(host.toasts().contains("未查询到该公交信息"));
		host.type("et_BusName", "16路");
		host.tap("btnBusSearch");
		assertEquals(1, ((ListView) host.view("lv")).getCount());
		assertEquals("植物园", host.text("bus_backward_start"));
		host.tap("ll_backward_station");
		assertEquals("BusStationShow", top());
		// The backward stations open with a bus at station 0; tapping station 4 refreshes it to
		// station 1.
		assertEquals("0", CommunityJobsTest.buses(host));
		host.tapItem("lv", 4);
		assertEquals("1", CommunityJobsTest.buses(host));
	}
}
