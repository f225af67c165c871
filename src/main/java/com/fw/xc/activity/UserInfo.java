/*
 * Shows the logged-in user's account details. onCreate sends "GetUserInfo" with the stored user id
 * and time zone. onWebServiceReceive then copies six string fields from the reply into the
 * matching text views, or shows an error toast when state is not 0.
 */
package com.fw.xc.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.xc.R;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo extends Activity implements
		WebService.WebServiceListener {
	
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.userinfo);
        
        findViewById(R.id.button_back).setOnClickListener(
				new OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
        
        // Uses request id 1, but the listener below never checks the id and handles every reply
        // the same way.
        WebService ws = new WebService(this, 1, (String) getResources().getText(R.string.loading), "GetUserInfo");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("UserID", AppData.GetInstance(this).getUserId());
		property.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		ws.addWebServiceListener(this);
		ws.SyncGet(property);

    }
	
    @Override
    public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int state = jsonObject.getInt("state");
			// Keys are read in order, so a missing key throws at that field. The views before it
			// stay filled and the later ones stay unchanged.
			if(state == 0){
				((TextView)findViewById(R.id.textView_customername)).setText(jsonObject.getString("name"));
				((TextView)findViewById(R.id.textView_username)).setText(jsonObject.getString("loginName"));
				((TextView)findViewById(R.id.textView_contact)).setText(jsonObject.getString("contact"));
				((TextView)findViewById(R.id.textView_contactphone)).setText(jsonObject.getString("phone"));
				((TextView)findViewById(R.id.textView_email)).setText(jsonObject.getString("email"));
				((TextView)findViewById(R.id.textView_address)).setText(jsonObject.getString("address"));
			} else {
				Toast.makeText(this, R.string.getdataerror, 3000).show();
			}
		} catch (JSONException e) {
			// A reply that is not JSON, or that has no state, is only logged and no message is
			// shown.
			e.printStackTrace();
		}
    }   
}
