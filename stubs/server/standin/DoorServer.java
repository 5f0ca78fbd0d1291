/*
 * Answers door-server calls from memory, under this instance's lock: login stores a random token
 * with its issue time, and every other call first checks that token against TOKEN_LIFE (two
 * hours). Doors are matched on doorDeviceNum ignoring case. Added family phones and open logs live
 * only in this instance; openLogs copies them from the instance that register created last.
 */
package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the door server (http://203.0.113.10:8000/property-api/api/...): door-server login with
 * a token, the user's doors (own ones and those a family member was given), open logs, and the family
 * members allowed to open a door. Seeded from seed.json's "door" section: users (account -> password)
 * and doors (door_device_num = the lock's BLE MAC, area_name, door_name, owner, familys = phones).
 * Replies are {code, msg, context}; code 0 is success, 999999999 a bad or expired token.
 */
public class DoorServer {

	static final String PREFIX = "/property-api/api/";
	static final long TOKEN_LIFE = 2 * 60 * 60 * 1000L;

	static class Door {
		String door_device_num, area_name, door_name, owner;
		List<String> familys = new ArrayList<String>();
	}

	static class Seed {
		Map<String, String> users = new HashMap<String, String>();
		List<Door> doors = new ArrayList<Door>();
	}

	private final Seed seed;
	private final Map<String, String> tokens = new HashMap<String, String>();
	private final Map<String, Long> issued = new HashMap<String, Long>();
	private final List<Map<String, String>> openLogs = new ArrayList<Map<String, String>>();

	DoorServer(Seed seed) {
		this.seed = seed == null ? new Seed() : seed;
	}

	static DoorServer last;

	static void register(StandInServer s) {
		last = new DoorServer(StandInServer.GSON.fromJson(s.seed.get("door"), Seed.class));
		s.route(PREFIX, last::handle);
	}

	/** The open logs held by the server started last (account, doorDeviceNum, openTime, IsOpen). */
	public static List<Map<String, String>> openLogs() {
		synchronized (last) {
			return new ArrayList<Map<String, String>>(last.openLogs);
		}
	}

	static Map<String, Object> reply(int code, String msg, Object context) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		m.put("code", code);
		m.put("msg", msg);
		m.put("context", context);
		return m;
	}

	synchronized Object handle(StandInServer.Request r) {
		String api = r.path.substring(PREFIX.length());
		if (api.equals("notlogin/login.shtml")) {
			String account = r.param("account");
			if (!seed.users.containsKey(account) || !seed.users.get(account).equals(r.param("passWord"))) {
				return reply(1, "账号或密码错误", null);
			}
			String token = UUID.randomUUID().toString().replace("-", "");
			tokens.put(token, account);
			issued.put(token, System.currentTimeMillis());
			return reply(0, "登录成功", token);
		}
		String account = tokens.get(r.param("token"));
		if (account == null || System.currentTimeMillis() - issued.get(r.param("token")) > TOKEN_LIFE) {
			return reply(999999999, "登录已过期，请重新登录", null);
		}
		Door door = null;
		for (Door d : seed.doors) {
			if (d.door_device_num.equalsIgnoreCase(r.param("doorDeviceNum"))) {
				door = d;
			}
		}
		switch (api) {
		case "loginafter/doors.shtml":
			List<Map<String, String>> doors = new ArrayList<Map<String, String>>();
			for (Door d : seed.doors) {
				if (d.owner.equals(account) || d.familys.contains(account)) {
					Map<String, String> m = new LinkedHashMap<String, String>();
					m.put("door_device_num", d.door_device_num);
					m.put("area_name", d.area_name);
					m.put("door_name", d.door_name);
					doors.add(m);
				}
			}
			return reply(0, "成功", doors);
		case "loginafter/openlog.shtml":
			Map<String, String> log = new LinkedHashMap<String, String>();
			log.put("account", account);
			log.put("doorDeviceNum", r.param("doorDeviceNum"));
			log.put("openTime", r.param("openTime"));
			log.put("IsOpen", r.param("IsOpen"));
			openLogs.add(log);
			System.out.println("door server: open log " + log);
			return reply(0, "成功", null);
		case "loginafter/familys.shtml":
		case "loginafter/addfamily.shtml":
			if (door == null || !door.owner.equals(account)) {
				return reply(1, "您不是该房间的业主，无权管理", null);
			}
			if (api.endsWith("addfamily.shtml")) {
				if (!r.param("phone").matches("1\\d{10}")) {
					return reply(1, "手机号格式不正确", null);
				}
				if (!door.familys.contains(r.param("phone"))) {
					door.familys.add(r.param("phone"));
				}
				return reply(0, "添加成功", null);
			}
			List<Map<String, String>> familys = new ArrayList<Map<String, String>>();
			for (String phone : door.familys) {
				Map<String, String> m = new HashMap<String, String>();
				m.put("name", phone);
				familys.add(m);
			}
			return reply(0, "成功", familys);
		}
		return null;
	}
}
