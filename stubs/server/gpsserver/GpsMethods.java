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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class GpsMethods {
	/** The setting the app reads back (GetDeviceSetInfo) for each command type that sets one. */
	private static final Map<String, String> SETTING_KEYS = new HashMap<String, String>();
	static {
		String[][] pairs = { { "S7101", "center" }, { "CENTER", "center" }, { "YSJCENTER", "center" },
				{ "808DXH", "center" }, { "S7122", "timer" }, { "TIMER", "timer" }, { "YSJTIMER", "timer" },
				{ "YSJPOWER", "power" }, { "YSJSLEEP", "sleep" }, { "YSJVIBRATION", "vib" }, { "S71ZDLMD", "vib" },
				{ "UPLOAD", "uploadTime" }, { "WHITELIST1", "bmd" }, { "YWSLEEP", "ywsleep" },
				{ "808SPEED", "BSJSPEED" }, { "K5CENTER", "center" }, { "330S714", "330S714,timer" } };
		for (String[] pair : pairs)
			SETTING_KEYS.put(pair[0], pair[1]);
		for (String same : new String[] { "S7109", "S7146", "S71173", "BSJSF", "808SF", "BSJSPEED", "BSJDXH",
				"BSJSLEEP", "BSJWORKMODEL", "BSJUPLOAD", "K5WORK", "K5SET", "K5SETAMR", "K5SETCC", "K5SETJT" })
			SETTING_KEYS.put(same, same);
	}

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
			case "GetDeviceDetail":
				return getDeviceDetail(p);
			case "UpdateDevice2":
				return updateDevice(p);
			case "ChangePassword":
				return changePassword(p);
			case "SendCommandByAPP":
				return sendCommand(p);
			case "GetResponse":
				return getResponse(p);
			case "GetCommandList":
				return getCommandList(p);
			case "GetDeviceSetInfo":
				return getDeviceSetInfo(p);
			case "GetVoiceList":
				return getVoiceList(p);
			case "GetVoiceNew":
				return getVoiceNew(p);
			case "DelDeviceVoice":
				return delVoice(p);
			case "GetMonitorByUserID":
				return getMonitor(p);
			case "GetTracking":
				return getTracking(p);
			case "GetDevicesHistory2018":
				return getHistory(p);
			case "GetAddressByLatlng":
				return getAddress(p);
			case "GetDeviceStatus":
				return getDeviceStatus(p);
			case "GetGeofence":
				return getGeofence(p);
			case "SaveGeofence":
				return saveGeofence(p);
			case "DelGeofence":
				return delGeofence(p);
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

	/** The device by DeviceID, or by its IMEI (SN) when no id is given. */
	private Rec device(Map<String, String> p) {
		if (i(p, "DeviceID") == 0 && p.get("SN") != null && !p.get("SN").isEmpty())
			return data.find("device", "imei", p.get("SN"));
		return data.find("device", "id", i(p, "DeviceID"));
	}

	private String getDeviceDetail(Map<String, String> p) {
		Rec d = device(p);
		if (d == null)
			return state(2002);
		long expire = data.start - (long) (d.d("expire") * 60000);
		String model = d.containsKey("exactModel") ? d.s("exactModel") : d.s("model");
		return json(obj("state", 0, "id", d.s("id"), "name", d.s("name"), "model", model, "sn", d.s("imei"),
				"type", d.s("type"), "phone", d.s("phone"),
				"hireExpireTime", d.containsKey("expire") ? format(expire, p.get("TimeZones")) : "",
				"carNum", d.s("carNum"), "cjh", d.s("cjh"), "userName", d.s("contact"), "cellPhone", d.s("cellPhone"),
				"isLBS", d.s("isLBS").isEmpty() ? "0" : d.s("isLBS"), "isWifi", d.s("isWifi").isEmpty() ? "0" : d.s("isWifi"),
				"isVoice", d.containsKey("voice"), "voiceCount", d.s("voice")));
	}

	/** 2005 saved; 2003 when another device has the car number. */
	private String updateDevice(Map<String, String> p) {
		Rec d = device(p);
		if (d == null)
			return state(2002);
		String carNum = p.get("CarNum");
		for (Rec other : data.all("device"))
			if (other != d && !carNum.isEmpty() && carNum.equals(other.s("carNum")))
				return state(2003);
		String[][] fields = { { "DeviceName", "name" }, { "CarNum", "carNum" }, { "CarCJH", "cjh" },
				{ "PhoneNumbe", "phone" }, { "CarUserName", "contact" }, { "CellPhone", "cellPhone" },
				{ "IsLBS", "isLBS" }, { "IsWifi", "isWifi" } };
		for (String[] f : fields)
			d.put(f[1], p.get(f[0]));
		return state(2005);
	}

	/** The password of account ID (TypeID 0) or of device ID (TypeID 1); 2001 for a wrong old one. */
	private String changePassword(Map<String, String> p) {
		Rec r = data.find(i(p, "TypeID") == 0 ? "account" : "device", "id", i(p, "ID"));
		if (r == null || !r.s("password").equals(p.get("OldPass")))
			return state(2001);
		r.put("password", p.get("NewPass"));
		return state(0);
	}

	private static boolean online(int status) {
		return status == 1 || status == 2;
	}

	/**
	 * Records a command and returns its id, as plain text; or a code: -1 no such device, -2 never
	 * online, -3 hire expired, -4 no command, -5 saved for the offline device: a wake-up, or a command
	 * of a type already waiting for it.
	 */
	private String sendCommand(Map<String, String> p) {
		Rec d = device(p);
		if (d == null)
			return "-1";
		String type = p.get("CommandType");
		if (type == null || type.isEmpty())
			return "-4";
		int status = data.status(d)[0];
		if (status == 4)
			return "-3";
		if (status == 0)
			return "-2";
		String param = p.get("Paramter") == null ? "" : p.get("Paramter");
		if (!online(status) && type.equals("K5WAKE"))
			return "-5";
		if (!online(status))
			for (Rec c : data.where("command", "device", d.s("id")))
				if (c.s("type").equals(type) && c.i("answered") == 0) {
					c.put("param", param);
					c.put("time", String.valueOf(System.currentTimeMillis()));
					return "-5";
				}
		Rec c = data.add("command", "device=" + d.s("id"), "type=" + type, "param=" + param,
				"sent=" + (online(status) ? 1 : 0), "answered=0");
		return c.s("id");
	}

	/** The device, while online, answers a command when the app next asks; its setting is kept. */
	private String getResponse(Map<String, String> p) {
		Rec c = data.find("command", "id", i(p, "CommandID"));
		if (c == null)
			return state(2002);
		Rec d = data.find("device", "id", c.i("device"));
		if (c.i("answered") == 0 && online(data.status(d)[0])) {
			c.put("sent", "1");
			c.put("answered", "1");
			c.put("answerTime", String.valueOf(System.currentTimeMillis()));
			c.put("answer", c.s("type") + (c.s("param").isEmpty() ? "" : ":" + c.s("param")) + " OK");
			if (SETTING_KEYS.containsKey(c.s("type")))
				for (String key : SETTING_KEYS.get(c.s("type")).split(","))
					settings(d.i("id")).put(key, c.s("param"));
			int seconds = recordingSeconds(c.s("type"), c.s("param"));
			if (seconds > 0)
				data.add("recording", "device=" + d.s("id"), "length=" + seconds, "source=1",
						"path=voice/" + d.s("id") + "-" + c.s("id") + ".amr");
		}
		return json(obj("state", 0, "isResponse", c.i("answered")));
	}

	/** The settings record of the device, made when it has none. */
	private Rec settings(int deviceId) {
		Rec s = data.find("setting", "device", deviceId);
		return s != null ? s : data.add("setting", "device=" + deviceId);
	}

	/** The device's commands, newest first, paged. */
	private String getCommandList(Map<String, String> p) {
		Rec d = device(p);
		List<Rec> list = d == null ? new ArrayList<Rec>() : data.where("command", "device", d.s("id"));
		list.sort((a, b) -> b.i("id") - a.i("id"));
		if (list.isEmpty())
			return state(2002);
		List<Object> arr = new ArrayList<Object>();
		for (Rec c : page(list, p))
			arr.add(obj("commandName", c.s("type") + (c.s("param").isEmpty() ? "" : " " + c.s("param")),
					"sendDate", format(c.time(), p.get("TimeZones")),
					"responseDate", c.containsKey("answerTime") ? format(Long.parseLong(c.s("answerTime")), p.get("TimeZones")) : "",
					"isSend", c.i("sent"), "isResponse", c.i("answered"), "responseText", c.s("answer")));
		return json(obj("state", 0, "resSize", list.size(), "commandArr", arr));
	}

	/** The device's settings, with the keys the setting screens always read. */
	private String getDeviceSetInfo(Map<String, String> p) {
		Rec d = device(p);
		if (d == null)
			return state(2002);
		Map<String, Object> reply = obj("state", 0);
		for (String key : new String[] { "sleep", "center", "power", "vib", "timer", "ywsleep", "BSJSLEEP", "BSJSF",
				"BSJSPEED", "BSJDXH", "uploadTime", "bmd", "808SF" })
			reply.put(key, "");
		for (Map.Entry<String, String> e : settings(d.i("id")).entrySet())
			if (!e.getKey().equals("id") && !e.getKey().equals("device") && !e.getKey().equals("time"))
				reply.put(e.getKey(), e.getValue());
		return json(reply);
	}

	/** The length of the recording a command makes the device record, or 0 for other commands. */
	private static int recordingSeconds(String type, String param) {
		switch (type) {
		case "REC":
		case "YSJSOUND":
			return 10;
		case "BSJSOUND":
			return Integer.parseInt(param);
		case "K5CONTROL":
			return param.equals("01") ? 60 : param.startsWith("01,") ? 60 * Integer.parseInt(param.substring(3)) : 0;
		default:
			return 0;
		}
	}

	private static Map<String, Object> voiceRow(Rec v) {
		return obj("VoiceId", v.s("id"), "Path", v.s("path"), "CreateTime", format(v.time(), null),
				"Length", v.s("length"), "AmrType", "1", "Source", v.s("source"));
	}

	/** The device's recordings, newest first, paged (the newest page first). */
	private String getVoiceList(Map<String, String> p) {
		List<Rec> list = data.where("recording", "device", i(p, "DeviceID"));
		list.sort((a, b) -> b.i("id") - a.i("id"));
		List<Object> arr = new ArrayList<Object>();
		for (Rec v : page(list, p))
			arr.add(voiceRow(v));
		if (arr.isEmpty())
			return state(2002);
		return json(obj("state", 0, "resSize", list.size(), "arr", arr));
	}

	/** The device's recordings after VoiceId, oldest first; 2002 when there are none. */
	private String getVoiceNew(Map<String, String> p) {
		List<Object> arr = new ArrayList<Object>();
		for (Rec v : data.where("recording", "device", i(p, "DeviceID")))
			if (v.i("id") > i(p, "VoiceId"))
				arr.add(voiceRow(v));
		if (arr.isEmpty())
			return state(2002);
		return json(obj("state", 0, "arr", arr));
	}

	private String delVoice(Map<String, String> p) {
		Rec v = data.find("recording", "id", i(p, "VoiceID"));
		if (v == null)
			return state(2002);
		data.all("recording").remove(v);
		return state(0);
	}

	/** A device's last position as the map screens read it, with its status. */
	private Map<String, Object> positionRow(Rec d, Rec last, String timeZones) {
		int[] status = data.status(d);
		boolean stopped = last.d("speed") == 0;
		String time = format(last.time(), timeZones);
		return obj("id", d.i("id"), "name", d.s("name"), "lat", last.s("lat"), "lng", last.s("lng"),
				"course", last.s("course"), "speed", last.s("speed"), "isGPS", last.i("gps"),
				"positionTime", time, "serverTime", time, "isStop", stopped ? 1 : 0,
				"stm", String.valueOf(stopped ? status[1] : 0), "status", status[0],
				"battery", last.containsKey("battery") ? last.i("battery") : -1,
				"batdj", String.valueOf(Math.min(4, last.i("battery") / 20)));
	}

	/** The last positions of the devices of the account and of the accounts below it. */
	private String getMonitor(Map<String, String> p) {
		List<Object> devices = new ArrayList<Object>();
		for (Rec d : data.devicesOf(i(p, "UserID"), true)) {
			Rec last = data.lastPosition(d.i("id"));
			if (last != null)
				devices.add(positionRow(d, last, p.get("TimeZones")));
		}
		return json(obj("state", 0, "devices", devices));
	}

	private String getTracking(Map<String, String> p) {
		Rec d = device(p);
		Rec last = d == null ? null : data.lastPosition(d.i("id"));
		if (last == null)
			return state(2002);
		Map<String, Object> row = positionRow(d, last, p.get("TimeZones"));
		row.put("state", 0);
		return json(row);
	}

	/**
	 * The device's positions between StartTime and EndTime (the app's "yyyy/MM/dd HH:mm:ss", in its
	 * time zone). GPS fixes always; LBS fixes with ShowLBS flag 1, WIFI fixes with flag 2. A stop
	 * lasts until the next position.
	 */
	private String getHistory(Map<String, String> p) {
		Rec d = device(p);
		if (d == null)
			return state(2002);
		long from, to;
		try {
			SimpleDateFormat f = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
			f.setTimeZone(GpsData.zone(p.get("TimeZones")));
			from = f.parse(p.get("StartTime")).getTime();
			to = f.parse(p.get("EndTime")).getTime() + 999;
		} catch (ParseException e) {
			return state(2002);
		}
		int show = i(p, "ShowLBS");
		List<Rec> points = new ArrayList<Rec>();
		for (Rec pos : data.positions(d.i("id")))
			if (pos.time() >= from && pos.time() <= to && (pos.i("gps") == 1 || pos.i("gps") == 0 && (show & 1) != 0
					|| pos.i("gps") == 2 && (show & 2) != 0))
				points.add(pos);
		if (points.isEmpty())
			return state(2002);
		List<Object> arr = new ArrayList<Object>();
		for (int k = 0; k < points.size(); k++) {
			Rec pos = points.get(k);
			boolean stopped = pos.d("speed") == 0;
			long until = k + 1 < points.size() ? points.get(k + 1).time() : System.currentTimeMillis();
			arr.add(obj("pt", format(pos.time(), p.get("TimeZones")), "lat", pos.s("lat"), "lng", pos.s("lng"),
					"c", pos.s("course"), "s", pos.s("speed"), "stop", stopped ? 1 : 0, "g", pos.i("gps"),
					"stm", String.valueOf(stopped ? (until - pos.time()) / 60000 : 0), "bt", pos.s("battery")));
		}
		return json(obj("state", 0, "devices", arr));
	}

	/** The nearest named place of the data file with its distance, as plain text. */
	private String getAddress(Map<String, String> p) {
		double lat = Double.parseDouble(p.get("Lat")), lng = Double.parseDouble(p.get("Lng"));
		Rec nearest = null;
		double best = Double.MAX_VALUE;
		for (Rec place : data.all("place")) {
			double dLat = Math.toRadians(place.d("lat") - lat), dLng = Math.toRadians(place.d("lng") - lng);
			double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(lat))
					* Math.cos(Math.toRadians(place.d("lat"))) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
			double metres = 2 * 6371008.8 * Math.asin(Math.min(1, Math.sqrt(h)));
			if (metres < best) {
				best = metres;
				nearest = place;
			}
		}
		return nearest == null ? "" : nearest.s("name") + " (" + Math.round(best) + "m)";
	}

	/**
	 * The device's status as "code-text" (the speed while moving, the minutes when stopped or
	 * offline) and its newest warning whose type FilterWarn lists.
	 */
	private String getDeviceStatus(Map<String, String> p) {
		Rec d = device(p);
		if (d == null)
			return state(2002);
		int[] status = data.status(d);
		Rec last = data.lastPosition(d.i("id"));
		String text = status[0] == 1 ? last.s("speed") + "km/h" : status[0] == 2 || status[0] == 3 ? status[1] + "min" : "";
		List<String> shown = java.util.Arrays.asList(p.get("FilterWarn") == null ? new String[0] : p.get("FilterWarn").split(","));
		Rec newest = null;
		for (Rec w : warnings(1, d.i("id")))
			if (shown.contains(w.s("type")) && (newest == null || w.time() > newest.time()))
				newest = w;
		return json(obj("state", 0, "status", status[0] + "-" + text, "warnTxt", newest == null ? "" : newest.s("text"),
				"warnTime", newest == null ? "" : format(newest.time(), p.get("TimeZones"))));
	}

	private static String fence(Rec f) {
		return json(obj("state", 0, "lat", f.s("lat"), "lng", f.s("lng"), "radius", f.s("radius")));
	}

	private String getGeofence(Map<String, String> p) {
		Rec f = data.find("geofence", "device", i(p, "DeviceID"));
		return f == null ? state(2002) : fence(f);
	}

	/** A circle of Radius metres around the device's last position, replacing its fence. */
	private String saveGeofence(Map<String, String> p) {
		Rec d = device(p);
		Rec last = d == null ? null : data.lastPosition(d.i("id"));
		if (last == null || i(p, "Radius") <= 0)
			return state(2002);
		delGeofence(p);
		return fence(data.add("geofence", "device=" + d.s("id"), "lat=" + last.s("lat"), "lng=" + last.s("lng"),
				"radius=" + i(p, "Radius")));
	}

	private String delGeofence(Map<String, String> p) {
		Rec f = data.find("geofence", "device", i(p, "DeviceID"));
		if (f == null)
			return state(2002);
		data.all("geofence").remove(f);
		return state(0);
	}
}
