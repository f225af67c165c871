/*
 * Part of the GPS web-service stand-in: one method a SOAP call, each computing its JSON reply from
 * GpsData and the request's properties, with the keys and codes the app reads. The API key the app
 * sends is ignored.
 */
package gpsserver;

import static gpsserver.GpsData.format;
import static gpsserver.GpsData.json;
import static gpsserver.GpsData.obj;

import gpsserver.GpsData.Rec;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class GpsMethods {
	/** A warning this recent is still new to a client that has seen none yet. */
	private static final long NEW_WARN_MINUTES = 10;

	private final GpsData data;

	GpsMethods(GpsData data) {
		this.data = data;
	}

	String call(String method, Map<String, String> p) {
		synchronized (data) {
			switch (method) {
			case "Login":
				return login(p);
			case "GetDeviceList":
				return getDeviceList(p);
			case "GetUserDevices":
				return getUserDevices(p);
			case "GetUserInfo":
				return getUserInfo(p);
			case "GetNewWarn":
				return getNewWarn(p);
			case "GetWarnList":
				return getWarnList(p);
			default:
				throw new IllegalArgumentException("no method " + method);
			}
		}
	}

	private static int i(Map<String, String> p, String key) {
		String v = p.get(key);
		return v == null || v.isEmpty() ? 0 : Integer.parseInt(v.trim());
	}

	private static String state(int state) {
		return json(obj("state", state));
	}

	/** LoginType 0: an account's login name; 1: a device's IMEI. 2001 for wrong credentials. */
	private String login(Map<String, String> p) {
		String name = p.get("LoginName"), password = p.get("Password");
		if (i(p, "LoginType") == 0) {
			Rec a = data.find("account", "login", name);
			if (a == null || !a.s("password").equals(password))
				return state(2001);
			return json(obj("state", 0, "userID", a.i("id"), "userName", a.s("name")));
		}
		Rec d = data.find("device", "imei", name);
		if (d == null || !d.s("password").equals(password))
			return state(2001);
		return json(obj("state", 0, "deviceID", d.i("id"), "deviceName", d.s("name"), "model", d.i("model")));
	}

	/** One device list row, with its status as DeviceList shows it. */
	private Map<String, Object> deviceRow(Rec d) {
		int[] status = data.status(d);
		Rec last = data.lastPosition(d.i("id"));
		return obj("id", d.i("id"), "name", d.s("name"), "model", d.i("model"), "status", status[0],
				"minutes", status[1], "speed", last == null ? "0" : last.s("speed"),
				"sendCommand", d.containsKey("sendCommand") ? d.s("sendCommand") : "0-0-0-0-0");
	}

	/** The devices of account ID (with IsAll, also of the accounts below it), paged. */
	private String getDeviceList(Map<String, String> p) {
		int userId = i(p, "ID");
		if (data.find("account", "id", userId) == null)
			return state(2002);
		List<Rec> devices = data.devicesOf(userId, "true".equalsIgnoreCase(p.get("IsAll")));
		List<Object> arr = new ArrayList<Object>();
		for (Rec d : page(devices, p))
			arr.add(deviceRow(d));
		return json(obj("state", 0, "resSize", devices.size(), "arr", arr));
	}

	private static <T> List<T> page(List<T> list, Map<String, String> p) {
		int size = Math.max(1, i(p, "PageCount")), from = (Math.max(1, i(p, "PageNo")) - 1) * size;
		return list.subList(Math.min(from, list.size()), Math.min(from + size, list.size()));
	}

	/** The account itself, then the accounts directly below it. */
	private String getUserDevices(Map<String, String> p) {
		Rec a = data.find("account", "id", i(p, "UserID"));
		if (a == null)
			return state(2002);
		List<Object> users = new ArrayList<Object>();
		users.add(userRow(a));
		for (Rec child : data.where("account", "parent", a.i("id")))
			users.add(userRow(child));
		return json(obj("state", 0, "userState", 0, "userList", users));
	}

	private static Map<String, Object> userRow(Rec a) {
		return obj("userID", a.i("id"), "userName", a.s("name"), "parentID", a.i("parent"), "loginName", a.s("login"));
	}

	private String getUserInfo(Map<String, String> p) {
		Rec a = data.find("account", "id", i(p, "UserID"));
		if (a == null)
			return state(2002);
		return json(obj("state", 0, "name", a.s("name"), "loginName", a.s("login"), "contact", a.s("contact"),
				"phone", a.s("phone"), "email", a.s("email"), "address", a.s("address")));
	}

	/** The warnings of the devices of account ID (TypeID 0, with the accounts below it) or of device ID. */
	private List<Rec> warnings(int typeId, int id) {
		List<Integer> devices = new ArrayList<Integer>();
		if (typeId == 0) {
			for (Rec d : data.devicesOf(id, true))
				devices.add(d.i("id"));
		} else {
			devices.add(id);
		}
		List<Rec> list = new ArrayList<Rec>();
		long now = System.currentTimeMillis();
		for (Rec w : data.all("warning"))
			if (devices.contains(w.i("device")) && w.time() <= now)
				list.add(w);
		return list;
	}

	/**
	 * The first warning after LastID. A client that has seen none (LastID 0) gets the newest one if
	 * it is recent; otherwise the reply is 2002 with the newest id, after which later ones are new.
	 */
	private String getNewWarn(Map<String, String> p) {
		List<Rec> list = warnings(i(p, "TypeID"), i(p, "ID"));
		int lastId = i(p, "LastID"), newest = lastId;
		Rec next = null;
		for (Rec w : list) {
			if (lastId > 0 && w.i("id") > lastId && (next == null || w.i("id") < next.i("id")))
				next = w;
			newest = Math.max(newest, w.i("id"));
		}
		if (lastId == 0 && newest > 0) {
			Rec w = data.find("warning", "id", newest);
			if (System.currentTimeMillis() - w.time() <= NEW_WARN_MINUTES * 60000)
				next = w;
		}
		if (next == null)
			return json(obj("state", 2002, "id", newest));
		return json(obj("state", 0, "id", next.i("id"), "deviceID", next.i("device"), "warnTxt", next.s("text"),
				"warnTime", format(next.time(), p.get("TimeZones"))));
	}

	/** The device's warnings, newest first, paged. */
	private String getWarnList(Map<String, String> p) {
		List<Rec> list = warnings(1, i(p, "DeviceID"));
		list.sort((a, b) -> Long.compare(b.time(), a.time()));
		if (list.isEmpty())
			return state(2002);
		List<Object> arr = new ArrayList<Object>();
		for (Rec w : page(list, p))
			arr.add(obj("id", w.i("id"), "type", w.i("type"), "warnTxt", w.s("text"),
					"warnTime", format(w.time(), p.get("TimeZones"))));
		return json(obj("state", 0, "resSize", list.size(), "arr", arr));
	}
}
