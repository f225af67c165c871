/*
 * Shows the selected device's details from the server and lets the user edit and save them. On
 * creation it hides the edit fields, locks both checkboxes and sends a detail request with id 0.
 * The save button toggles between view and edit mode through isEdit, and in edit mode sends an
 * update request with id 1. Both replies come back to onWebServiceReceive, which tells them apart
 * by that id. The edit fields only hold server values once the detail reply has filled them.
 */
package com.fw.xc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.xc.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfo extends Activity implements WebService.WebServiceListener {
	/**
	 * False while the read-only text views are shown; true once the save button has swapped in the
	 * edit fields. The next press of the same button sends the update, and only a save reply with
	 * state 2005 sets it back to false.
	 */
	private boolean isEdit;
	/**
	 * Both checkboxes show their checked state in either mode; only their clickability changes. It
	 * is false on create and after a successful save, and true in edit mode.
	 */
	CheckBox cb_Wifi;
	CheckBox cb_LBS;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.deviceinfo);
		cb_LBS=(CheckBox)findViewById(R.id.cb_LBS);
		cb_Wifi=(CheckBox)findViewById(R.id.cb_Wifi);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener(){
			public void onClick(View arg0) {
				// First press: swap each read-only text view for its edit field, unlock the
				// checkboxes and change the button image. No request is sent yet.
				if(!isEdit){
					((TextView)findViewById(R.id.textView_devicecarno)).setVisibility(View.GONE);
					((TextView)findViewById(R.id.textView_vin)).setVisibility(View.GONE);
					((TextView)findViewById(R.id.textView_devicename)).setVisibility(View.GONE);
					((TextView)findViewById(R.id.textView_devicephone)).setVisibility(View.GONE);
					((TextView)findViewById(R.id.textView_devicecontact)).setVisibility(View.GONE);
					((TextView)findViewById(R.id.textView_devicecontactphone)).setVisibility(View.GONE);
					((EditText)findViewById(R.id.editText_devicecarno)).setVisibility(View.VISIBLE);
					((EditText)findViewById(R.id.editText_vin)).setVisibility(View.VISIBLE);
					((EditText)findViewById(R.id.editText_devicename)).setVisibility(View.VISIBLE);
					((EditText)findViewById(R.id.editText_devicephone)).setVisibility(View.VISIBLE);
					((EditText)findViewById(R.id.editText_devicecontact)).setVisibility(View.VISIBLE);
					((EditText)findViewById(R.id.editText_devicecontactphone)).setVisibility(View.VISIBLE);
					cb_LBS.setClickable(true);
					cb_Wifi.setClickable(true);
					isEdit=true;
					((ImageButton)findViewById(R.id.button_save)).setImageResource(R.drawable.save);
				}else{
					// Second press: id 1 marks this as the update call, so onWebServiceReceive
					// takes its save branch. Each value is the trimmed edit-field text, so a blank
					// field is sent as an empty string.
					WebService ws = new WebService(DeviceInfo.this, 1,(String)getResources().getText(R.string.loading),"UpdateDevice2");
		            HashMap<String, Object> property = new HashMap<String, Object>();
		            property.put("DeviceID", AppData.GetInstance(DeviceInfo.this).getSelectedDevice());
					property.put("DeviceName", ((EditText)findViewById(R.id.editText_devicename)).getText().toString().trim());
					property.put("CarNum", ((EditText)findViewById(R.id.editText_devicecarno)).getText().toString().trim());
					property.put("CarCJH", ((EditText)findViewById(R.id.editText_vin)).getText().toString().trim());
					property.put("PhoneNumbe", ((EditText)findViewById(R.id.editText_devicephone)).getText().toString().trim());
					property.put("CarUserName", ((EditText)findViewById(R.id.editText_devicecontact)).getText().toString().trim());
					property.put("CellPhone", ((EditText)findViewById(R.id.editText_devicecontactphone)).getText().toString().trim());
					// The checkboxes are sent as the strings "1" or "0", the same encoding the
					// detail reply uses for isLBS and isWifi.
					property.put("IsLBS", cb_LBS.isChecked() ? "1" : "0");
					property.put("IsWifi",cb_Wifi.isChecked() ?"1" : "0");
		            ws.addWebServiceListener(DeviceInfo.this);
		            // isEdit is not changed here. The screen stays in edit mode until the reply
		            // arrives, so a rejected or failed save leaves the typed values in place for
		            // another try.
		            ws.SyncGet(property);
		            }
				}
		});
		
		((EditText)findViewById(R.id.editText_devicecarno)).setVisibility(View.GONE);
		((EditText)findViewById(R.id.editText_vin)).setVisibility(View.GONE);
		((EditText)findViewById(R.id.editText_devicename)).setVisibility(View.GONE);
		((EditText)findViewById(R.id.editText_devicephone)).setVisibility(View.GONE);
		((EditText)findViewById(R.id.editText_devicecontact)).setVisibility(View.GONE);
		((EditText)findViewById(R.id.editText_devicecontactphone)).setVisibility(View.GONE);
		// Start in view mode, where the checkboxes only display the server values until edit mode
		// unlocks them.
		cb_LBS.setClickable(false);
		cb_Wifi.setClickable(false);
		
		// Id 0 marks the detail request. The device id is the one DeviceList stores in AppData
		// when a row is tapped.
		WebService ws = new WebService(DeviceInfo.this,0,(String)getResources().getText(R.string.loading),"GetDeviceDetail");
		HashMap<String,Object> property = new HashMap<String,Object>();
		property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		property.put("TimeZones",AppData.GetInstance(this).getTimeZone());
		ws.addWebServiceListener(this);
		ws.SyncGet(property);

				
	}
	/**
	 * Handles both requests: id 0 is the detail reply, and any other id is the save reply. Each
	 * reply must be JSON with an integer state. A parse failure or missing key is only printed,
	 * and views already set before the failing key keep their new values.
	 */
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject json = new JSONObject(result);
			int state = json.getInt("state");
			if (id == 0) {
				// State 0 fills the read-only views and the edit fields from the same keys, so
				// entering edit mode starts from the server's current values.
				if (state == 0) {
					((TextView)findViewById(R.id.textView_devicename)).setText(json.getString("name"));
					((TextView)findViewById(R.id.textView_devicesn)).setText(json.getString("sn"));
					((TextView)findViewById(R.id.textView_deviceexpreid)).setText(json.getString("hireExpireTime"));
					((TextView)findViewById(R.id.textView_devicecarno)).setText(json.getString("carNum"));
					((TextView)findViewById(R.id.textView_vin)).setText(json.getString("cjh"));
					((TextView)findViewById(R.id.textView_devicemodel)).setText(json.getString("type"));
					((TextView)findViewById(R.id.textView_devicephone)).setText(json.getString("phone"));
					((TextView)findViewById(R.id.textView_devicecontact)).setText(json.getString("userName"));
					((TextView)findViewById(R.id.textView_devicecontactphone)).setText(json.getString("cellPhone"));
					
					
					((EditText)findViewById(R.id.editText_devicename)).setText(json.getString("name"));
					((EditText)findViewById(R.id.editText_devicecarno)).setText(json.getString("carNum"));
					((EditText)findViewById(R.id.editText_vin)).setText(json.getString("cjh"));
					((EditText)findViewById(R.id.editText_devicephone)).setText(json.getString("phone"));
					((EditText)findViewById(R.id.editText_devicecontact)).setText(json.getString("userName"));
					((EditText)findViewById(R.id.editText_devicecontactphone)).setText(json.getString("cellPhone"));
					
					// A box is checked only when its value is exactly the string "1"; any other
					// value unchecks it.
					cb_LBS.setChecked(json.getString("isLBS").equals("1") ? true : false);
					cb_Wifi.setChecked(json.getString("isWifi").equals("1") ? true : false);
					// When isVoice is true, the rl_remainder_tape row is shown with voiceCount;
					// otherwise that row is hidden.
					if (json.getBoolean ("isVoice")) {
						findViewById(R.id.rl_remainder_tape).setVisibility(View.VISIBLE);
						((TextView) findViewById(R.id.textView_remainder_tape)).setText(json.getString("voiceCount"));
					}else{
						findViewById(R.id.rl_remainder_tape).setVisibility(View.GONE);
					}
				} else {
					// Any non-zero state on the detail reply shows getdataerror and leaves the
					// views empty.
					Toast.makeText(DeviceInfo.this,R.string.getdataerror,3000).show();
				}
			} else {
				// Save reply: 2003 shows carno_exists and 2005 is handled as success. Any other
				// state shows savefailed. Only 2005 leaves edit mode; the other two keep the typed
				// values.
				if(state==2003)
					Toast.makeText(DeviceInfo.this,R.string.carno_exists,3000).show();
				else if(state==2005){
					((TextView)findViewById(R.id.textView_devicecarno)).setText(((EditText)findViewById(R.id.editText_devicecarno)).getText().toString().trim());
					((TextView)findViewById(R.id.textView_vin)).setText(((EditText)findViewById(R.id.editText_vin)).getText().toString().trim());
					((TextView)findViewById(R.id.textView_devicename)).setText(((EditText)findViewById(R.id.editText_devicename)).getText().toString().trim());
					((TextView)findViewById(R.id.textView_devicephone)).setText(((EditText)findViewById(R.id.editText_devicephone)).getText().toString().trim());
					((TextView)findViewById(R.id.textView_devicecontact)).setText(((EditText)findViewById(R.id.editText_devicecontact)).getText().toString().trim());
					((TextView)findViewById(R.id.textView_devicecontactphone)).setText(((EditText)findViewById(R.id.editText_devicecontactphone)).getText().toString().trim());
					((TextView)findViewById(R.id.textView_devicecarno)).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.textView_vin)).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.textView_devicename)).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.textView_devicephone)).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.textView_devicecontact)).setVisibility(View.VISIBLE);
					((TextView)findViewById(R.id.textView_devicecontactphone)).setVisibility(View.VISIBLE);
					((EditText)findViewById(R.id.editText_devicecarno)).setVisibility(View.GONE);
					((EditText)findViewById(R.id.editText_vin)).setVisibility(View.GONE);
					((EditText)findViewById(R.id.editText_devicename)).setVisibility(View.GONE);
					((EditText)findViewById(R.id.editText_devicephone)).setVisibility(View.GONE);
					((EditText)findViewById(R.id.editText_devicecontact)).setVisibility(View.GONE);
					((EditText)findViewById(R.id.editText_devicecontactphone)).setVisibility(View.GONE);
					// By this point the read-only views hold the trimmed edit text, copied locally
					// without refetching, and visibility is swapped back. Locking the checkboxes
					// and clearing isEdit makes the next press re-enter edit mode.
					cb_LBS.setClickable(false);
					cb_Wifi.setClickable(false);
					Toast.makeText(DeviceInfo.this,R.string.saveSucess,3000).show();
					((ImageButton)findViewById(R.id.button_save)).setImageResource(R.drawable.edit);
					isEdit=false;
				}else Toast.makeText(DeviceInfo.this,R.string.savefailed,3000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
