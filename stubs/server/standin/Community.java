package standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the community services: the community-card system on its fixed URLs (/api/DataEx
 * ProcessAccountEX, /api/Identity AccountTransMoney, /api/Data PPropertyMessage), the community
 * back-end calls of HttpService (repairs, property fee, card binding, fee tasks, buses), the web
 * pages that WebActivity opens (/web/...) and the shop page (m.shop.example/index.php).
 * Seed sections: communityCards, communityNotices, communityRepairs, communityFeeTasks,
 * communityBusLines, communityPages.
 */
public class Community {

	static class Account {
		String AccountID, CardNO, Tel, Password, Name, CertCode, OpenTime;
		int Sex;
		long Balance;
	}

	static class Notice {
		int ID;
		String Title, CreateTime, Content;
	}

	static class Repair {
		String code, user, datetime, address, info, repairer, status, score;
	}

	static class Task {
		String listID, user, taskName, expirtTime, payTime;
		int money;
	}

	static class Line {
		String busName;
		List<String> stations;
		int buses, step;
	}

	static class Page {
		String title, body;
	}

	static String accessKey;
	static List<Account> accounts;
	static Map<String, String> binds;
	static List<Notice> notices;
	static List<Repair> repairs;
	static List<Task> tasks;
	static List<Line> lines;
	static Map<String, Page> pages;

	static void register(StandInServer s) {
		JsonObject cards = s.seed.getAsJsonObject("communityCards");
		accessKey = cards.get("accessKey").getAsString();
		accounts = load(cards.get("accounts"), new TypeToken<List<Account>>() {});
		binds = load(cards.get("binds"), new TypeToken<Map<String, String>>() {});
		notices = load(s.seed.get("communityNotices"), new TypeToken<List<Notice>>() {});
		repairs = load(s.seed.get("communityRepairs"), new TypeToken<List<Repair>>() {});
		tasks = load(s.seed.get("communityFeeTasks"), new TypeToken<List<Task>>() {});
		lines = load(s.seed.get("communityBusLines"), new TypeToken<List<Line>>() {});
		pages = load(s.seed.get("communityPages"), new TypeToken<Map<String, Page>>() {});

		s.route("/api/DataEx", Community::accountQuery);
		s.route("/api/Identity", Community::transMoney);
		s.route("/api/Data", Community::notices);
		s.route("/web/", Community::page);
		s.route("/index.php", Community::shop);
		s.method("getFixQuery", Community::getFixQuery);
		s.method("ErrorFixAdd", Community::errorFixAdd);
		s.method("Eva", Community::eva);
		s.method("userPropertyFee", Community::userPropertyFee);
		s.method("CommunityCardAdd", Community::cardAdd);
		s.method("getPayTaskFee", Community::getPayTaskFee);
		s.method("payTaskFee", Community::payTaskFee);
		s.method("busStationQuery", Community::busStationQuery);
	}

	static <T> T load(JsonElement e, TypeToken<T> t) {
		return StandInServer.GSON.fromJson(e, t.getType());
	}

	/** The card bound to a user of the back end ("" when none). */
	public static synchronized String boundCard(String user) {
		String id = binds.get(user);
		return id == null ? "" : id;
	}

	/** A card account's balance in fen. */
	public static synchronized long balance(String accountId) {
		return account(accountId).Balance;
	}

	/** A repair order's score ("0" not rated), or null when there is no such order. */
	public static synchronized String score(String code) {
		for (Repair f : repairs) {
			if (f.code.equals(code)) {
				return f.score;
			}
		}
		return null;
	}

	/** When a fee task was paid ("" unpaid). */
	public static synchronized String payTime(String listID) {
		for (Task t : tasks) {
			if (t.listID.equals(listID)) {
				return t.payTime;
			}
		}
		return null;
	}

	// ---------------- card system ----------------

	static String md5Base64(String s) throws Exception {
		return Base64.getEncoder().encodeToString(
				MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
	}

	/** HttpService.getCommunityEncodeString: URL-safe Base64 of the UTF-8 bytes. */
	static String encode(String s) {
		return Base64.getUrlEncoder().encodeToString(s.getBytes(StandardCharsets.UTF_8));
	}

	/** A query parameter as sent: the callers put Base64 into the URL unencoded, so '+' stays '+'. */
	static String raw(StandInServer.Request r, String name) throws Exception {
		for (String kv : (r.query == null ? "" : r.query).split("&")) {
			if (kv.startsWith(name + "=")) {
				return URLDecoder.decode(kv.substring(name.length() + 1).replace("+", "%2B"), "UTF-8");
			}
		}
		return "";
	}

	static Map<String, Object> card(String code, String message) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("ResultCode", code);
		m.put("ResultMessage", message);
		return m;
	}

	static Account account(String id) {
		for (Account a : accounts) {
			if (a.AccountID.equals(id)) {
				return a;
			}
		}
		return null;
	}

	static synchronized Object accountQuery(StandInServer.Request r) throws Exception {
		if (!r.path.equals("/api/DataEx")) {
			return null;
		}
		String code = r.param("Code"), phone = r.param("Parameter1");
		String auth = md5Base64(accessKey + "$" + r.param("NodeID") + "$" + code + "$" + phone + "$"
				+ r.param("Parameter2") + "$" + r.param("Parameter3"));
		if (!auth.equals(raw(r, "Authenticator"))) {
			return card("101", "认证失败");
		}
		if (!code.equals("ProcessAccountEX")) {
			return card("102", "不支持的方法");
		}
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		for (Account a : accounts) {
			if (a.Tel.equals(phone)) {
				Map<String, Object> m = new LinkedHashMap<String, Object>();
				m.put("AccountID", a.AccountID);
				m.put("CardNO", a.CardNO);
				m.put("QueryPassword", encode(a.Password));
				m.put("Name", a.Name);
				m.put("Sex", a.Sex);
				m.put("Tel", a.Tel);
				m.put("Balance", String.valueOf(a.Balance));
				m.put("CertCode", a.CertCode);
				m.put("AccountStatus", "1");
				m.put("OpenTime", a.OpenTime);
				list.add(m);
			}
		}
		if (list.isEmpty()) {
			return card("111", "账户不存在");
		}
		Map<String, Object> m = card("000", "成功");
		m.put("Respones", list);
		return m;
	}

	static synchronized Object transMoney(StandInServer.Request r) throws Exception {
		if (!r.path.equals("/api/Identity")) {
			return null;
		}
		if (!r.param("Code").equals("AccountTransMoney")) {
			return card("102", "不支持的方法");
		}
		JsonObject req;
		try {
			req = StandInServer.GSON.fromJson(new String(Base64.getUrlDecoder().decode(r.param("ReqString")),
					StandardCharsets.UTF_8), JsonObject.class);
		} catch (Exception e) {
			return card("103", "请求格式有误");
		}
		String id = req.get("AccountID").getAsString(), money = req.get("Money").getAsString();
		String auth = md5Base64(accessKey.substring(0, 8) + "$" + r.param("NodeID") + "$" + id + "$" + money);
		if (!auth.equals(req.get("Authenticator").getAsString())) {
			return card("101", "认证失败");
		}
		Account a = account(id);
		if (a == null) {
			return card("111", "账户不存在");
		}
		long m = Long.parseLong(money);
		if (a.Balance + m < 0) {
			return card("112", "余额不足");
		}
		a.Balance += m;
		System.out.println("[一卡通] 账户 " + id + " 交易 " + m + " 分，余额 " + a.Balance + " 分");
		return card("000", "成功");
	}

	static synchronized Object notices(StandInServer.Request r) throws Exception {
		if (!r.path.equals("/api/Data")) {
			return null;
		}
		String code = r.param("Code"), begin = r.param("BeginID"), end = r.param("EndID");
		String auth = md5Base64(accessKey + "$" + r.param("NodeID") + "$" + code + "$" + begin + "$" + end);
		if (!auth.equals(raw(r, "Authenticator"))) {
			return card("101", "认证失败");
		}
		if (!code.equals("PPropertyMessage")) {
			return card("102", "不支持的方法");
		}
		List<Notice> list = new ArrayList<Notice>();
		for (Notice n : notices) {
			if (n.ID >= Long.parseLong(begin) && n.ID <= Long.parseLong(end)) {
				list.add(n);
			}
		}
		Map<String, Object> m = card("000", "成功");
		m.put("Message", list);
		return m;
	}

	// ---------------- back-end calls ----------------

	static Map<String, Object> result(String status, String msg) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("status", status);
		m.put("msg", msg);
		return m;
	}

	static String now(String format) {
		return new SimpleDateFormat(format).format(new Date());
	}

	static synchronized Object getFixQuery(StandInServer.Request r) {
		String status = r.param("status");
		List<Repair> list = new ArrayList<Repair>();
		for (Repair f : repairs) {
			if (f.user.equals(r.param("user")) && (status.equals("-1") || f.status.equals(status))) {
				list.add(f);
			}
		}
		if (list.isEmpty()) {
			return result("0", "暂无订单");
		}
		list.sort((a, b) -> b.datetime.compareTo(a.datetime));
		Map<String, Object> m = result("1", "查询成功");
		m.put("errorfixList", list);
		return m;
	}

	static synchronized Object errorFixAdd(StandInServer.Request r) {
		if (r.param("user").isEmpty() || r.param("address").isEmpty() || r.param("info").isEmpty()) {
			return result("-101", "提交内容为空");
		}
		Repair f = new Repair();
		int code = 1000;
		for (Repair o : repairs) {
			code = Math.max(code, Integer.parseInt(o.code));
		}
		f.code = String.valueOf(code + 1);
		f.user = r.param("user");
		f.datetime = now("yyyy-MM-dd HH:mm");
		f.address = r.param("address");
		f.info = r.param("info");
		f.repairer = "";
		f.status = "0";
		f.score = "0";
		repairs.add(f);
		return result("1", "提交成功");
	}

	static synchronized Object eva(StandInServer.Request r) {
		String level = r.param("level");
		if (!level.matches("[1-5]")) {
			return result("-101", "提交内容为空");
		}
		for (Repair f : repairs) {
			if (f.code.equals(r.param("code"))) {
				if (!f.status.equals("1") || !f.score.equals("0")) {
					return result("-1", "该订单不可评价");
				}
				f.score = level;
				return result("1", "评价成功");
			}
		}
		return result("-1", "订单不存在");
	}

	static synchronized Object userPropertyFee(StandInServer.Request r) {
		Account a = account(r.param("accountId"));
		if (a == null) {
			return result("0", "一卡通账户不存在");
		}
		long amount;
		try {
			amount = Long.parseLong(r.param("amount"));
		} catch (NumberFormatException e) {
			amount = 0;
		}
		if (amount <= 0) {
			return result("0", "金额有误");
		}
		a.Balance += amount;
		System.out.println("[物业交费] 用户 " + r.param("user") + " 为账户 " + a.AccountID + " 充值 " + amount
				+ " 分，余额 " + a.Balance + " 分");
		return result("1", "充值成功");
	}

	static synchronized Object cardAdd(StandInServer.Request r) {
		String user = r.param("user"), id = r.param("accountId");
		if (r.param("action").equals("bind")) {
			if (account(id) == null) {
				return result("-1", "一卡通账户不存在");
			}
			if (binds.containsValue(id) && !id.equals(binds.get(user))) {
				return result("-101", "该一卡通已被绑定");
			}
			binds.put(user, id);
			return result("200", "绑定成功");
		}
		if (r.param("action").equals("unbind")) {
			return binds.remove(user) != null ? result("200", "解绑成功") : result("-101", "未绑定一卡通");
		}
		return result("-1", "操作有误");
	}

	static synchronized Object getPayTaskFee(StandInServer.Request r) {
		boolean paid = r.param("status").equals("1");
		List<Task> list = new ArrayList<Task>();
		for (Task t : tasks) {
			if (t.user.equals(r.param("user")) && paid == (t.payTime != null && !t.payTime.isEmpty())) {
				list.add(t);
			}
		}
		Map<String, Object> m = result("1", list.isEmpty() ? "暂无缴费任务" : "查询成功");
		m.put("payTaskFeeList", list);
		return m;
	}

	static synchronized Object payTaskFee(StandInServer.Request r) {
		for (Task t : tasks) {
			if (t.listID.equals(r.param("listID")) && t.user.equals(r.param("user"))) {
				if (t.payTime != null && !t.payTime.isEmpty()) {
					return result("-1", "该任务已缴费");
				}
				t.payTime = now("yyyy-MM-dd HH:mm:ss");
				return result("1", "缴费成功");
			}
		}
		return result("-1", "缴费任务不存在");
	}

	/** One line with its buses: they run the forward stations, then the backward ones, one station per query. */
	static Map<String, String> busMap(Line l) {
		int n = l.stations.size(), step = l.step++;
		List<Integer> forward = new ArrayList<Integer>(), backward = new ArrayList<Integer>();
		for (int i = 0; i < l.buses; i++) {
			int p = (step + i * 2 * n / l.buses) % (2 * n);
			if (p < n) {
				forward.add(p);
			} else {
				backward.add(p - n);
			}
		}
		Collections.sort(forward);
		Collections.sort(backward);
		List<String> back = new ArrayList<String>(l.stations);
		Collections.reverse(back);
		Map<String, String> m = new HashMap<String, String>();
		m.put("busName", l.busName);
		m.put("forwardStation", String.join("|", l.stations));
		m.put("backwardStation", String.join("|", back));
		m.put("forwardNum", join(forward));
		m.put("backwardNum", join(backward));
		return m;
	}

	static String join(List<Integer> l) {
		StringBuilder sb = new StringBuilder();
		for (int i : l) {
			sb.append(sb.length() == 0 ? "" : "|").append(i);
		}
		return sb.toString();
	}

	static synchronized Object busStationQuery(StandInServer.Request r) {
		String method = r.param("method"), kw = r.param("keyword").trim();
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		for (Line l : lines) {
			boolean hit = false;
			if (method.equals("busQuery")) {
				for (String st : l.stations) {
					hit |= !kw.isEmpty() && st.contains(kw);
				}
			} else if (method.equals("allStationQuery")) {
				hit = !kw.isEmpty() && l.busName.contains(kw);
			}
			if (hit) {
				// the line named exactly comes first: BusStationShow refreshes from the first one
				list.add(l.busName.equals(kw) ? 0 : list.size(), busMap(l));
			}
		}
		Map<String, Object> m = list.isEmpty() ? result("-103", "未查询到相关公交信息") : result("1", "查询成功");
		m.put("busList", list);
		return m;
	}

	// ---------------- web pages ----------------

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static StandInServer.Reply html(String title, String body) {
		String s = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title)
				+ "</title></head><body><h3>" + esc(title) + "</h3>" + body + "</body></html>";
		return new StandInServer.Reply("text/html; charset=utf-8", s.getBytes(StandardCharsets.UTF_8));
	}

	static synchronized Object page(StandInServer.Request r) {
		Page p = pages.get(r.path.substring("/web/".length()));
		if (p == null) {
			return null;
		}
		StringBuilder body = new StringBuilder(p.body);
		if (r.path.equals("/web/bus")) {
			for (Line l : lines) {
				body.append("<p>").append(esc(l.busName)).append("：").append(esc(String.join(" - ", l.stations)))
						.append("</p>");
			}
		}
		return html(p.title, body.toString());
	}

	static Object shop(StandInServer.Request r) {
		if (!r.host.equals("m.shop.example") || !r.path.equals("/index.php")) {
			return null;
		}
		return html("本地电商", "<p>" + esc(r.param("uname")) + "（用户编号 " + esc(r.param("uid"))
				+ "），欢迎来到本地电商。</p>");
	}
}
