package com.taltato;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import com.example.kalaiservice.R;
import com.google.gson.JsonObject;
import com.taltato.activity.ExpressCompanyListActivity;
import com.taltato.bean.ExpressCompany;
import com.taltato.bean.ExpresserQueryExpressBean;
import com.taltato.bean.ReceiverBean;
import com.taltato.utils.HttpService;
import com.taltato.utils.UICommon;

import org.junit.Test;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Backend;
import standin.host.AppHost;
import standin.pay.PayClient;

/** A user's parcels through the real screens against the stand-in server: pick-up, sent orders, tracking, outlets, sending, contacts, payment, locker doors, the company list. */
public class ParcelJobsTest extends JobTest {

	/** Logs in as the seeded user and opens 我的快递. */
	void myExpress() {
		// login ends on the home screen, and every host tap settles before it returns, so index_1
		// is looked up on the finished home screen.
		login("13800138000", "abc123");
		host.tap("index_1");
	}

	String top() {
		// Throws NullPointerException when no activity is left, since host.top() is then null.
		return host.top().getClass().getSimpleName();
	}

	/** The texts of every row of a list, also of rows off the screen, joined with "|". */
	static List<String> rows(AppHost host, String list) {
		// The cast fails if the id names a view that is not a ListView; host.view returns null for
		// a view that is not visible, which then fails on getCount.
		ListView lv = (ListView) host.view(list);
		List<String> result = new ArrayList<>();
		for (int i = 0; i < lv.getCount(); i++) {
			StringBuilder b = new StringBuilder();
			// A fresh row view is built from the adapter with no convertView, so rows scrolled off
			// the screen are read too, not only the list's laid-out children.
			texts(lv.getAdapter().getView(i, null, lv), b);
			result.add(b.toString());
		}
		return result;
	}

	/**
	 * Depth-first walk that stops at any view that is not VISIBLE, so a hidden view and everything
	 * under it add nothing. Each TextView, including buttons and edit fields, adds its trimmed
	 * text and a trailing '|', even when that text is empty. Other leaf views add nothing. Unlike
	 * AppHost.texts, this gives strings such as "王小明|13912345678|...|".
	 */
	static void texts(View v, StringBuilder b) {
		if (v.getVisibility() != View.VISIBLE) {
			return;
		} else if (v instanceof TextView) {
			b.append(((TextView) v).getText().toString().trim()).append('|');
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), b);
			}
		}
	}

	static String field(JsonObject o, String key) {
		// A missing key gives "" rather than null, which lets a test assert that a key was never
		// set (factPrice after a full-price payment). A value that is not a JSON primitive makes
		// getAsString throw.
		return o.has(key) ? o.get(key).getAsString() : "";
	}

	@Test
	public void pickUpListAndRemindCourier() {
		myExpress();
		List<String> rows = rows(host, "lv_get");
		assertEquals(2, rows.size());
		// The expected text is a run of adjacent TextViews inside the first row, each ending in
		// '|', so contains() matches it wherever it sits in the row.
		assertTrue(rows.get(0).contains("杭州市西湖区阳光花园1栋东侧|箱号：|2-3|取件码：|ZT7000000001"));
		assertTrue(rows.get(1).contains("SF3000000002"));
		// tapText prefers an exact text match and takes the first match in view order that has a
		// click target.
		host.tapText("催件");
		// lastToast is the latest toast ever shown, not only one from this step.
		assertEquals("发送成功", host.lastToast());
	}

	@Test
	public void sentListOpensOrderDetail() {
		myExpress();
		host.tap("tv_jjinquiry");
		// The seed holds nine sent orders; statusLabelsPerOrderStatus in ParcelRulesTest relies on
		// the same nine in the same order.
		assertEquals(9, rows(host, "lv_send").size());
		host.tapText("待存件");
		assertEquals("userItemActivity", top());
		assertEquals("王小明", host.text("tv_irecname"));
		assertEquals("杭州市西湖区学院路50号", host.text("tv_address"));
		assertEquals("中通快递", host.text("tv_companyName"));
		assertEquals("取消订单", host.text("tv_submit"));
	}

	@Test
	public void trackingNumberOpensTimeline() {
		myExpress();
		host.tap("tv_jjinquiry");
		host.tapText("已付款");
		host.tap("tv_formID");
		// Tapping the tracking number on the order detail opens the timeline screen.
		assertEquals("LogisticsActivity", top());
		assertEquals("SF1000000006", host.text("loc_id"));
		assertEquals("顺丰速运", host.text("loc_commpany"));
		assertEquals("派件中", host.text("loc_state"));
		List<String> rows = rows(host, "listview");
		assertEquals(6, rows.size());
		assertTrue(rows.get(0).startsWith("【北京海淀中关村营业部】快递员正在派件"));
	}

	@Test
	public void outletsNearMeAndByKeyword() {
		// Set before the screens ask: it sets the last known GPS and network fixes and the place
		// names the Geocoder answers, which the older search screen later offers as choices.
		host.location(30.2712, 120.1503, "阳光花园", "文一西路");
		myExpress();
		host.tap("ib_search");
		// ib_search first raises a location permission question; allow answers the oldest open
		// question and settles.
		host.allow();
		List<String> near = rows(host, "lv1");
		assertEquals(2, near.size());
		assertTrue(near.get(0).contains("阳光花园驿站") && near.get(1).contains("文三路驿站"));
		host.type("et_expressnum", "学院");
		host.tap("ib_search");
		assertEquals(Arrays.asList("网点编号：|学院路驿站|网点地址：|杭州市西湖区学院路50号|"), rows(host, "lv1"));
		// the older search screen (started by nothing): it offers the nearby places and searches one
		UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_NETQUERY, null);
		// The activity was started outside any host step, so settle is needed: its sync puts the
		// new activity on the host's stack.
		host.settle();
		assertEquals("NetQueryActivity", top());
		host.tap("ll_localtionquery");
		// Picking a place fills et_local and searches at once; that name matches no outlet, hence
		// the toast.
		host.tapText("文一西路");
		assertEquals("文一西路", host.text("et_local"));
		assertEquals("未搜索到网点,请更换关键字", host.lastToast());
		host.type("et_local", "学院");
		host.tap("tv_seach");
		assertEquals(Arrays.asList("网点编号：|学院路驿站|网点地址：|杭州市西湖区学院路50号|"), rows(host, "lv_net"));
	}

	@Test
	public void sendParcelWithNewReceiverOutletCompanyAndPhoto() throws Exception {
		myExpress();
		host.tap("tv_jijian");
		// The sender's name is already filled in from the logged-in account.
		assertEquals("张三", host.text("et_sendname"));
		host.type("et_recname", "赵六");
		host.type("et_rephone", "13512345678");
		host.type("et_recaddress", "上海市浦东新区世纪大道1号");
		// The outlet is chosen before the company, because choosing another outlet clears the
		// company (see sendFormChecksStopTheOrder).
		host.tap("et_BoxNet");
		host.tapText("文三路驿站");
		host.tap("et_company");
		host.tapText("顺丰速运");
		// The server later records this payment choice as "到付".
		host.tap("rad_two");
		host.tap("iv_pic");
		// Granting the photo permissions lets the app's capture intent reach the host, which holds
		// it as the open camera app. camera() then writes a 64x48 JPEG to the intent's
		// EXTRA_OUTPUT and returns RESULT_OK.
		host.allow();
		host.camera();
		host.tap("tvAgreement");
		assertTrue(host.screen().contains("web page file:///android_asset/agreeSend.html"));
		host.back();
		// Reading the agreement and coming back leaves the box checked.
		assertTrue(((CompoundButton) host.view("cbAgree")).isChecked());
		host.tap("tv_submit");
		// toasts() is used instead of lastToast because the submit step may show more than one
		// toast.
		assertTrue(host.toasts().contains("面单提交成功"));
		host.tap("tv_jjinquiry");
		// The new order heads the sent list.
		assertTrue(rows(host, "lv_send").get(0).endsWith("|待接单|"));
		ExpresserQueryExpressBean sent = null;
		// Keeps the last order of this courier number whose receiver phone matches. If none
		// matches, sent stays null and the next line fails with NullPointerException rather than
		// an assertion message.
		for (ExpresserQueryExpressBean b : HttpService.expresserQuerExpress("13600136001", "-1", "-1", "-1").getExpresserQueryExpressList()) {
			sent = b.getTheRecPhone().equals("13512345678") ? b : sent;
		}
		assertEquals("到付", sent.getPayWay());
		assertEquals("杭州市西湖区文三路100号", sent.getTerminalAddr());
		// The uploaded photo is fetched back over HTTP from the path the server stored.
		try (InputStream in = new URL(HttpService.REQUERT_IMG + sent.getSendImg()).openStream()) {
			assertEquals(0xFF, in.read()); // a JPEG
			assertEquals(0xD8, in.read());
		}
		boolean added = false;
		for (ReceiverBean c : HttpService.getContactQuery("13800138000").getRecerList()) {
			// Submitting the order also saved the new receiver as a contact of the sender.
			added |= c.getRecName().equals("赵六") && c.getRecPhone().equals("13512345678");
		}
		assertTrue(added);
	}

	@Test
	public void contactsAddEditDelete() {
		myExpress();
		host.tap("tv_jijian");
		host.tap("tv_receiver");
		host.tap("tv_guanli");
		// The seed holds three contacts, so the one added next becomes row 3.
		assertEquals(3, rows(host, "lv").size());
		host.tap("tv_add");
		host.type("et_name", "周七");
		host.type("et_phone", "13912345678");
		host.type("et_address", "杭州市滨江区江南大道2号");
		host.tap("tv_save");
		assertEquals("周七|13912345678|杭州市滨江区江南大道2号|", rows(host, "lv").get(3));
		// Tapping a contact opens it for editing; saving replaces the entry in the same row rather
		// than adding a new one.
		host.tapText("周七");
		host.type("et_name", "周七七");
		host.tap("tv_save");
		assertEquals("周七七|13912345678|杭州市滨江区江南大道2号|", rows(host, "lv").get(3));
		host.tapText("周七七");
		host.tap("ll_cancle");
		assertEquals("删除联系人成功", host.lastToast());
		assertEquals(3, rows(host, "lv").size());
		// Both the screen and the server are back to the three seeded contacts.
		assertEquals(3, HttpService.getContactQuery("13800138000").getRecerList().size());
	}

	@Test
	public void orderDetailCancelPayAndCallCourier() {
		myExpress();
		host.tap("tv_jjinquiry");
		host.tapText("待存件");
		host.tap("tv_submit");
		// Cancelling asks for confirmation; only the positive button sends the cancel.
		host.dialogButton(DialogInterface.BUTTON_POSITIVE);
		assertEquals("面单取消成功", host.lastToast());
		assertEquals("1004", field(Backend.order("1007"), "status"));
		host.tapItem("lv_send", 4); // 待付款
		assertEquals("8.00", host.text("tv_imoney")); // 18.00 less the first-order 10
		PayClient.Service unpaid = PayClient.service;
		// PayClient.service is a static hook that every test shares. It is set to a service that
		// answers paid and restored in finally, so later tests get the default again, which
		// answers unpaid (see firstOrderDiscountOnlyWhileUnusedAndPaymentCodes).
		PayClient.service = (id, money, name) -> true;
		try {
			host.tap("tv_submit");
			assertEquals("8.00 元", host.text("tv_pay_money"));
			host.tap("tv_pay_submit");
		} finally {
			PayClient.service = unpaid;
		}
		assertEquals("支付成功", host.lastToast());
		// With the discount applied, the server records the charged 8.00 as factPrice, while its
		// status becomes "107".
		assertEquals("107", field(Backend.order("1005"), "status"));
		assertEquals("8.00", field(Backend.order("1005"), "factPrice"));
		host.tapText("已付款");
		host.tap("tv_courierPhone");
		host.allow();
		host.tapText("呼叫");
		// The call intent resolves to no activity of the app, so the host records it in handed()
		// as a string of action and data.
		assertTrue(host.handed().contains("android.intent.action.CALL tel:13600136001"));
	}

	int color(String list, int row, int id) {
		ListView lv = (ListView) host.view(list);
		// Builds a fresh row view and reads one cell's background colour. This throws
		// ClassCastException if the background is not a ColorDrawable, and NullPointerException if
		// the row has no such cell or no background.
		return ((ColorDrawable) lv.getAdapter().getView(row, null, lv).findViewById(id).getBackground()).getColor();
	}

	@Test
	public void lockerDoorStatesOfChosenOutlet() {
		myExpress();
		host.tap("tv_canble");
		host.tap("tv_netChose");
		host.tapText("阳光花园驿站");
		assertEquals("阳光花园驿站", host.text("tv_info"));
		// Each door is picked by its list, row position and cell id, as the trailing notes name
		// them.
		assertEquals(0xff278eed, color("canble_1", 0, R.id.tv_canble1)); // 1-1 holds order 1001
		assertEquals(Color.GREEN, color("canble_1", 3, R.id.tv_canble1)); // 1-4 free
		assertEquals(Color.RED, color("canble_1", 8, R.id.tv_canble1)); // 1-9 out of order
		assertEquals(0xff278eed, color("canble_2", 2, R.id.tv_canble1)); // 2-3 holds parcel 2001
		assertEquals(Color.GREEN, color("canble_2", 0, R.id.tv_canble2)); // 2-10 free
	}

	@Test
	public void companyListHandsOneBack() {
		login("13800138000", "abc123");
		UICommon.INSTANCE.showActivity(UICommon.ACTIVITY_IDX_EXPRESS_COMPANY, null);
		// Started outside a host step, so settle brings it onto the host's stack.
		host.settle();
		Activity list = host.top();
		assertEquals(Arrays.asList("顺丰速运|", "中通快递|", "圆通速递|"), rows(host, "lv_company"));
		host.tapItem("lv_company", 1);
		// The Activity object is kept because the host drops finished activities from its stack
		// during the tap's settle, while the object still answers isFinishing and its shadow still
		// holds the result.
		assertTrue(list.isFinishing());
		assertEquals(ExpressCompanyListActivity.RESULT_EXPRESS_COMPANY_SUCCESS, shadowOf(list).getResultCode());
		assertEquals("中通快递", ((ExpressCompany) shadowOf(list).getResultIntent().getSerializableExtra("company")).getCompanyName());
		assertFalse(host.activities().contains(list));
	}
}
