/*
 * Process-wide application object: onCreate stores the singleton, installs the crash handler, and
 * starts the Baidu map SDK and BMapManager, whose key check is reported through a toast. It also
 * keeps static user caches and a lazily parsed device list. That list is read from AppData on
 * first use and is replaced, together with its stored string, by SetDeviceListArray. Because
 * getInstance, the listener and GetDeviceListArray all read mInstance, they depend on onCreate
 * having run first.
 */
package com.fw.gps.util;

import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.baidu.lbsapi.BMapManager;
import com.baidu.lbsapi.MKGeneralListener;
import com.baidu.mapapi.SDKInitializer;
import com.fw.gps.model.UserModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Application extends android.app.Application {
	
	private Context context;
	private static Application mInstance = null;
	public boolean m_bKeyRight = true;
	public BMapManager mBMapManager = null;
	
	static class MyGeneralListener implements MKGeneralListener {
        @Override
        public void onGetPermissionState(int iError) {
        	// A nonzero permission code means the map key or network check failed; the code is
        	// appended to the toast so the cause can be told apart.
        	if (iError != 0) {
        		Toast.makeText(Application.mInstance.getApplicationContext(), 
        				"请在AndoridManifest.xml中输入正确的授权Key,并检查您的网络连接是否正常！error: "+iError, Toast.LENGTH_LONG).show();
            }
        }
	}
	@Override
	public void onCreate() {
		super.onCreate();
		// Set before anything else so the listener and static helpers that read mInstance see this
		// object.
		mInstance = this;
		context = this.getApplicationContext();
		
		CrashHandler crashHandler = CrashHandler.getInstance();  
		// 注册crashHandler  
		crashHandler.init(getApplicationContext());  
		 
		
		 SDKInitializer.initialize(getApplicationContext());
		 initEngineManager(this);
	}
	
	public static List<UserModel> userList = new ArrayList<UserModel>();
	public static Map<Integer, UserModel> userMap = new HashMap<Integer, UserModel>();
	
	 public void initEngineManager(Context context) {
	        // Reuses an existing manager, so a second call only runs init again on the same
	        // instance.
	        if (mBMapManager == null) {
	            mBMapManager = new BMapManager(context);
	        }
	        
	        if (!mBMapManager.init(new MyGeneralListener())) { 
        	Toast.makeText(getApplicationContext(), "BMapManager  初始化错误!", Toast.LENGTH_LONG).show(); 
        	}
	        Log.d("devlog","initEngineManager");

	    }
	 
	 
	public static Application getInstance() {
		return mInstance;
	}
	public Context getContext() {
		return context;
	}
	
	
	private static JSONArray _deviceListArray;
	public static JSONArray GetDeviceListArray()
	{
		// Parsed once from the stored JSON object's "arr" array; if parsing fails the field stays
		// null, null is returned, and the parse is tried again on the next call.
		if(_deviceListArray== null)
		{
			try {
				_deviceListArray = new JSONObject(AppData.GetInstance(mInstance).getDeviceListArray()).getJSONArray("arr");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return _deviceListArray;
	}
	
	
	/**
	 * The parsed array and its JSON string are stored separately and never checked against each
	 * other, so callers must pass two forms of the same list.
	 */
	public void SetDeviceListArray(JSONArray deviceListArray,String value)
	{
		_deviceListArray = deviceListArray;
		AppData.GetInstance(mInstance).setDeviceListArray(value);
	}
}
