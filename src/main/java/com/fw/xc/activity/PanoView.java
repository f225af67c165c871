/*
 * Shows a Baidu street-view panorama at the selected device's reported position. onCreate builds a
 * GetTracking request from the selected device, the stored time zone and the locale's language,
 * registers this activity as its listener and sends it. The reply arrives in onWebServiceReceive.
 * On state 0 it points the PanoramaView at the reply's lng and lat; on any other state it shows a
 * no-result toast.
 */
package com.fw.xc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.baidu.lbsapi.panoramaview.PanoramaView;
import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.xc.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The street view at the selected device's position, which it gets with GetTracking as
 * DeviceTracking does.
 */
public class PanoView extends Activity implements WebService.WebServiceListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.panoview);
		findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		// The listener must be added before SyncGet, because the reply is only delivered to
		// listeners already registered.
		WebService ws = new WebService(this, 0, true, "GetTracking");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		map.put("Model", 0);
		map.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		// Asks for coordinates on the Baidu map, the same map family as the PanoramaView fed
		// below.
		map.put("MapType", "Baidu");
		map.put("Language", getResources().getConfiguration().locale.getLanguage());
		ws.addWebServiceListener(this);
		ws.SyncGet(map);
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jo = new JSONObject(result);
			// Only state 0 carries a position. lng and lat come as strings, hence parseDouble, and
			// longitude is passed first.
			if (jo.getInt("state") == 0) {
				((PanoramaView) findViewById(R.id.panorama)).setPanorama(Double.parseDouble(jo.getString("lng")),
						Double.parseDouble(jo.getString("lat")));
			} else {
				Toast.makeText(this, R.string.no_result, 3000).show();
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
