package com.fw.gps.util;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.TimeZone;

/**
 * The app's stored state: login, selected device, cached device list and the user's settings,
 * kept in SharedPreferences.
 */
public class AppData {
	/** Every warning type; the warning filter holds them all until the user hides some. */
	public static final String ALL_WARN_TYPES = "1,2,3,4,5,6,7,8";

	private static AppData instance;
	private final Context context;
	private final SharedPreferences sp;

	private AppData(Context context) {
		this.context = context;
		sp = context.getSharedPreferences("AppData", Context.MODE_PRIVATE);
	}

	public static synchronized AppData GetInstance(Context context) {
		Context app = context.getApplicationContext();
		if (instance == null || instance.context != app)
			instance = new AppData(app);
		return instance;
	}

	private void put(String key, int value) {
		sp.edit().putInt(key, value).commit();
	}

	private void put(String key, String value) {
		sp.edit().putString(key, value).commit();
	}

	private void put(String key, boolean value) {
		sp.edit().putBoolean(key, value).commit();
	}

	/** 0 for an account login, 1 for a device login. */
	public int getLoginType() {
		return sp.getInt("LoginType", 0);
	}

	public void setLoginType(int loginType) {
		put("LoginType", loginType);
	}

	/** The account whose devices are shown; a sub-account once the user switches to one. */
	public int getUserId() {
		return sp.getInt("UserId", 0);
	}

	public void setUserId(int userId) {
		put("UserId", userId);
	}

	/** The account that logged in. */
	public int getOUserId() {
		return sp.getInt("OUserId", 0);
	}

	public void setOUserId(int userId) {
		put("OUserId", userId);
	}

	public int getSelectedDevice() {
		return sp.getInt("SelectedDevice", 0);
	}

	public void setSelectedDevice(int deviceId) {
		put("SelectedDevice", deviceId);
	}

	public String getSelectedDeviceName() {
		return sp.getString("SelectedDeviceName", "");
	}

	public void setSelectedDeviceName(String name) {
		put("SelectedDeviceName", name);
	}

	public int getSelectedDeviceModel() {
		return sp.getInt("SelectedDeviceModel", 0);
	}

	public void setSelectedDeviceModel(int model) {
		put("SelectedDeviceModel", model);
	}

	/** The selected device's command flags, as the device list sends them ("sendCommand"). */
	public String getCommand() {
		return sp.getString("Command", "");
	}

	public void setCommand(String command) {
		put("Command", command);
	}

	/** The last GetDeviceList reply. */
	public String getDeviceListArray() {
		return sp.getString("DeviceListArray", "{\"arr\":[]}");
	}

	public void setDeviceListArray(String value) {
		put("DeviceListArray", value);
	}

	/** 0 Baidu, 1 Google. */
	public int getMapType() {
		return sp.getInt("MapType", 0);
	}

	public void setMapType(int mapType) {
		put("MapType", mapType);
	}

	/** Push alarms: the Alert service polls for new warnings only while this is on. */
	public boolean getAlarmAlert() {
		return sp.getBoolean("AlarmAlert", true);
	}

	public void setAlarmAlert(boolean on) {
		put("AlarmAlert", on);
	}

	public boolean getAlertSound() {
		return sp.getBoolean("AlertSound", true);
	}

	public void setAlertSound(boolean on) {
		put("AlertSound", on);
	}

	public boolean getAlertVibration() {
		return sp.getBoolean("AlertVibration", true);
	}

	public void setAlertVibration(boolean on) {
		put("AlertVibration", on);
	}

	/** The warning types shown, comma separated. */
	public String getAlarmSet() {
		return sp.getString("AlarmSet", ALL_WARN_TYPES);
	}

	public void setAlarmSet(String types) {
		put("AlarmSet", types);
	}

	/** The password that SMS commands carry. */
	public String getSMSPass() {
		return sp.getString("SMSPass", "");
	}

	public void setSMSPass(String pass) {
		put("SMSPass", pass);
	}

	public String getMonitorPhone() {
		return sp.getString("MonitorPhone", "");
	}

	public void setMonitorPhone(String phone) {
		put("MonitorPhone", phone);
	}

	public boolean IsShowLBS(boolean defaultValue) {
		return sp.getBoolean("IsShowLBS", defaultValue);
	}

	public void setIsShowLBS(boolean show) {
		put("IsShowLBS", show);
	}

	public boolean IsShowWifi(boolean defaultValue) {
		return sp.getBoolean("IsShowWifi", defaultValue);
	}

	public void setIsShowWifi(boolean show) {
		put("IsShowWifi", show);
	}

	/** The phone's offset from UTC in hours. */
	public double getTimeZone() {
		return TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 3600000.0;
	}
}
