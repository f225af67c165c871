/*
 * Checks the typed name and password, sends a Login request, and handles the reply in
 * onWebServiceReceive. An account login stores the user ids, clears the cached user tree and
 * chains a GetDeviceList request. That reply caches the list, selects its first device and opens
 * Main. A device login stores the device from the reply and opens Home directly. Both successful
 * paths finish this activity, so back does not return to the form.
 */
package com.fw.xc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.WebService;
import com.fw.xc.R;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The launcher: logs in by account (name and password) or by device (IMEI and password). Request
 * id 0 is the login, id 1 the account's device list, cached before Main opens.
 */
public class Login extends Activity implements WebService.WebServiceListener {
	private EditText editText_name;
	private EditText editText_password;
	private RadioButton radio_device;
	/** 0 account, 1 device: the type of the login under way. */
	private int loginType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.login);
		editText_name = (EditText) findViewById(R.id.editText_name);
		editText_password = (EditText) findViewById(R.id.editText_password);
		radio_device = (RadioButton) findViewById(R.id.radio_device);
		findViewById(R.id.button_login).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login();
			}
		});
	}

	private void login() {
		String name = editText_name.getText().toString().trim();
		String password = editText_password.getText().toString().trim();
		if (name.length() == 0 || password.length() == 0) {
			Toast.makeText(this, R.string.login_empty, 3000).show();
			return;
		}
		// Read when the request is sent and kept in a field, because the reply handler needs the
		// type of this login even if the radio button changes before the reply arrives.
		loginType = radio_device.isChecked() ? 1 : 0;
		WebService ws = new WebService(this, 0, (String) getResources().getText(R.string.loading), "Login");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("LoginName", name);
		property.put("Password", password);
		property.put("LoginType", loginType);
		property.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		property.put("Language", getResources().getConfiguration().locale.getLanguage());
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	/** The account's devices, as DeviceList requests them. */
	private void loadDeviceList() {
		WebService ws = new WebService(this, 1, (String) getResources().getText(R.string.loading), "GetDeviceList");
		HashMap<String, Object> property = new HashMap<String, Object>();
		// getUserId was set from the login reply just before this call, so the list is that
		// account's.
		property.put("ID", AppData.GetInstance(this).getUserId());
		property.put("PageNo", 1);
		// Page 1 with a page size of 10000 fetches the whole list in one reply.
		property.put("PageCount", 10000);
		property.put("TypeID", 0);
		property.put("IsAll", true);
		property.put("Language", getResources().getConfiguration().locale.getLanguage());
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject json = new JSONObject(result);
			int state = json.getInt("state");
			if (id == 0) {
				// A failed login only shows a message; AppData is left unchanged.
				if (state != 0) {
					Toast.makeText(this, R.string.login_failed, 3000).show();
					return;
				}
				AppData appData = AppData.GetInstance(this);
				appData.setLoginType(loginType);
				// The login password is also kept as the password that SMS commands carry.
				appData.setSMSPass(editText_password.getText().toString().trim());
				// A Chinese locale picks map type 0 and any other picks 1; Main uses 1 to open
				// MonitoringG as the map tab.
				appData.setMapType(getResources().getConfiguration().locale.getLanguage().equals("zh") ? 0 : 1);
				// Drops the user tree that Application kept from any earlier login.
				Application.userList.clear();
				Application.userMap.clear();
				if (loginType == 0) {
					appData.setUserId(json.getInt("userID"));
					appData.setOUserId(json.getInt("userID"));
					// Clears the device chosen under an earlier login until the device list reply
					// picks one.
					appData.setSelectedDevice(0);
					appData.setSelectedDeviceName("");
					loadDeviceList();
				} else {
					appData.setSelectedDevice(json.getInt("deviceID"));
					appData.setSelectedDeviceName(json.getString("deviceName"));
					appData.setSelectedDeviceModel(json.getInt("model"));
					startActivity(new Intent(this, Home.class));
					finish();
				}
			} else if (state == 0) {
				JSONArray arr = json.getJSONArray("arr");
				((Application) getApplication()).SetDeviceListArray(arr, result);
				// With an empty list, the selection cleared at login stays as it is and Main still
				// opens.
				if (arr.length() > 0) {
					AppData.GetInstance(this).setSelectedDevice(arr.getJSONObject(0).getInt("id"));
					AppData.GetInstance(this).setSelectedDeviceName(arr.getJSONObject(0).getString("name"));
					AppData.GetInstance(this).setCommand(arr.getJSONObject(0).getString("sendCommand"));
				}
				startActivity(new Intent(this, Main.class));
				finish();
			} else {
				Toast.makeText(this, R.string.getdataerror, 3000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
