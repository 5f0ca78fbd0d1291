/*
 * Client for the backend. Each endpoint method passes its arguments as name-value pairs to post,
 * which builds a URL-encoded body, sends it through request and parses the reply. ip and path are
 * shared mutable state: setV1Url or setDebugUrl switches the API path for every later call, and
 * setUrls rebuilds the page and image URLs from ip. Every call blocks for up to 15 seconds on
 * connect and again on read, so call these methods off the UI thread.
 */
package com.taltato.utils;

import android.util.Base64;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;

/**
 * 后台接口：每个方法 POST 表单到 http://ip/v1|debug/方法名，参数名即形参名，文件以 Base64 发送，
 * 返回的 JSON 用 Gson 转为 HttpResult；网络错误或非 200 返回 null。
 */
public class HttpService {

	public static String ip = "203.0.113.10";
	private static String path = "v1";
	/**
	 * Only REQUEST_WEBASK has an initializer; setUrls fills in the other URLs.
	 */
	public static String REQUERT_IMG, REQUEST_UPDATE, REQUEST_COMMUNITY_URL, REQUEST_WEBASK = "web/";
	/**
	 * Web page URLs under base plus web/; for example, BBS is base + "web/bbs".
	 */
	public static String BBS, HOMEMAKING, WATER, ELECTRIC, BUS, GAS, HOUSE, EMPROTECTION;
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 15000;

	static {
		// This block must stay after the ip and REQUEST_WEBASK initializers. Static initialization
		// runs in text order, and an earlier call would build the URLs from null values.
		setUrls();
	}

	public static void setV1Url() {
		path = "v1";
		// Only path changes here. setUrls does not use path, but post reads it on every call.
		setUrls();
	}

	public static void setDebugUrl() {
		path = "debug";
		setUrls();
	}

	private static void setUrls() {
		// The page and image URLs never include path, so they are the same in v1 and debug mode.
		String base = "http://" + ip + "/";
		REQUERT_IMG = base + "img/";
		REQUEST_UPDATE = base + "update/";
		REQUEST_COMMUNITY_URL = base;
		String web = base + REQUEST_WEBASK;
		BBS = web + "bbs";
		HOMEMAKING = web + "homemaking";
		WATER = web + "water";
		ELECTRIC = web + "electric";
		BUS = web + "bus";
		GAS = web + "gas";
		HOUSE = web + "house";
		EMPROTECTION = web + "emprotection";
	}

	/** 发送一个后台请求，kv 为 参数名, 值, 参数名, 值 … */
	private static HttpResult post(String method, Object... kv) {
		try {
			// Rebuilding the URLs on each call picks up any change made to ip since the last call.
			setUrls();
			StringBuilder body = new StringBuilder();
			// kv alternates names and values; an odd count overruns kv[i + 1], and the exception
			// makes post return null. Names are written as they are and only values are encoded,
			// with null sent as an empty string. For example, ("phone", "138", "pwd", "a b") gives
			// phone=138&pwd=a+b.
			for (int i = 0; i < kv.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(kv[i]).append('=')
						.append(URLEncoder.encode(kv[i + 1] == null ? "" : String.valueOf(kv[i + 1]), "UTF-8"));
			}
			String json = request("http://" + ip + "/" + path + "/" + method, body.toString().getBytes("UTF-8"));
			// Gson returns null for an empty body and throws on malformed JSON, which the catch
			// below turns into null. In both cases the caller gets null.
			return json == null ? null : new Gson().fromJson(json, HttpResult.class);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/** body 为 null 时 GET；返回响应正文，非 200 返回 null */
	private static String request(String url, byte[] body) throws Exception {
		// Each call opens a fresh connection and disconnects it in finally, so no connection stays
		// open between requests.
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		// Enabling output and writing the body before asking for the response code makes this a
		// POST. A null body leaves the default GET.
		if (body != null) {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream os = conn.getOutputStream();
			os.write(body);
			os.close();
		}
		try {
			// Any code other than 200 gives null. getResponseCode throws if the connection fails,
			// and that exception reaches the caller.
			if (conn.getResponseCode() != 200) {
				return null;
			}
			return new String(readAll(conn.getInputStream()), "UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		// Copies until read returns a non-positive count, which is -1 at the end of the stream.
		// The stream is closed only after a complete read.
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		in.close();
		return out.toByteArray();
	}

	/** 本地文件内容的 Base64，无文件时为空 */
	private static String file(String localPath) {
		try {
			// NO_WRAP keeps the Base64 on one line so it fits in a single form value. A null or
			// unreadable path gives "", so the server receives an empty field.
			return Base64.encodeToString(readAll(new FileInputStream(localPath)), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * Fetches pages outside the API: url is requested with GET exactly as given. The raw body is
	 * returned in an HttpResult through setThirdShare instead of being parsed.
	 */
	public static HttpResult httpGet(String url) {
		try {
			// setUrls runs again here only to refresh the shared URL fields; url itself is not
			// changed.
			setUrls();
			String body = request(url, null);
			if (body == null) {
				return null;
			}
			HttpResult hr = new HttpResult();
			hr.setThirdShare(body);
			return hr;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static byte[] md5(String s) {
		try {
			// Every Java platform must provide MD5 and UTF-8, so this RuntimeException is not
			// expected in practice.
			return MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	public static String MD5_Base64(String s) {
		// The 16 digest bytes become 24 Base64 characters, padding included.
		return Base64.encodeToString(md5(s), Base64.NO_WRAP);
	}

	public static String encryptionMD5_32(String s) {
		StringBuilder sb = new StringBuilder();
		for (byte b : md5(s)) {
			// Masking with 0xff keeps each byte in 0..255, so every byte prints as exactly two
			// lowercase hex digits, 32 in all.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** 一卡通系统的编码：UTF-8 的 URL 安全 Base64 */
	public static String getCommunityEncodeString(String s) {
		try {
			// URL_SAFE uses - and _ in place of + and /, and the '=' padding is kept.
			return Base64.encodeToString(s.getBytes("UTF-8"), Base64.NO_WRAP | Base64.URL_SAFE);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	// ************************ 账户 ************************
	public static HttpResult getServerAddress() {
		return post("getServerAddress");
	}

	public static HttpResult UserLogin(String phone, String pwd) {
		return post("UserLogin", "phone", phone, "pwd", pwd);
	}

	public static HttpResult pwdReset(String phone) {
		return post("pwdReset", "phone", phone);
	}

	public static HttpResult PhoneVerify(String phone) {
		return post("PhoneVerify", "phone", phone);
	}

	public static HttpResult courierPhoneVerify(String phone) {
		return post("courierPhoneVerify", "phone", phone);
	}

	public static HttpResult UserRegister(String phone, String smsCode, String pwd) {
		return post("UserRegister", "phone", phone, "smsCode", smsCode, "pwd", pwd);
	}

	public static HttpResult ExpresserRegister(String phone, String smsCode, String pwd, String idNum, String name,
			String companyId, String picFront, String picBack) {
		// Both ID photos are read and Base64-encoded before sending. A file that cannot be read is
		// sent as an empty value, and the call still goes ahead.
		return post("ExpresserRegister", "phone", phone, "smsCode", smsCode, "pwd", pwd, "idNum", idNum, "name",
				name, "companyId", companyId, "picFront", file(picFront), "picBack", file(picBack));
	}

	public static HttpResult UserInfo(String lKey) {
		return post("UserInfo", "lKey", lKey);
	}

	/**
	 * This overload posts to UserInfoEdit, not UserInfo; the argument count alone decides which of
	 * the two runs.
	 */
	public static HttpResult UserInfo(String user, String oldPwd, String newPwd, String name, String idNo,
			String address) {
		return post("UserInfoEdit", "user", user, "oldPwd", oldPwd, "newPwd", newPwd, "name", name, "idNo", idNo,
				"address", address);
	}

	public static HttpResult getAdvert() {
		return post("getAdvert");
	}

	// ************************ 网点、快递公司 ************************
	public static HttpResult queryAllNetNode(String user) {
		return post("queryAllNetNode", "user", user);
	}

	public static HttpResult queryNetNode(String keyword) {
		return post("queryNetNode", "keyword", keyword);
	}

	public static HttpResult queryMailBox(String address, String netCode) {
		return post("queryMailBox", "address", address, "netCode", netCode);
	}

	public static HttpResult getCourierCompany() {
		return post("getCourierCompany");
	}

	public static HttpResult getExpressCompany(String terAddr, String terName, String user, String loginType) {
		return post("getExpressCompany", "terAddr", terAddr, "terName", terName, "user", user, "loginType", loginType);
	}

	// ************************ 用户快递 ************************
	public static HttpResult getUesrExpressQuery(String user, String status, String netCode) {
		return post("getUesrExpressQuery", "user", user, "status", status, "netCode", netCode);
	}

	public static HttpResult getUserSendedExpressQuery(String user) {
		return post("getUserSendedExpressQuery", "user", user);
	}

	public static HttpResult getUserSendedExpressQueryById(String id) {
		return post("getUserSendedExpressQueryById", "id", id);
	}

	public static HttpResult userDeliveryNotice(String id) {
		return post("userDeliveryNotice", "id", id);
	}

	public static HttpResult UserCancle(String theID, String user) {
		return post("UserCancle", "theID", theID, "user", user);
	}

	public static HttpResult UserMailFrom(String user, String sendAddr, String sendPhone, String sendName,
			String recAddr, String recPhone, String recName, String companyId, String payWay, String payAccount,
			String picPath) {
		// picPath names a local file; its content is sent as Base64 in the picPath field.
		return post("UserMailFrom", "user", user, "sendAddr", sendAddr, "sendPhone", sendPhone, "sendName",
				sendName, "recAddr", recAddr, "recPhone", recPhone, "recName", recName, "companyId", companyId,
				"payWay", payWay, "payAccount", payAccount, "picPath", file(picPath));
	}

	public static HttpResult UserPay(String theID) {
		return post("UserPay", "theID", theID);
	}

	public static HttpResult firstPayUsed(String action, String user, String theID, String initMoney,
			String factMoney) {
		// The amounts are sent as the caller's strings, with no formatting applied here.
		return post("firstPayUsed", "action", action, "user", user, "theID", theID, "initMoney", initMoney,
				"factMoney", factMoney);
	}

	// ************************ 联系人 ************************
	public static HttpResult getContactQuery(String user) {
		return post("getContactQuery", "user", user);
	}

	public static HttpResult addContact(String user, String name, String phone, String addr) {
		return post("addContact", "user", user, "name", name, "phone", phone, "addr", addr);
	}

	public static HttpResult cancleContact(String user, String recId) {
		return post("cancleContact", "user", user, "recId", recId);
	}

	/** 修改联系人 (user, id, name, phone, addr)，月结账户也用它 (user, id, userPhone, payAccount, payAccountRe) */
	public static HttpResult resiverContact(String user, String id, String name, String phone, String addr) {
		return post("resiverContact", "user", user, "id", id, "name", name, "phone", phone, "addr", addr);
	}

	// ************************ 快递员 ************************
	public static HttpResult expresserQuerExpress(String courier, String status, String netCode, String date) {
		return post("expresserQuerExpress", "courier", courier, "status", status, "netCode", netCode, "date", date);
	}

	public static HttpResult ExpresserFirstConfirmAcceptTask(String code, String courier) {
		return post("ExpresserFirstConfirmAcceptTask", "code", code, "courier", courier);
	}

	public static HttpResult ExpresserSecondConfirmAcceptTask(String code, String courier) {
		return post("ExpresserSecondConfirmAcceptTask", "code", code, "courier", courier);
	}

	public static HttpResult ExpressCancle(String code, String courier) {
		return post("ExpressCancle", "code", code, "courier", courier);
	}

	public static HttpResult ExpressMailFrom(String code, String courier, String logisticsNo, String price,
			String pic) {
		// pic is read from disk and sent as Base64, while price is passed through unchanged.
		return post("ExpressMailFrom", "code", code, "courier", courier, "logisticsNo", logisticsNo, "price",
				price, "pic", file(pic));
	}

	public static HttpResult getExpressQuery(String userPhone, String courier) {
		return post("getExpressQuery", "userPhone", userPhone, "courier", courier);
	}

	public static HttpResult GetExpressBalanceOrder(String type, String courier, String amount) {
		return post("GetExpressBalanceOrder", "type", type, "courier", courier, "amount", amount);
	}

	public static HttpResult ChargeExpressBalanceInfo() {
		return post("ChargeExpressBalanceInfo");
	}

	public static HttpResult ChargeExpressBalance(String payType, String orderNo) {
		return post("ChargeExpressBalance", "payType", payType, "orderNo", orderNo);
	}

	public static HttpResult QueryExpressBalance(String courier) {
		return post("QueryExpressBalance", "courier", courier);
	}

	public static HttpResult getExpressRecord(String user, String fromDate, String toDate, String type,
			String lastID) {
		// lastID is sent as given, and any null value goes as an empty string, as in every call.
		return post("getExpressRecord", "user", user, "fromDate", fromDate, "toDate", toDate, "type", type,
				"lastID", lastID);
	}

	public static HttpResult getPayAccountQuery(String user) {
		return post("getPayAccountQuery", "user", user);
	}

	public static HttpResult payAccountContact(String op, String user, String payAccount, String userPhone) {
		return post("payAccountContact", "op", op, "user", user, "payAccount", payAccount, "userPhone", userPhone);
	}

	// ************************ 社区 ************************
	public static HttpResult getFixQuery(String user, int status) {
		// status is an int and is sent as its decimal text; for example, 2 becomes status=2.
		return post("getFixQuery", "user", user, "status", status);
	}

	public static HttpResult ErrorFixAdd(String user, String address, String info) {
		return post("ErrorFixAdd", "user", user, "address", address, "info", info);
	}

	public static HttpResult Eva(String code, String level) {
		return post("Eva", "code", code, "level", level);
	}

	public static HttpResult userPropertyFee(String user, String accountId, long amount) {
		// amount is a long and is sent as its decimal text, like the int status above.
		return post("userPropertyFee", "user", user, "accountId", accountId, "amount", amount);
	}

	public static HttpResult CommunityCardAdd(String action, String user, String accountId) {
		return post("CommunityCardAdd", "action", action, "user", user, "accountId", accountId);
	}

	public static HttpResult getPayTaskFee(String user, String status) {
		return post("getPayTaskFee", "user", user, "status", status);
	}

	public static HttpResult payTaskFee(String user, String listID) {
		return post("payTaskFee", "user", user, "listID", listID);
	}

	public static HttpResult busStationQuery(String method, String keyword) {
		// method here is a form field value and is unrelated to the endpoint name passed to post.
		return post("busStationQuery", "method", method, "keyword", keyword);
	}
}
