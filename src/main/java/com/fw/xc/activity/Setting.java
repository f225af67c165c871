/*
 * Builds the command screen for one tracking device and sends the chosen commands to it. onCreate
 * resolves the device model, then fills two tables: dictCommand maps a command key to its
 * on-screen label, and httpCommand maps a key to a server command type. It then picks which keys
 * the list shows, based on the type extra, devicetype, sendtype and model. Tapping a row calls
 * showAlertDialog, whose confirm handler calls sendCommand; that either posts SendCommandByAPP to
 * the web service when sendtype is 1 or texts the device's mobile number otherwise. Replies come
 * back to onWebServiceReceive by request id (0 settings, 1 send result, 2 response poll), and SMS
 * outcomes come back to SMSReceiver, which logs successful sends through SendDBM.
 */
package com.fw.xc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.telephony.SmsManager;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.TimePicker.OnTimeChangedListener;
import android.widget.Toast;

import com.fw.gps.db.SendDBM;
import com.fw.gps.model.Device;
import com.fw.gps.model.Send;
import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.WebService;
import com.fw.xc.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the commands a user can send to one device. The list depends on the "type" extra, the
 * device's devicetype and sendtype, and its model number.
 *
 * Shows the settings of the device selected in AppData. Results come back through the
 * WebServiceListener callbacks on this activity.
 */
public class Setting extends Activity implements WebService.WebServiceListener {
    /**
     * Broadcast actions attached to the SMS PendingIntents in sendCommand. The same two strings
     * build the IntentFilters for the two SMSReceiver registrations in onCreate, so the sender and
     * the receivers must use identical values or no SMS result is ever seen.
     */
    private static String ACTION_SMS_SEND = "lab.example.sms.send";
    private static String ACTION_SMS_DELIVERY = "lab.example.sms.delivery";

	/**
	 * Command keys of the rows shown, in display order. The adapter, showAlertDialog and
	 * SMSReceiver all index it by list position, so it must not change after the adapter is
	 * attached. Each key is also the lookup key into dictCommand and httpCommand.
	 */
	private List<String> listCommand;
	/**
	 * Command key to localized label, filled by addDictCommand. A later put for the same key
	 * replaces the earlier label: "run" starts as Move_upload_frequency and is relabelled
	 * upload_frequency for devicetypes 1 and 5. The labels themselves are the keys of iconMap.
	 */
	private HashMap<String, String> dictCommand;
	/**
	 * Command key to the server command type that sendCommand sends as CommandType. A value may
	 * carry a fixed parameter after a pipe, such as "S7110|0"; only the generic confirmation
	 * branch at the end of showAlertDialog splits that off, while other branches send the stored
	 * value unchanged.
	 */
	private HashMap<String, String> httpCommand;

	/**
	 * Device taken from the "device" intent extra. onCreate reads devicetype and sendtype from it
	 * immediately, so the extra must be present. Its sendtype picks HTTP (1) or SMS transport in
	 * sendCommand, mobile is the SMS destination, and imei, deviceId and model go into HTTP
	 * requests and log entries.
	 */
	private Device device;
	
	/**
	 * Option lists for the list-style dialogs. For sosList, modelList and languageList the chosen
	 * index (plus one for languages) becomes the parameter; for timeZoneList the entry text itself
	 * is sent. levelList rows are translated to fixed threshold values by the 808SF and BSJSF
	 * dialogs.
	 */
	private String[] timeZoneList;
	private String[] sosList;
	private String[] modelList;
	private String[] levelList;
	private String[] languageList;

	/**
	 * Compared with fixed values to choose the run/S7122 range hint and the S71173 default.
	 * Stays 0 when the selected device is not found in the device list.
	 */
	private int model = 0;

	/**
	 * These cached settings are filled by onWebServiceReceive from the GetDeviceSetInfo reply and
	 * are read only to prefill dialogs. Until that reply arrives they hold Java defaults (0 or
	 * null), and several are filled only for specific model numbers.
	 */
	private int ywsleep; // ysj待机模式
	private int sleepModel; // 离线休眠模式
	/**
	 * Timed power setting for the openORClose dialogs: a value below 100 is an hour count, and the
	 * "every N days" rows are stored as spinner index plus 101, so row 1 is 102 and row 6 is 107.
	 * Both the settings reply and a confirmed dialog update it.
	 */
	private int power;
	/**
	 * Text of the reply's "timer" field, copied only for model 21. It prefills the TIMER input and
	 * the S7122 upload-interval input.
	 */
	private String timers;
	private String YSJTIMER; // 用于保存YSJ的上传时间间隔
	/**
	 * Reply's "center" value. It prefills the phone field of the S7101, 808DXH and author_YSJ
	 * dialogs, and confirming author_YSJ overwrites it with the number just sent.
	 */
	private String centerPhone;

	/**
	 * Comma-separated values from the reply. For example, "3,4,5" preselects rows 2, 3 and 4 in
	 * the three S71ZDLMD spinners, and "2,1" preselects row 2 in the vib_YSJ dialog.
	 */
	private String vib; // 保存当前的震动模式
	private String CENTER;
	/**
	 * Upload interval in seconds from "uploadTime" (model 159). Only 60, 600 and 3600 match a row
	 * in the UPLOAD dialog; any other value leaves row 0 selected.
	 */
	private int UPLOAD; // 保存上传间隔
	/**
	 * Comma-separated list of up to five numbers from the reply's "bmd" field. The WHITELIST1
	 * dialog splits it only when it is longer than four characters, and puts each piece into one
	 * of the five inputs.
	 */
	private String WHITELIST1; // 保存白名单
	private String BSJDXH;// 保存短信服务中心的号码
	private String BSJSPEED;// 保存超速提醒的值
	/**
	 * Row index into the three-row BSJWORKMODEL spinner, from the model 21 reply; it is passed
	 * straight to setSelection.
	 */
	private int BSJWORKMODEL; // 工作模式
	/**
	 * Sleep upload interval in minutes as text. The BSJSLEEP dialog maps 60, 120, 240, 480 and 720
	 * to its five rows; any other number leaves row 0.
	 */
	private String BSJSLEEP;// 保存休眠上传时间间隔
	/**
	 * Stored as "threshold-alertRow", for example "300-2". The 808SF dialog splits it on the dash
	 * to preselect both spinners.
	 */
	private String SF808; // 保存报警和报警短信的类型
	/**
	 * Start time for the GPS_upload dialog. It is reset to the current time plus one day each time
	 * that dialog opens, moved by the TimePicker listener, and read back as hour and minute on
	 * confirm.
	 */
	private Calendar mDate;

	/**
	 * Starts as "" so the BSJSF dialog can call contains("-") before any reply has arrived; the
	 * model 21 branch of the settings reply replaces it.
	 */
	private String BSJSF = ""; // 保存报警和报警短信的类型

	/**
	 * Raw reply values stored under the same names, each copied only when the reply has that key.
	 * They preselect the vib level, the S71173 switch, the S7146 off and on hours, and the 330S714
	 * period.
	 */
	String S7109;
	String S71173;
	String S7146;
	String _330S714;

	/**
	 * Scratch calendar shared by the two 330S7133 time fields; each tap reseeds it from the tapped
	 * field before the picker opens.
	 */
	private Calendar calendar = Calendar.getInstance();
	SimpleDateFormat sdftime = new SimpleDateFormat("HH:mm");

	private ListView listView;
	private MyListAdapter myListAdapter;
	/**
	 * Screen variant from the "type" extra, which defaults to 0. Types 0 and 1 build command
	 * lists, type 2 builds arm and disarm entries, and type 3 only sets a title, so its list holds
	 * only what the later passes add.
	 */
	int type;
	/**
	 * Timeout timer for the HTTP command currently awaiting a response. It is replaced when a new
	 * command id arrives, cancelled when polling ends, and its own task sets it to null when it
	 * fires.
	 */
	private Timer timer;
	/**
	 * Icon image map
	 */
	private Map<String, Integer> iconMap;
	/**
	 * Spinner dialog shared by SMS sends and HTTP response waits. Whoever dismisses it also sets
	 * it to null, and the 50-second timeout task tests for null to tell whether a wait is still
	 * open.
	 */
	private ProgressDialog loadingProgressDialog;
	private SMSReceiver sendReceiver;
	private SMSReceiver deliveryReceiver;
	/**
	 * Id returned by SendCommandByAPP. It is parsed from the id 1 reply and sent as CommandID in
	 * every GetResponse poll for that command.
	 */
	private int commandId;
	/**
	 * Number of GetResponse requests made for the current command. It starts at 1 for the first
	 * request, and polling stops once a not-yet-answered reply arrives with the count at 3.
	 */
	private int getResponseTimes;
	/**
	 * Send log written by SMSReceiver after an SMS reports RESULT_OK.
	 */
	private SendDBM logDB;
	private int uploadTime;
	/**
	 * Timestamp format used for the time field of SMS log entries.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	/**
	 * Position of the row tapped most recently. SMSReceiver uses it to name the command in the
	 * log, so an entry records whichever row was tapped last.
	 */
	private int TPosition;
	/**
	 * SMS body of the most recent SMS send, stored as the description of the log entry.
	 */
	private String commandP;

	/**
	 * The handler is built with no Looper argument while the activity is constructed, so
	 * handleMessage runs on the main thread. onWebServiceReceive posts to it to open the wait
	 * dialog for an HTTP command. Exceptions are printed and swallowed, so a dialog that fails to
	 * show simply leaves none on screen.
	 */
	private Handler loadingDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);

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

	/**
	 * Lets timer threads close the wait dialog on the main thread. The null check makes a second
	 * dismiss request do nothing, which matters because both the timeout task and the poll result
	 * may ask for a dismiss.
	 */
	private Handler loadingDialogDismissHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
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
	 * Sends one GetResponse request with request id 2 for the stored commandId, so the reply lands
	 * in the id 2 branch of onWebServiceReceive. It is posted once when a command id arrives and
	 * again from each 5-second retry timer, so every request is built on the main thread.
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
				property.put("CommandID", commandId);
				// The time zone stored in AppData travels with each poll next to the command id.
				property.put("TimeZones", AppData.GetInstance(Setting.this)
						.getTimeZone());
				ws.addWebServiceListener(Setting.this);
				ws.SyncGet(property);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

    /**
     * Sets up the screen in a fixed order: model lookup, label and command tables, list selection,
     * list adapter, SMS receivers, and finally an optional settings load. The tables must be
     * filled before the list is shaped, because the adapter reads dictCommand for every row it
     * draws.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting);

        // The log button opens SettingLog, which is kept separate from this screen.
        findViewById(R.id.button_list).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent _intent = new Intent();
                _intent.setClass(Setting.this, SettingLog.class);
                startActivity(_intent);
            }
        });
        Application application = (Application) getApplication();
        // For login type 0 the model comes from the cached device list entry whose id matches the
        // selected device. The loop stops at the first match, and a malformed entry is printed and
        // skipped. Any other login type reads the model AppData stored for the selected device.
        if (AppData.GetInstance(this).getLoginType() == 0) {
            for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {
                try {
                    JSONObject item = Application.GetDeviceListArray().getJSONObject(i);
                    if (AppData.GetInstance(this).getSelectedDevice() == item.getInt("id")) {
                        model = item.getInt("model");
                        break;
                    }
                } catch (JSONException e) {

                    e.printStackTrace();
                }
            }
        } else {
            model = AppData.GetInstance(this).getSelectedDeviceModel();
        }
        // SendDBM instance that SMSReceiver writes successful SMS sends to.
        logDB = new SendDBM(this);

        listCommand = new ArrayList<String>();
        dictCommand = new HashMap<String, String>();
        httpCommand = new HashMap<String, String>();

        // Twenty-five entries from -12 to 12, so the index minus 12 is the offset. Index 20 is
        // "8": an SMS device is sent "time,8" and an HTTP device S7115 with "8".
        timeZoneList = new String[] { "-12", "-11", "-10", "-9", "-8",
                "-7", "-6", "-5", "-4", "-3", "-2", "-1", "0", "1", "2",
                "3", "4", "5", "6", "7", "8", "9", "10", "11",
                "12" };

        // Ten level labels. The 808SF and BSJSF dialogs map row i to the i-th threshold in 80,
        // 200, 300, 400, 500, 600, 700, 900, 1000, 1300.
        levelList = new String[] {getResources().getString(R.string.level) + "1",
                getResources().getString(R.string.level) + "2",
                getResources().getString(R.string.level) + "3",
                getResources().getString(R.string.level) + "4",
                getResources().getString(R.string.level) + "5",
                getResources().getString(R.string.level) + "6",
                getResources().getString(R.string.level) + "7",
                getResources().getString(R.string.level) + "8",
                getResources().getString(R.string.level) + "9",
                getResources().getString(R.string.level) + "10" };

        // The LAG dialog sends index plus one, so the first entry goes out as 1 and the second as
        // 2.
        languageList = new String[] { getResources().getString(R.string.English), getResources().getString(R.string.Chinese)};

        // The gprs dialog sends the row index: row 0 (SMS mode) as 0 and row 1 (GPRS mode) as 1.
        modelList = new String[] {getResources().getString(R.string.SMS_Mode), getResources().getString(R.string.GPRS_Mode)};

        // Four entries whose index 0 to 3 is sent by the sos%@ dialog; the vib dialog builds its
        // own spinner with the same four labels.
        sosList = new String[] {getResources().getString(R.string.Close),
                getResources().getString(R.string.SMS), getResources().getString(R.string.Call),
                getResources().getString(R.string.First_SMS_and_then_call) };

        device = (Device) getIntent().getSerializableExtra("device");
        // For SMS devices many keys double as the SMS body or its prefix: the generic branch texts
        // "123" verbatim, and the spd dialog turns "spd" plus 80 into "spd080". showAlertDialog
        // builds these bodies itself and never formats the "%@" text inside a key.
        addDictCommand(R.string.Set_Master_number, "adm");
        addDictCommand(R.string.Delete_Master_number, "adm%@,");
        addDictCommand(R.string.Set_SOS_number, "sos,");
        addDictCommand(R.string.Delete_SOS_number, "sos,,");
        addDictCommand(R.string.Search_SOS_number, "SOS");
        addDictCommand(R.string.Revise_password, "pwd");
        addDictCommand(R.string.reg, "pw,");
        addDictCommand(R.string.close_door, "DC");
        addDictCommand(R.string.open_door, "DO");
        addDictCommand(R.string.ARM, "111");
        addDictCommand(R.string.DimARM, "000");
        addDictCommand(R.string.Oil_on, "666");
        addDictCommand(R.string.Oil_off, "555");
        addDictCommand(R.string.Set_APN, "apn");
        addDictCommand(R.string.Set_Auto_ARM_after_open_and_rest_10_mins,
                "auto1");
        addDictCommand(R.string.Auto_DisARM_after_closed_and_rest_10_mins,
                "auto0");
        addDictCommand(R.string.Start_engine_cut_ARM_by_external_power, "pwr1");
        addDictCommand(R.string.Close_engine_cut_ARM_by_external_power, "pwr0");
        addDictCommand(R.string.Shake_alarm_timespan, "tim");
        addDictCommand(R.string.Shake_alarm, "vib");
        addDictCommand(R.string.SOS_alarm, "sos%@");
        addDictCommand(R.string.Set_Move_Alarm, "move");
        addDictCommand(R.string.Disable_Move_Alarm, "move0");
        addDictCommand(R.string.Set_OverSpeed_alarm, "spd");
        addDictCommand(R.string.Disable_OverSpeed_alarm, "spd0");
        addDictCommand(R.string.SMS_GPRS_mode, "gprs");
        addDictCommand(R.string.Real_time_location_query, "123");
        addDictCommand(R.string.Lat_lon_positioning_and_web_links, "where");
        addDictCommand(R.string.Set_auto_continuous_positioningSMS_mode, "t");
        addDictCommand(R.string.Disable_auto_continuous_positioningSMS_mode,
                "notn");
        addDictCommand(R.string.Set_GEO_Fence, "stockade");
        addDictCommand(R.string.Delete_GEO_Fence, "nostockade");
        addDictCommand(R.string.Listen_and_talk, "222");
        addDictCommand(R.string.Server_setting, "DOMAIN");
        addDictCommand(R.string.Restart, "RST");
        addDictCommand(R.string.Restore_factory_settings, "format");
        addDictCommand(R.string.Language, "LAG");
        addDictCommand(R.string.Timezone, "time");
        addDictCommand(R.string.Set_Sleep_mode, "SLP");
        addDictCommand(R.string.Disable_sleep, "SLP,");
        addDictCommand(R.string.Set_shake_alarm_times, "almcall");
        addDictCommand(R.string.Set_monitor_mode, "201");
        addDictCommand(R.string.Set_positioning_mode, "301");
        addDictCommand(R.string.Check_Current_Status, "STATUS");
        addDictCommand(R.string.Check_network_parameter, "PARAM1");
        addDictCommand(R.string.Check_other_parameter, "PARAM2");
        addDictCommand(R.string.Auto_ARM_time, "acclt");
        addDictCommand(R.string.Auto_DisARM_time, "accrt");
        addDictCommand(R.string.Move_upload_frequency, "run");
        addDictCommand(R.string.Rest_upload_frequency, "stop");
        addDictCommand(R.string.ACC_ON, "accon");
        addDictCommand(R.string.ACC_OFF, "accoff");

        // GPS_* keys make up the devicetype 4 lists on screen types 0 and 1; the SMS bodies they
        // produce are written out in their dialogs.
        addDictCommand(R.string.GPS_work_hours, "GPS_workTime");
        addDictCommand(R.string.GPS_on, "GPS_ON");
        addDictCommand(R.string.GPS_off, "GPS_OFF");
        addDictCommand(R.string.upload_interval, "GPS_interval");
        addDictCommand(R.string.timing_upload, "GPS_upload");

        // "GPS_upload" and "330S7133" share the timing_upload label because dictCommand is keyed
        // by command key, not by label. "sf" and "cf" are the type 2 arm and disarm entries for
        // non-model-21 devices.
        addDictCommand(R.string.setfence, "sf");
        addDictCommand(R.string.removefence, "cf");
        addDictCommand(R.string.timing_upload, "330S7133");
        addDictCommand(R.string.vibration_mode, "vibration_mode");
        addDictCommand(R.string.timing_openOrClose, "openORClose_YSJ");
        addDictCommand(R.string.timing_openOrClose_no_easy, "openORClose_YSJA");
        addDictCommand(R.string.work_model, "work_YSJ");
        addDictCommand(R.string.alarmVibration, "vib_YSJ");
        addDictCommand(R.string.alarmVibrationOpen, "vib_YSJ_open");
        addDictCommand(R.string.alarmVibrationClose, "vib_YSJ_close");
        addDictCommand(R.string.authorized_person_set, "author_YSJ");
        addDictCommand(R.string.upload_interval, "upload_YSJ");
        addDictCommand(R.string.call_back, "call_YSJ");

        // 808-prefixed keys form the devicetype 7 lists. Their labels reuse the setfence,
        // removefence, Oil_on and Oil_off strings, so they also share icons with the other keys
        // that use those labels.
        addDictCommand(R.string.setfence, "808SF");
        addDictCommand(R.string.removefence, "808CF");
        addDictCommand(R.string.Oil_on, "808HFYD");
        addDictCommand(R.string.Oil_off, "808DYD");
        addDictCommand(R.string.SMS_alter_number, "808DXH");
        addDictCommand(R.string.set_speed_alarm, "808SPEED");




        // httpCommand is keyed by the second argument, so several keys can map to one server type.
        // "adm" and "S7101" both send S7101, "222" and "R8" both send R8, and "SLP" and "SLP,"
        // both send S7116, differing only in the parameter their dialogs build.
        addHttpCommand("S7101","S7101");//主号码
        addHttpCommand("DY","DY");//断油电音
        addHttpCommand("HFY","HFY");//恢复油电音
        addHttpCommand("SF","SF");//设防音
        addHttpCommand("CF","CF");//撤防音
        addHttpCommand("S7122","S7122");//定位间隔上传
        addHttpCommand("R8","R8");//监听
        addHttpCommand("S71ZDLMD","S71ZDLMD");//震动灵敏度
        addHttpCommand("R1","R1");//重启
        addHttpCommand("S7113","S7113");//恢复出厂设置
        addHttpCommand("S71ZDXM","S71ZDXM");//追踪模式
        addHttpCommand("S71SJXM","S71SJXM");//防拆模式
        addHttpCommand("S7101","adm");//设置主号码
        addHttpCommand("S7101","adm%@,");//删除主号码
        addHttpCommand("S7102","sos,");//设置SOS
        // The trailing pipes leave nothing after splitting, because String.split drops trailing
        // empty strings. The generic confirmation branch therefore sends S7102 with an empty
        // parameter for the "sos,," key.
        addHttpCommand("S7102||","sos,,");//删除SOS
        addHttpCommand("S7103","pwd");//密码设置
        addHttpCommand("SCF0","111");//重新设防
        addHttpCommand("SCF1","000");//解除报警
        addHttpCommand("S200","666");
        addHttpCommand("S201","555");
        addHttpCommand("S7106111","auto1");
        addHttpCommand("S7106000","auto0");
        addHttpCommand("S7107111","pwr1");
        addHttpCommand("S7107000","pwr0");
        addHttpCommand("S7108","tim");
        addHttpCommand("S7109","vib");
        addHttpCommand("S7109SOS","sos%@");
        addHttpCommand("S7110","move");
        // In the generic branch "S7110|0" splits into type S7110 and parameter "0"; "S7111|0"
        // works the same way for the speed alarm.
        addHttpCommand("S7110|0","move0");
        addHttpCommand("S7111","spd");
        addHttpCommand("S7111|0","spd0");
        addHttpCommand("S7112","gprs");
        addHttpCommand("S21","stockade");
        // Splits into type S21 with the literal parameter "---".
        addHttpCommand("S21|---","nostockade");
        addHttpCommand("R8","222");
        addHttpCommand("R1","RST");
        addHttpCommand("S7113","format");//恢复出厂设置
        addHttpCommand("S7114","LAG");
        addHttpCommand("S7115","time");
        addHttpCommand("S7116","SLP");
        addHttpCommand("S7116","SLP,");
        addHttpCommand("S71171","201");
        addHttpCommand("S71170","301");
        addHttpCommand("S7118","PARAM1");
        addHttpCommand("S7119","PARAM2");
        addHttpCommand("S7120","acclt");
        addHttpCommand("S7121","accrt");
        addHttpCommand("S7122","run");
        addHttpCommand("S7123","stop");
        addHttpCommand("S7124","accon");
        addHttpCommand("S7125","accoff");
        addHttpCommand("330S711","GPS_workTime");//工作时间
        addHttpCommand("330S712","GPS_ON");//GPS开机
        addHttpCommand("330S713","GPS_OFF");//GPS关机
        addHttpCommand("330S714","GPS_interval");
        addHttpCommand("330S715","GPS_upload");//定时上传间隔
        addHttpCommand("S71ZD","vibration_mode");//震动模式
        addHttpCommand("SF","sf");//设防
        addHttpCommand("CF","cf");//撤防
        addHttpCommand("330S7133","330S7133");
        addHttpCommand("YSJPOWER","openORClose_YSJ");//定时开关机
        addHttpCommand("YSJPOWER","openORClose_YSJA");//定时开关机
        addHttpCommand("YSJSLEEP","work_YSJ");//工作模式
        addHttpCommand("YSJVIBRATION","vib_YSJ");//震动报警
        // Splits into type YSJVIBRATION with parameter "3,1"; the "|0" entry below sends "0" to
        // the same type.
        addHttpCommand("YSJVIBRATION|3,1","vib_YSJ_open");//震动报警设防
        addHttpCommand("YSJVIBRATION|0","vib_YSJ_close");// 震动报警撤防
        addHttpCommand("YSJCENTER","author_YSJ");// 授权人设置
        addHttpCommand("YSJTIMER","upload_YSJ");//上传间隔
        addHttpCommand("YSJCALL","call_YSJ");// 回拔设置
        addHttpCommand("808SF","808SF");// 设防电音
        addHttpCommand("808CF","808CF");//撤防电音
        addHttpCommand("808DYD","808DYD");//断油电电音
        addHttpCommand("808HFYD","808HFYD");//恢复油电音
        addHttpCommand("808DXH","808DXH");//短信报警
        addHttpCommand("808SPEED","808SPEED");//设置超速报警




        // Keys for model 21 devices. Only BSJSF and BSJCF are put into a list on this screen (type
        // 2); their dialogs prefill from the BSJ fields that the model 21 settings reply fills.
        addDictCommand(R.string.device_wake_up, "YWSLEEP");
        addDictCommand(R.string.work_model, "BSJWORKMODEL");
        addDictCommand(R.string.setfence, "BSJSF"); // 设防
        addDictCommand(R.string.removefence, "BSJCF"); // 撤防
        addDictCommand(R.string.SMS_alter_number, "BSJDXH"); // 短信报警
        addDictCommand(R.string.monitor, "MC"); //  监听
        addDictCommand(R.string.super_power_saving_mode, "BSJSLEEP"); //  打开超级省电模式
        addDictCommand(R.string.close_super_power_saving_mode, "BSJSLEEPOFF"); //  关闭超级省电模式
        addDictCommand(R.string.back_interval, "TIMER"); // 上传间隔
        addDictCommand(R.string.set_speed_alarm, "BSJSPEED"); // 设置超速报警
        addDictCommand(R.string.Disable_OverSpeed_alarm, "BSJSPEEDOFF"); // 关闭超速报警

        addHttpCommand("YWSLEEP","YWSLEEP");
        addHttpCommand("BSJWORKMODEL","BSJWORKMODEL");
        addHttpCommand("BSJSF","BSJSF");
        addHttpCommand("BSJCF","BSJCF");
        addHttpCommand("BSJDXH","BSJDXH");
        addHttpCommand("MC","MC");
        addHttpCommand("BSJSLEEP","BSJSLEEP");
        addHttpCommand("BSJSLEEPOFF","BSJSLEEPOFF");
        addHttpCommand("TIMER","TIMER");
        addHttpCommand("BSJSPEED","BSJSPEED");
        addHttpCommand("BSJSPEEDOFF","BSJSPEEDOFF");




        // Keys for model 159. UPLOAD, WHITELIST1, MONITOR and POWEROFF form its type 0 list, and
        // the first three dialogs prefill from uploadTime, center and bmd.
        addDictCommand(R.string.work_model, "UPLOAD");
        addDictCommand(R.string.SMS_monitor_num, "CENTER");
        addDictCommand(R.string.whitelist, "WHITELIST1");
        addDictCommand(R.string.voice_monitoring, "MONITOR");
        addDictCommand(R.string.languageAndTimeZone, "LZ");
        addDictCommand(R.string.removeAlert, "REMOVE");
        addDictCommand(R.string.alarmVibration, "SENALM");
        addDictCommand(R.string.alarmDisplacement, "MOVEALM");
        addDictCommand(R.string.shutdown, "POWEROFF");

        addHttpCommand("UPLOAD","UPLOAD");
        addHttpCommand("CENTER","CENTER");
        addHttpCommand("WHITELIST1","WHITELIST1");
        addHttpCommand("MONITOR","MONITOR");
        addHttpCommand("LZ","LZ");
        addHttpCommand("REMOVE","REMOVE");
        addHttpCommand("SENALM","SENALM");
        addHttpCommand("MOVEALM","MOVEALM");
        addHttpCommand("POWEROFF","POWEROFF");




        // changePwd never reaches sendCommand; showAlertDialog opens the Password activity for it
        // instead.
        addDictCommand(R.string.changePassword, "changePwd");
        addHttpCommand("changePwd","changePwd");

        // Keys used by the model-specific lists of models 71, 171, 173 and 174. Each key maps to a
        // server type of the same name, so the generic branch sends it with an empty parameter
        // unless a dedicated dialog handles it.
        addDictCommand(R.string.oiloff, "DY");
        addDictCommand(R.string.oilon, "HFY");
        addDictCommand(R.string.setfence, "SF");
        addDictCommand(R.string.removefence, "CF");
        addDictCommand(R.string.Set_Master_number, "S7101");
        addDictCommand(R.string.upload_frequency, "S7122");
        addDictCommand(R.string.Listen_and_talk, "R8");
        addDictCommand(R.string.vibration_sensitivity, "S71ZDLMD");
        addDictCommand(R.string.Remote_restart, "R1");
        addDictCommand(R.string.Restore_factory_settings, "S7113");
        addDictCommand(R.string.Tracking_mode, "S71ZDXM");
        addDictCommand(R.string.Anti_detection_mode, "S71SJXM");
        // Timed off and on hours, listed only for models 67 and 69; the reply's S7146 value
        // prefills the dialog.
        addDictCommand(R.string.timing_openOrClose, "S7146");
        addHttpCommand("S7146","S7146");

        addDictCommand(R.string.position_regularly, "330S714");
        addHttpCommand("330S714","330S714");
        addDictCommand(R.string.close_real_time_location, "330S712");
        addHttpCommand("330S712","330S712");

        // Listened-audio switch, listed for devicetype 5 over HTTP; its dialog sends 0 or 1.
        addDictCommand(R.string.auditory_function, "S71173");
        addHttpCommand("S71173","S71173");


        // The "type" extra selects which command families are listed below, and the title it sets
        // happens first.
        type = getIntent().getIntExtra("type",0);

        // Types 0 and 1 share the setting title. Types 2 and 3 use the alarm titles, and any other
        // value keeps the layout's title text.
        if(type==0){
            ((TextView)findViewById(R.id.textView_Title)).setText(getResources().getString(R.string.setting));
        }else if(type==1){
            ((TextView)findViewById(R.id.textView_Title)).setText(getResources().getString(R.string.setting));
        }else if(type==2){
            ((TextView)findViewById(R.id.textView_Title)).setText(getResources().getString(R.string.alarmVibration));
        }else if(type==3){
            ((TextView)findViewById(R.id.textView_Title)).setText(getResources().getString(R.string.Move_Alarm));
        }
        Log.e("print","--deviceType-aaaa"+ getIntent().getIntExtra("type",0)+"===deviceTYpe="+device.devicetype+"==="+device.sendtype+"---model--"+model);

        // Screen type 0, the main command list. Each devicetype and sendtype pair appends its
        // keys, some models clear the list and start over, and changePwd is appended at the end
        // whatever the devicetype.
        if(type==0) {
            // devicetype 1 over HTTP branches by model; any other sendtype takes the fixed SMS
            // list further down.
            if(device.devicetype == 1) {
                Log.e("print","--deviceType-" + device.sendtype + "---model--" + model);
                if(device.sendtype==1) {
                    // Model 21 lists no device commands on this screen; only changePwd is appended
                    // after the devicetype checks.
                    if (model == 21) {

                    } else if (model == 159) {
                            // Model 159 shows only these four keys and loads settings at once, so
                            // its dialogs can prefill uploadTime, center and bmd.
                            String[] lists = {"UPLOAD", "WHITELIST1", "MONITOR", "POWEROFF"};
                            for (String k : lists) {
                                listCommand.add(k);
                            }
                            loadData();


                    } else {
                        // Every other devicetype 1 HTTP model starts here. The model-specific
                        // blocks below may clear the list and rebuild it.
                        Log.e("print","---model111--"+model);
                        // Models 72, 129 and 130 begin with run alone; every other model begins
                        // with spd, spd0 and run. Models 171, 173 and 174 then discard that start
                        // by clearing the list.
                        if(model==72||model==129||model==130) {
                            listCommand.add("run");
                        }else {
                            for (String k : new String[]{"spd", "spd0", "run"}) {
                                listCommand.add(k);
                            }
                        }
                        String[] commands;

                        // Model 171 replaces the list with these four keys and loads settings.
                        // None of the model checks further down include 171, so the list stays at
                        // four keys plus changePwd.
                        if (model == 171) {
                            listCommand.clear();
                            commands = new String[]{"S7122", "vib", "R1", "S7113"};

                            for (String s : commands) {
                                listCommand.add(s);
                            }
                            loadData();
                        }

                        // Model 173 gets the oil-cut pair in front of the model 171 set, and loads
                        // settings for the same reason.
                        if (model == 173) {
                            listCommand.clear();
                            commands = new String[]{"DY", "HFY", "S7122", "vib", "R1", "S7113"};
                            for (String s : commands) {
                                listCommand.add(s);
                            }
                            loadData();
                        }
                        // Model 174 gets master number, listen, vibration sensitivity, restart and
                        // factory reset, and loads settings so the S7101 and S7122 inputs can be
                        // prefilled.
                        if (model == 174) {
                            listCommand.clear();
                            commands = new String[]{"S7101", "S7122", "R8", "S71ZDLMD", "R1", "S7113"};
                            for (String s : commands) {
                                listCommand.add(s);
                            }
                            loadData();

                        }
                        // Appends vib for these models. Model 72, for example, ends up with run,
                        // vib and, after the devicetype checks, changePwd.
                        if(model==63||model==72||model==62||model==125||model==129||model==124||model==130||model==67) {
                            listCommand.add("vib");
                        }
                        // Models 67 and 69 get the timed power key. Model 67 is also in the vib
                        // list above, so its list reads spd, spd0, run, vib, S7146.
                        if (model == 67||model==69) {
                            listCommand.add("S7146");
                        }
                    }
                }else {
                    // Non-HTTP devicetype 1 devices get the SMS command set, including the master
                    // and SOS number entries, whatever their model.
                    for(String k: new String[]{"adm","adm%@,","sos,","sos,,","SOS","spd","spd0","123","where",
                            "SLP","SLP,","run"}) {
                        listCommand.add(k);
                    }
                }
                // Relabels "run" for devicetype 1 after the list is built. The adapter reads
                // labels only when a row is drawn, so the new label is the one shown.
                addDictCommand(R.string.upload_frequency, "run");

            }else if(device.devicetype==2) {
                // devicetype 2 over HTTP gets a base list; model 71 then clears it and uses its
                // own twelve keys instead.
                if(device.sendtype==1) {
                    Log.e("print", "TQ---" + device.model+"---deviceSendType-=1-");
                    for(String k: new String[]{"adm","adm%@,","SOS","sos,","sos,,","111","000","666","555","vib","run","stop"}) {
                        listCommand.add(k);
                    }
                    if (model == 71) {
                        String[] commands = {"DY", "HFY", "SF", "CF", "S7101", "S7122", "R8", "S71ZDLMD", "R1", "S7113", "S71ZDXM", "S71SJXM"};
                        listCommand.clear();
                        for (String comm : commands) {
                            listCommand.add(comm);
                        }
                    }
                }else {
                    // The SMS variant adds location queries and sleep keys. None of them are
                    // removed later, because the removal pass runs only when sendtype is 1.
                    for(String k: new String[]{"adm","adm%@,","SOS","sos,","sos,,","123","where","111","000",
                            "666","555","vib","run","stop","SLP","SLP,"}) {
                        listCommand.add(k);
                    }
                }
            }else if(device.devicetype==3) {
                // devicetype 3 builds the same list on both transports. When sendtype is 1, the
                // removal pass after the type blocks strips SOS, 123 and where from it.
                if(device.sendtype==1) {
                    for(String k: new String[]{"adm","adm%@,","sos,","sos,,","SOS"
                            ,"111","000","666","555","vib",
                            "spd","spd0","123","where","stockade","nostockade","run","stop"
                            ,"accon","accoff","DC","DO"}) {
                        listCommand.add(k);
                    }
                }else {
                    for(String k: new String[]{"adm","adm%@,","sos,","sos,,","SOS"
                            ,"111","000","666","555","vib",
                            "spd","spd0","123","where","stockade","nostockade","run","stop"
                            ,"accon","accoff","DC","DO"}) {
                        listCommand.add(k);
                    }
                }

            }else if(device.devicetype==4) {
                // devicetype 4 also uses one list for both transports; its dialogs switch between
                // "dw"-prefixed SMS bodies and server types at send time.
                if(device.sendtype==1) {
                    for(String k: new String[]{"adm","adm%@,","GPS_workTime","GPS_ON","GPS_OFF","GPS_interval","GPS_upload","format"}) {
                        listCommand.add(k);
                    }
                }else {
                    for(String k: new String[]{"adm","adm%@,","GPS_workTime","GPS_ON","GPS_OFF","GPS_interval","GPS_upload","format"}) {
                        listCommand.add(k);
                    }
                }
            }else if(device.devicetype==5) {
                // devicetype 5 lists commands only over HTTP; other sendtypes leave only
                // changePwd. The "run" relabel below applies either way.
                if(device.sendtype==1) {
                    for(String k: new String[]{"spd","spd0","run","vib","S71173"}) {
                        listCommand.add(k);
                    }
                }
                addDictCommand(R.string.upload_frequency, "run");

            }
            else if(device.devicetype==6) {
                if(device.sendtype==1) {
                    String[] str;
                    // Models 163 and 164 use the YSJA variant of timed power. Both variants share
                    // one dialog and map to the same YSJPOWER server type.
                    if(model==163 || model==164){
                        str = new String[]{"openORClose_YSJA","work_YSJ","upload_YSJ"};
                    }else{
                        str = new String[]{"openORClose_YSJ","work_YSJ"	,"upload_YSJ"};
                    }
                    for(String k: str) {
                        listCommand.add(k);
                    }
                }
            }
            else if(device.devicetype==7) {
                if(device.sendtype==1) {
                    // devicetype 7 over HTTP lists the 808 oil, SMS-alert and speed keys; its arm
                    // and disarm keys appear on type 2.
                    for(String k: new String[]{"808DYD","808HFYD","808DXH","808SPEED"}) {
                        listCommand.add(k);
                    }
                }
            }

            // The password change entry closes every type 0 list.
            listCommand.add("changePwd");
        }else if(type==1) {
            // Screen type 1: secondary settings. devicetype 1 HTTP devices get a shorter list than
            // SMS ones, which also get APN, GPRS mode, continuous tracking and parameter queries.
            if(device.devicetype==1) {
                if(device.sendtype==1) {
                    for(String k: new String[]{"pwd","sos%@","222","RST","format","LAG","time","201","301"}) {
                        listCommand.add(k);
                    }
                }else {
                    for(String k: new String[]{"pwd","apn","sos%@","gprs","t","notn","222","RST","format","LAG","time","201","301","PARAM1","PARAM2"}) {
                        listCommand.add(k);
                    }
                }
            }else if(device.devicetype==2) {
                if(device.sendtype==1) {
                    for(String k: new String[]{"sos%@","auto1",
                            "auto0","pwr1","pwr0",
                            "spd","spd0","tim","222","LAG","time","RST","format"}) {
                        listCommand.add(k);
                    }
                }else {
                    for(String k: new String[]{"apn","sos%@","auto1",
                            "auto0","pwr1","pwr0",
                            "spd","spd0","tim","222","LAG","time","RST","format","PARAM1","PARAM2"}) {
                        listCommand.add(k);
                    }
                }
            }else if(device.devicetype==3) {
                // devicetype 3 uses one list whatever the sendtype. The removal pass later drops
                // gprs, almcall and STATUS from it when sendtype is 1.
                for(String k: new String[]{"pwd",
                        "auto1","auto0","pwr1","pwr0","tim","sos%@",
                        "gprs","222","RST","format","LAG","time","almcall","201","301","STATUS","PARAM1","PARAM2",
                        "acclt","accrt"}) {
                    listCommand.add(k);
                }
            }else if(device.devicetype==4) {
                if(device.sendtype==1) {
                    for(String k: new String[]{"adm","adm%@,","GPS_workTime","GPS_ON","GPS_OFF","GPS_interval","GPS_upload","format"}) {
                        listCommand.add(k);
                    }
                }else {
                    for(String k: new String[]{"adm","adm%@,","GPS_workTime","GPS_ON","GPS_OFF","GPS_interval","GPS_upload","format"}) {
                        listCommand.add(k);
                    }
                }
            }
            // Type 1 also ends with the password change entry. Type 2 and type 3 lists do not get
            // it.
            listCommand.add("changePwd");
        }else if(type==2){
            // Screen type 2: arm and disarm. devicetypes 6 and 7 have their own keys; every other
            // devicetype gets an entry only when sendtype is 1, 2 or 3.
            if(device.devicetype==6) {
                if(device.sendtype==1) {
                    for(String k: new String[]{"vib_YSJ","vib_YSJ_open","vib_YSJ_close"}) {
                        listCommand.add(k);
                    }
                }
            }else if(device.devicetype==7) {
                if(device.sendtype==1) {
                    for(String k: new String[]{"808SF","808CF"}) {
                        listCommand.add(k);
                    }
                }
            }else if(device.sendtype==1 || device.sendtype==2 || device.sendtype==3) {
                // Model 21 uses the BSJ pair and loads settings now, because the BSJSF dialog
                // prefills from the BSJSF reply field; all other models use sf and cf.
                String[] str;
                if(model==21) {
                    str = new String[]{"BSJSF","BSJCF"};loadData();
                }else {
                    str = new String[]{"sf","cf"};
                }
                for(String k: str) {
                    listCommand.add(k);
                }
            }
        }

        // For sendtype 1 devices whose devicetype is neither 1 nor 4, drops these keys from
        // whatever list was built. List.remove(Object) removes one occurrence and ignores keys
        // that are absent, so lists without them are unchanged.
        if(device.devicetype!=1&&device.devicetype!=4) {
            if(device.sendtype==1) {
                String[] str = new String[]{"SOS","123","where", "t", "notn", "DOMAIN", "almcall", "STATUS", "gprs"};
                for(String k: str) {
                    listCommand.remove(k);
                }
            }
        }




        // The back button finishes the activity, and onDestroy then unregisters the SMS receivers.
        findViewById(R.id.button_back).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                finish();
            }

        });

        // iconMap must exist before the adapter draws its first row, because getView calls
        // containsKey on it.
        addIcon();

        listView = (ListView) findViewById(R.id.listView);
        myListAdapter = new MyListAdapter(this);
        listView.setAdapter(myListAdapter);
        // A cache colour hint of 0 makes the list's scroll cache transparent, so the background
        // shows while scrolling.
        listView.setCacheColorHint(0);
        listView.setTextFilterEnabled(true);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

            @Override
            public void onItemClick(AdapterView<?> arg0,
                                    View arg1, int position, long arg3)
            {
                // Records the row before opening its dialog; SMSReceiver later reads this position
                // to name the logged command.
                TPosition = position;
                showAlertDialog(position);
            }
        });

        // 发送监听
        sendReceiver = new SMSReceiver();
        IntentFilter send_intentFilter = new IntentFilter(ACTION_SMS_SEND);
        registerReceiver(sendReceiver, send_intentFilter);

        // 送达监听
        deliveryReceiver = new SMSReceiver();
        IntentFilter delivery_intentFilter = new IntentFilter(ACTION_SMS_DELIVERY);
        registerReceiver(deliveryReceiver, delivery_intentFilter);

        // Loads settings for devicetypes 6 and 7 and models 67, 69, 72, 129 and 130, whose dialogs
        // prefill from the reply. Models 159, 171, 173, 174, and model 21 on type 2, issued their
        // load inside the list-building branches above.
        if(device.devicetype == 6||device.devicetype ==7||model == 67||model==69||model==72||model==129||model==130) {
            loadData();
        }
    }

	/**
	 * Add icon to the hash-map
	 */
	private void addIcon() {
		// Icons are keyed by the localized label text, not by command key, because the adapter
		// looks them up through dictCommand's label. A label put twice keeps the later icon, and
		// rows whose label has no entry keep the image set in setting_list_item.
		iconMap = new HashMap<String, Integer>();
		iconMap.put(getResources().getString(R.string.Set_Master_number),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.GPS_work_hours),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.upload_interval),
				R.drawable.ic_return);
		iconMap.put(getResources().getString(R.string.GPS_on),
				R.drawable.ic_shutdown);
		iconMap.put(getResources().getString(R.string.GPS_off),
				R.drawable.ic_shutdown);
		iconMap.put(getResources().getString(R.string.sentinel_tracking),
				R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.sentinel_tracking_close),
				R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.timing_tracking),
				R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.timing_GPS_on),
				R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.timing_GPS_off),
				R.drawable.ic_fortification);
		iconMap.put(
				getResources().getString(R.string.Restore_factory_settings),
				R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.back_wake_up_set),
				R.drawable.ic_return);
		iconMap.put(getResources().getString(R.string.upload_frequency),
				R.drawable.ic_upload);
		iconMap.put(getResources().getString(R.string.Delete_Master_number),
				R.drawable.ic_number);

		iconMap.put(getResources().getString(R.string.Set_SOS_number),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Delete_SOS_number),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Search_SOS_number),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Revise_password),
				R.drawable.ic_number);

		iconMap.put(getResources().getString(R.string.reg),
				R.drawable.ic_working_mode);
		iconMap.put(getResources().getString(R.string.close_door),
				R.drawable.ic_working_mode);
		iconMap.put(getResources().getString(R.string.open_door),
				R.drawable.ic_working_mode);
		iconMap.put(getResources().getString(R.string.ARM),
				R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.DimARM),
				R.drawable.ic_disarm);
		iconMap.put(getResources().getString(R.string.oilon),
				R.drawable.ic_on_oil);
		iconMap.put(getResources().getString(R.string.oiloff),
				R.drawable.ic_off_oil);

		iconMap.put(getResources().getString(R.string.Set_APN),
				R.drawable.ic_number);
		iconMap.put(getResources()
				.getString(R.string.Set_Auto_ARM_after_open_and_rest_10_mins),
				R.drawable.ic_fortification);
		iconMap.put(getResources().getString(
				R.string.Auto_DisARM_after_closed_and_rest_10_mins),
				R.drawable.ic_fortification);
		iconMap.put(
				getResources().getString(
						R.string.Start_engine_cut_ARM_by_external_power),
				R.drawable.ic_on_oil);
		iconMap.put(
				getResources().getString(
						R.string.Close_engine_cut_ARM_by_external_power),
				R.drawable.ic_on_oil);
		iconMap.put(getResources().getString(R.string.Shake_alarm_timespan),
				R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.Shake_alarm),
				R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.SOS_alarm),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Set_Move_Alarm),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Disable_Move_Alarm),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Set_OverSpeed_alarm),
				R.drawable.ic_speeding);
		iconMap.put(getResources().getString(R.string.Disable_OverSpeed_alarm),
				R.drawable.ic_speeding);

		iconMap.put(getResources().getString(R.string.SMS_GPRS_mode),
				R.drawable.ic_shock);
		iconMap.put(
				getResources().getString(R.string.Real_time_location_query),
				R.drawable.ic_upload);
		iconMap.put(
				getResources().getString(
						R.string.Lat_lon_positioning_and_web_links),
				R.drawable.ic_upload);
		iconMap.put(
				getResources().getString(
						R.string.Set_auto_continuous_positioningSMS_mode),
				R.drawable.ic_upload);
		iconMap.put(
				getResources().getString(
						R.string.Disable_auto_continuous_positioningSMS_mode),
				R.drawable.ic_upload);
		iconMap.put(getResources().getString(R.string.Set_GEO_Fence),
				R.drawable.ic_upload);
		iconMap.put(getResources().getString(R.string.Delete_GEO_Fence),
				R.drawable.ic_upload);

		iconMap.put(getResources().getString(R.string.Listen_and_talk),
				R.drawable.ic_monitor);
		iconMap.put(getResources().getString(R.string.Server_setting),
				R.drawable.ic_monitor);
		iconMap.put(getResources().getString(R.string.Restart),
				R.drawable.ic_speeding);
		// This label was already mapped to ic_fortification above; this put replaces it, so
		// factory-reset rows show ic_speeding.
		iconMap.put(
				getResources().getString(R.string.Restore_factory_settings),
				R.drawable.ic_speeding);
		iconMap.put(getResources().getString(R.string.Language),
				R.drawable.ic_speeding);
		iconMap.put(getResources().getString(R.string.Timezone),
				R.drawable.ic_speeding);
		iconMap.put(getResources().getString(R.string.Set_Sleep_mode),
				R.drawable.ic_speeding);
		iconMap.put(getResources().getString(R.string.Disable_sleep),
				R.drawable.ic_speeding);
		iconMap.put(getResources().getString(R.string.Set_shake_alarm_times),
				R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.Set_monitor_mode),
				R.drawable.ic_monitor);
		iconMap.put(getResources().getString(R.string.Set_positioning_mode),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Check_Current_Status),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Check_network_parameter),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Check_other_parameter),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Auto_ARM_time),
				R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.Auto_DisARM_time),
				R.drawable.ic_disarm);
		iconMap.put(getResources().getString(R.string.Move_upload_frequency),
				R.drawable.ic_upload);
		iconMap.put(getResources().getString(R.string.Rest_upload_frequency),
				R.drawable.ic_upload);
		iconMap.put(getResources().getString(R.string.ACC_ON),
				R.drawable.ic_on_oil);
		iconMap.put(getResources().getString(R.string.ACC_OFF),
				R.drawable.ic_off_oil);

		// setfence and removefence are the labels of SF/CF, sf/cf, 808SF/808CF and BSJSF/BSJCF, so
		// all of those rows share these two icons.
		iconMap.put(getResources().getString(R.string.setfence),
				R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.removefence),
				R.drawable.ic_disarm);

		iconMap.put(getResources().getString(R.string.timing_upload),
				R.drawable.ic_return);
		iconMap.put(getResources().getString(R.string.vibration_mode),
				R.drawable.ic_return);
		iconMap.put(getResources().getString(R.string.timing_openOrClose),
				R.drawable.ic_shutdown);
		iconMap.put(getResources().getString(R.string.work_model),
				R.drawable.ic_working_mode);
		iconMap.put(getResources().getString(R.string.alarmVibration),
				R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.alarmVibrationOpen),
				R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.alarmVibrationClose),
				R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.authorized_person_set),
				R.drawable.ic_return);
		iconMap.put(getResources().getString(R.string.call_back),
				R.drawable.ic_return);

		// Oil_on and Oil_off label both the 666/555 keys and the 808HFYD/808DYD keys.
		iconMap.put(getResources().getString(R.string.Oil_on),
				R.drawable.ic_on_oil);
		iconMap.put(getResources().getString(R.string.Oil_off),
				R.drawable.ic_off_oil);

		iconMap.put(getResources().getString(R.string.SMS_alter_number),
				R.drawable.ic_message_remind);
		iconMap.put(getResources().getString(R.string.set_speed_alarm),
				R.drawable.ic_speeding);
		iconMap.put(getResources().getString(R.string.Anti_detection_mode),
				R.drawable.ic_tance);
		iconMap.put(getResources().getString(R.string.Remote_restart),
				R.drawable.ic_restart);
		iconMap.put(getResources().getString(R.string.Tracking_mode),
				R.drawable.ic_track);
		iconMap.put(getResources().getString(R.string.vibration_sensitivity),
				R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.shake_level),
				R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.remote_control),
				R.drawable.ic_restart);
		iconMap.put(getResources().getString(R.string.center_phoneNumber),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.vox),
				R.drawable.ic_tance);
		iconMap.put(getResources().getString(R.string.position_regularly),
				R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.close_real_time_location),
				R.drawable.ic_shutdown);

		iconMap.put(getResources().getString(R.string.changePassword),
				R.drawable.ic_changepassword);

		iconMap.put(getResources().getString(R.string.auditory_function),
				R.drawable.ic_listen);
	}

	/**
	 * Load the settings of the selected device
	 */
	private void loadData() {
		// Request id 0 routes the reply to the settings branch of onWebServiceReceive. The device
		// id comes from AppData's selected device, not from the device extra, so the cached values
		// match the screen only when both refer to the same device.
		WebService x = new WebService(this, 0,
				(String) getResources().getText(R.string.loading),
				"GetDeviceSetInfo");
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		x.addWebServiceListener(this);
		x.SyncGet(param);
	}

	/**
	 * Opens the dialog for the key at position. Its confirm handler validates the input and calls
	 * sendCommand with either a server type and parameter or a full SMS body. Empty or invalid
	 * input usually reopens the same dialog by calling this method again; some range checks show
	 * exceed_limit instead. Several conditions also test sendtype, so a key can fall through to
	 * the generic confirmation at the end, for example "t" on an HTTP device.
	 */
	private void showAlertDialog(final int position) {
		String commandType = listCommand.get(position);
		// Two read-only fields hold the start and end times. Tapping either field opens a 24-hour
		// time picker, and the values are joined on confirm.
		if (commandType.equals("330S7133")) {
			View.OnClickListener ocl = new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					// One listener serves both fields, so it writes back into whichever view was
					// clicked.
					final EditText et = (EditText)view;
					// Seeds the picker from the field's HH:mm text. An empty field throws
					// ParseException, and the catch falls back to 00:00 on today's date.
					try{
						calendar.setTime(sdftime.parse(et.getText().toString()))	;
					}
					catch(ParseException e){
						e.printStackTrace();
						Date time = new Date();
						time.setHours(0);
						time.setMinutes(0);
						time.setSeconds(0);
						calendar.setTime(time);
					}
					
					// 弹出系统的时间选择器
					TimePickerDialog dialog = new TimePickerDialog(
							Setting.this,
							new TimePickerDialog.OnTimeSetListener() {
								@Override
								public void onTimeSet(TimePicker arg0, int hourOfDay,
										int minute) {
									// The picked hour and minute go back into the same field,
									// formatted as HH:mm.
									calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
									calendar.set(Calendar.MINUTE, minute);
									et.setText(sdftime.format(calendar.getTime()));
								}
							}, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);
					dialog.show();		
				}
			};
			
			final LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			{
				EditText input1 = new EditText(this);
				// Turning off focus and cursor keeps the keyboard closed, so a tap reaches the
				// click listener and the picker instead.
				input1.setCursorVisible(false);
				input1.setFocusable(false);
				input1.setFocusableInTouchMode(false);
				inearLayout.addView(input1);
			}
			{
				EditText input1 = new EditText(this);
				input1.setCursorVisible(false);
				input1.setFocusable(false);
				input1.setFocusableInTouchMode(false);
				inearLayout.addView(input1);
			}
			((EditText)inearLayout.getChildAt(0)).setOnClickListener(ocl);
			((EditText)inearLayout.getChildAt(1)).setOnClickListener(ocl);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									EditText et0 = (EditText)inearLayout.getChildAt(0);
									EditText et1 = (EditText)inearLayout.getChildAt(1);
									// Joins the two fields as "start,end", for example
									// "08:00,20:30". Empty fields are not checked, so one left
									// blank gives ",20:30".
									final String timing = et0.getText()
											.toString()
											+ ","
											+ et1.getText().toString();
									// The server type is passed literally here rather than looked
									// up. On an SMS device sendCommand ignores the type and texts
									// only the time pair.
									sendCommand("330S7133", timing);
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("adm")
				|| commandType.equals("S7101")) {
			// On HTTP devices both keys use a single phone field, and S7101 is prefilled with
			// centerPhone. Confirm looks the key up in httpCommand, and both keys map to S7101.
			if (device.sendtype == 1) {
				LinearLayout inearLayout = new LinearLayout(this);
				inearLayout.setOrientation(LinearLayout.VERTICAL);
				inearLayout.setPadding(50, 20, 50, 0);
				final EditText input1 = new EditText(this);
				if (commandType.equals("S7101")){
					input1.setText(centerPhone);
				}
				input1.setHint(R.string.Phone_Number);
				input1.setInputType(InputType.TYPE_CLASS_PHONE);
				input1.setFocusable(true);
				inearLayout.addView(input1);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(
						dictCommand.get(listCommand.get(position)))
						.setView(inearLayout)
						.setNegativeButton(getString(R.string.cancel), null)
						.setPositiveButton(getString(R.string.confirm),
								new OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										String phoneNumber = input1
												.getText().toString();
										if (phoneNumber.length() == 0) {
											showAlertDialog(position);
										} else {
											Log.e("print", "---listCommand.get(position)-"+listCommand.get(position));
											String key = listCommand.get(position);
											String commandType = httpCommand.get(key);
											Log.e("print", "---commandType-"
													+ commandType);
											String command = phoneNumber;
											sendCommand(commandType, command);
										}
									}
								});
				builder.create();
				builder.show();
			} else {
				// SMS devices are asked for the device password and the number. The body is the
				// key, then the password, a comma and the number, for example "admP,N" for
				// password P and number N.
				LinearLayout inearLayout = new LinearLayout(this);
				inearLayout.setOrientation(LinearLayout.VERTICAL);
				inearLayout.setPadding(50, 20, 50, 0);
				final EditText input1 = new EditText(this);
				final EditText input2 = new EditText(this);
				input1.setHint(R.string.Device_Password);
				input1.setFocusable(true);
				input2.setHint(R.string.Phone_Number);
				input2.setInputType(InputType.TYPE_CLASS_PHONE);
				input2.setFocusable(true);
				inearLayout.addView(input1);
				inearLayout.addView(input2);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(
						dictCommand.get(listCommand.get(position)))
						.setView(inearLayout)
						.setNegativeButton(getString(R.string.cancel),
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int i) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(getString(R.string.confirm),
								new OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog,
											int which) {
										String password = input1
												.getText().toString();
										String phoneNumber = input2
												.getText().toString();
										if (password.length() == 0) {
											showAlertDialog(position);
										} else if (phoneNumber.length() == 0) {
											showAlertDialog(position);
										} else {
											sendCommand(
													null,
													listCommand
															.get(position)
															+ password
															+ ","
															+ phoneNumber);
										}
									}
								});
				builder.create();
				builder.show();
			}
		}else if (commandType.equals("pw,")) {
			// Both fields are required. The body places ",zx," between password and number, giving
			// "pw,P,zx,N" for password P and number N.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			final EditText input2 = new EditText(this);
			input1.setHint(R.string.Device_Password);
			input1.setFocusable(true);
			input2.setHint(R.string.devicephone);
			input2.setInputType(InputType.TYPE_CLASS_PHONE);
			input2.setFocusable(true);
			inearLayout.addView(input1);
			inearLayout.addView(input2);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String password = input1.getText()
											.toString();
									String phoneNumber = input2.getText()
											.toString();
									if (password.length() == 0) {
										showAlertDialog(position);
									} else if (phoneNumber.length() == 0) {
										showAlertDialog(position);
									} else {
										sendCommand(null,
												listCommand.get(position)
														+ password + ",zx,"
														+ phoneNumber);
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("222") && device.sendtype == 1
				|| commandType.equals("R8") && device.sendtype == 1) {
			// The && binds tighter than ||, so each key is paired with sendtype 1. On SMS devices
			// "222" skips this branch and goes to the generic confirmation, which texts "222"
			// itself.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Phone_Number);
			input1.setInputType(InputType.TYPE_CLASS_PHONE);
			input1.setFocusable(true);
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String phoneNumber = input1.getText()
											.toString();
									if (phoneNumber.length() == 0) {
										showAlertDialog(position);
									} else {
										String key = listCommand.get(position);
										String commandType = httpCommand.get(key);
										Log.e("print", "---R8commanType-"
												+ commandType);
										String command = phoneNumber;
										sendCommand(commandType, command);

									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("sos,")) {
			// Two SOS numbers. SMS devices get "sos,A,B" and others get "A-B" under S7102. Neither
			// field is checked, so two empty fields still send.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			final EditText input2 = new EditText(this);
			input1.setHint(R.string.Phone_Number);
			input1.setInputType(InputType.TYPE_CLASS_PHONE);
			input1.setFocusable(true);
			input2.setHint(R.string.Phone_Number);
			input2.setInputType(InputType.TYPE_CLASS_PHONE);
			input2.setFocusable(true);
			inearLayout.addView(input1);
			inearLayout.addView(input2);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String phoneNumber1 = input1.getText()
											.toString();
									String phoneNumber2 = input2.getText()
											.toString();
									if (device.sendtype == 0) {
										sendCommand(null,
												listCommand.get(position)
														+ phoneNumber1 + ","
														+ phoneNumber2);
									} else {
										String key = listCommand.get(position);
										String commandType = httpCommand.get(key);
										String command = phoneNumber1 + "-"
												+ phoneNumber2;
										sendCommand(commandType, command);
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("pwd")) {
			// Old and new password are both required. SMS devices get "pwdOLD,NEW" and HTTP
			// devices S7103 with "OLD-NEW".
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			final EditText input2 = new EditText(this);
			input1.setHint(R.string.Device_Password);
			input1.setFocusable(true);
			input2.setHint(R.string.New_Password);
			input2.setFocusable(true);
			inearLayout.addView(input1);
			inearLayout.addView(input2);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String password1 = input1.getText()
											.toString();
									String password2 = input2.getText()
											.toString();
									if (password1.length() == 0) {
										showAlertDialog(position);
									} else if (password2.length() == 0) {
										showAlertDialog(position);
									} else {
										if (device.sendtype == 0) {
											sendCommand(null,
													listCommand.get(position)
															+ password1 + ","
															+ password2);
										} else {
											String key = listCommand
													.get(position);
											String commandType = httpCommand
													.get(key);
											String command = password1 + "-"
													+ password2;
											sendCommand(commandType, command);

										}
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("t")
				&& device.sendtype == 0) {
			// Continuous tracking, SMS only. Both values are zero-padded to three digits with
			// padLeft, so interval 30 and count 5 become "t030s005n".
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			final EditText input2 = new EditText(this);
			input1.setHint(R.string.Positioning_interval_seconds);
			input1.setInputType(InputType.TYPE_CLASS_PHONE);
			input1.setFocusable(true);
			input2.setHint(R.string.Positioning_times_times);
			input2.setInputType(InputType.TYPE_CLASS_PHONE);
			input2.setFocusable(true);
			inearLayout.addView(input1);
			inearLayout.addView(input2);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									String inputText2 = input2.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else if (inputText2.length() == 0) {
										showAlertDialog(position);
									} else {
										sendCommand(
												null,
												listCommand.get(position)
														+ padLeft(inputText1, 3)
														+ "s"
														+ padLeft(inputText2, 3)
														+ "n");
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("DOMAIN")
				&& device.sendtype == 0) {
			// Server address, SMS only: host and port are both required and sent as
			// "DOMAIN=host:port".
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			final EditText input2 = new EditText(this);
			input1.setHint(R.string.IP_or_Domain);
			input1.setFocusable(true);
			input2.setHint(R.string.Port);
			input2.setFocusable(true);
			inearLayout.addView(input1);
			inearLayout.addView(input2);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									String inputText2 = input2.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else if (inputText2.length() == 0) {
										showAlertDialog(position);
									} else {
										sendCommand(null,
												listCommand.get(position)
														+ "=" + inputText1
														+ ":" + inputText2);
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("adm%@,")
				&& device.sendtype != 1) {
			// On SMS devices deleting the master number needs the device password and texts "adm"
			// + password + ",". On HTTP devices this key reaches the generic branch and sends
			// S7101 with an empty parameter.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Device_Password);
			input1.setFocusable(true);
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else {
										sendCommand(null, "adm" + inputText1
												+ ",");
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("555")
				|| commandType.equals("666")
				|| commandType.equals("format")) {
			// Oil on, oil off and factory reset are gated by the login password, which is checked
			// locally before anything is sent.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Login_Password);
			input1.setFocusable(true);
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else {
										// 未设置密码时使用默认密码
										if ((AppData.GetInstance(Setting.this).getSMSPass() == null
												|| AppData.GetInstance(Setting.this).getSMSPass().length() == 0)
												&& inputText1.equals("123456")
												|| inputText1
														.equals(AppData
																.GetInstance(
																		Setting.this)
																.getSMSPass())) {
											// SMS devices get the key itself as the body ("555",
											// "666" or "format"); HTTP devices get S201, S200 or
											// S7113 with an empty parameter.
											if (device.sendtype == 0) {
												sendCommand(
														null,
														listCommand
																.get(position));
											} else {
												String key = listCommand
														.get(position);
												String commandType = httpCommand
														.get(key);
												String command = "";
												sendCommand(commandType,
														command);
											}
										} else {
											// A wrong password reopens the same dialog without any
											// message.
											showAlertDialog(position);
										}
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("tim")) {
			// Shake-alarm time: SMS devices get "tim" plus the minutes, for example "tim5", and
			// HTTP devices S7108 with "5". The hint states the range, but the value is not
			// checked.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Time_1_30_minute);
			input1.setInputType(InputType.TYPE_CLASS_PHONE);
			input1.setFocusable(true);
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else {
										if (device.sendtype == 0) {
											sendCommand(null,
													listCommand.get(position)
															+ inputText1);
										} else {
											String key = listCommand
													.get(position);
											String commandType = httpCommand
													.get(key);
											String command = inputText1;
											sendCommand(commandType, command);

										}
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("move")) {
			// Move alarm distance: SMS devices get "move" plus the value and HTTP devices S7110
			// with the value. Only emptiness is checked.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Move_Distancem);
			input1.setInputType(InputType.TYPE_CLASS_PHONE);
			input1.setFocusable(true);
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else {
										if (device.sendtype == 0) {
											sendCommand(null,
													listCommand.get(position)
															+ inputText1);
										} else {
											String key = listCommand
													.get(position);
											String commandType = httpCommand
													.get(key);
											String command = inputText1;
											sendCommand(commandType, command);

										}
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("sos%@")) {
			// Tapping a row sends at once, with no confirm step: "sos0" to "sos3" by SMS, or
			// S7109SOS with the row index over HTTP.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setItems(sosList, new OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (device.sendtype == 0) {
								sendCommand(null, "sos" + String.valueOf(which));
							} else {
								String key = listCommand.get(position);
								String commandType = httpCommand.get(key);
								String command = String.valueOf(which);
								sendCommand(commandType, command);

							}
						}
					}).setNegativeButton(getString(R.string.cancel), null);
			builder.create();
			builder.show();
		} else if (commandType.equals("spd")) {
			// SMS devices get the speed zero-padded to three digits, so 80 becomes "spd080"; HTTP
			// devices get S7111 with "80" unpadded. A value longer than three digits cannot be
			// padded by padLeft.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Speedkmh);
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
			input1.setFocusable(true);
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else {
										if (device.sendtype == 0) {
											sendCommand(
													null,
													listCommand.get(position)
															+ padLeft(
																	inputText1,
																	3));
										} else {
											String key = listCommand
													.get(position);
											String commandType = httpCommand
													.get(key);
											String command = inputText1;
											sendCommand(commandType, command);

										}
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("gprs")) {
			// Tapping a row sends at once: "gprs0" or "gprs1" by SMS, or S7112 with the index.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setItems(modelList, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (device.sendtype == 0) {
								sendCommand(null, "gprs" + String.valueOf(which));
							} else {
								String key = listCommand.get(position);
								String commandType = httpCommand.get(key);
								String command = String.valueOf(which);
								sendCommand(commandType, command);
							}
						}
					}).setNegativeButton(getString(R.string.cancel), null);
			builder.create();
			builder.show();
		}else if (commandType.equals("LAG")) {
			// Rows are sent as index plus one, so the first language goes out as "LAG1" by SMS or
			// S7114 with "1".
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setItems(languageList, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (device.sendtype == 0) {
								sendCommand(null, "LAG" + String.valueOf(which + 1));
							} else {
								String key = listCommand.get(position);
								String commandType = httpCommand.get(key);
								String command = String.valueOf(which + 1);
								sendCommand(commandType, command);
							}
						}
					}).setNegativeButton(getString(R.string.cancel), null);
			builder.create();
			builder.show();
		}

		else if (commandType.equals("808DXH")) {
			// Prefilled with centerPhone and sent to 808DXH without an emptiness check, so an
			// empty field sends an empty number.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Phone_Number);
			input1.setInputType(InputType.TYPE_CLASS_PHONE);
			input1.setFocusable(true);
			input1.setText(centerPhone);
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									String phoneNumber = input1.getText()
											.toString();

									String key = listCommand.get(position);
									String commandType = httpCommand.get(key);
									String command = phoneNumber;
									sendCommand(commandType, command);
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("808SF")) {
			// Two spinners: alarm threshold level and alert channel. Both are preselected from
			// SF808 when it holds a dash.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);

			// Defaults of threshold 80 and alert row 0, used when no 808SF value has been loaded.
			int n = 80;
			int m = 0;
			if (SF808 != null && SF808.contains("-")) {
				// Splits "300-2" into n = 300 and m = 2. A threshold not in the switch below
				// leaves the level spinner on row 0.
				n = Integer.valueOf(SF808.split("-")[0]);
				m = Integer.valueOf(SF808.split("-")[1]);
			}
			ArrayAdapter<String> aaLevel = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, levelList);
			final Spinner spinner1 = new Spinner(this);
			spinner1.setAdapter(aaLevel);
			switch (n) {
			case 80:
				spinner1.setSelection(0);
				break;
			case 200:
				spinner1.setSelection(1);
				break;
			case 300:
				spinner1.setSelection(2);
				break;
			case 400:
				spinner1.setSelection(3);
				break;
			case 500:
				spinner1.setSelection(4);
				break;
			case 600:
				spinner1.setSelection(5);
				break;
			case 700:
				spinner1.setSelection(6);
				break;
			case 900:
				spinner1.setSelection(7);
				break;
			case 1000:
				spinner1.setSelection(8);
				break;
			case 1300:
				spinner1.setSelection(9);
				break;
			default:
				break;
			}

			inearLayout.addView(spinner1);

			String[] itemsAlter = new String[] {
					getResources().getString(R.string.platform_alter),
					getResources().getString(R.string.platform_sms_alter),
					getResources().getString(R.string.platform_tel_sms_alter),
					getResources().getString(R.string.platform_tel_alter) };
			ArrayAdapter<String> aaAlter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, itemsAlter);
			final Spinner spinner2 = new Spinner(this);
			spinner2.setAdapter(aaAlter);
			spinner2.setSelection(m);
			inearLayout.addView(spinner2);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Row to threshold, then the alert row is appended as "-0"
									// plus the row. Level row 2 with alert row 1 sends "300-01" to
									// 808SF.
									String par = null;
									switch (spinner1.getSelectedItemPosition()) {
									case 0:
										par = "80";
										break;
									case 1:
										par = "200";
										break;
									case 2:
										par = "300";
										break;
									case 3:
										par = "400";
										break;
									case 4:
										par = "500";
										break;
									case 5:
										par = "600";
										break;
									case 6:
										par = "700";
										break;
									case 7:
										par = "900";
										break;
									case 8:
										par = "1000";
										break;
									case 9:
										par = "1300";
										break;
									default:
										break;
									}

									switch (spinner2.getSelectedItemPosition()) {
									case 0:
										par += "-00";
										break;
									case 1:
										par += "-01";
										break;
									case 2:
										par += "-02";
										break;
									case 3:
										par += "-03";
										break;
									default:
										break;
									}

									String key = listCommand.get(position);
									String commandType = httpCommand.get(key);
									String command = par;
									sendCommand(commandType, command);
								}
							});
			builder.create();
			builder.show();
		}

		else if (commandType.equals("time")) {
			// Tapping a zone sends at once: "time,8" by SMS or S7115 with "8" for row 20.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setItems(timeZoneList, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if (device.sendtype == 0) {
								sendCommand(null,
										"time," + timeZoneList[which]);
							} else {
								String key = listCommand.get(position);
								String commandType = httpCommand.get(key);
								String command = timeZoneList[which];
								sendCommand(commandType, command);
							}
						}
					}).setNegativeButton(getString(R.string.cancel), null);
			builder.create();
			builder.show();
		}

		else if (commandType.equals("almcall")) {
			// Alarm call times: SMS devices get "almcall" plus the number. Only emptiness is
			// checked.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Call_Times);
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
			input1.setFocusable(true);
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else {
										if (device.sendtype == 0) {
											sendCommand(null,
													listCommand.get(position)
															+ inputText1);
										} else {
											String key = listCommand
													.get(position);
											String commandType = httpCommand
													.get(key);
											String command = inputText1;
											sendCommand(commandType, command);

										}
									}
								}
							});
			builder.create();
			builder.show();
		}

		else if (commandType.equals("acclt")) {
			// Auto-arm delay: SMS devices get "acclt," plus the seconds and HTTP devices S7120.
			// The 0–3600 hint is not enforced in this branch.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Time0_3600seconds);
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
			input1.setFocusable(true);
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else {
										if (device.sendtype == 0) {
											sendCommand(null,
													listCommand.get(position)
															+ ","
															+ inputText1);
										} else {
											String key = listCommand
													.get(position);
											String commandType = httpCommand
													.get(key);
											String command = inputText1;
											sendCommand(commandType, command);

										}
									}
								}
							});
			builder.create();
			builder.show();
		}

		else if (commandType.equals("accrt")) {
			// Auto-disarm delay, built like acclt: "accrt," plus the seconds by SMS, or S7121.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Time0_3600seconds);
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
			input1.setFocusable(true);
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else {
										if (device.sendtype == 0) {
											sendCommand(null,
													listCommand.get(position)
															+ ","
															+ inputText1);
										} else {
											String key = listCommand
													.get(position);
											String commandType = httpCommand
													.get(key);
											String command = inputText1;
											sendCommand(commandType, command);

										}
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("run")
				|| commandType.equals("S7122")) {

			// Upload interval for run and S7122. The hint chosen here also decides the range
			// enforced on confirm.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			// S7122 starts from the cached timers value and a 5–3600 hint; run gets 0–3600.
			if (commandType.equals("S7122")){
				input1.setHint(R.string.Time5_3600seconds);
				input1.setText(timers);
			}else{
				input1.setHint(R.string.Time0_3600seconds);
			}
			
			// These models narrow the hint to 10–180 seconds, overriding whichever hint was set
			// just above.
			if (model == 171 || model == 173 || model == 63 || model == 124
					|| model == 125 || model == 114) {
				input1.setHint(R.string.Time10_180seconds);
			}
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
			inearLayout.addView(input1);
			input1.setFocusable(true);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else {
										// The check compares the hint text with the three range
										// strings, so the range is whichever hint was set last.
										// S7122 on model 173 starts at 5–3600 but is overwritten
										// to 10–180, so 200 reopens the dialog. Input is digits
										// only because of TYPE_CLASS_NUMBER.
										String hint = input1.getHint()
												.toString();
										if (hint.equals(getString(R.string.Time0_3600seconds))) {
											int n = Integer.valueOf(inputText1);
											if (n > 3600 || n < 0) {
												showAlertDialog(position);
												return;
											}
										} else if (hint.equals(getString(R.string.Time5_3600seconds))) {
											int n = Integer.valueOf(inputText1);
											if (n > 3600 || n < 5) {
												showAlertDialog(position);
												return;
											}
										} else if (hint.equals(getString(R.string.Time10_180seconds))) {
											int n = Integer.valueOf(inputText1);
											if (n > 180 || n < 10) {
												showAlertDialog(position);
												return;
											}
										}

										// SMS devices get the key, a comma and the value, for
										// example "run,30"; HTTP devices get S7122 with "30".
										if (device.sendtype == 0) {
											sendCommand(null,
													listCommand.get(position)
															+ ","
															+ inputText1);
										} else {
											String key = listCommand
													.get(position);
											String commandType = httpCommand
													.get(key);
											String command = inputText1;
											sendCommand(commandType, command);

										}
									}
								}
							});
			builder.create();
			builder.show();
		}

		else if (commandType.equals("stop")) {
			// Rest upload interval: "stop," plus the seconds by SMS, or S7123. The hint is not
			// enforced.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Time0_3600seconds);
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
			input1.setFocusable(true);
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else {
										if (device.sendtype == 0) {
											sendCommand(null,
													listCommand.get(position)
															+ ","
															+ inputText1);
										} else {
											String key = listCommand
													.get(position);
											String commandType = httpCommand
													.get(key);
											String command = inputText1;
											sendCommand(commandType, command);

										}
									}
								}
							});
			builder.create();
			builder.show();
		}

		else if (commandType.equals("SLP,")) {
			// Disable sleep. SMS devices get "sleep" + password + " off"; HTTP devices get S7116
			// with the password alone.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Device_Password);
			input1.setFocusable(true);
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else {
										if (device.sendtype == 0) {
											sendCommand(null, "sleep"
													+ inputText1 + " off");
										} else {
											String key = listCommand
													.get(position);
											String commandType = httpCommand
													.get(key);
											String command = inputText1;
											sendCommand(commandType, command);
										}
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("DC")
				|| commandType.equals("DO")) {
			// Door commands are built only as SMS bodies: the key followed by the password, for
			// example "DO" plus the password.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Device_Password);
			input1.setFocusable(true);
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else {
										sendCommand(null,
												listCommand.get(position)
														+ inputText1);
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("apn")) {
			// The APN name is required. With both user and password empty the body is "apn,NAME";
			// otherwise all three go out, with an empty one left blank, as in "apn,NAME,USER,".
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			final EditText input2 = new EditText(this);
			final EditText input3 = new EditText(this);
			input1.setHint(R.string.Apn);
			input1.setFocusable(true);
			input2.setHint(R.string.Username);
			input2.setFocusable(true);
			input3.setHint(R.string.password);
			input3.setFocusable(true);
			inearLayout.addView(input1);
			inearLayout.addView(input2);
			inearLayout.addView(input3);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									String inputText2 = input2.getText()
											.toString();
									String inputText3 = input3.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else {
										if (inputText2.length() == 0
												&& inputText3.length() == 0) {
											sendCommand(
													null,
													listCommand.get(position)
															+ "," + inputText1);
										} else {
											sendCommand(null,
													listCommand.get(position)
															+ "," + inputText1
															+ "," + inputText2
															+ "," + inputText3);
										}
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("SLP")) {
			// Sleep mode takes a password, a mode spinner and an interval. Spinner row 0 is a
			// prompt, and confirming with it still selected reopens the dialog.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			final EditText input2 = new EditText(this);
			final Spinner input3 = new Spinner(this);
			input1.setHint(R.string.password);
			input1.setFocusable(true);
			input2.setHint(R.string.Sleep_interval_minutes_hour);
			input2.setInputType(InputType.TYPE_CLASS_NUMBER);
			input2.setFocusable(true);

			ArrayAdapter<String> aa;
			// devicetype 2 offers only the vibration mode after the prompt; other devicetypes
			// offer time and vibration.
			if (device.devicetype == 2) {
				String[] items = new String[] {
						getResources().getString(R.string.Sleep_Mode_Select),
						getResources().getString(R.string.Sleep_Model_Vibration), };
				aa = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, items);

			} else {
				String[] items = new String[] {
						getResources().getString(R.string.Sleep_Mode_Select),
						getResources().getString(R.string.Sleep_Model_Time),
						getResources()
								.getString(R.string.Sleep_Model_Vibration), };
				aa = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, items);
			}
			input3.setAdapter(aa);

			inearLayout.addView(input1);
			inearLayout.addView(input3);
			inearLayout.addView(input2);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									String inputText2 = input2.getText()
											.toString();
									if (inputText1.length() == 0
											|| input3.getSelectedItemPosition() == 0) {
										showAlertDialog(position);
									} else {
										// An empty interval defaults to "5".
										if (inputText2.length() == 0) {
											inputText2 = "5";
										}

										String sleepmodel;
										// devicetype 2 always sends "shock". For the others, row 1
										// means "time" and row 2 means "shock"; the default return
										// is not reachable after the row 0 check above.
										if (device.devicetype == 2) {
											sleepmodel = "shock";
										} else {
											switch (input3
													.getSelectedItemPosition()) {
											case 1:
												sleepmodel = "time";
												break;
											case 2:
												sleepmodel = "shock";
												break;
											default:
												return;
											}
										}

										// SMS devices get "sleep" + password + " " + mode +
										// interval, for example with password P "sleepP time5".
										// HTTP devices get S7116 with "P-time-5".
										if (device.sendtype == 0) {
											sendCommand(null, "sleep"
													+ inputText1 + " "
													+ sleepmodel + inputText2);
										} else {
											String key = listCommand
													.get(position);
											String commandType = httpCommand
													.get(key);
											String command = inputText1 + "-"
													+ sleepmodel + "-"
													+ inputText2;
											sendCommand(commandType, command);
										}
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("stockade")) {
			// Two fence corners, all four coordinates required. SMS devices get "stockade
			// lat1,lng1;lat2,lng2"; HTTP devices get S21 with the four values joined by dashes.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			final EditText input2 = new EditText(this);
			final EditText input3 = new EditText(this);
			final EditText input4 = new EditText(this);
			input1.setHint(R.string.Lat_1);
			input1.setFocusable(true);
			input2.setHint(R.string.Lng_1);
			input2.setFocusable(true);
			input3.setHint(R.string.Lat_2);
			input3.setFocusable(true);
			input4.setHint(R.string.Lng_2);
			input4.setFocusable(true);
			inearLayout.addView(input1);
			inearLayout.addView(input2);
			inearLayout.addView(input3);
			inearLayout.addView(input4);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									String inputText2 = input2.getText()
											.toString();
									String inputText3 = input3.getText()
											.toString();
									String inputText4 = input4.getText()
											.toString();

									if (inputText1.length() == 0
											|| inputText2.length() == 0
											|| inputText3.length() == 0
											|| inputText4.length() == 0) {
										showAlertDialog(position);
									} else {

										if (device.sendtype == 0) {
											sendCommand(null, "stockade "
													+ inputText1 + ","
													+ inputText2 + ";"
													+ inputText3 + ","
													+ inputText4);
										} else {
											String key = listCommand
													.get(position);
											String commandType = httpCommand
													.get(key);
											String command = inputText1 + "-"
													+ inputText2 + "-"
													+ inputText3 + "-"
													+ inputText4;
											sendCommand(commandType, command);
										}
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("vib")
				|| commandType.equals("S71ZDLMD")) {
			// vib sets one sensitivity level plus an alarm mode; S71ZDLMD sets X, Y and Z
			// sensitivity. Both show levels 1 to 9 on spinner rows 0 to 8.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);

			final Spinner sp1 = new Spinner(this);
			final Spinner sp2 = new Spinner(this);
			final Spinner sp3 = new Spinner(this);

			if (commandType.equals("S71ZDLMD")) {
				TextView tv1 = new TextView(this);
				TextView tv2 = new TextView(this);
				TextView tv3 = new TextView(this);
				tv1.setText(R.string.X_Vibration_Sensitivity_1_9_9_the_most_sensitive);
				tv2.setText(R.string.Y_Vibration_Sensitivity_1_9_9_the_most_sensitive);
				tv3.setText(R.string.Z_Vibration_Sensitivity_1_9_9_the_most_sensitive);

				String[] items = new String[] { getString(R.string.shake_level1), 
												getString(R.string.shake_level2),
												getString(R.string.shake_level3), 
												getString(R.string.shake_level4),
												getString(R.string.shake_level5), 
												getString(R.string.shake_level6),
												getString(R.string.shake_level7), 
												getString(R.string.shake_level8),
												getString(R.string.shake_level9) };
				ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
				sp1.setAdapter(mArrayAdapter);
				sp2.setAdapter(mArrayAdapter);
				sp3.setAdapter(mArrayAdapter);

				inearLayout.addView(tv1);
				inearLayout.addView(sp1);
				inearLayout.addView(tv2);
				inearLayout.addView(sp2);
				inearLayout.addView(tv3);
				inearLayout.addView(sp3);

				// Prefills from vib as "x,y,z": "3,4,5" selects rows 2, 3 and 4. A part outside
				// 1–9 leaves its spinner on row 0.
				if (!TextUtils.isEmpty(vib) && vib.contains(",")) {
					String[] str = vib.split(",");
					if (str.length >= 3) {
						int i = Integer.valueOf(str[0]);
						if (i >= 1 && i <= 9) {
							sp1.setSelection(i - 1);
						}
						int j = Integer.valueOf(str[1]);
						if (j >= 1 && j <= 9) {
							sp2.setSelection(j - 1);
						}
						int k = Integer.valueOf(str[2]);
						if (k >= 1 && k <= 9) {
							sp3.setSelection(k - 1);
						}
					}

				}

			} else {
				TextView tv1 = new TextView(this);
				tv1.setText(R.string.Vibration_Sensitivity_1_9_9_the_most_sensitive);

				String[] items = new String[] { getString(R.string.shake_level1), 
												getString(R.string.shake_level2),
												getString(R.string.shake_level3), 
												getString(R.string.shake_level4),
												getString(R.string.shake_level5), 
												getString(R.string.shake_level6),
												getString(R.string.shake_level7), 
												getString(R.string.shake_level8),
												getString(R.string.shake_level9) };
				
				ArrayAdapter<String> mArrayAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
				sp1.setAdapter(mArrayAdapter);

				inearLayout.addView(tv1);
				inearLayout.addView(sp1);

				// The vib dialog reads only the first dash-separated part of S7109, and only when
				// there are at least three parts.
				if (!TextUtils.isEmpty(S7109) && S7109.contains("-")) {
					String[] str = S7109.split("-");
					if (str.length >= 3) {
						int i = Integer.valueOf(str[0]);
						if (i >= 1 && i <= 9) {
							sp1.setSelection(i - 1);
						}
					}

				}

			}

			// The alarm mode spinner is created for both keys but shown only for vib. The SMS
			// branch reads it either way and gets row 0 when it is hidden.
			final Spinner input1 = new Spinner(this);
			String[] items = new String[] {getResources().getString(R.string.Close),getResources().getString(R.string.SMS), getResources().getString(R.string.Call),getResources().getString(R.string.First_SMS_and_then_call) };
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, items);
			input1.setAdapter(aa);
			if (commandType.equals("vib"))
				inearLayout.addView(input1);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// SMS devices get "vib" + mode row + "," + level, so mode row
									// 2 with level 5 gives "vib2,5".
									if (device.sendtype == 0) {
										sendCommand(
												null,
												"vib"
														+ String.valueOf(input1
																.getSelectedItemPosition())
														+ ","
														+ String.valueOf(sp1
																.getSelectedItemPosition() + 1));
									} else {
										// S71ZDLMD over HTTP sends the three levels comma-joined,
										// for example "3,4,5".
										if (commandType.equals("S71ZDLMD")) {
											String key = listCommand.get(position);
											String httpType = httpCommand.get(key);
											String command = String.valueOf(sp1
													.getSelectedItemPosition() + 1)
													+ ","
													+ String.valueOf(sp2
															.getSelectedItemPosition() + 1)
													+ ","
													+ String.valueOf(sp3
															.getSelectedItemPosition() + 1);
											sendCommand(httpType, command);
										} else {
											String key = listCommand.get(position);
											String httpType = httpCommand.get(key);
											// vib over HTTP sends "mode-level", for example "2-5",
											// under S7109.
											String command = String.valueOf(input1
													.getSelectedItemPosition())
													+ "-"
													+ String.valueOf(sp1
															.getSelectedItemPosition() + 1);
											sendCommand(httpType, command);
										}
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("YWSLEEP")) {
			// Two-row sleep or wake choice, preselected from ywsleep; the row index is sent under
			// YWSLEEP.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final Spinner input1 = new Spinner(this);
			String[] items = new String[] {
					getResources().getString(R.string.dormancy),
					getResources().getString(R.string.wake_up) };
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, items);
			input1.setAdapter(aa);
			input1.setSelection(ywsleep);
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String key = listCommand.get(position);
									String commandType = httpCommand.get(key);
									String command = String.valueOf(input1
											.getSelectedItemPosition());
									sendCommand(commandType, command);

								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("BSJWORKMODEL")) {
			// Work mode needs two steps. Confirming the spinner opens a second dialog with a fixed
			// description of the chosen mode, and only its confirm sends the row index under
			// BSJWORKMODEL.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final Spinner input1 = new Spinner(this);
			String[] items = new String[] {"一般模式(推荐)","无休眠模式(耗电)","省电模式(省电)" };
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, items);
			input1.setAdapter(aa);
			input1.setSelection(BSJWORKMODEL);
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									
									AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);  
									String msg = "";
								    switch (input1.getSelectedItemPosition()) {
									case 0:
										msg = "设备移动或者感应到震动正常定位，静止设备会离线，移动或者感应到震动自动上线(推荐)";
										break;
									case 1:
										msg = "设备一直在线，没有离线(比较耗电)";
										break;
									case 2:
										msg = "设备间隔12小时定位一次(非常省电)";
										break;
									default:
										break;
								    }

							        builder.setTitle(dictCommand.get(listCommand.get(position)))   
							           .setMessage(msg)
							           .setNegativeButton(getString(R.string.cancel),
												new OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,int i) {
														dialog.dismiss();
													}
												})
										.setPositiveButton(getString(R.string.confirm),
												new OnClickListener() {
													@Override
													public void onClick(DialogInterface dialog,int which) {
														sendCommand(httpCommand.get(listCommand.get(position)),String.valueOf(input1.getSelectedItemPosition()));
													}
												});
							        builder.create();  
							        builder.show();
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("GPS_workTime")) {
			// GPS working time from 5 to 360 minutes; values outside the range show exceed_limit
			// and send nothing.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.time_5_360_minute);
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
			input1.setFocusable(true);
			input1.setInputType(InputType.TYPE_CLASS_PHONE);
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else {
										int n = Integer.valueOf(inputText1);
										if (n < 5 || n > 360) {
											Toast.makeText(Setting.this,
													R.string.exceed_limit,
													3000).show();
										} else {
											if (device.sendtype == 0) {
												// SMS devices get the value zero-padded to three
												// digits after "dw", so 7 gives "dw007" and 45 gives
												// "dw045"; HTTP devices get 330S711 with the raw
												// value.
												if (n < 10) {
													inputText1 = "00"
															+ inputText1;
												} else if (n < 100) {
													inputText1 = "0"
															+ inputText1;
												}
												sendCommand(null, "dw"
														+ inputText1);
											} else {
												sendCommand(
														httpCommand
																.get(listCommand
																		.get(position)),
														inputText1);
											}
										}
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("GPS_ON")) {
			// No input: SMS devices get the fixed body "dw999", and HTTP devices get 330S712 with
			// a null parameter.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (device.sendtype == 0) {
										sendCommand(null, "dw999");
									} else {
										sendCommand(
												httpCommand
														.get(listCommand
																.get(position)),
												null);
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("GPS_OFF")) {
			// No input: SMS devices get "dw005", and HTTP devices get 330S713 with a null
			// parameter.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (device.sendtype == 0) {
										sendCommand(null, "dw005");
									} else {
										sendCommand(
												httpCommand
														.get(listCommand
																.get(position)),
												null);
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("GPS_interval")) {
			// Interval from 2 to 48 hours; SMS devices get it padded to two digits after "dw005,",
			// so 5 gives "dw005,05". HTTP devices get 330S714 with the raw value.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.time_2_48_hour);
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
			input1.setFocusable(true);
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else {
										int n = Integer.valueOf(inputText1);
										if (n < 2 || n > 48) {
											Toast.makeText(Setting.this,
													R.string.exceed_limit,
													3000).show();
										} else {
											if (device.sendtype == 0) {
												if (n < 10) {
													inputText1 = "0"
															+ inputText1;
												}
												sendCommand(null, "dw005,"
														+ inputText1);
											} else {
												sendCommand(
														httpCommand
																.get(listCommand
																		.get(position)),
														inputText1);
											}
										}
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("GPS_upload")) {
			// Timed upload: an interval from 2 to 24 hours plus a start time picked in a
			// TimePicker.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);

			LinearLayout ll1 = new LinearLayout(this);
			ll1.setOrientation(LinearLayout.HORIZONTAL);
			final TextView tv1 = new TextView(this);
			tv1.setText(getResources().getString(R.string.upload_interval)
					+ ":");
			tv1.setTextColor(Color.rgb(255, 255, 255));
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.time_2_24_hour);
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
			input1.setFocusable(true);
			input1.setInputType(InputType.TYPE_CLASS_PHONE);
			ll1.addView(tv1);
			ll1.addView(input1);

			LinearLayout ll2 = new LinearLayout(this);
			ll2.setOrientation(LinearLayout.HORIZONTAL);
			final TextView tv2 = new TextView(this);
			tv2.setText(getResources().getString(R.string.begin) + ":");
			tv2.setTextColor(Color.rgb(255, 255, 255));
			final TimePicker mTimePicker = new TimePicker(this);
			mTimePicker.setIs24HourView(true);
			// Starts at the current clock time one day ahead. If the picker is never moved, the
			// current hour and minute are sent.
			mDate = Calendar.getInstance();
			mDate.add(Calendar.DAY_OF_YEAR, 1);
			mTimePicker
					.setOnTimeChangedListener(new OnTimeChangedListener() {
						@Override
						public void onTimeChanged(TimePicker view,
								int hourOfDay, int minute) {
							mDate.set(Calendar.HOUR_OF_DAY, hourOfDay);
							mDate.set(Calendar.MINUTE, minute);
						}
					});
			ll2.addView(tv2);
			ll2.addView(mTimePicker);
			ll2.setGravity(Gravity.CENTER_VERTICAL);

			inearLayout.addView(ll1);
			inearLayout.addView(ll2);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else {
										int n = Integer.valueOf(inputText1);
										if (n < 2 || n > 24) {
											Toast.makeText(Setting.this,
													R.string.exceed_limit,
													3000).show();
										} else {
											// Hour and minute are padded to two digits each, so
											// 8:05 becomes "08" and "05".
											String strHOUR = String
													.valueOf(mDate
															.get(Calendar.HOUR_OF_DAY));
											String strMINUTE = String
													.valueOf(mDate
															.get(Calendar.MINUTE));
											if (strHOUR.length() == 1) {
												strHOUR = "0" + strHOUR;
											}
											if (strMINUTE.length() == 1) {
												strMINUTE = "0" + strMINUTE;
											}

											// Interval 5 starting at 08:30 gives "dw005,05,0830"
											// by SMS, or "5-08:30" under 330S715.
											if (device.sendtype == 0) {
												if (n < 10) {
													inputText1 = "0"
															+ inputText1;
												}
												sendCommand(null, "dw005,"
														+ inputText1 + ","
														+ strHOUR + strMINUTE);
											} else {
												sendCommand(
														httpCommand
																.get(listCommand
																		.get(position)),
														inputText1 + "-"
																+ strHOUR
																+ ":"
																+ strMINUTE);
											}
										}
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("openORClose_YSJ")
				|| commandType.equals("openORClose_YSJA")) {
			// Timed power for YSJ devices. Row 0 takes an hour count from the field; rows 1 to 6
			// pick a day interval and need no field.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final Spinner spinner1 = new Spinner(this);
			String[] items = new String[] {"按小时","间隔2天","间隔3天","间隔4天","间隔5天","间隔6天","间隔7天"};
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, items);
			spinner1.setAdapter(aa);
			inearLayout.addView(spinner1);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.openOrCloseTime_PS);
			input1.setFocusable(true);
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
			inearLayout.addView(input1);
			// The hour field is enabled only while row 0 is selected.
			spinner1.setOnItemSelectedListener(new OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1,int position, long arg3) {
					if(position == 0){
						input1.setEnabled(true);
					}
					else{
						input1.setEnabled(false);
					}
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) {}
			});
			
			// Restores the last choice from power. A value below 100 shows row 0 with that hour,
			// even 0 before any reply; otherwise row is power minus 101, so 104 selects row 3.
			if (power < 100) {
				spinner1.setSelection(0);
				input1.setText(String.valueOf(power));
			}else{
				spinner1.setSelection(power - 101);
				input1.setEnabled(false);
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,int which) {
									// Row 0 accepts 1 to 24 hours and sends the number. Other rows
									// send index plus 101, so row 2 sends "103". power is updated
									// before the send in both cases.
									if(spinner1.getSelectedItemPosition() == 0){
										String inputText1 = input1.getText().toString();
										if (inputText1.length() == 0) {
											showAlertDialog(position);
										} else {
											int n = Integer.valueOf(inputText1);
											if (n < 1 || n > 24) {
												Toast.makeText(Setting.this, R.string.exceed_limit,3000).show();
											} else {
												power = n;
												sendCommand(httpCommand.get(listCommand.get(position)),inputText1);
											}
										}
									}
									else{
										power =  spinner1.getSelectedItemPosition() + 101;
										sendCommand(httpCommand.get(listCommand.get(position)),String.valueOf(power));
									}									
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("work_YSJ")) {
			// Two-row work mode. The selection is restored only for a stored value of 0 or 1, and
			// sleepModel takes the new row before the send.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final Spinner input1 = new Spinner(this);
			String[] items = new String[] {
					getResources().getString(R.string.normal_working),
					getResources().getString(R.string.general_sleep)

			};
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, items);
			input1.setAdapter(aa);
			if (sleepModel < 2) {
				input1.setSelection(sleepModel);
			}

			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									sleepModel = input1
											.getSelectedItemPosition();
									sendCommand(
											httpCommand.get(listCommand
													.get(position)),
											String.valueOf(input1
													.getSelectedItemPosition()));
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("author_YSJ")) {
			// Authorized person number, prefilled from centerPhone. Confirm stores the text in
			// centerPhone and sends it under YSJCENTER without an emptiness check.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.authorized_person_phone);
			input1.setFocusable(true);
			inearLayout.addView(input1);
			input1.setInputType(InputType.TYPE_CLASS_PHONE);
			input1.setText(centerPhone);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									centerPhone = input1.getText().toString();
									sendCommand(
											httpCommand.get(listCommand
													.get(position)),
											centerPhone);
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("upload_YSJ")) {
			// Upload interval from 10 to 600. YSJTIMER keeps the accepted value so the next
			// opening shows it.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.upload_interval_PS);
			input1.setFocusable(true);
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
			inearLayout.addView(input1);
			input1.setText(YSJTIMER);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else {
										int n = Integer.valueOf(inputText1);
										if (n < 10 || n > 600) {
											Toast.makeText(Setting.this,
													R.string.exceed_limit,
													3000).show();
										} else {
											YSJTIMER = inputText1;
											sendCommand(
													httpCommand
															.get(listCommand
																	.get(position)),
													YSJTIMER);
										}
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("call_YSJ")) {
			// Call-back number, sent under YSJCALL as typed, even when empty.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Phone_Number);
			input1.setFocusable(true);
			inearLayout.addView(input1);
			input1.setInputType(InputType.TYPE_CLASS_PHONE);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									sendCommand(
											httpCommand.get(listCommand
													.get(position)),
											inputText1);
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("vib_YSJ")) {
			// Five vibration levels. The row comes from vib only when it splits into exactly two
			// comma parts; a null, empty or one-character vib selects row 0.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final Spinner input1 = new Spinner(this);
			String[] items = new String[] {getResources().getString(R.string.level) + "1",
											getResources().getString(R.string.level) + "2",
											getResources().getString(R.string.level) + "3",
											getResources().getString(R.string.level) + "4",
											getResources().getString(R.string.level) + "5" };
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, items);
			input1.setAdapter(aa);
			inearLayout.addView(input1);

			if (vib == null || vib.length() == 0 || vib.length() == 1) {
				input1.setSelection(0);
			} else {
				if (vib.indexOf(",") > 0) {
					String[] config = vib.split(",");
					if (config.length == 2) {
						input1.setSelection(Integer.parseInt(config[0]));
					}
				}
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Sends the row with ",1" appended, for example "2,1", under
									// YSJVIBRATION.
									sendCommand(
											httpCommand.get(listCommand
													.get(position)),
											String.valueOf(input1
													.getSelectedItemPosition())
													+ ",1");
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("BSJSF")) {
			// Arm settings for model 21: threshold level and alert channel, preselected from the
			// BSJSF reply value.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			int n = 0;
			int m = 0;
			// Integer.valueOf ignores leading zeros, so "0300-1" gives n = 300, which selects row
			// 2, and m = 1. Without a dash both stay 0 and both spinners start at row 0.
			if (BSJSF.contains("-")) {
				n = Integer.valueOf(BSJSF.split("-")[0]);
				m = Integer.valueOf(BSJSF.split("-")[1]);
			}
			ArrayAdapter<String> aaLevel = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, levelList);
			final Spinner spinner1 = new Spinner(this);
			spinner1.setAdapter(aaLevel);
			switch (n) {
			case 80:
				spinner1.setSelection(0);
				break;
			case 200:
				spinner1.setSelection(1);
				break;
			case 300:
				spinner1.setSelection(2);
				break;
			case 400:
				spinner1.setSelection(3);
				break;
			case 500:
				spinner1.setSelection(4);
				break;
			case 600:
				spinner1.setSelection(5);
				break;
			case 700:
				spinner1.setSelection(6);
				break;
			case 900:
				spinner1.setSelection(7);
				break;
			case 1000:
				spinner1.setSelection(8);
				break;
			case 1300:
				spinner1.setSelection(9);
				break;
			default:
				break;
			}

			inearLayout.addView(spinner1);

			String[] itemsAlter = new String[] {
					getResources().getString(R.string.platform_alter),
					getResources().getString(R.string.platform_sms_alter),
					getResources().getString(R.string.platform_tel_sms_alter) };
			ArrayAdapter<String> aaAlter = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, itemsAlter);
			final Spinner spinner2 = new Spinner(this);
			spinner2.setAdapter(aaAlter);
			spinner2.setSelection(m);
			inearLayout.addView(spinner2);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Row to a four-digit threshold, then "-" and the alert row.
									// Level row 2 with alert row 1 sends "0300-1" under BSJSF.
									String par = null;
									switch (spinner1.getSelectedItemPosition()) {
									case 0:
										par = "0080";
										break;
									case 1:
										par = "0200";
										break;
									case 2:
										par = "0300";
										break;
									case 3:
										par = "0400";
										break;
									case 4:
										par = "0500";
										break;
									case 5:
										par = "0600";
										break;
									case 6:
										par = "0700";
										break;
									case 7:
										par = "0900";
										break;
									case 8:
										par = "1000";
										break;
									case 9:
										par = "1300";
										break;
									default:
										break;
									}

									switch (spinner2.getSelectedItemPosition()) {
									case 0:
										par += "-0";
										break;
									case 1:
										par += "-1";
										break;
									case 2:
										par += "-2";
										break;
									case 3:
										par += "-3";
										break;
									default:
										break;
									}
									sendCommand(
											httpCommand.get(listCommand
													.get(position)), par);

								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("BSJDXH")) {
			// SMS alarm number, prefilled from BSJDXH and sent as typed without an emptiness
			// check.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Phone_Number);
			input1.setInputType(InputType.TYPE_CLASS_PHONE);
			input1.setText(BSJDXH);
			input1.setFocusable(true);
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									String phoneNumber = input1.getText()
											.toString();

									String key = listCommand.get(position);
									String commandType = httpCommand.get(key);
									String command = phoneNumber;
									sendCommand(commandType, command);
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("MC")) {
			// Listen number, required; sent under MC.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Phone_Number);
			input1.setInputType(InputType.TYPE_CLASS_PHONE);
			input1.setFocusable(true);
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									String phoneNumber = input1.getText()
											.toString();
									if (phoneNumber.length() == 0) {
										showAlertDialog(position);
									} else {
										String key = listCommand.get(position);
										String commandType = httpCommand
												.get(key);
										String command = phoneNumber;
										sendCommand(commandType, command);

									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("BSJSLEEP")) {
			// Five sleep interval rows that map to 60, 120, 240, 480 and 720 minutes, both when
			// preselecting from BSJSLEEP and when sending.
			String[] items = new String[] { "1小时", "2小时","4小时","8小时","12小时" };
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, items);
			final Spinner spinner1 = new Spinner(this);
			spinner1.setPadding(50, 20, 50, 0);
			spinner1.setAdapter(aa);
			if (BSJSLEEP != null && BSJSLEEP.length() > 0) {
				switch (Integer.parseInt(BSJSLEEP)) {
				case 60:
					spinner1.setSelection(0);
					break;
				case 120:
					spinner1.setSelection(1);
					break;
				case 240:
					spinner1.setSelection(2);
					break;
				case 480:
					spinner1.setSelection(3);
					break;
				case 720:
					spinner1.setSelection(4);
					break;
				default:
					break;
				}
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(
					dictCommand.get(listCommand.get(position)))
					.setView(spinner1)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A second notice dialog must be confirmed before the minutes
									// are sent, so cancelling it leaves the device unchanged.
									AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);  
							        builder.setMessage("设置后设备会进入离线，按照设置时间间隔上传，确定是否设置");
							        builder.setTitle(R.string.notice);
							        builder.setPositiveButton(R.string.confirm,
											new OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													int bakuploadTime = 60;
													switch (spinner1.getSelectedItemPosition()) {
													case 0:
														bakuploadTime = 60;
														break;
													case 1:
														bakuploadTime = 120;
														break;
													case 2:
														bakuploadTime = 240;
														break;
													case 3:
														bakuploadTime = 480;
														break;
													case 4:
														bakuploadTime = 720;
														break;
													default:
														break;
													}
													sendCommand(
															httpCommand
																	.get(listCommand
																			.get(position)),
															String.valueOf(bakuploadTime));
												}
											});
							        builder.setNegativeButton(R.string.cancel,
											new OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													dialog.dismiss();
												}
											});
							        builder.create().show();	
							}
						});
			builder.create();
			builder.show();
		
		} else if (commandType.equals("TIMER")) {
			// Upload interval prefilled from timers. SMS devices get "TIMER," plus the value, and
			// HTTP devices TIMER with the value.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.back_interval_PS);
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
			input1.setText(timers);
			input1.setFocusable(true);
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else {
										if (device.sendtype == 0) {
											sendCommand(null,
													listCommand.get(position)
															+ "," + inputText1);
										} else {
											String key = listCommand
													.get(position);
											String commandType = httpCommand
													.get(key);
											String command = inputText1;
											sendCommand(commandType, command);

										}
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("BSJSPEED")
				|| commandType.equals("808SPEED")) {
			// One dialog serves both speed keys and is prefilled from BSJSPEED, which both the
			// model 21 and the model 90 settings replies fill. The key's own httpCommand entry
			// picks BSJSPEED or 808SPEED.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.speed_PS);
			input1.setInputType(InputType.TYPE_CLASS_NUMBER);
			input1.setText(BSJSPEED);
			input1.setFocusable(true);
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else {
										if (device.sendtype == 0) {
											sendCommand(null,
													listCommand.get(position)
															+ "," + inputText1);
										} else {
											String key = listCommand
													.get(position);
											String commandType = httpCommand
													.get(key);
											String command = inputText1;
											sendCommand(commandType, command);

										}
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("UPLOAD")) {
			// Three upload rows: row 0 is 60 seconds, row 1 is 600 and row 2 is 3600. UPLOAD
			// preselects the row, and the chosen row is sent as its value.
			String[] items = new String[] {
					getResources().getString(R.string.gps_location_60),
					getResources().getString(R.string.gps_location_600),
					getResources().getString(R.string.gps_location_3600) };
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, items);
			final Spinner spinner1 = new Spinner(this);
			spinner1.setAdapter(aa);

			switch (UPLOAD) {
			case 60:
				spinner1.setSelection(0);
				break;
			case 600:
				spinner1.setSelection(1);
				break;
			case 3600:
				spinner1.setSelection(2);
				break;
			default:
				break;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(spinner1)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									int bakuploadTime = spinner1
											.getSelectedItemPosition();
									// bakuploadTime holds the row first and is then replaced by
									// the seconds for that row, so row 1 sends "600".
									switch (bakuploadTime) {
									case 0:
										bakuploadTime = 60;
										break;
									case 1:
										bakuploadTime = 600;
										break;
									case 2:
										bakuploadTime = 3600;
										break;
									default:
										break;
									}

									sendCommand(
											httpCommand.get(listCommand
													.get(position)),
											String.valueOf(bakuploadTime));
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("CENTER")) {
			// Monitor number, prefilled from the CENTER reply value and required before sending.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(R.string.Phone_Number);
			input1.setText(CENTER);
			input1.setInputType(InputType.TYPE_CLASS_PHONE);
			input1.setFocusable(true);
			inearLayout.addView(input1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String inputText1 = input1.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else {

										sendCommand(
												httpCommand.get(listCommand
														.get(position)),
												inputText1);
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("WHITELIST1")) {
			// The cached list is split only when longer than four characters; a shorter value
			// leaves all five inputs empty.
			String[] bmdArray = null;
			if (WHITELIST1 != null && WHITELIST1.length() > 4) {
				bmdArray = WHITELIST1.split(",");
			}
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			final EditText input1 = new EditText(this);
			input1.setHint(getResources().getString(R.string.Phone_Number)
					+ "1");
			input1.setFocusable(true);
			input1.setInputType(InputType.TYPE_CLASS_PHONE);
			if (bmdArray != null && bmdArray.length >= 1) {
				input1.setText(bmdArray[0]);
			}
			inearLayout.addView(input1);

			final EditText input2 = new EditText(this);
			input2.setHint(getResources().getString(R.string.Phone_Number)
					+ "2");
			input2.setFocusable(true);
			input2.setInputType(InputType.TYPE_CLASS_PHONE);
			if (bmdArray != null && bmdArray.length >= 2) {
				input2.setText(bmdArray[1]);
			}
			inearLayout.addView(input2);

			final EditText input3 = new EditText(this);
			input3.setHint(getResources().getString(R.string.Phone_Number)
					+ "3");
			input3.setFocusable(true);
			input3.setInputType(InputType.TYPE_CLASS_PHONE);
			if (bmdArray != null && bmdArray.length >= 3) {
				input3.setText(bmdArray[2]);
			}
			inearLayout.addView(input3);

			final EditText input4 = new EditText(this);
			input4.setHint(getResources().getString(R.string.Phone_Number)
					+ "4");
			input4.setFocusable(true);
			input4.setInputType(InputType.TYPE_CLASS_PHONE);
			if (bmdArray != null && bmdArray.length >= 4) {
				input4.setText(bmdArray[3]);
			}
			inearLayout.addView(input4);

			final EditText input5 = new EditText(this);
			input5.setHint(getResources().getString(R.string.Phone_Number)
					+ "5");
			input5.setFocusable(true);
			input5.setInputType(InputType.TYPE_CLASS_PHONE);
			if (bmdArray != null && bmdArray.length >= 5) {
				input5.setText(bmdArray[4]);
			}
			inearLayout.addView(input5);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// All five fields are joined with commas even when empty, so
									// two numbers A and B give "A,B,,,".
									String bakbmd = input1.getText().toString()
											+ ","
											+ input2.getText().toString()
											+ ","
											+ input3.getText().toString()
											+ ","
											+ input4.getText().toString()
											+ ","
											+ input5.getText().toString();
									sendCommand(httpCommand.get(listCommand.get(position)),bakbmd);

								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("MONITOR")) {
			// Voice monitor number. It is prefilled from the monitor phone kept in AppData and
			// saved back there after the send.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);

			final EditText input1 = new EditText(this);
			input1.setHint(R.string.monitor_number);
			input1.setText(AppData.GetInstance(this).getMonitorPhone());
			input1.setInputType(InputType.TYPE_CLASS_PHONE);
			input1.setFocusable(true);
			inearLayout.addView(input1);

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									String inputText1 = input1.getText()
											.toString();
									if (inputText1.length() == 0) {
										showAlertDialog(position);
									} else {

										sendCommand(
												httpCommand.get(listCommand
														.get(position)),
												inputText1);
										AppData.GetInstance(Setting.this)
												.setMonitorPhone(
														input1.getText()
																.toString());
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("LZ")) {
			// Language row plus time zone text. With the second language and zone 8 this sends
			// "1,8" under LZ; the zone text is checked only for emptiness.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);

			String[] items = new String[] { getResources().getString(R.string.language_en),getResources().getString(R.string.language_cn) };
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, items);
			final Spinner spinner1 = new Spinner(this);
			spinner1.setAdapter(aa);
			inearLayout.addView(spinner1);
			final EditText input1 = new EditText(this);
			input1.setHint(getResources().getString(R.string.timeZone));
			input1.setFocusable(true);
			input1.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL);
			inearLayout.addView(input1);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(
					getResources().getString(R.string.languageAndTimeZone))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									spinner1.getSelectedItemPosition();
									int language = 0;
									switch (spinner1.getSelectedItemPosition()) {
									case 0:
										language = 0;
										break;
									case 1:
										language = 1;
										break;
									default:
										break;
									}

									String input1Str = input1.getText()
											.toString();
									if (input1Str.length() == 0) {
										showAlertDialog(position);
									} else {
										sendCommand(
												httpCommand.get(listCommand
														.get(position)),
												String.valueOf(language) + ","
														+ input1Str);
									}
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("REMOVE")) {
			// The row index is sent, 0 for close and 1 for open. The spinner always starts on
			// close, since no cached value is read.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			{
				String[] items = new String[] { getResources().getString(R.string.close),getResources().getString(R.string.open) };
				ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, items);
				final Spinner spinner1 = new Spinner(this);
				spinner1.setAdapter(aa);
				spinner1.setSelection(0);
				inearLayout.addView(spinner1);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(
						dictCommand.get(listCommand.get(position)))
						.setView(inearLayout)
						.setNegativeButton(getString(R.string.cancel), null)
						.setPositiveButton(getString(R.string.confirm),
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										sendCommand(
												httpCommand.get(listCommand
														.get(position)),
												String.valueOf(spinner1
														.getSelectedItemPosition()));
									}
								});
				builder.create();
				builder.show();
			}
		} else if (commandType.equals("SENALM")) {
			// Built like REMOVE: row 0 or 1 sent under SENALM, starting on close.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			{
				String[] items = new String[] { getResources().getString(R.string.close),getResources().getString(R.string.open) };
				ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, items);
				final Spinner spinner1 = new Spinner(this);
				spinner1.setAdapter(aa);
				spinner1.setSelection(0);
				inearLayout.addView(spinner1);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(
						dictCommand.get(listCommand.get(position)))
						.setView(inearLayout)
						.setNegativeButton(getString(R.string.cancel), null)
						.setPositiveButton(getString(R.string.confirm),
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										sendCommand(
												httpCommand.get(listCommand
														.get(position)),
												String.valueOf(spinner1
														.getSelectedItemPosition()));
									}
								});
				builder.create();
				builder.show();
			}
		} else if (commandType.equals("MOVEALM")) {
			// Built like REMOVE: row 0 or 1 sent under MOVEALM, starting on close.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			{
				String[] items = new String[] { getResources().getString(R.string.close),getResources().getString(R.string.open) };
				ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, items);
				final Spinner spinner1 = new Spinner(this);
				spinner1.setAdapter(aa);
				spinner1.setSelection(0);
				inearLayout.addView(spinner1);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(
						dictCommand.get(listCommand.get(position)))
						.setView(inearLayout)
						.setNegativeButton(getString(R.string.cancel), null)
						.setPositiveButton(getString(R.string.confirm),
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {

										sendCommand(
												httpCommand.get(listCommand
														.get(position)),
												String.valueOf(spinner1
														.getSelectedItemPosition()));
									}
								});
				builder.create();
				builder.show();
			}
		} else if (commandType.equals("S7146")) {
			// Children are added as label, field, label, field, so the shut-down field sits at
			// index 1 and the boot field at index 3; the prefill and the confirm handler both read
			// them by those indexes.
			final LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);

			{
				TextView tv1 = new TextView(this);
				tv1.setText(getString(R.string.shut_down_time)
						+ ":");
				inearLayout.addView(tv1);
				{
					final EditText input1 = new EditText(this);
					input1.setHint(R.string.timing_openOrClose_hint);
					input1.setFocusable(true);
					input1.setInputType(InputType.TYPE_CLASS_NUMBER);
					inearLayout.addView(input1);
				}
			}
			
			{
				TextView tv1 = new TextView(this);
				tv1.setText(getString(R.string.boot_time)
						+ ":");
				inearLayout.addView(tv1);
				{
					final EditText input2 = new EditText(this);
					input2.setHint(R.string.timing_openOrClose_hint);
					input2.setFocusable(true);
					input2.setInputType(InputType.TYPE_CLASS_NUMBER);
					inearLayout.addView(input2);
				}
			}
			
			// A stored "22-6" puts 22 into the shut-down field and 6 into the boot field.
			if(!TextUtils.isEmpty(S7146)){
				if(S7146.contains("-")){
					String[] strs = S7146.split("-");
					((EditText)inearLayout.getChildAt(1)).setText(strs[0]);
					((EditText)inearLayout.getChildAt(3)).setText(strs[1]);
				}
			}
		
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(
					dictCommand.get(listCommand.get(position)))
					.setView(inearLayout)
					.setNegativeButton(getString(R.string.cancel),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int i) {
									dialog.dismiss();
								}
							})
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {

									EditText inputText1 = (EditText)inearLayout.getChildAt(1);
									EditText inputText2 = (EditText)inearLayout.getChildAt(3);
									String shut_down_time = inputText1.getText()
											.toString();
									String boot_time = inputText2.getText()
											.toString();
									
									// Both hours are required and must be 0 to 23. The pair is
									// kept in S7146 before sending, for example "22-6", so a
									// reopened dialog shows it.
									if(!TextUtils.isEmpty(shut_down_time) && !TextUtils.isEmpty(boot_time)){
										int n = Integer.valueOf(shut_down_time);
										int m = Integer.valueOf(boot_time);
										if (n < 0 || n > 23) {
											Toast.makeText(Setting.this,
													R.string.exceed_limit,
													3000).show();
										} else {
											if (m < 0 || m> 23) {
												Toast.makeText(Setting.this,
														R.string.exceed_limit,
														3000).show();
											} else {
												S7146 = shut_down_time + "-" +boot_time;

												sendCommand(httpCommand.get(listCommand.get(position)),S7146);
											}
										}
									}else{
										showAlertDialog(position);
										Toast.makeText(Setting.this,R.string.no_null,3000).show();
									}

									
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("330S714")) {
			// Positioning period rows map to 1, 3, 6, 12 and 24 hours, both for preselecting from
			// _330S714 and for sending. A value that does not parse is printed and leaves row 0.
			String[] items = new String[] { "1"+getString(R.string.hour),
					"3"+getString(R.string.hour), 
					"6"+getString(R.string.hour),
					"12"+getString(R.string.hour),
					"24"+getString(R.string.hour) };
			ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
					android.R.layout.simple_spinner_item, items);
			
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout rl_a = new RelativeLayout(this);
			rl_a.setLayoutParams(params);
			rl_a.setPadding(50, 20, 50, 0);
			
			final Spinner spinner1 = new Spinner(this);
			spinner1.setAdapter(aa);
			spinner1.setLayoutParams(params);
			rl_a.addView(spinner1);
			
			if(!TextUtils.isEmpty(_330S714)){
				try{
					switch(Integer.valueOf(_330S714)){
					
					case 1:
						spinner1.setSelection(0);
						break;
					case 3:
						spinner1.setSelection(1);
						break;
					case 6:
						spinner1.setSelection(2);
						break;
					case 12:
						spinner1.setSelection(3);
						break;
					case 24:
						spinner1.setSelection(4);
						break;
						default:
							break;
					}
				}
				catch(Exception e){
					e.printStackTrace();
				}
			}
			
			TextView tv_a = new TextView(this);
			
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
			params1.addRule(RelativeLayout.CENTER_VERTICAL);
			params1.rightMargin = 120;
			tv_a.setLayoutParams(params1);
			tv_a.setText(R.string.click_select_time);
			tv_a.setTextColor(Color.rgb(174, 174, 174));
			rl_a.addView(tv_a);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setView(rl_a)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// A notice dialog must be confirmed before the hour count is
									// sent under 330S714.
									AlertDialog.Builder builder = new AlertDialog.Builder(Setting.this);  
							        builder.setMessage(R.string.PS_position_regularly);
							        builder.setTitle(R.string.notice);
							        builder.setPositiveButton(R.string.confirm,
											new OnClickListener() {
												public void onClick(DialogInterface dialog,int which) {
													int n = 1;
													switch (spinner1.getSelectedItemPosition()) {
													case 0:
														n = 1;
														break;
													case 1:
														n = 3;
														break;
													case 2:
														n = 6;
														break;
													case 3:
														n = 12;
														break;
													case 4:
														n = 24;
														break;
													default:
														break;
													}
													sendCommand(httpCommand.get(listCommand.get(position)),String.valueOf(n));
												}
											});
							        builder.setNegativeButton(R.string.cancel,
											new OnClickListener() {
												public void onClick(DialogInterface dialog,int which) {
													dialog.dismiss();
												}
											});
							        builder.create().show();				
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("330S712")) {
			// Confirmation only; sends 330S712 with an empty parameter.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setMessage(R.string.Are_you_sure_to_send_the_command)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String key = listCommand.get(position);
									String commandType = httpCommand.get(key);
									String command = "";
									sendCommand(commandType, command);
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("S71SJXM")) {
			// Shows the anti-detection notice and sends S71SJXM with an empty parameter on
			// confirm.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setMessage(R.string.PS_Anti_detection_mode)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									String key = listCommand.get(position);
									String commandType = httpCommand.get(key);
									String command = "";
									sendCommand(commandType, command);
								}
							});
			builder.create();
			builder.show();
		} else if (commandType.equals("S71173")) {
			// Switch from close (0) to open (1). The stored S71173 value is used directly as the
			// row; with none stored, model 700 starts on open.
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			{
				String[] items = new String[] { getResources().getString(R.string.close),getResources().getString(R.string.open) };
				ArrayAdapter<String> aa = new ArrayAdapter<String>(this,
						android.R.layout.simple_spinner_item, items);
				final Spinner spinner1 = new Spinner(this);
				spinner1.setAdapter(aa);
				if (!TextUtils.isEmpty(S71173)) {
					try {
						spinner1.setSelection(Integer.valueOf(S71173));
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					if (model == 700){
						spinner1.setSelection(1);
					}
				}
				inearLayout.addView(spinner1);
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(dictCommand.get(listCommand.get(position)))
						.setView(inearLayout)
						.setNegativeButton(getString(R.string.cancel),
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int i) {
										dialog.dismiss();
									}
								})
						.setPositiveButton(getString(R.string.confirm),
								new OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										String param = String.valueOf(spinner1
												.getSelectedItemPosition());
										sendCommand(httpCommand.get(listCommand.get(position)),param);
									}
								});
				builder.create();
				builder.show();
			}
		}else if (commandType.equals("changePwd")) {
			// Opens the Password activity instead of sending a command.
			startActivity(new Intent(this, Password.class));
		} else {
			// Every other key gets a yes/no confirmation. SMS devices are texted the key itself,
			// for example "123" or "where"; HTTP devices get the server type, with any pipe part
			// split off as the parameter.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(dictCommand.get(listCommand.get(position)))
					.setMessage(R.string.Are_you_sure_to_send_the_command)
					.setNegativeButton(getString(R.string.cancel), null)
					.setPositiveButton(getString(R.string.confirm),
							new OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (device.sendtype == 0) {
										sendCommand("", listCommand
												.get(position));
									} else {
										String httpCommandT = httpCommand
												.get(listCommand.get(position));
										Log.i("Get", listCommand.get(position));
										String httpCommandP = "";
										// Splitting on the pipe: "S7110|0" sends S7110 with "0",
										// "S21|---" sends S21 with "---", and a three-part value
										// sends parts two and three joined by a dash. A type
										// without a pipe is sent with an empty parameter.
										if (httpCommandT != null
												&& httpCommandT.indexOf("|") > -1) {
											String[] httpCommandPA = httpCommandT
													.split("\\|");
											httpCommandT = httpCommandPA[0];
											if (httpCommandPA.length == 1) {
												httpCommandP = "";
											} else if (httpCommandPA.length == 2) {
												httpCommandP = httpCommandPA[1];
											} else {
												httpCommandP = httpCommandPA[1]
														+ "-"
														+ httpCommandPA[2];
											}
										}
										sendCommand(httpCommandT, httpCommandP);
									}
								}
							});
			builder.create();
			builder.show();
		}
	}


	/**
	 * Draws one row per entry of listCommand: the label comes from dictCommand and the icon from
	 * iconMap through that label. getItem returns the position itself, since callers only need the
	 * index.
	 */
	private class MyListAdapter extends BaseAdapter {

		private Context mContext;

		public MyListAdapter(Context context) {
			mContext = context;
		}

		@Override
		public int getCount() {
			return listCommand.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			// A fresh row is inflated on every call and convertView is not reused; the rows carry
			// no state, so this only costs inflation time.
			RelativeLayout _rl = (RelativeLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.setting_list_item, parent, false);
			TextView DevivceName = (TextView) _rl
					.findViewById(R.id.list_item_textView_Name);
			DevivceName.setText(dictCommand
					.get(listCommand.get(position)));
			ImageView iv = (ImageView) _rl.findViewById(R.id.iv1);
			Log.e("print", "----adapter-" + listCommand.get(position));
			// A row whose label has no icon keeps the image set in setting_list_item.
			if (iconMap.containsKey(dictCommand
					.get(listCommand.get(position)))) {
				iv.setImageResource(iconMap.get(dictCommand
						.get(listCommand.get(position))));
			}
			return _rl;
		}

	} 
	 /**
	  * Left-pads src with '0' to len bytes, so ("45", 3) gives "045". src must fit in len bytes in
	  * the platform default charset; a longer value makes the copy offset negative, and
	  * System.arraycopy throws IndexOutOfBoundsException.
	  */
	 public static String padLeft(String src, int len) {
	        byte[] answer = new byte[len];
	        byte[] ss = src.getBytes();
	        byte c = '0';
	        Arrays.fill(answer, c);
	        
	        System.arraycopy(ss, 0, answer, len - ss.length, ss.length);
	    
	        return  new String(answer);
	    
	 }

	/**
	 * The transport follows device.sendtype. For sendtype 1, type and content become CommandType
	 * and the parameter of a SendCommandByAPP request. For any other sendtype, type is ignored and
	 * content is the whole SMS body sent to device.mobile.
	 */
	private void sendCommand(String type, String content) {

		if (device.sendtype == 1) {
			// Request id 1 routes the reply to the send-result branch of onWebServiceReceive,
			// which either shows an error toast or starts response polling.
			WebService ws = new WebService(this, 1,
					getResources().getString(R.string.command_sending), false,
					"SendCommandByAPP");
			HashMap<String, Object> property = new HashMap<String, Object>();
			property.put("SN", device.imei);
			property.put("DeviceID", device.deviceId);
			property.put("CommandType", type);
			property.put("Model", device.model);
			// The parameter travels under the key Paramter, exactly as spelled, together with the
			// device model.
			property.put("Paramter", content);
			ws.addWebServiceListener(this);
			ws.SyncGet(property);

		} else {
			String sendaddress = device.mobile;
			String smsBody = content;
			// The body is kept so SMSReceiver can store it as the log entry's description once the
			// send succeeds.
			commandP = content;
			SmsManager smsMag = SmsManager.getDefault();

			// These PendingIntents broadcast the two actions the receivers registered in onCreate
			// listen for, so the send and delivery results come back to SMSReceiver.
			Intent sendIntent = new Intent(ACTION_SMS_SEND);
			PendingIntent sendPI = PendingIntent.getBroadcast(this, 0,
					sendIntent, 0);

			Intent deliveryIntent = new Intent(ACTION_SMS_DELIVERY);
			PendingIntent deliveryPI = PendingIntent.getBroadcast(this, 0,
					deliveryIntent, 0);
			smsMag.sendTextMessage(sendaddress, null, smsBody, sendPI,
					deliveryPI);
			// The wait dialog opened here is closed by SMSReceiver on the first send or delivery
			// broadcast.
			loadingProgressDialog = new ProgressDialog(this);
			loadingProgressDialog.setMessage(getResources().getString(
					R.string.command_sending));
			loadingProgressDialog.setCancelable(true);
			loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingProgressDialog.show();
		}

	}

	/**
	 * Resolves the label string at once and stores it under the command key, replacing any earlier
	 * label for that key.
	 */
	private void addDictCommand(int content, String name) {
		dictCommand.put(name,
				getResources().getString(content));
	}

	/**
	 * The argument order is the reverse of the map's: name is the key and command the stored
	 * server type, so one server type can serve several keys.
	 */
	private void addHttpCommand(String command, String name) {
		httpCommand.put(name, command);
	}

	/**
	 * Receives every web service reply for this activity, told apart by the id each WebService was
	 * created with. Id 0 is settings, id 1 is the send result and id 2 is a GetResponse poll.
	 */
	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		// Settings reply: only state 0 is used, and its fields refresh the values the dialogs
		// prefill from.
		if (id == 0) {

			try {
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("state");
				if (state == 0) {
					// sleep and power are each parsed inside their own try block, so an empty or
					// non-numeric value leaves the old number and does not stop the other fields.
					try {
						if (jsonObject.getString("sleep").length() > 0)
							sleepModel = Integer.parseInt(jsonObject
									.getString("sleep"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// getString throws JSONException for a missing key. If "center" or "vib" is
					// absent, the outer catch skips every field after it.
					centerPhone = jsonObject.getString("center");
					try {
						if (jsonObject.getString("power").length() > 0)
							power = Integer.parseInt(jsonObject
									.getString("power"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (jsonObject.has("timer")
							&& jsonObject.getString("timer").length() > 0)
						YSJTIMER = jsonObject.getString("timer");
					vib = jsonObject.getString("vib");
					// Model 21 reads the BSJ fields and timer. Here getString is used on "timer"
					// without a has check, so a reply lacking it stops at that point.
					if (model == 21) {
						if (jsonObject.getString("ywsleep").length() > 0)
							ywsleep = Integer.parseInt(jsonObject
									.getString("ywsleep"));

						if (jsonObject.has("BSJWORKMODEL")
								&& jsonObject.getString("BSJWORKMODEL").length() > 0)
							BSJWORKMODEL = Integer.parseInt(jsonObject
									.getString("BSJWORKMODEL"));
						timers = jsonObject.getString("timer");
						BSJSLEEP = jsonObject.getString("BSJSLEEP");
						BSJSF = jsonObject.getString("BSJSF");
						BSJSPEED = jsonObject.getString("BSJSPEED");
						BSJDXH = jsonObject.getString("BSJDXH");   
					}
					// Model 159 reads the upload interval, center number and the "bmd" whitelist.
					if (model == 159) {
						if (jsonObject.getString("uploadTime").length() > 0)
							UPLOAD = jsonObject.getInt("uploadTime");
						CENTER = jsonObject.getString("center");
						WHITELIST1 = jsonObject.getString("bmd");
					}
					// Model 90 reads the 808 arm setting and the speed threshold; the speed dialog
					// shares BSJSPEED with model 21.
					if (model == 90) {
						SF808 = jsonObject.getString("808SF");
						BSJSPEED = jsonObject.getString("BSJSPEED");
					}
					// These four fields are optional: each is copied only when present, otherwise
					// the previous value stays.
					if(jsonObject.has("S7146"))
					S7146 = jsonObject.getString("S7146"); 
					if(jsonObject.has("330S714"))
					_330S714 = jsonObject.getString("330S714"); 
					if(jsonObject.has("S7109"))
					S7109 = jsonObject.getString("S7109"); 
					if(jsonObject.has("S71173"))
					S71173 = jsonObject.getString("S71173"); 
				} 

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else if (id == 1) {
			// "waring_internet_error" and "-5" both show command_saved, and "-1" to "-4" each show
			// their own message.
			if (result.equals("waring_internet_error")) {
				Toast.makeText(this, R.string.command_saved,
						3000).show();
			} else if (result.equals("-1")) {
				Toast.makeText(this, R.string.device_notexist,
						3000).show();
			} else if (result.equals("-2")) {
				Toast.makeText(this, R.string.device_offline,
						3000).show();
			} else if (result.equals("-3")) {
				Toast.makeText(this, R.string.command_send_failed,
						3000).show();
			} else if (result.equals("-4")) {
				Toast.makeText(this, R.string.command_invalid,
						3000).show();
			} else if (result.equals("-5")) {
				Toast.makeText(this, R.string.command_saved,
						3000).show();
			} else {
				// Opens the wait dialog, restarts the 50-second timeout, then sends the first
				// GetResponse with the counter set to 1.
				loadingDialogHandler.sendEmptyMessage(0);
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}

				timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						// Looper.prepare lets the Toast be created on the timer thread, and the
						// dialog is closed through the dismiss handler on the main thread.
						Looper.prepare();
						// A null dialog means polling already finished, so no timeout toast is
						// shown.
						if (loadingProgressDialog != null) {
							Toast.makeText(
									Setting.this,
									R.string.commandsendtimeout,
									3000).show(); // 超时
							loadingDialogDismissHandler.sendEmptyMessage(0);
						}
						timer = null;
						Looper.loop(); // 进入loop中的消息循环
					}
				}, 50000);
				getResponseTimes = 1;
				commandId = Integer.parseInt(result);
				getResponseHandler.sendEmptyMessage(0);
			}
		} else if (id == 2) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("state");
				// State 0 is inspected for isResponse; 2002 shows no_result, and any other state
				// shows getdataerror. Both of those stop the timeout and close the dialog.
				if (state == 0) {
					if (jsonObject.getInt("isResponse") == 0) {
						// With the counter at 1 and then 2, each unanswered poll raises it and
						// schedules another poll 5 seconds later. The third unanswered reply finds
						// it at 3 and ends in a timeout, so at most three GetResponse requests are
						// made per command.
						if (getResponseTimes < 3) {
							getResponseTimes++;
							Timer gettimer = new Timer();
							gettimer.schedule(new TimerTask() {
								@Override
								public void run() {
									getResponseHandler.sendEmptyMessage(0);
								}
							}, 5000);
						} else {

							Toast.makeText(Setting.this,
									R.string.commandsendtimeout,
											3000).show(); // 超时
							if (timer != null) {
								timer.cancel();
								timer.purge();
							}
							loadingDialogDismissHandler.sendEmptyMessage(0);
						}
					} else {
						// An answered command reloads settings, so later dialogs prefill from the
						// device's new values.
						loadData();
						Toast.makeText(Setting.this,
								R.string.commandsendsuccess,
										3000).show();
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
						loadingDialogDismissHandler.sendEmptyMessage(0);
					}
				} else if (state == 2002) {
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					loadingDialogDismissHandler.sendEmptyMessage(0);
					Toast.makeText(Setting.this, R.string.no_result,
									3000).show();
				}else {       
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					loadingDialogDismissHandler.sendEmptyMessage(0);
						Toast.makeText(Setting.this,
								R.string.getdataerror,
										3000).show();
				}

			} catch (JSONException e) {
			
				e.printStackTrace();
			}
		}

	}

	/**
	 * Unregisters both SMS receivers registered in onCreate; without this the activity's receivers
	 * would outlive it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(sendReceiver);
		unregisterReceiver(deliveryReceiver);
	}

	/**
	 * Handles the broadcasts from the send and delivery PendingIntents created in sendCommand, and
	 * distinguishes them by action.
	 */
	public class SMSReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context _context, Intent _intent) {
			String action = _intent.getAction();
			int resultCode = getResultCode();

			// Any send or delivery broadcast closes the wait dialog opened by sendCommand,
			// whatever its result.
			if (loadingProgressDialog != null) {
				loadingProgressDialog.dismiss();
				loadingProgressDialog = null;
			}
			if (action.equals(ACTION_SMS_SEND)) {
				switch (resultCode) {

				// A successful send is logged with the device IMEI, the current time, the
				// sendtype, the key at TPosition and the SMS body.
				case Activity.RESULT_OK:
					Toast.makeText(Setting.this, R.string.Command_send_ok,
							3000).show();
					// log
					Send log = new Send();
					log.imei = device.imei;
					log.time = sdf.format(new Date());
					log.sendtype = device.sendtype;
					log.command = listCommand.get(TPosition);
					log.description = commandP;

					logDB.add(log);
					
					break;
				// These four send errors show Command_send_failed; other result codes are ignored.
				case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
				case SmsManager.RESULT_ERROR_RADIO_OFF:
				case SmsManager.RESULT_ERROR_NULL_PDU:
				case SmsManager.RESULT_ERROR_NO_SERVICE:
					Toast.makeText(Setting.this, R.string.Command_send_failed,
							3000).show();
					break;
				default:
					break;
				}
			} else if (action.equals(ACTION_SMS_DELIVERY)) {
				// On delivery only RESULT_ERROR_RADIO_OFF shows a message, and every other
				// delivery result is ignored.
				switch (resultCode) {
				case SmsManager.RESULT_ERROR_RADIO_OFF:
					Toast.makeText(Setting.this, R.string.Command_send_failed,
							3000).show();
					break;
				default:
					break;
				}
			}
		}
	}

}
