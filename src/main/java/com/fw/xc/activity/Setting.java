package com.fw.xc.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import com.fw.gps.db.SendDBM;
import com.fw.gps.model.Device;
import com.fw.gps.util.AppData;
import com.fw.gps.util.WebService;
import com.fw.xc.R;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;

public class Setting extends Activity implements WebService.WebServiceListener {
	private ListView listView;
	private MyListAdapter myListAdapter;
	private List<String> listCommand;
	private HashMap<String, String> httpCommand;

	private HashMap<String, String> dictCommand;
	private Device device;
	private Timer timer;
	private Calendar mDate;
	private String[] languageList;
	private String[] modelList;
	private String[] timeZoneList;

	private String[] sosList;

	private String[] levelList;
	private Map<String, Integer> iconMap;
	private ProgressDialog loadingProgressDialog;
	private int power;
	private int model = 0;
	
	private SMSReceiver sendReceiver;
	private static String ACTION_SMS_SEND = "lab.sodino.sms.send";
	private SMSReceiver deliveryReceiver;
	private static String ACTION_SMS_DELIVERY = "lab.sodino.sms.delivery";//判断是否发送成功
	
	private int commandId;
	private int getResponseTimes;
	private SendDBM logDB;
	private int uploadTime;

	private String centerPhone;
	private int sleepModel;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private Calendar calendar = Calendar.getInstance(); // 得到日历
	SimpleDateFormat sdftime = new SimpleDateFormat("HH:mm");
    	private int TPosition;
	private String BSJSF="";
	private String CENTER;
	private String SF808;
	private String YSJTIMER;
	private int BSJWORKMODEL;
	private String BSJSLEEP;	//休眠模式
		
	String S7109;
	String S71173;
	private int UPLOAD;
	private String WHITELIST1;
	private String vib;
	String S7146;
	String _330S714;
	private String timers;
	private int ywsleep;
	private String BSJDXH;
	
	private String commandP;
	private String BSJSPEED;
	
	/**
	 * These handlers are created while the activity is constructed, so their messages run on the
	 * UI thread even when posted from other threads.
	 */
	private Handler loadingDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);

				// Each message builds a new dialog and overwrites the field, so an older dialog
				// still showing is no longer referenced and the dismiss handler can only close the
				// latest one.
				loadingProgressDialog = new ProgressDialog(Setting.this);
				loadingProgressDialog.setMessage(getResources().getString(
						R.string.commandsendwaitresponse));
				loadingProgressDialog.setCancelable(true);
				loadingProgressDialog
						.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loadingProgressDialog.show();

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Handler loadingDialogDismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				// The null check makes repeated dismiss messages, or one arriving before any
				// dialog was shown, do nothing. Clearing the field lets the next show start fresh.
				if (loadingProgressDialog != null) {
					loadingProgressDialog.dismiss();
					loadingProgressDialog = null;
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Each message sends one GetResponse query for the current command. The result comes back
	 * through this activity's WebServiceListener callbacks.
	 */
	private Handler getResponseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);

				WebService ws = new WebService(Setting.this,
						2, false,
						"GetResponse");
				HashMap<String, Object> property = new HashMap<String, Object>();
				// commandId must already hold the sent command's ID before this message is posted.
				property.put("CommandID", commandId);
				property.put("TimeZones", AppData.GetInstance(Setting.this)
						.getTimeZone());
				ws.addWebServiceListener(Setting.this);
				ws.SyncGet(property);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
