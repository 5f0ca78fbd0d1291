package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import standin.StandInServer.Reply;
import standin.StandInServer.Request;
import standin.StandInServer.Route;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's back end (the HttpService calls other than the community ones): accounts,
 * outlets and their lockers, companies, contacts, sent orders, pick-up parcels, couriers' work,
 * balances, records and monthly accounts; also the parcel-tracking site www.kuaidi.com (tracking
 * JSON, company logos under /logo/), the images (/img/), the update files (/update/; POST
 * appUpdate.txt replaces it) and the lockers' door reports (POST /locker/open netCode, pwd: someone
 * keyed a pick-up password at the locker). Data in memory, seeded from stubs/seed.json sections
 * users, companies, outlets, contacts, orders, parcels, adverts, monthAccounts, records,
 * balanceInfo, update; seed times may start with "D-n" (n days before today).
 * SMS codes and reset passwords are printed as "[SMS] <phone> <code>" (the SMS gateway stand-in).
 * Door flags of queryMailBox: 101 有件, 102 空闲, 103 故障.
 */
public class Backend {

	static JsonArray users, companies, outlets, contacts, orders, parcels, adverts, monthAccounts, records;
	static JsonObject update;
	static String balanceInfo;
	static final Map<String, String> sms = new HashMap<>(), lastNet = new HashMap<>();
	static final Map<String, byte[]> images = new HashMap<>();
	static final Map<String, JsonObject> charges = new HashMap<>();
	static final Random rnd = new Random();
	static final String[] PAY_WAYS = {"现付", "到付", "月结"};
	static int seq = 5000;

	static void register(StandInServer s) {
		JsonObject seed = s.seed;
		users = arr(seed, "users");
		companies = arr(seed, "companies");
		outlets = arr(seed, "outlets");
		contacts = arr(seed, "contacts");
		orders = arr(seed, "orders");
		parcels = arr(seed, "parcels");
		adverts = arr(seed, "adverts");
		monthAccounts = arr(seed, "monthAccounts");
		records = arr(seed, "records");
		update = seed.has("update") ? seed.getAsJsonObject("update") : new JsonObject();
		balanceInfo = seed.has("balanceInfo") ? seed.get("balanceInfo").getAsString() : "";
		for (JsonArray a : Arrays.asList(users, orders, parcels, records)) {
			days(a);
		}
		for (JsonObject a : each(adverts)) {
			image(g(a, "img"));
		}
		for (JsonObject o : each(orders)) {
			image(g(o, "fromIMG"));
			image(g(o, "courierIMG"));
		}
		int i = 0;
		for (JsonObject r : each(records)) {
			r.addProperty("id", "" + ++i);
		}

		// ******** accounts ********
		m(s, "getServerAddress", r -> res("0", self(r)));
		m(s, "UserLogin", r -> {
			JsonObject u = user(r.param("phone"));
			if (u == null) {
				return res("-2", "该手机号尚未注册");
			} else if (!g(u, "password").equals(r.param("pwd"))) {
				return res("-1", "密码错误，请重新输入");
			}
			return g(u, "status").equals("0") ? res("0", "该账号已被冻结") : res(g(u, "status"), g(u, "lkey"));
		});
		m(s, "pwdReset", r -> {
			JsonObject u = user(r.param("phone"));
			if (u == null) {
				return res("-1", "该手机号尚未注册");
			}
			u.addProperty("password", "pw" + digits(4));
			System.out.println("[SMS] " + r.param("phone") + " " + g(u, "password"));
			return res("1", "新密码已通过短信发送");
		});
		Route verify = r -> {
			if (user(r.param("phone")) != null) {
				return res("-1", "该手机号已注册");
			}
			sms.put(r.param("phone"), digits(6));
			System.out.println("[SMS] " + r.param("phone") + " " + sms.get(r.param("phone")));
			return res("1", "验证码已发送");
		};
		m(s, "PhoneVerify", verify);
		m(s, "courierPhoneVerify", verify);
		m(s, "UserRegister", r -> {
			String phone = r.param("phone");
			if (user(phone) != null) {
				return res("-3", "该手机号已注册");
			} else if (!r.param("smsCode").equals(sms.get(phone))) {
				return res("-2", "短信验证码错误");
			}
			sms.remove(phone);
			newUser(phone, r.param("pwd"), "", "1");
			return res("1", "注册成功");
		});
		m(s, "ExpresserRegister", r -> {
			String phone = r.param("phone"), co = r.param("companyId");
			if (user(phone) != null) {
				return res("-106", "该手机号已注册");
			} else if (!r.param("smsCode").equals(sms.get(phone))) {
				return res("-105", "短信验证码错误");
			} else if (find(companies, "companyId", co) == null) {
				return res("0", "请选择快递公司");
			}
			sms.remove(phone);
			JsonObject u = newUser(phone, r.param("pwd"), r.param("name"), "2");
			u.addProperty("idNo", r.param("idNum"));
			u.addProperty("company", co);
			u.addProperty("balance", "0.00");
			u.addProperty("idFront", saveImg(r.param("picFront"), "c" + phone + "_front.jpg"));
			u.addProperty("idBack", saveImg(r.param("picBack"), "c" + phone + "_back.jpg"));
			JsonArray nets = new JsonArray();
			for (JsonObject n : each(outlets)) {
				if (serves(co, g(n, "netCode"))) {
					nets.add(g(n, "netCode"));
				}
			}
			if (nets.size() == 0) {
				for (JsonObject n : each(outlets)) {
					nets.add(g(n, "netCode"));
				}
			}
			u.add("nets", nets);
			return res("200", "注册成功");
		});
		m(s, "UserInfo", r -> {
			JsonObject u = r.param("lKey").isEmpty() ? null : find(users, "lkey", r.param("lKey"));
			if (u == null) {
				return res("3", "登录已过期");
			} else if (g(u, "status").equals("0")) {
				return res("-1", "该账号已被冻结");
			}
			JsonObject b = new JsonObject();
			b.addProperty("userName", g(u, "name"));
			b.addProperty("userId", g(u, "userId"));
			b.addProperty("firstPrice", g(u, "firstPrice"));
			b.addProperty("adFlag", g(u, "adFlag"));
			b.addProperty("iPass", Community.boundCard(g(u, "phone")));
			JsonObject o = res(g(u, "status"), null);
			o.add("user", b);
			return o;
		});
		m(s, "UserInfoEdit", r -> {
			JsonObject u = user(r.param("user"));
			if (u == null || !g(u, "password").equals(r.param("oldPwd"))) {
				return res("-1", "原密码错误");
			} else if (!r.param("idNo").isEmpty() && r.param("idNo").length() != 18) {
				return res("-100", null);
			}
			u.addProperty("password", r.param("newPwd"));
			for (String k : new String[] {"name", "idNo", "address"}) {
				if (!r.param(k).isEmpty()) {
					u.addProperty(k, r.param(k));
				}
			}
			return res(g(u, "status"), null);
		});
		m(s, "getAdvert", r -> {
			JsonArray list = new JsonArray();
			for (JsonObject a : each(adverts)) {
				JsonObject ad = new JsonObject();
				ad.addProperty("url", "http://" + self(r) + "/img/" + g(a, "img"));
				ad.addProperty("content", g(a, "content"));
				list.add(ad);
			}
			return with(res("1", null), "advertList", list);
		});

		// ******** outlets, lockers, companies ********
		m(s, "queryAllNetNode", r -> {
			JsonObject u = user(r.param("user"));
			boolean courier = u != null && g(u, "status").equals("2");
			JsonArray list = new JsonArray();
			for (JsonObject n : each(outlets)) {
				if (!courier || has(u, "nets", g(n, "netCode"))) {
					list.add(n);
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("error", list.size() == 0 ? "1" : "0");
			return with(o, "expressNetList", list);
		});
		m(s, "queryNetNode", r -> {
			String k = r.param("keyword");
			JsonArray list = new JsonArray();
			for (JsonObject n : each(outlets)) {
				if (g(n, "netCode").contains(k) || g(n, "address").contains(k)) {
					list.add(n);
				}
			}
			return list.size() == 0 ? res("0", "未找到网点") : with(res("1", null), "expressNetList", list);
		});
		m(s, "queryMailBox", r -> {
			JsonObject n = find(outlets, "netCode", r.param("netCode"));
			if (n == null) {
				return res("0", "未找到该网点");
			}
			String[] flags = new String[n.get("cabinets").getAsInt() * 18];
			Arrays.fill(flags, "102");
			for (JsonElement e : arr(n, "faults")) {
				flags[e.getAsInt() - 1] = "103";
			}
			for (JsonObject o : inLocker(g(n, "netCode"))) {
				flags[door(o) - 1] = "101";
			}
			return res("" + flags.length, String.join("|", flags));
		});
		m(s, "getCourierCompany", r -> with(res("1", null), "expressCompanyList", companies));
		m(s, "getExpressCompany", r -> {
			String net = r.param("terName"), user = r.param("user");
			lastNet.put(user, net);
			JsonArray list = new JsonArray();
			for (JsonObject c : each(companies)) {
				if (serves(g(c, "companyId"), net)) {
					JsonObject x = c.deepCopy();
					JsonObject a = monthAccount(user, g(c, "companyId"));
					x.addProperty("payAccount", a == null ? "" : g(a, "account"));
					list.add(x);
				}
			}
			return with(res("1", null), "expressCompanyList", list);
		});

		// ******** contacts ********
		m(s, "getContactQuery", r -> {
			JsonArray list = all(contacts, c -> g(c, "user").equals(r.param("user")));
			return list.size() == 0 ? res("0", "暂无联系人") : with(res("1", null), "recerList", list);
		});
		m(s, "addContact", r -> {
			for (JsonObject c : each(contacts)) {
				if (g(c, "user").equals(r.param("user")) && g(c, "recName").equals(r.param("name"))
						&& g(c, "recPhone").equals(r.param("phone")) && g(c, "recAddr").equals(r.param("addr"))) {
					return res("-2", "该联系人已存在");
				}
			}
			JsonObject c = new JsonObject();
			c.addProperty("user", r.param("user"));
			c.addProperty("recId", "" + ++seq);
			contact(c, r.param("name"), r.param("phone"), r.param("addr"));
			contacts.add(c);
			return res("1", "添加成功");
		});
		m(s, "cancleContact", r -> {
			JsonObject c = contact(r.param("user"), r.param("recId"));
			if (c == null) {
				return res("0", "联系人不存在");
			}
			contacts.remove(c);
			return res("1", "删除成功");
		});
		m(s, "resiverContact", r -> {
			JsonObject c = contact(r.param("user"), r.param("id"));
			if (c != null) {
				contact(c, r.param("name"), r.param("phone"), r.param("addr"));
				return res("1", "修改成功");
			}
			// a courier's monthly account: (courier, id, userPhone, payAccount, payAccountRe)
			for (JsonObject a : each(monthAccounts)) {
				if (g(a, "courier").equals(r.param("user")) && g(a, "userPhone").equals(r.param("name"))
						&& r.param("phone").equals(r.param("addr"))) {
					a.addProperty("account", r.param("phone"));
					return res("1", "修改成功");
				}
			}
			return res("0", "修改失败");
		});

		// ******** a user's parcels ********
		m(s, "UserMailFrom", r -> {
			String user = r.param("user"), co = r.param("companyId"), net = lastNet.get(user);
			JsonObject c = find(companies, "companyId", co);
			if (user(user) == null || c == null) {
				return res("0", "请选择快递公司");
			}
			if (net == null || !serves(co, net)) {
				net = null;
				for (JsonObject n : each(outlets)) {
					if (net == null && serves(co, g(n, "netCode"))) {
						net = g(n, "netCode");
					}
				}
			}
			JsonObject n = find(outlets, "netCode", net);
			int door = n == null ? 0 : freeDoor(n);
			if (door == 0) {
				return res("0", "该网点暂无空闲柜门，请选择其他网点");
			}
			JsonObject o = new JsonObject();
			String id = "" + ++seq;
			o.addProperty("theID", id);
			o.addProperty("user", user);
			o.addProperty("netCode", net);
			o.addProperty("theAddress", g(n, "address"));
			o.addProperty("companyId", co);
			o.addProperty("companyName", g(c, "companyName"));
			o.addProperty("status", "102");
			o.addProperty("payStatus", "0");
			int way = "012".indexOf(r.param("payWay"));
			o.addProperty("payWay", PAY_WAYS[Math.max(way, 0)]);
			o.addProperty("payAccount", r.param("payAccount"));
			for (String k : new String[] {"Send", "Rec"}) {
				o.addProperty("the" + k + "Name", r.param(k.toLowerCase() + "Name"));
				o.addProperty("the" + k + "Phone", r.param(k.toLowerCase() + "Phone"));
				o.addProperty("the" + k + "Address", r.param(k.toLowerCase() + "Addr"));
			}
			o.addProperty("theBox", "" + ((door - 1) / 18 + 1));
			o.addProperty("theDrawer", "" + ((door - 1) % 18 + 1));
			o.addProperty("password", digits(6));
			o.addProperty("userTime", now());
			o.addProperty("sendTime", now());
			o.addProperty("fromIMG", saveImg(r.param("picPath"), "o" + id + "_from.jpg"));
			event(o, "您的快件已存入【" + net + "】" + g(o, "theBox") + "号柜" + g(o, "theDrawer") + "号门，等待快递员揽收", 0);
			orders.add(o);
			return res("1", "下单成功");
		});
		m(s, "getUserSendedExpressQuery", r -> {
			List<JsonObject> l = each(all(orders, o -> g(o, "user").equals(r.param("user"))));
			l.sort((a, b) -> Integer.parseInt(g(b, "theID")) - Integer.parseInt(g(a, "theID")));
			JsonObject o = new JsonObject();
			o.addProperty("error", "0");
			return l.isEmpty() ? o : with(o, "userSendedExpressList", list(l));
		});
		m(s, "getUserSendedExpressQueryById", r -> {
			JsonObject o = new JsonObject();
			o.addProperty("error", "0");
			return with(o, "userSendedExpressList", all(orders, x -> g(x, "theID").equals(r.param("id"))));
		});
		m(s, "UserCancle", r -> {
			JsonObject o = order(r.param("theID"));
			if (o == null || !g(o, "user").equals(r.param("user")) || !g(o, "status").matches("100|102")) {
				return res("0", "该订单无法取消");
			}
			o.addProperty("status", "1004");
			event(o, "寄件人已取消订单", -1);
			return res("1", "取消成功");
		});
		m(s, "UserPay", r -> {
			JsonObject o = order(r.param("theID"));
			if (o == null || !g(o, "status").equals("106")) {
				return res("0", "该订单不是待付款状态");
			}
			paid(o);
			return res("1", "支付成功");
		});
		m(s, "firstPayUsed", r -> {
			JsonObject u = user(r.param("user"));
			boolean first = u != null && g(u, "firstPrice").equals("0");
			if (r.param("action").equals("check")) {
				return first ? res("200", null) : res("-200", "首单优惠已使用");
			}
			JsonObject o = order(r.param("theID"));
			if (!first || o == null || !g(o, "user").equals(r.param("user")) || !g(o, "status").equals("106")) {
				return res("-100", "支付失败");
			}
			o.addProperty("factPrice", r.param("factMoney"));
			paid(o);
			u.addProperty("firstPrice", "1");
			u.addProperty("adFlag", "0");
			return res("100", "支付成功");
		});
		m(s, "getUesrExpressQuery", r -> {
			JsonArray list = all(parcels, p -> g(p, "user").equals(r.param("user"))
					&& (r.param("status").equals("-1") || g(p, "status").equals(r.param("status")))
					&& (r.param("netCode").equals("-1") || g(p, "netCode").equals(r.param("netCode"))));
			JsonObject o = new JsonObject();
			o.addProperty("error", "0");
			return list.size() == 0 ? o : with(o, "userExpressList", list);
		});
		m(s, "userDeliveryNotice", r -> {
			JsonObject p = find(parcels, "id", r.param("id"));
			if (p == null || !g(p, "status").equals("100")) {
				return res("0", "该快件已取出");
			}
			p.addProperty("notices", p.has("notices") ? p.get("notices").getAsInt() + 1 : 1);
			return res("100", "通知已发送");
		});

		// ******** a courier's work ********
		m(s, "expresserQuerExpress", r -> {
			JsonObject c = user(r.param("courier"));
			String st = r.param("status"), net = r.param("netCode"), date = r.param("date");
			JsonArray list = new JsonArray();
			for (JsonObject o : each(orders)) {
				if (c != null && mine(o, c) && (st.equals("-1") || g(o, "status").equals(st))
						&& (net.equals("-1") || g(o, "netCode").equals(net))
						&& (date.equals("-1") || g(o, "sendTime").startsWith(date))) {
					JsonObject x = o.deepCopy();
					x.addProperty("code", g(o, "theID"));
					x.addProperty("terminalAddr", g(o, "theAddress"));
					x.addProperty("sendImg", g(o, "fromIMG"));
					list.add(x);
				}
			}
			JsonObject o = new JsonObject();
			o.addProperty("error", "0");
			return with(o, "expresserQueryExpressList", list);
		});
		m(s, "ExpresserFirstConfirmAcceptTask", r -> {
			JsonObject o = order(r.param("code")), c = user(r.param("courier"));
			if (o != null && c != null && g(o, "status").equals("102") && mine(o, c)) {
				o.addProperty("status", "103");
				o.addProperty("courier", g(c, "phone"));
				return res("1", null);
			} else if (o != null && g(o, "status").equals("103") && g(o, "courier").equals(r.param("courier"))) {
				return res("1", null);
			}
			return o == null || g(o, "courier").isEmpty() ? res("0", "接单失败") : res("-100", "该单已被接");
		});
		m(s, "ExpresserSecondConfirmAcceptTask", r -> {
			JsonObject o = order(r.param("code"));
			if (o == null || !g(o, "status").equals("103") || !g(o, "courier").equals(r.param("courier"))) {
				return res("0", "接单失败");
			}
			JsonObject c = user(r.param("courier"));
			o.addProperty("status", "104");
			o.addProperty("orderTime", now());
			o.addProperty("courierPhone", g(c, "phone"));
			event(o, "【" + g(o, "companyName") + "】快递员" + g(c, "name") + "（" + g(c, "phone") + "）已接单", 0);
			return res("1", "接单成功");
		});
		m(s, "ExpressCancle", r -> {
			JsonObject o = order(r.param("code"));
			if (o == null || !g(o, "status").matches("103|104") || !g(o, "courier").equals(r.param("courier"))) {
				return res("0", "取消失败");
			}
			o.addProperty("status", "102");
			o.addProperty("courier", "");
			o.addProperty("courierPhone", "");
			return res("1", "取消成功");
		});
		m(s, "ExpressMailFrom", r -> {
			JsonObject o = order(r.param("code"));
			String no = r.param("logisticsNo");
			if (o == null || !g(o, "status").equals("105") || !g(o, "courier").equals(r.param("courier"))) {
				return res("0", "该订单不能填写面单");
			} else if (find(orders, "theWuLiuId", no) != null) {
				return res("-1", "该物流单号已使用");
			}
			o.addProperty("theWuLiuId", no);
			o.addProperty("formPrice", r.param("price"));
			o.addProperty("courierIMG", saveImg(r.param("pic"), "o" + g(o, "theID") + "_courier.jpg"));
			event(o, "【" + g(o, "companyName") + "】已揽收，运单号：" + no, 4);
			if (g(o, "payWay").equals("现付")) {
				o.addProperty("status", "106");
			} else {
				paid(o);
			}
			return res("1", "面单成功");
		});
		m(s, "getExpressQuery", r -> {
			JsonArray list = all(parcels, p -> g(p, "user").equals(r.param("userPhone"))
					&& g(p, "courier").equals(r.param("courier")) && g(p, "status").equals("100"));
			return with(res("1", null), "userExpressList", list);
		});

		// ******** balance, records, monthly accounts ********
		m(s, "GetExpressBalanceOrder", r -> {
			double amount;
			try {
				amount = Double.parseDouble(r.param("amount"));
			} catch (NumberFormatException e) {
				amount = 0;
			}
			if (user(r.param("courier")) == null || amount <= 0) {
				return res("-1", "下单失败");
			}
			String no = "CZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ++seq;
			JsonObject c = new JsonObject();
			c.addProperty("courier", r.param("courier"));
			c.addProperty("amount", amount);
			charges.put(no, c);
			return res("100", no);
		});
		m(s, "ChargeExpressBalance", r -> {
			JsonObject c = charges.remove(r.param("orderNo"));
			if (c == null) {
				return res("-1", "充值失败");
			}
			JsonObject u = user(g(c, "courier"));
			double amount = c.get("amount").getAsDouble();
			u.addProperty("balance", String.format("%.2f", Double.parseDouble(g(u, "balance")) + amount));
			JsonObject rec = new JsonObject();
			rec.addProperty("id", "" + ++seq);
			rec.addProperty("courier", g(u, "phone"));
			rec.addProperty("billType", "1");
			rec.addProperty("date", now());
			rec.addProperty("tvAmount", String.format("%.2f", amount));
			rec.addProperty("billStr", "账户充值");
			rec.addProperty("payWay", r.param("payType"));
			String[] ways = {"余额", "支付宝", "微信"};
			int w = "123".indexOf(r.param("payType"));
			rec.addProperty("rechargeTyep", (w < 0 ? r.param("payType") : ways[w]) + "充值");
			records.add(rec);
			return res("100", "充值成功");
		});
		m(s, "QueryExpressBalance", r -> {
			JsonObject u = user(r.param("courier"));
			return u == null || !u.has("balance") ? res("-1", "查询失败") : res("200", g(u, "balance"));
		});
		m(s, "ChargeExpressBalanceInfo", r -> res("200", balanceInfo));
		m(s, "getExpressRecord", r -> {
			String from = r.param("fromDate"), to = r.param("toDate") + "~";
			List<JsonObject> l = new ArrayList<>();
			for (JsonObject x : each(records)) {
				if (g(x, "courier").equals(r.param("user")) && g(x, "billType").equals(r.param("type"))
						&& g(x, "date").compareTo(from) >= 0 && g(x, "date").compareTo(to) <= 0) {
					l.add(x);
				}
			}
			l.sort((a, b) -> g(b, "date").equals(g(a, "date")) ? Integer.parseInt(g(b, "id")) - Integer.parseInt(g(a, "id"))
					: g(b, "date").compareTo(g(a, "date")));
			int start = 0;
			for (int k = 0; k < l.size(); k++) {
				if (g(l.get(k), "id").equals(r.param("lastID"))) {
					start = k + 1;
				}
			}
			List<JsonObject> page = l.subList(Math.min(start, l.size()), Math.min(start + 10, l.size()));
			if (page.isEmpty()) {
				return res("-1111", "暂无数据");
			}
			JsonObject o = with(res("100", null), "recordList", list(page));
			o.addProperty("error", g(page.get(page.size() - 1), "id"));
			return o;
		});
		m(s, "getPayAccountQuery", r -> {
			JsonArray list = all(monthAccounts, a -> g(a, "courier").equals(r.param("user")));
			JsonObject o = new JsonObject();
			o.addProperty("error", list.size() == 0 ? "0" : "1");
			return with(o, "accountList", list);
		});
		m(s, "payAccountContact", r -> {
			JsonObject c = user(r.param("user")), u = user(r.param("userPhone"));
			if (r.param("op").equals("2")) {
				for (JsonObject a : each(monthAccounts)) {
					if (g(a, "courier").equals(r.param("user")) && g(a, "userPhone").equals(r.param("userPhone"))) {
						monthAccounts.remove(a);
						return res("3", "删除成功");
					}
				}
				return res("0", "删除失败");
			} else if (u == null) {
				return res("-10", "该手机号未注册");
			} else if (c == null || monthAccount(r.param("userPhone"), g(c, "company")) != null) {
				return res("2", "该用户已是月结账户");
			}
			JsonObject a = new JsonObject();
			a.addProperty("courier", r.param("user"));
			a.addProperty("userPhone", r.param("userPhone"));
			a.addProperty("account", r.param("payAccount"));
			a.addProperty("contactName", g(u, "name"));
			monthAccounts.add(a);
			return res("1", "添加成功");
		});

		// ******** images, update files, lockers, tracking site ********
		route(s, "/img/", r -> images.containsKey(name(r)) ? new Reply("image/jpeg", images.get(name(r))) : null);
		route(s, "/logo/", r -> new Reply("image/png", picture(name(r), "png", 48, 48)));
		route(s, "/update/", r -> {
			if (name(r).equals("appUpdate.txt")) {
				if (r.method.equals("POST") && r.body.length > 0) {
					update = StandInServer.GSON.fromJson(new String(r.body, StandardCharsets.UTF_8), JsonObject.class);
				}
				return update.toString();
			}
			if (!name(r).equals("taltatoService.apk")) {
				return null;
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// The package built here is a zip with only a text file, no manifest, code or
			// signature, so Android's installer refuses it, unlike a real APK that an update
			// delivers.
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("README.txt"));
				zip.write(("taltatoService " + g(update, "verName") + " (stand-in package, unsigned)\n").getBytes(StandardCharsets.UTF_8));
			}
			return new Reply("application/vnd.android.package-archive", out.toByteArray());
		});
		route(s, "/locker/open", r -> {
			for (JsonObject o : each(orders)) {
				if (g(o, "netCode").equals(r.param("netCode")) && g(o, "status").equals("104")
						&& g(o, "password").equals(r.param("pwd"))) {
					o.addProperty("status", "105");
					o.addProperty("courierTime", now());
					event(o, "快递员已从【" + g(o, "netCode") + "】取出快件", 0);
					return res("1", "开门成功");
				}
			}
			for (JsonObject p : each(parcels)) {
				if (g(p, "netCode").equals(r.param("netCode")) && g(p, "status").equals("100")
						&& g(p, "thePwd").equals(r.param("pwd"))) {
					p.addProperty("status", "101");
					return res("1", "开门成功");
				}
			}
			return res("0", "取件码错误");
		});
		route(s, "/index-ajaxselectcourierinfo-", r -> {
			String no = r.path.substring("/index-ajaxselectcourierinfo-".length()).replaceAll("-.*", "");
			JsonObject o = no.isEmpty() ? null : find(orders, "theWuLiuId", no), k = new JsonObject();
			List<JsonObject> data = new ArrayList<>();
			int state = 1;
			for (JsonObject e : o == null ? data : each(arr(o, "events"))) {
				JsonObject d = new JsonObject();
				d.addProperty("time", g(e, "time"));
				d.addProperty("context", g(e, "context"));
				data.add(0, d);
				state = e.get("state").getAsInt() < 0 ? state : e.get("state").getAsInt();
			}
			k.addProperty("success", o != null);
			k.addProperty("reason", o == null ? "暂无该单号的物流信息" : "");
			k.addProperty("nu", no);
			k.addProperty("company", o == null ? "" : g(o, "companyName"));
			k.addProperty("ico", o == null ? "" : "logo/" + g(o, "companyId").toLowerCase() + ".png");
			k.addProperty("status", state);
			return with(k, "data", list(data));
		});
	}

	/** A back-end call; all calls and routes of this area run one at a time. */
	static void m(StandInServer s, String name, Route route) {
		s.method(name, r -> {
			synchronized (Backend.class) {
				return route.handle(r);
			}
		});
	}

	static void route(StandInServer s, String prefix, Route route) {
		s.route(prefix, r -> {
			synchronized (Backend.class) {
				return route.handle(r);
			}
		});
	}

	static JsonObject res(String status, String msg) {
		JsonObject o = new JsonObject();
		o.addProperty("status", status);
		if (msg != null) {
			o.addProperty("msg", msg);
		}
		return o;
	}

	static JsonObject with(JsonObject o, String key, JsonElement value) {
		o.add(key, value);
		return o;
	}

	static String g(JsonObject o, String key) {
		JsonElement e = o == null ? null : o.get(key);
		return e == null || e.isJsonNull() ? "" : e.getAsString();
	}

	static JsonArray arr(JsonObject o, String key) {
		if (!o.has(key)) {
			o.add(key, new JsonArray());
		}
		return o.getAsJsonArray(key);
	}

	static List<JsonObject> each(JsonArray a) {
		List<JsonObject> l = new ArrayList<>();
		a.forEach(e -> l.add(e.getAsJsonObject()));
		return l;
	}

	static JsonArray list(List<JsonObject> l) {
		JsonArray a = new JsonArray();
		l.forEach(a::add);
		return a;
	}

	static JsonArray all(JsonArray a, Predicate<JsonObject> p) {
		JsonArray out = new JsonArray();
		for (JsonObject o : each(a)) {
			if (p.test(o)) {
				out.add(o);
			}
		}
		return out;
	}

	static JsonObject find(JsonArray a, String key, String value) {
		for (JsonObject o : each(a)) {
			if (g(o, key).equals(value)) {
				return o;
			}
		}
		return null;
	}

	static boolean has(JsonObject o, String key, String value) {
		return arr(o, key).contains(new JsonPrimitive(value));
	}

	public static synchronized JsonObject user(String phone) {
		return find(users, "phone", phone);
	}

	public static synchronized JsonObject order(String id) {
		return find(orders, "theID", id);
	}

	static JsonObject contact(String user, String id) {
		for (JsonObject c : each(contacts)) {
			if (g(c, "user").equals(user) && g(c, "recId").equals(id)) {
				return c;
			}
		}
		return null;
	}

	static void contact(JsonObject c, String name, String phone, String addr) {
		c.addProperty("recName", name);
		c.addProperty("recPhone", phone);
		c.addProperty("recAddr", addr);
	}

	static JsonObject newUser(String phone, String pwd, String name, String status) {
		JsonObject u = new JsonObject();
		u.addProperty("phone", phone);
		u.addProperty("password", pwd);
		u.addProperty("name", name);
		u.addProperty("status", status);
		u.addProperty("userId", "" + ++seq);
		u.addProperty("lkey", "lk" + digits(16));
		u.addProperty("firstPrice", "0");
		u.addProperty("adFlag", "1");
		u.addProperty("iPass", "");
		users.add(u);
		return u;
	}

	/** Whether a courier of the company works at the outlet. */
	static boolean serves(String company, String net) {
		for (JsonObject u : each(users)) {
			if (g(u, "status").equals("2") && g(u, "company").equals(company) && has(u, "nets", net)) {
				return true;
			}
		}
		return false;
	}

	/** Whether the order is in the courier's list: his company and outlets, open or his own. */
	static boolean mine(JsonObject o, JsonObject c) {
		return g(o, "companyId").equals(g(c, "company")) && has(c, "nets", g(o, "netCode"))
				&& g(o, "status").matches("10[2-7]") && (g(o, "status").equals("102") || g(o, "courier").equals(g(c, "phone")));
	}

	static JsonObject monthAccount(String userPhone, String company) {
		for (JsonObject a : each(monthAccounts)) {
			if (g(a, "userPhone").equals(userPhone) && g(user(g(a, "courier")), "company").equals(company)) {
				return a;
			}
		}
		return null;
	}

	/** Orders and parcels lying in the outlet's locker. */
	static List<JsonObject> inLocker(String net) {
		List<JsonObject> l = new ArrayList<>();
		for (JsonObject o : each(orders)) {
			if (g(o, "netCode").equals(net) && g(o, "status").matches("10[234]")) {
				l.add(o);
			}
		}
		for (JsonObject p : each(parcels)) {
			if (g(p, "netCode").equals(net) && g(p, "status").equals("100")) {
				l.add(p);
			}
		}
		return l;
	}

	static int door(JsonObject o) {
		return (Integer.parseInt(g(o, "theBox")) - 1) * 18 + Integer.parseInt(g(o, "theDrawer"));
	}

	static int freeDoor(JsonObject n) {
		boolean[] used = new boolean[n.get("cabinets").getAsInt() * 18 + 1];
		for (JsonElement e : arr(n, "faults")) {
			used[e.getAsInt()] = true;
		}
		for (JsonObject o : inLocker(g(n, "netCode"))) {
			used[door(o)] = true;
		}
		for (int d = 1; d < used.length; d++) {
			if (!used[d]) {
				return d;
			}
		}
		return 0;
	}

	static void paid(JsonObject o) {
		o.addProperty("status", "107");
		o.addProperty("payStatus", "1");
		o.addProperty("payTime", now());
	}

	/** Records a tracking event; state is the site's status code, -1 for none. */
	static void event(JsonObject o, String context, int state) {
		JsonObject e = new JsonObject();
		e.addProperty("time", now());
		e.addProperty("context", context);
		e.addProperty("state", state);
		arr(o, "events").add(e);
	}

	static String saveImg(String base64, String name) {
		if (base64.isEmpty()) {
			return "";
		}
		images.put(name, Base64.getDecoder().decode(base64));
		return name;
	}

	static void image(String name) {
		if (!name.isEmpty()) {
			images.put(name, picture(name, "jpg", 320, 200));
		}
	}

	/** A small picture of two colours chosen by its name. */
	static byte[] picture(String name, String format, int w, int h) {
		BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				boolean inner = x > w / 4 && x < w * 3 / 4 && y > h / 4 && y < h * 3 / 4;
				img.setRGB(x, y, inner ? 0xffffff : name.hashCode() & 0xffffff);
			}
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			ImageIO.write(img, format, out);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return out.toByteArray();
	}

	static String name(Request r) {
		return r.path.substring(r.path.lastIndexOf('/') + 1);
	}

	/** The address the app reaches this server on. */
	static String self(Request r) {
		return "127.0.0.1" + (r.localPort == 80 ? "" : ":" + r.localPort);
	}

	static String digits(int n) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < n; i++) {
			sb.append(rnd.nextInt(10));
		}
		return sb.toString();
	}

	static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	static final Pattern DAY = Pattern.compile("^D-(\\d+)");

	/** Replaces "D-n" at the start of seed strings by the date n days before today. */
	static JsonElement days(JsonElement e) {
		if (e.isJsonObject()) {
			for (Map.Entry<String, JsonElement> en : e.getAsJsonObject().entrySet()) {
				en.setValue(days(en.getValue()));
			}
		} else if (e.isJsonArray()) {
			JsonArray a = e.getAsJsonArray();
			for (int i = 0; i < a.size(); i++) {
				a.set(i, days(a.get(i)));
			}
		} else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
			Matcher m = DAY.matcher(e.getAsString());
			if (m.find()) {
				Calendar c = Calendar.getInstance();
				c.add(Calendar.DATE, -Integer.parseInt(m.group(1)));
				return new JsonPrimitive(new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()) + e.getAsString().substring(m.end()));
			}
		}
		return e;
	}
}
