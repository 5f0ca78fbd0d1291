/*
 * Drives the community-service screens end to end through the app host. A logged-in user taps
 * tiles, grids and lists and types into fields. Each test then checks the activity on top, the
 * texts shown and what the Community backend holds afterwards. Login and host come from JobTest,
 * and the static payment service is switched per test and reset after each one. Card balances are
 * compared in cents, so 52850 is the 528.5 yuan the card screen shows. The static buses helper
 * reads bus markers from a station list and is reused by CommunityRulesTest.
 */
package com.taltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.taltato.bean.ErrorFixQuery;
import com.taltato.utils.HttpService;

import org.junit.After;
import org.junit.Test;

import standin.Community;
import standin.host.AppHost;
import standin.pay.PayClient;

public class CommunityJobsTest extends JobTest {
	/**
	 * Phone of the seeded user who logs in with password abc123; the card these tests bind to it
	 * is 10000001.
	 */
	static final String USER = "13800138000";

	@After
	public void unpaid() {
		// PayClient.service is static, so a test that approves payments would leak into the next
		// one; resetting it to a declining lambda after every test makes declining the default.
		PayClient.service = (item, money, name) -> false;
	}

	/**
	 * Simple class name of the top activity, so assertions compare against names like Wuye without
	 * the package.
	 */
	String top() {
		return host.top().getClass().getSimpleName();
	}

	String web() {
		// Last URL recorded for the WebView with id wv, letting link tests check which page a tile
		// opened.
		return shadowOf((WebView) host.view("wv")).getLastLoadedUrl();
	}

	@Test
	public void gridOpensEachPage() {
		login(USER, "abc123");
		host.tap("index_3");
		// The screen dump lists grid items as "index: picture | label", so this confirms the grid
		// is filled before positions are tapped.
		assertTrue(host.screen().contains("0: picture wuyejiaofei1 | 物业交费"));
		// Expected top activity for grid positions 0 to 5; positions 0 and 1 both open Wuye, and 1
		// is told apart by its title.
		String[] pages = {"Wuye", "Wuye", "WebActivity", "CommunityMessage", "WebActivity", "MyErrorFix"};
		for (int i = 0; i < pages.length; i++) {
			host.tapItem("gd_cserver_list", i);
			assertEquals(pages[i], top());
			if (i == 1) {
				assertEquals("社区卡充值", host.text("tv_title"));
			} else if (i == 2) {
				assertEquals("社区论坛", host.text("tv_title"));
				assertEquals("http://127.0.0.1/web/bbs", web());
			} else if (i == 4) {
				assertEquals(HttpService.HOMEMAKING, web());
			}
			// Going back after each page must land on CommunityServer again, or the next tapItem
			// would hit the wrong grid.
			host.back();
			assertEquals("CommunityServer", top());
		}
	}

	@Test
	public void propertyFeeTopsUpTheCard() {
		// Approve the payment so the top-up reaches the card; unpaid resets this afterwards.
		PayClient.service = (item, money, name) -> true;
		login(USER, "abc123");
		host.tap("index_3");
		host.tapItem("gd_cserver_list", 0);
		host.type("et_wy_card", USER);
		host.type("et_wy_money", "50");
		host.tap("tv_wy_recharge");
		host.tapText("充值");
		assertEquals("WXPayEntryActivity", top());
		// The amount typed as 50 appears with two decimals on the payment screen.
		assertEquals("50.00 元", host.text("tv_pay_money"));
		host.tap("tv_pay_submit");
		assertEquals("Wuye", top());
		assertTrue(host.toasts().contains("充值成功"));
		// 50 yuan is 5000 cents, added to the seeded 52850 on card 10000001.
		assertEquals(52850 + 5000, Community.balance("10000001"));
	}

	@Test
	public void noticesNewestFirstAndOneOpens() {
		login(USER, "abc123");
		host.tap("index_3");
		host.tapItem("gd_cserver_list", 3);
		String rows = host.screen();
		// indexOf positions within one screen dump prove the newest-first order; rows is the
		// failure message, so a failure prints the whole list.
		assertTrue(rows, rows.indexOf("消防安全检查") < rows.indexOf("小区停水通知")
				&& rows.indexOf("小区停水通知") < rows.indexOf("冬季供暖开始"));
		host.tapItem("lv", 0);
		assertEquals("CommunityMessageItem", top());
		assertEquals("消防安全检查", host.text("message_title"));
		assertTrue(host.text("tv_message").contains("逐户检查消防设施"));
	}

	@Test
	public void repairReportedAndRated() {
		login(USER, "abc123");
		host.tap("index_3");
		host.tapItem("gd_cserver_list", 5);
		// Five reports are seeded for this user before the new one is submitted.
		assertEquals(5, ((ListView) host.view("lv_fix")).getCount());
		host.tap("tv_submit");
		host.type("et_fix_address", "1栋1单元402");
		host.type("et_fix_info", "卫生间下水道堵塞");
		host.tap("tv_submit_fix");
		assertEquals("MyErrorFix", top());
		assertTrue(host.screen().contains("卫生间下水道堵塞"));
		ListView lv = (ListView) host.view("lv_fix");
		// The new report shifts positions, so report 1002 is found by its code rather than a fixed
		// index.
		for (int i = 0; i < lv.getCount(); i++) {
			if (((ErrorFixQuery) lv.getItemAtPosition(i)).getCode().equals("1002")) {
				host.tapItem("lv_fix", i);
			}
		}
		assertEquals("RepairEva", top());
		// Four stars end up as score "4" on report 1002, and the evaluated tab then shows the
		// rating's wording.
		host.rate("rb", 4);
		host.type("et_eva_txt", "修得很快");
		host.tap("tv_submit_eva");
		assertEquals("MyErrorFix", top());
		assertEquals("4", Community.score("1002"));
		host.tap("ll_evaluate");
		assertTrue(host.screen().contains("比较满意"));
	}

	@Test
	public void cardBoundAfterQueryThenUnbound() {
		login(USER, "abc123");
		host.tap("index_6");
		host.tap("rl_communityCard1");
		host.tap("tv_setup");
		host.type("et_cardPhone", USER);
		host.type("et_cardPWD", "123456");
		// The first tap of tv_cardSet queries the card and shows holder and balance; 52850 cents
		// appears as 528.5元.
		host.tap("tv_cardSet");
		assertEquals("张三", host.text("tv_cardName"));
		assertEquals("528.5元", host.text("tv_cardMoney"));
		// A second tap on the same button binds the queried card and returns to CommunityCard.
		host.tap("tv_cardSet");
		assertEquals("CommunityCard", top());
		assertEquals("10000001", host.text("tv_cardID"));
		assertEquals("10000001", Community.boundCard(USER));
		host.tap("rl_card");
		// In the card detail, tv_addCard unbinds, after which the backend holds an empty binding
		// for the user.
		host.tap("tv_addCard");
		assertTrue(host.toasts().contains("解绑成功"));
		assertEquals("", Community.boundCard(USER));
	}

	@Test
	public void feeTaskPaidFromTheCard() {
		login(USER, "abc123");
		host.tap("index_6");
		host.tap("rl_communityPay");
		// No card is bound yet, so choosing the first fee task routes to CommunityCardAdd instead
		// of paying.
		host.tapItem("lv", 0);
		assertEquals("CommunityCardAdd", top());
		host.type("et_cardPhone", USER);
		host.type("et_cardPWD", "123456");
		host.tap("tv_cardSet");
		// After a successful query the button's label becomes bind-and-pay, and its next tap does
		// both.
		assertEquals("立即绑定并支付", host.text("tv_cardSet"));
		host.tap("tv_cardSet");
		assertEquals("CommunityPayTaskFeeActivity", top());
		// The 36000-cent (360 yuan) fee comes off the card's 52850, and task T001 gets a pay time.
		assertEquals(52850 - 36000, Community.balance("10000001"));
		assertNotEquals("", Community.payTime("T001"));
		host.tap("ll_paid");
		assertTrue(host.screen().contains("2027年第一季度物业费"));
	}

	@Test
	public void billGridOpensBusQueryOnly() {
		login(USER, "abc123");
		host.tap("index_5");
		host.tapItem("gd_convenientpay", 0);
		assertEquals("ConvenientPay", top());
		// Position 0 of the bill grid only toasts that the feature is not open and stays on
		// ConvenientPay.
		assertTrue(host.toasts().contains("该功能暂未开放敬请期待!"));
		host.tapItem("gd_convenientpay", 5);
		assertEquals("BusSearchActivity", top());
	}

	@Test
	public void publicServiceLinksOpenPages() {
		login(USER, "abc123");
		host.tap("index_2");
		// On this grid, position 5 is the environmental bureau, whose page is the EMPROTECTION
		// address.
		assertTrue(host.screen().contains("5: picture huanbao | 环保局"));
		host.tapItem("gd_convenientpay", 5);
		assertEquals("环保局", host.text("tv_title"));
		assertEquals(HttpService.EMPROTECTION, web());
	}

	/** The rows whose marker shows a bus. */
	static String buses(AppHost host) {
		ListView lv = (ListView) host.view("lv");
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < lv.getCount(); i++) {
			// getView with a null convertView builds a fresh row for every position, so off-screen
			// rows are checked too; a marker 40 wide means a bus. Indices are appended as digits,
			// so "04" means rows 0 and 4.
			if (lv.getAdapter().getView(i, null, lv).findViewById(R.id.tv_round).getLayoutParams().width == 40) {
				b.append(i);
			}
		}
		return b.toString();
	}

	@Test
	public void busByStationThenStationsRefreshOnTap() {
		login(USER, "abc123");
		host.tap("index_5");
		host.tapItem("gd_convenientpay", 5);
		host.type("et_BusName", "阳光花园");
		host.tap("btnBusSearch");
		assertEquals("BusSearchResult", top());
		// The station name matches two lines.
		assertEquals(2, ((ListView) host.view("lv")).getCount());
		host.tapItem("lv", 0);
		assertEquals("BusStationShow", top());
		assertEquals("04", buses(host));
		host.tapItem("lv", 3);
		// Tapping station 3 fetches positions again; the buses are now at stations 1 and 5 instead
		// of 0 and 4.
		assertEquals("15", buses(host));
		// the refresh keeps the tapped station open, its counts from the new positions
		ListView lv = (ListView) host.view("lv");
		// A ListView has children only for visible rows, so the adapter position is shifted by the
		// first visible one.
		View row = lv.getChildAt(3 - lv.getFirstVisiblePosition());
		assertEquals(View.VISIBLE, row.findViewById(R.id.showBus).getVisibility());
		// The nearest bus before station 3 is at station 1, so it is 3 - 1 = 2 stations away.
		assertEquals("还有2站", ((TextView) row.findViewById(R.id.tv_first_carInfo)).getText().toString());
		// Stations that were not tapped keep their bus panel hidden.
		assertEquals(View.GONE, lv.getChildAt(0).findViewById(R.id.showBus).getVisibility());
	}
}
