/*
 * Background service that polls a web service for new warnings and posts a notification for each
 * one it receives. On start it launches a worker thread that pings a handler every 5000 ms. When
 * alarm alerts are enabled, the handler calls GetNewWarn with the last seen warning id, and the
 * reply returns through onWebServiceReceive, which stores the new id for the next poll. A
 * repeating 30-second wake-up alarm broadcasts an action that this service's own receiver catches,
 * and the receiver restarts the worker thread. onDestroy cancels notifications, the alarm, the
 * thread and the receiver.
 */
package com.fw.xc.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.Noti;
import com.fw.gps.util.WebService;
import com.fw.xc.activity.DeviceMessage;
import com.fw.xc.activity.Main;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class Alert extends Service implements WebService.WebServiceListener {
	private Thread getThread = null;
	private Notification.Builder builder = null;
	AlarmManager alarm;
	PendingIntent pi;
	/**
	 * Last warning id taken from a response; it is sent back as LastID and also sets the
	 * notification id.
	 */
	private int alarmId;		// 0 : 预警号码
	private int alertIndex;
	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		
		alarm = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// The PendingIntent and the receiver filter share this package-based action, so each alarm
		// tick reaches serverBroadcastReceive.
		String action = getPackageName() + ".MService";
		Intent intent = new Intent();
		intent.setAction(action);
		pi = PendingIntent.getBroadcast(this, 0, intent, 0);

		IntentFilter serverFilter = new IntentFilter();
		serverFilter.addAction(action);
		registerReceiver(serverBroadcastReceive, serverFilter);
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		Log.i("onStart","onStart");
		// Interrupting first stops the old loop, because sleep throws InterruptedException, so
		// repeated starts do not leave two pollers running.
		if (getThread != null)
			getThread.interrupt();
		initThread();
		// The first tick fires at once, then one fires every 30000 ms.
		alarm.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis(), 30 * 1000, pi);
	}

	// Polls for new warnings every 5 seconds until interrupted
	private void initThread() {
		getThread = new Thread(new Runnable() {
			public void run() {
				try {
					while (true) {
						mhandler.sendEmptyMessage(0);
						// 0x1388 is 5000 ms between handler pings.
						Thread.sleep(0x1388);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		getThread.start();
	}

	@Override
	public void onDestroy() {
		NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
		alarm.cancel(pi);
		if (getThread != null)
			getThread.interrupt();
		unregisterReceiver(serverBroadcastReceive);
		super.onDestroy();
	}

	private BroadcastReceiver serverBroadcastReceive = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each alarm tick replaces the poller with a fresh thread.
			if (getThread != null) {
				getThread.interrupt();
			}
			initThread();
		}

	};

	private Handler mhandler = new Handler() {
		// The Handler is created during service construction, so it runs on that thread's looper
		// rather than on the worker thread.
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);

				if (AppData.GetInstance(Alert.this).getAlarmAlert()) {
					WebService ws = new WebService(Alert.this, 0, false,
							"GetNewWarn");
					HashMap<String, Object> property = new HashMap<String, Object>();

					// With login type 0 the query is keyed by user id, otherwise by the selected
					// device.
					if (AppData.GetInstance(Alert.this).getLoginType() == 0)
						property.put("ID", AppData.GetInstance(Alert.this)
								.getUserId());
					else
						property.put("ID", AppData.GetInstance(Alert.this)
								.getSelectedDevice());

					property.put("TypeID", AppData.GetInstance(Alert.this)
							.getLoginType());
					property.put("LastID", alarmId);
					property.put("TimeZones", AppData.GetInstance(Alert.this)
							.getTimeZone());
					property.put("Language", getResources()
							.getConfiguration().locale
							.getLanguage());
					ws.addWebServiceListener(Alert.this);
					ws.SyncGet(property);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	};

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		JSONObject jo = null;
		try {
			jo = new JSONObject(result);
			int state = jo.getInt("state");
			// State 0 carries a warning to show; other states fall through to the id update at the
			// end.
			if (state == 0) {
	    		alarmId = jo.getInt("id");
	    		Intent intent = new Intent();
	    		String strName = "";
	    		Application application = (Application)this.getApplication();
	    		
	    		if (AppData.GetInstance(this).getLoginType() == 0) {
	    			intent.setClass(Alert.this, Main.class);
	    			// Linear search for the device whose id matches deviceID; if none matches,
	    			// strName stays empty and the text has no prefix, and an unreadable entry is
	    			// skipped.
	    			for (int i = 0; i < application.GetDeviceListArray().length(); i++) {
						try {
							JSONObject jsonObject = application.GetDeviceListArray().getJSONObject(i);
							if (jo.getInt("deviceID") == jsonObject.getInt("id")) {
			    				strName = jsonObject.getString("name");
			    				break;
			    			}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
	    		} else {
	    			intent.setClass(Alert.this, DeviceMessage.class);
	    		}
	    		alertIndex++;
	    		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
	    		// The notification id is offset by alarmId, so id 42 gives 100042: distinct
	    		// warnings get separate notifications and the same id replaces its earlier one.
	    		Noti.sendNoti(Alert.this, "NewWarn"
	    				, strName + jo.getString("warnTxt")
	    				, jo.getString("warnTime")
	    				, intent, 100000 + alarmId);
	    		
	    		return;
			} 
		} catch (JSONException e) {
			e.printStackTrace();
			return;
		}
		// jo is non-null here because parsing succeeded, so only a missing id can fail.
		try {
			alarmId = jo.getInt("id");
		} catch (JSONException e) {
			// no id in the response: keep the previous one
		}
	}
}
