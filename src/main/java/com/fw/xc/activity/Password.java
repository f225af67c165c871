/*
 * Changes the login password through a ChangePassword request. save checks the three fields, keeps
 * the new password in newPassword and sends the request with this activity as listener.
 * onWebServiceReceive reads the reply state. Only on state 0 does it copy newPassword into AppData
 * as the SMS password and close the screen. newPassword is the one piece of state the two methods
 * share, so it must be set before the request goes out.
 */
package com.fw.xc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.xc.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Changes the login password: of the account that logged in, or of the device for a device login.
 * The new password is also the one SMS commands carry.
 */
public class Password extends Activity implements WebService.WebServiceListener {
	/**
	 * Carried from save to the reply, so the SMS password changes only after the server accepts
	 * the new one.
	 */
	private String newPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.password);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
	}

	private void save() {
		String oldPassword = ((EditText) findViewById(R.id.editText_oldPassword)).getText().toString().trim();
		String password = ((EditText) findViewById(R.id.editText_newPassword)).getText().toString().trim();
		String repeat = ((EditText) findViewById(R.id.editText_repeatPassword)).getText().toString().trim();
		// Fields are trimmed first, so a field of only spaces counts as empty and nothing is sent.
		if (oldPassword.length() == 0 || password.length() == 0 || repeat.length() == 0) {
			Toast.makeText(this, R.string.no_null, 3000).show();
			return;
		}
		// Compares the trimmed values, so "abc " and "abc" are treated as a match.
		if (!password.equals(repeat)) {
			Toast.makeText(this, R.string.password_mismatch, 3000).show();
			return;
		}
		// Set before SyncGet because the reply handler reads it.
		newPassword = password;
		AppData appData = AppData.GetInstance(this);
		WebService ws = new WebService(this, 0, (String) getResources().getText(R.string.loading), "ChangePassword");
		HashMap<String, Object> property = new HashMap<String, Object>();
		// Login type 0 changes the account's password by its user id; any other type changes the
		// selected device's password. TypeID tells the server which kind of id it received.
		property.put("ID", appData.getLoginType() == 0 ? appData.getOUserId() : appData.getSelectedDevice());
		property.put("TypeID", appData.getLoginType());
		property.put("OldPass", oldPassword);
		property.put("NewPass", password);
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			int state = new JSONObject(result).getInt("state");
			if (state == 0) {
				AppData.GetInstance(this).setSMSPass(newPassword);
				Toast.makeText(this, R.string.password_changed, 3000).show();
				finish();
			} else if (state == 2001) {
				Toast.makeText(this, R.string.password_wrong, 3000).show();
			} else {
				// Any other state keeps the screen open with a generic error, and the SMS password
				// is left unchanged.
				Toast.makeText(this, R.string.getdataerror, 3000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
