/*
 * Loads, saves and deletes the selected device's fence through three web methods, each sent by
 * request with the device id added and this activity as the listener. The request id tells
 * onWebServiceReceive which call replied. A successful load or save shows the radius and centre
 * from the reply. A successful delete, or any failed load, shows that no fence is set. A failed
 * save or delete shows an error.
 */
package com.fw.xc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.xc.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The selected device's geo-fence, a circle around a centre: request id 0 loads it, 1 sets it
 * around the device's last position with the radius given, 2 deletes it.
 */
public class DeviceZone extends Activity implements WebService.WebServiceListener {
	private TextView textView_fence;
	private EditText editText_radius;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicezone);
		textView_fence = (TextView) findViewById(R.id.textView_fence);
		editText_radius = (EditText) findViewById(R.id.editText_radius);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		findViewById(R.id.button_save).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Text that is not a whole number becomes 0, so it fails the same check as a zero
				// or negative radius.
				int radius = 0;
				try {
					radius = Integer.parseInt(editText_radius.getText().toString().trim());
				} catch (NumberFormatException e) {
					radius = 0;
				}
				if (radius <= 0) {
					Toast.makeText(DeviceZone.this, R.string.fence_bad_radius, 3000).show();
					return;
				}
				HashMap<String, Object> property = new HashMap<String, Object>();
				property.put("Radius", radius);
				// Only Radius is added here; request adds DeviceID before sending.
				request(1, "SaveGeofence", property);
			}
		});
		findViewById(R.id.button_delete).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				request(2, "DelGeofence", new HashMap<String, Object>());
			}
		});
		request(0, "GetGeofence", new HashMap<String, Object>());
	}

	private void request(int id, String method, HashMap<String, Object> property) {
		// The id passed here is how onWebServiceReceive tells the three replies apart.
		WebService ws = new WebService(this, id, (String) getResources().getText(R.string.loading), method);
		// Added here so each caller supplies only its own fields; the caller's map is changed in
		// place.
		property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject json = new JSONObject(result);
			int state = json.getInt("state");
			if (state == 0 && id != 2) {
				// The reply's radius, lat and lng are read as strings and put into the fence_shown
				// text.
				textView_fence.setText(getResources().getString(R.string.fence_shown, json.getString("radius"),
						json.getString("lat"), json.getString("lng")));
				if (id == 1)
					Toast.makeText(this, R.string.fence_saved, 3000).show();
			} else if (state == 0 || id == 0) {
				textView_fence.setText(R.string.fence_none);
				if (id == 2)
					Toast.makeText(this, R.string.fence_deleted, 3000).show();
			} else {
				Toast.makeText(this, R.string.getdataerror, 3000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
