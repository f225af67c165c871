/*
 * Builds a device-settings screen that lists the commands available for the selected tracker and
 * sends the one the user picks to the server. onCreate works out a numeric model, fills the label
 * list from per-account command flags and model checks, and for some models calls loadData, whose
 * reply (id 0) fills the string fields used to prefill the dialogs. Tapping a row calls
 * showAlertDialog, which matches the label text to a branch, builds a dialog and on confirm calls
 * sendCommand (id 1). A numeric reply starts polling: getResponseHandler asks GetResponse (id 2)
 * up to three times, five seconds apart, while a progress dialog is shown. A confirmed response
 * triggers loadData again, so the prefill values follow the device's new settings.
 */
package com.fw.xc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.fw.gps.model.Device;
import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.WebService;
import com.fw.xc.R;

import java.lang.reflect.Field;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting2 extends Activity implements WebService.WebServiceListener 
{
	/**
	 * Localized labels in display order. A row's position indexes this list, and showAlertDialog
	 * picks its action by comparing the label text with resource strings, so a label that matches
	 * no branch does nothing when tapped.
	 */
	private List<String> list;

	private ListView listView;
	private MyListAdapter myListAdapter;
	/**
	 * Value of the "type" intent extra; "alarm_shock" switches onCreate to a list holding only the
	 * shake-level entry, and only for models 700 and 702.
	 */
	String Type;
	
	/**
	 * Parameter string assembled by the back-wake-up dialog's confirm handler, in the form
	 * clock-times, dash, interval, dash, week flag, days and time; it is reset to empty on each
	 * confirm.
	 */
	private String upgrade;
	
	/**
	 * Progress dialog owned by the two loading handlers; the show handler dismisses any existing
	 * one first, so at most one is referenced at a time.
	 */
	private ProgressDialog loadingProgressDialog;
	
	/**
	 * Maps a localized label to its row icon. The keys come from the same getString calls used to
	 * fill list, which is what lets getView find them.
	 */
	private Map<String,Integer> iconMap;
	
	/**
	 * Command type of the most recent sendCommand call.
	 */
	private String command;
	/**
	 * Command id parsed from a numeric SendCommandByAPP reply; getResponseHandler passes it as
	 * CommandID on every poll.
	 */
	private int commandId;
	
	/**
	 * Cancelled and purged whenever it is non-null at the start or end of polling; the retry polls
	 * themselves are scheduled on new Timer objects created in onWebServiceReceive.
	 */
	Timer timer;
	/**
	 * Number of GetResponse polls made for the current command; set to 1 when the command is
	 * accepted and raised by one per retry until it reaches 3.
	 */
	private int getResponseTimes;
	
	/**
	 * Raw settings strings copied from the GetDeviceSetInfo reply. Each stays null until that
	 * reply arrives and keeps its previous value when a reply lacks its key, so every dialog
	 * checks for null or empty text before parsing.
	 */
	private String BSJUPLOAD;
	/**
	 * Sentinel tracking window as "start,end"; also overwritten locally when that dialog is
	 * confirmed.
	 */
	private String timing;
	/**
	 * Phone number used to prefill both the master-number and the center-number dialogs.
	 */
	private String center;
	/**
	 * Filled from the reply's "timer" key and shown as the current upload interval for model 172.
	 */
	private String uploadTime;
	/**
	 * The K5 strings hold comma-separated pairs; the dialogs read the part after the first comma,
	 * and K5WORK also reads the part before it as the mode number.
	 */
	String K5WORK;
	String K5SET;
	String K5SETAMR;
	String K5SETCC;
	String K5SETJT;
	
	private Calendar mDate;
	/**
	 * Scratch calendar shared by the time-picker listeners of several dialogs; each click first
	 * loads it from the field's text, so a leftover value from another field does not carry over.
	 */
	private Calendar calendar = Calendar.getInstance();
	/**
	 * Formats and parses every time field as 24-hour hours and minutes, e.g. "07:30".
	 */
	SimpleDateFormat sdftime = new SimpleDateFormat("HH:mm");
	
	/**
	 * Device passed in the "device" intent extra; it may be null, and its model string "701"
	 * selects variant menus and dialogs. A GetDeviceDetail reply replaces it.
	 */
	Device device = null;
	
	/* 更改设备信息 */
	LinearLayout inearLayout;
	/**
	 * Dialog inputs are fields so the anonymous button listeners can read them after the builder
	 * returns; every dialog creates fresh views and overwrites them, so only the most recently
	 * opened dialog's values are valid.
	 */
	EditText input1;
	EditText input2;
	EditText input3;
	EditText input4;
	EditText input5;
	/**
	 * Spinners are likewise replaced by each dialog that uses them; spinner1 serves several
	 * unrelated dialogs.
	 */
	Spinner spinner1;
	Spinner spinner2;
	Spinner spinner3;
	AlertDialog.Builder builder;

	/**
	 * Request id for GetDeviceDetail; onWebServiceReceive handles this reply in its id 100 branch.
	 */
	private final int _GetDeviceDetail = 100;
	
	/**
	 * Numeric device model that decides which entries the list gets, which dialog variants appear
	 * and whether current settings are loaded; it stays 0 when no matching device is found.
	 */
	private int model = 0;
	
	/**
	 * Resolves the model, wires the back and log buttons, fills the label list and its adapter,
	 * and loads current settings for models 140, 172, 700 and 702.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.setting);
		
		Type = getIntent().getStringExtra("type");
		device = (Device) this.getIntent().getSerializableExtra("device");
		Application application = (Application)getApplication();
		
		// Login type 0 looks the selected device id up in the application's device list and takes
		// the "model" of the first match; an item that throws JSONException is skipped and the
		// search continues.
		if(AppData.GetInstance(this).getLoginType()==0)
		{
			for(int i=0;i<Application.GetDeviceListArray().length();i++)
			{
				try {
					JSONObject item=Application.GetDeviceListArray().getJSONObject(i);
					if(AppData.GetInstance(this).getSelectedDevice() == item.getInt("id"))
					{
						this.model = item.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else
		{
			// Any other login type reads the model stored in AppData for the selected device.
			this.model = AppData.GetInstance(this).getSelectedDeviceModel();
		}
		
		findViewById(R.id.button_back).setOnClickListener(new OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				finish();
			}
		});
		
		findViewById(R.id.button_list).setOnClickListener(new OnClickListener() 
		{
			
			@Override
			public void onClick(View v)
			{
				Intent _intent = new Intent();
				_intent.setClass(Setting2.this, SettingLog.class);
				startActivity(_intent);
			}
		});
		
		// iconMap is filled before the adapter exists, so getView never sees a null map.
		addIcon();
		
		list = new LinkedList<String>();
		
		// Alarm path: the list holds only the shake-level entry for models 700 and 702 and is
		// empty for every other model; no password entry is added here.
		if(!TextUtils.isEmpty(Type) && Type.equals("alarm_shock"))//震动报警项
		{
			if(model == 700 || model== 702)
			{
				list.add(getResources().getString(R.string.shake_level));
			}
		}
		else
		{
			// The stored command string is split on "-" and read as on/off flags; a 1 in parts 0
			// to 3 adds oil off, oil on, set fence and remove fence in that order. For example
			// "1-0-1-0" adds oil off and set fence.
			if (AppData.GetInstance(this).getCommand().length() > 0) // 一机多控
			{
				String[] command = AppData.GetInstance(this).getCommand()
						.split("-");

				// A string with fewer than four parts adds none of these entries.
				if (command.length >= 4)
				{
					if (Integer.parseInt(command[0]) == 1) 
					{
						list.add(getResources().getString(R.string.oiloff));
					}
					if (Integer.parseInt(command[1]) == 1) 
					{
						list.add(getResources().getString(R.string.oilon));
					}
					if (Integer.parseInt(command[2]) == 1) 
					{
						list.add(getResources().getString(R.string.setfence));
					}
					if (Integer.parseInt(command[3]) == 1) 
					{
						list.add(getResources().getString(R.string.removefence));
					}
				}
			}
			
			// Model-specific entries follow the command-flag entries, so they always appear below
			// them.
			if(model == 127)
			{
				list.add(getResources().getString(R.string.Set_Master_number));
				list.add(getResources().getString(R.string.GPS_work_hours));
				list.add(getResources().getString(R.string.upload_interval));
				list.add(getResources().getString(R.string.GPS_on));
				list.add(getResources().getString(R.string.GPS_off));
				list.add(getResources().getString(R.string.sentinel_tracking));
				list.add(getResources().getString(R.string.sentinel_tracking_close));
				list.add(getResources().getString(R.string.timing_tracking));
				list.add(getResources().getString(R.string.timing_GPS_on));
				list.add(getResources().getString(R.string.timing_GPS_off));
				list.add(getResources().getString(R.string.Restore_factory_settings));
			}else if(model == 140)
			{
				list.add(getResources().getString(R.string.back_wake_up_set));
			}else if (model == 172) {
				list.add(getResources().getString(R.string.Set_Master_number));
				list.add(getResources().getString(R.string.upload_interval));
			}else if(model==700 || model==702)
			{
				// Within models 700 and 702, a device whose model string is "701" gets separate
				// boot and shutdown entries plus a factory reset; the others get a single manual
				// shutdown entry.
				if(device!=null && device.model.equals("701"))
				{
					list.add(getResources().getString(R.string.remote_boots));
					list.add(getResources().getString(R.string.shutdown));
					list.add(getResources().getString(R.string.work_model));
					list.add(getResources().getString(R.string.removeAlert));
					list.add(getResources().getString(R.string.auditory_function));
					list.add(getResources().getString(R.string.Restore_factory_settings));
					
				}else
				{
					list.add(getResources().getString(R.string.shutdown_hand_Boot));
					list.add(getResources().getString(R.string.work_model));
					list.add(getResources().getString(R.string.removeAlert));
					list.add(getResources().getString(R.string.auditory_function));
				}
			}
			// The password entry is appended last on every non-alarm path, whatever the model.
			list.add(getResources().getString(R.string.changePassword));
		}
		
		listView=(ListView)findViewById(R.id.listView);
		myListAdapter=new MyListAdapter(this);
		listView.setAdapter(myListAdapter);
		// A cache color hint of 0 makes the list's scrolling background transparent.
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true);
		// Only the row position is passed on; showAlertDialog resolves it back to the label text.
		listView.setOnItemClickListener(new OnItemClickListener() 
		{

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,long id) 
			{
				showAlertDialog(position);
			}
		});
		
		// Only these models fetch current settings; for any other model the prefill fields stay
		// null and the dialogs open empty or with their hints.
		if (model == 140 || model == 172 || model==700 || model==702) 
		{
			loadData();
		}
		
	}
	
	/**
	 * Fills iconMap from label to drawable. Restore_factory_settings is put twice, and the second
	 * put replaces the first, so that entry shows ic_speeding.
	 */
	private void addIcon()
	{
		iconMap = new HashMap<String, Integer>();
		iconMap.put(getResources().getString(R.string.Set_Master_number), R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.GPS_work_hours), R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.upload_interval), R.drawable.ic_return);
		iconMap.put(getResources().getString(R.string.GPS_on), R.drawable.ic_shutdown);
		iconMap.put(getResources().getString(R.string.GPS_off), R.drawable.ic_shutdown);
		iconMap.put(getResources().getString(R.string.sentinel_tracking), R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.sentinel_tracking_close), R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.timing_tracking), R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.timing_GPS_on), R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.timing_GPS_off), R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.Restore_factory_settings), R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.back_wake_up_set), R.drawable.ic_return);
		iconMap.put(getResources().getString(R.string.upload_frequency), R.drawable.ic_upload);
		iconMap.put(getResources().getString(R.string.Delete_Master_number), R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Set_SOS_number), R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Delete_SOS_number), R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Search_SOS_number), R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Revise_password), R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.reg), R.drawable.ic_working_mode);
		iconMap.put(getResources().getString(R.string.close_door), R.drawable.ic_working_mode);
		iconMap.put(getResources().getString(R.string.open_door), R.drawable.ic_working_mode);
		iconMap.put(getResources().getString(R.string.ARM), R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.DimARM), R.drawable.ic_disarm);
		iconMap.put(getResources().getString(R.string.oilon), R.drawable.ic_on_oil);
		iconMap.put(getResources().getString(R.string.oiloff), R.drawable.ic_off_oil);
		iconMap.put(getResources().getString(R.string.Set_APN), R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Set_Auto_ARM_after_open_and_rest_10_mins), R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.Auto_DisARM_after_closed_and_rest_10_mins), R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.Start_engine_cut_ARM_by_external_power), R.drawable.ic_on_oil);
		iconMap.put(getResources().getString(R.string.Close_engine_cut_ARM_by_external_power), R.drawable.ic_on_oil);
		iconMap.put(getResources().getString(R.string.Shake_alarm_timespan), R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.Shake_alarm), R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.SOS_alarm), R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Set_Move_Alarm), R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Disable_Move_Alarm), R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Set_OverSpeed_alarm), R.drawable.ic_speeding);
		iconMap.put(getResources().getString(R.string.Disable_OverSpeed_alarm), R.drawable.ic_speeding);
		iconMap.put(getResources().getString(R.string.SMS_GPRS_mode), R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.Real_time_location_query), R.drawable.ic_upload);
		iconMap.put(getResources().getString(R.string.Lat_lon_positioning_and_web_links), R.drawable.ic_upload);
		iconMap.put(getResources().getString(R.string.Set_auto_continuous_positioningSMS_mode), R.drawable.ic_upload);
		iconMap.put(getResources().getString(R.string.Disable_auto_continuous_positioningSMS_mode), R.drawable.ic_upload);
		iconMap.put(getResources().getString(R.string.Set_GEO_Fence), R.drawable.ic_upload);
		iconMap.put(getResources().getString(R.string.Delete_GEO_Fence), R.drawable.ic_upload);
		iconMap.put(getResources().getString(R.string.Listen_and_talk), R.drawable.ic_monitor);
		iconMap.put(getResources().getString(R.string.Server_setting), R.drawable.ic_monitor);
		iconMap.put(getResources().getString(R.string.Restart), R.drawable.ic_speeding);
		iconMap.put(getResources().getString(R.string.Restore_factory_settings), R.drawable.ic_speeding);
		iconMap.put(getResources().getString(R.string.Language), R.drawable.ic_speeding);
		iconMap.put(getResources().getString(R.string.Timezone), R.drawable.ic_speeding);
		iconMap.put(getResources().getString(R.string.Set_Sleep_mode), R.drawable.ic_speeding);
		iconMap.put(getResources().getString(R.string.Disable_sleep), R.drawable.ic_speeding);
		iconMap.put(getResources().getString(R.string.Set_shake_alarm_times), R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.Set_monitor_mode), R.drawable.ic_monitor);
		iconMap.put(getResources().getString(R.string.Set_positioning_mode), R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Check_Current_Status), R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Check_network_parameter), R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Check_other_parameter), R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.Auto_ARM_time), R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.Auto_DisARM_time), R.drawable.ic_disarm);
		iconMap.put(getResources().getString(R.string.Move_upload_frequency), R.drawable.ic_upload);
		iconMap.put(getResources().getString(R.string.Rest_upload_frequency), R.drawable.ic_upload);
		iconMap.put(getResources().getString(R.string.ACC_ON), R.drawable.ic_on_oil);
		iconMap.put(getResources().getString(R.string.ACC_OFF), R.drawable.ic_off_oil);
		iconMap.put(getResources().getString(R.string.setfence), R.drawable.ic_fortification);
		iconMap.put(getResources().getString(R.string.removefence), R.drawable.ic_disarm);
		iconMap.put(getResources().getString(R.string.timing_upload), R.drawable.ic_return);
		iconMap.put(getResources().getString(R.string.vibration_mode), R.drawable.ic_return);
		iconMap.put(getResources().getString(R.string.timing_openOrClose), R.drawable.ic_shutdown);
		
		iconMap.put(getResources().getString(R.string.work_model), R.drawable.ic_working_mode);
		iconMap.put(getResources().getString(R.string.alarmVibration), R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.alarmVibrationOpen), R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.alarmVibrationClose), R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.authorized_person_set), R.drawable.ic_return);
		iconMap.put(getResources().getString(R.string.call_back), R.drawable.ic_return);
		iconMap.put(getResources().getString(R.string.Oil_on), R.drawable.ic_on_oil);
		iconMap.put(getResources().getString(R.string.Oil_off), R.drawable.ic_off_oil);
		iconMap.put(getResources().getString(R.string.SMS_alter_number), R.drawable.ic_message_remind);
		iconMap.put(getResources().getString(R.string.set_speed_alarm), R.drawable.ic_speeding);
		iconMap.put(getResources().getString(R.string.Anti_detection_mode), R.drawable.ic_tance);
		iconMap.put(getResources().getString(R.string.Remote_restart), R.drawable.ic_restart);
		iconMap.put(getResources().getString(R.string.Tracking_mode), R.drawable.ic_track);
		iconMap.put(getResources().getString(R.string.vibration_sensitivity), R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.shake_level), R.drawable.ic_shock);
		iconMap.put(getResources().getString(R.string.remote_control), R.drawable.ic_restart);
		iconMap.put(getResources().getString(R.string.center_phoneNumber), R.drawable.ic_number);
		iconMap.put(getResources().getString(R.string.vox), R.drawable.ic_tance);
		iconMap.put(getResources().getString(R.string.removeAlert), R.drawable.ic_remove_alert);
		iconMap.put(getResources().getString(R.string.auditory_function), R.drawable.ic_listen);
		iconMap.put(getResources().getString(R.string.shutdown_hand_Boot), R.drawable.ic_shutdown);
		iconMap.put(getResources().getString(R.string.changePassword), R.drawable.ic_changepassword);
		iconMap.put(getResources().getString(R.string.audio), R.drawable.m_recording);
		
	}
	
	/**
	 * Dispatches on the tapped label's text. Each branch builds an AlertDialog whose cancel button
	 * only dismisses and whose confirm button calls sendCommand with a command type, a parameter
	 * string and id 1. Where a dialog's input is empty, the confirm handler calls this method
	 * again with the same position, which opens a fresh copy of the dialog.
	 */
	private void showAlertDialog(int position)
	{
		// The four command-flag entries share the plain confirmation pattern: a fixed command type
		// with an empty parameter, sent only after the user confirms.
		if(list.get(position).equals(getResources().getString(R.string.oiloff)))//断油
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position))
			.setMessage(R.string.Are_you_sure_to_send_the_command)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					sendCommand("DY", "", 1);
				}
			});
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.oilon)))//恢复供油
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position)).setMessage(R.string.Are_you_sure_to_send_the_command)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					sendCommand("HFY","", 1);
				}
			});
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.setfence)))//设防
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position)).setMessage(R.string.Are_you_sure_to_send_the_command)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					sendCommand("SF","", 1);
				}
			});
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.removefence)))//撤防
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position)).setMessage(R.string.Are_you_sure_to_send_the_command)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					sendCommand("CF","", 1);
				}
			});
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.back_wake_up_set)))//回传唤醒设置
		{
			// 回传唤醒设置弹出框
			inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			// Back-wake-up dialog: three sections, each switched by a checkbox — clock mode with
			// four time fields, week mode with seven day toggles and one time, and timing mode
			// with a numeric interval — all prefilled from BSJUPLOAD.
			inearLayout.setPadding(50, 20, 50, 0);
			
			// 周期模式
			RelativeLayout line1 = new RelativeLayout(this);
			line1.setBackgroundColor(Color.GRAY);
			LinearLayout.LayoutParams lpLine1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(40),1.0f);
			lpLine1.setMargins(0, 5, 0, 0);
			inearLayout.addView(line1, lpLine1);
			
			// A checkbox with a background drawable and no button drawable, so the background
			// alone shows its on or off state.
			final CheckBox checkBox_clock_model=new CheckBox(this);
			checkBox_clock_model.setBackgroundResource(R.drawable.alarm_enable);
			checkBox_clock_model.setButtonDrawable(null);
			
			final TextView textView_1 =new TextView(this);
			textView_1.setText(R.string.clock_model);
			
			RelativeLayout.LayoutParams lpText1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpText1.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			lpText1.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1); // 居左
			lpText1.setMargins(20, 0, 0, 0);
			
			LayoutParams lpCheck1 = new LayoutParams(dip2px(80),dip2px(30));
			lpCheck1.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			lpCheck1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1); // 居右
			lpCheck1.setMargins(0, 0, 20, 0);
			
			line1.addView(textView_1, lpText1);
			line1.addView(checkBox_clock_model, lpCheck1);
			
			// Shared by every time field in this dialog: it reads the field's text into the shared
			// calendar and opens a 24-hour picker at that time. Picking writes the new time back
			// to the field, and the picker's negative button clears the field, so a clock group
			// can be left empty.
			OnClickListener ocl=new OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					final EditText et=(EditText)view;
					try
					{
						// Empty or unparsable text throws ParseException, and the picker then
						// starts at 00:00 of the current day.
						calendar.setTime(sdftime.parse(et.getText().toString()));
					}
					catch (ParseException e)
					{
						e.printStackTrace();
						Date time = new Date() ;
						time.setHours(0);
						time.setMinutes(0);
						time.setSeconds(0);
						calendar.setTime(time);
					}

					TimePickerDialog dialog=new TimePickerDialog(Setting2.this,
							new TimePickerDialog.OnTimeSetListener() 
							{
								@Override
								public void onTimeSet(TimePicker timePicker,int hourOfDay, int minute) 
								{
									calendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
									calendar.set(Calendar.MINUTE, minute);
									et.setText(sdftime.format(calendar.getTime()));
								}
							},
							calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),true);

					dialog.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.clean), 
							new DialogInterface.OnClickListener() 
					{
						@Override
						public void onClick(DialogInterface button,int which) 
						{
							et.setText("");
						}
					});
					dialog.setTitle(R.string.time_select);
					dialog.show();
				}
			};
			
			LinearLayout line11 = new LinearLayout(this);
			LinearLayout.LayoutParams lpLine11 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(40),1.0f);
			lpLine11.setMargins(0, 5, 0, 0);
			inearLayout.addView(line11, lpLine11);
			
			TextView textView_111 = new TextView(this);
			textView_111.setText(R.string.first_group);
			
			TextView textView_112 = new TextView(this);
			textView_112.setText(R.string.second_group);
			
			// The time fields cannot take focus or show a cursor, so the keyboard never opens and
			// text can only come from the picker or the clear button.
			final EditText input111 = new EditText(this);
			input111.setCursorVisible(false);
			input111.setFocusable(false);
			input111.setFocusableInTouchMode(false);
			input111.setOnClickListener(ocl);
			
			final EditText input112 = new EditText(this);
			input112.setCursorVisible(false);
			input112.setFocusable(false);
			input112.setFocusableInTouchMode(false);
			input112.setOnClickListener(ocl);
			
			LinearLayout.LayoutParams lpText11 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
			lpText11.setMargins(20, 0, 0, 0);
			
			LinearLayout.LayoutParams lpEditText11 = new LinearLayout.LayoutParams(dip2px(80),dip2px(40),1.0f);
			lpEditText11.setMargins(0, 0, 0, 0);
			
			line11.addView(textView_111,lpText11);
			line11.addView(input111,lpEditText11);
			line11.addView(textView_112,lpText11);
			line11.addView(input112,lpEditText11);
			
			LinearLayout line12 = new LinearLayout(this);
			LinearLayout.LayoutParams lpLine12 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(40),1.0f);
			lpLine12.setMargins(0, 5, 0, 0);
			inearLayout.addView(line12, lpLine12);
			
			TextView textView_121 = new TextView(this);
			textView_121.setText(R.string.third_group);
			
			TextView textView_122 = new TextView(this);
			textView_122.setText(R.string.fourth_group);
			
			final EditText input121 = new EditText(this);
			input121.setCursorVisible(false);
			input121.setFocusable(false);
			input121.setFocusableInTouchMode(false);
			input121.setOnClickListener(ocl);
			
			final EditText input122 = new EditText(this);
			input122.setCursorVisible(false);
			input122.setFocusable(false);
			input122.setFocusableInTouchMode(false);
			input122.setOnClickListener(ocl);
			
			LinearLayout.LayoutParams lpText12 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
			lpText12.setMargins(20, 0, 0, 0);
			
			LinearLayout.LayoutParams lpEditText12 = new LinearLayout.LayoutParams(dip2px(80),dip2px(40),1.0f);
			lpEditText12.setMargins(0, 0, 0, 0);
			
			line12.addView(textView_121, lpText12);
			line12.addView(input121, lpEditText12);
			line12.addView(textView_122, lpText12);
			line12.addView(input122, lpEditText12);
			
			
			// 星期模式 
			RelativeLayout line2 = new RelativeLayout(this);
			line2.setBackgroundColor(Color.GRAY);
			LinearLayout.LayoutParams lpLine2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(40),1.0f);
			lpLine2.setMargins(0, 5, 0, 0);
			inearLayout.addView(line2, lpLine2);
			
			final CheckBox checkBox_week_model = new CheckBox(this);
			checkBox_week_model.setBackgroundResource(R.drawable.alarm_enable);
			checkBox_week_model.setButtonDrawable(null);
			
			TextView textView_2 = new TextView(this);
			textView_2.setText(R.string.week_model);
			RelativeLayout.LayoutParams lpText2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpText2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			lpText2.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1); // 居左
			lpText2.setMargins(20, 0, 0, 0);
			
			LayoutParams lpCheck2 = new LayoutParams(dip2px(80),dip2px(30));
			lpCheck2.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			lpCheck2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1); // 居右
			lpCheck2.setMargins(0, 0, 20, 0);
			
			line2.addView(textView_2, lpText2);
			line2.addView(checkBox_week_model, lpCheck2);
			
			LinearLayout inearLayoutweek = new LinearLayout(this);
			inearLayoutweek.setOrientation(LinearLayout.HORIZONTAL);
			LinearLayout.LayoutParams lpWeek = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(40),1.0f);
			lpWeek.setMargins(0, 5, 0, 0);
			inearLayout.addView(inearLayoutweek, lpWeek);
			
			LinearLayout.LayoutParams lpTextWeek = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
			lpTextWeek.setMargins(20, 0, 0, 0);
			
			TextView textView_name = new TextView(this);
			textView_name.setText(R.string.week);
			inearLayoutweek.addView(textView_name, lpTextWeek);
			
			LinearLayout.LayoutParams lpWeek3 = new LinearLayout.LayoutParams(dip2px(30),dip2px(30),1.0f);
			lpWeek3.setMargins(20, 0, 0, 0);
			
			TextView textView_week1 = new TextView(this);
			textView_week1.setText(R.string.Mon);
			inearLayoutweek.addView(textView_week1, lpWeek3);
			
			TextView textView_week2 = new TextView(this);
			textView_week2.setText(R.string.Tue);
			inearLayoutweek.addView(textView_week2, lpWeek3);
			
			TextView textView_week3 = new TextView(this);
			textView_week3.setText(R.string.Wen);
			inearLayoutweek.addView(textView_week3, lpWeek3);
			
			TextView textView_week4 = new TextView(this);
			textView_week4.setText(R.string.Thurs);
			inearLayoutweek.addView(textView_week4, lpWeek3);
			
			TextView textView_week5 = new TextView(this);
			textView_week5.setText(R.string.Fri);
			inearLayoutweek.addView(textView_week5, lpWeek3);
			
			TextView textView_week6 = new TextView(this);
			textView_week6.setText(R.string.Sat);
			inearLayoutweek.addView(textView_week6, lpWeek3);
			
			TextView textView_week7 = new TextView(this);
			textView_week7.setText(R.string.Sun);
			inearLayoutweek.addView(textView_week7, lpWeek3);
			
			// Toggles a day on or off using the view's tag as the flag: a non-null tag means
			// selected and goes with the selection background, and null means unselected with a
			// transparent background.
			OnClickListener oclweek = new OnClickListener() 
			{
				
				@Override
				public void onClick(View view) 
				{
					TextView textView=(TextView)view;
					
					if(textView.getTag() == null)
					{
						textView.setBackgroundResource(R.drawable.day_select_icon);
						textView.setTag(textView);
					}
					else 
					{
						textView.setBackgroundColor(Color.TRANSPARENT);
						textView.setTag(null);
					}
				}
			};
			// Array order Monday to Sunday gives day numbers 1 to 7 (index plus one), used both
			// when reading the stored days and when building the parameter.
			final TextView[] textView_week = {textView_week1,textView_week2,textView_week3,textView_week4,textView_week5,textView_week6,textView_week7};
			
			for (int i = 0; i < textView_week.length; i++) 
			{
				textView_week[i].setOnClickListener(oclweek);
				textView_week[i].setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
			}
			
			LinearLayout line22 =new LinearLayout(this);
			LinearLayout.LayoutParams lpLine22 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dip2px(40),1.0f);
			lpLine22.setMargins(0, 5, 0, 0);
			inearLayout.addView(line22, lpLine22);
			
			TextView textView_22 =new TextView(this);
			textView_22.setText(R.string.time);
			
			final EditText input22=new EditText(this);
			input22.setCursorVisible(false);
			input22.setFocusable(false);
			input22.setFocusableInTouchMode(false);
			input22.setOnClickListener(ocl);
			
			LinearLayout.LayoutParams lpText22 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
			lpText22.setMargins(20, 0, 0, 0);
			
			LinearLayout.LayoutParams lpEditText22 = new LinearLayout.LayoutParams(dip2px(80),dip2px(40),1.0f);
			lpEditText22.setMargins(0, 0, 0, 0);
			
			line22.addView(textView_22, lpText22);
			line22.addView(input22, lpEditText22);
			
			// 定时上传模式
			RelativeLayout line3 = new RelativeLayout(this);
			line3.setBackgroundColor(Color.GRAY);
			LinearLayout.LayoutParams lpLine3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dip2px(40),1.0f);
			lpLine3.setMargins(0, 5, 0, 0);
			inearLayout.addView(line3, lpLine3);
			
			final CheckBox checkBox_timing_model=new CheckBox(this);
			checkBox_timing_model.setBackgroundResource(R.drawable.alarm_enable);
			checkBox_timing_model.setButtonDrawable(null);
			
			TextView textView_3 = new TextView(this);
			textView_3.setText(R.string.timing_model);
			RelativeLayout.LayoutParams lpText3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			lpText3.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			lpText3.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 1); // 居左
			lpText3.setMargins(20, 0, 0, 0);
			
			LayoutParams lpCheck3 = new LayoutParams(dip2px(80),
					dip2px(30));
			lpCheck3.addRule(RelativeLayout.CENTER_VERTICAL, 1);
			lpCheck3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 1); // 居右
			lpCheck3.setMargins(0, 0, 20, 0);
			
			line3.addView(textView_3, lpText3);
			line3.addView(checkBox_timing_model, lpCheck3);
			
			LinearLayout line31 =new LinearLayout(this);
			LinearLayout.LayoutParams lpLine31 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, dip2px(40),1.0f);
			lpLine31.setMargins(0, 5, 0, 0);
			inearLayout.addView(line31, lpLine31);
			
			TextView textView_31 =new TextView(this);
			textView_31.setText(R.string.timing_PS);

			final EditText input31=new EditText(this);
			input31.setFocusable(true);
			input31.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
			
			LinearLayout.LayoutParams lpText31 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT,1.0f);
			lpText31.setMargins(10, 0, 0, 0);
			
			LinearLayout.LayoutParams lpEditText31 = new LinearLayout.LayoutParams(dip2px(80),dip2px(40),1.0f);
			lpEditText31.setMargins(20, 0, 0, 0);
			
			line31.addView(input31, lpEditText31);
			line31.addView(textView_31, lpText31);

			// Prefill from BSJUPLOAD split on "-". Example "08:00,12:00-30-1,135,0730": clock on
			// with 08:00 and 12:00, interval 30 with timing on, week on with Monday, Wednesday and
			// Friday at 07:30. Strings of three characters or fewer are ignored.
			if (BSJUPLOAD != null && BSJUPLOAD.length() > 3)
			{
				String[]configList=BSJUPLOAD.split("-");
				
				if (configList.length > 0)
				{
					if (configList[0].length() > 0) 
					{
						checkBox_clock_model.setChecked(true);
					}
					// Up to four comma-separated clock times fill the fields in order; any beyond
					// the fourth are ignored.
					String[]clockList=configList[0].split(",");
					if (clockList.length > 0)
					{
						input111.setText(clockList[0]);
					}
					if (clockList.length > 1) 
					{
						input112.setText(clockList[1]);
					}
					if (clockList.length > 2)
					{
						input121.setText(clockList[2]);
					}
					if (clockList.length > 3) 
					{
						input122.setText(clockList[3]);
					}
				}
				// A non-empty second part switches timing mode on and becomes the interval text.
				if (configList.length > 1) 
				{
					if (configList[1].length() > 0)
					{
						checkBox_timing_model.setChecked(true);
					}
					input31.setText(configList[1]);
				}

				// The week part must split into exactly three items: flag, day digits and time.
				// "0,," splits to a single item because split drops trailing empty strings, so it
				// is skipped and week mode stays off.
				if (configList.length > 2) 
				{
					String[]weekList=configList[2].split(",");
					if (weekList.length == 3) 
					{
						if(Integer.parseInt(weekList[0])==1)
						{
							checkBox_week_model.setChecked(true);
						}
						
						// Each day is matched by searching for its digit anywhere in the day
						// string, so "135" selects Monday, Wednesday and Friday, whatever the
						// digit order.
						if(weekList[1].length()>0)
						{
							for (int i = 0; i < textView_week.length; i++) 
							{
								if(weekList[1].indexOf(String.valueOf(i+1))>-1)
								{
									textView_week[i].setBackgroundResource(R.drawable.day_select_icon);
									textView_week[i].setTag(textView_week[i]);
								}
							}				
						}
						
						if (weekList[2].length() > 0)
						{
							// Expects the time as four digits without a colon, e.g. "0730" becomes
							// "07:30"; at least four characters are needed.
							input22.setText(weekList[2].subSequence(0, 2) + ":"+ weekList[2].subSequence(2, 4));
						}
					}
				}
			}
			
			// The dialog is shown with every section's current state; nothing is sent until
			// confirm.
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position))
			.setView(inearLayout)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					try
					{
						// Sets the dialog's private mShowing flag, reached by reflection on the
						// superclass, back to true before dismissing, so a flag left false by a
						// failed confirm does not block closing.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog, true);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					try 
					{
						// mShowing is set true first so the usual dismiss after a click goes
						// ahead; each validation failure below sets it false and returns, and
						// Dialog.dismiss skips a dialog whose flag is false, so the dialog stays
						// open for correction.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);

						field.set(dialog, true);
						upgrade="";
						
						// A checked clock mode needs at least one time. Non-empty times are joined
						// with commas and the trailing comma is removed, e.g. 08:00 and 12:00 give
						// "08:00,12:00".
						if (checkBox_clock_model.isChecked()) 
						{
							if(input111.getText().toString().trim().length()==0&&input112.getText().toString().trim().length()==0
							&&input121.getText().toString().trim().length()==0&&input122.getText().toString().trim().length()==0)
							{
								Toast.makeText(Setting2.this, R.string.select_clock_model_PS1, 3000).show();
								field.set(dialog, false);
								return;
							}
							
							if(input111.getText().toString().trim().length()>0)
							{
								upgrade += input111.getText().toString().trim()+",";
							}
							if(input112.getText().toString().trim().length()>0)
							{
								upgrade += input112.getText().toString().trim()+",";
							}
							if(input121.getText().toString().trim().length()>0)
							{
								upgrade += input121.getText().toString().trim()+",";
							}
							if(input122.getText().toString().trim().length()>0)
							{
								upgrade += input122.getText().toString().trim()+",";
							}
							// Cannot be empty here, because at least one time was required above.
							if(upgrade.length()>0)
							{
								upgrade=upgrade.substring(0, upgrade.length()-1);
							}
						} 
						// The dashes are added whether or not a section is checked, so each
						// section keeps its position; with everything off the result is "--0,,".
						upgrade += "-";
						
						// A checked timing mode needs an interval from 0 to 999; text that is not
						// a number throws and is caught at the end of the handler, so nothing is
						// sent.
						if (checkBox_timing_model.isChecked()) 
						{
							if(input31.getText().toString().trim().length()==0)
							{
								Toast.makeText(Setting2.this, R.string.select_timing_model_PS1, 3000).show();
								field.set(dialog, false);
								return;
							}
							if(Integer.parseInt(input31.getText().toString().trim())<0||
								Integer.parseInt(input31.getText().toString().trim())>999)
							{
								Toast.makeText(Setting2.this, R.string.select_timing_model_PS2, 3000).show();
								field.set(dialog, false);
								return;
							}
							upgrade += input31.getText().toString().trim();
						}
						upgrade += "-";
						
						// Selected days become their digits in Monday-to-Sunday order, e.g. Monday
						// and Friday give "15".
						String week = "";
						if(checkBox_week_model.isChecked())
						{
							for (int i = 0; i < textView_week.length; i++) 
							{
								if (textView_week[i].getTag() != null)
								{
									week += String.valueOf(i+1);
								}
							}

							// Week mode needs at least one day and a time, each failure showing
							// its own message.
							if(week==null||week.length()==0)
							{
								Toast.makeText(Setting2.this, R.string.select_week_model_PS1, 3000).show();
								field.set(dialog, false);
								return;
							}
							
							if(input22.getText().toString().trim().length()==0)
							{
								Toast.makeText(Setting2.this, R.string.select_week_model_PS2, 3000).show();
								field.set(dialog, false);
								return;
							}
							
							// The colon is dropped from the time, giving e.g. "1,15,0730"; a full
							// result is "08:00,12:00-30-1,15,0730".
							upgrade += "1,"+week+","+input22.getText().toString().trim().replace(":", "");
						}else
						{
							upgrade += "0,,";
						}
						
						// The assembled string is sent as the BSJUPLOAD command; after the reply
						// arrives and polling confirms it, loadData refreshes BSJUPLOAD.
						sendCommand("BSJUPLOAD",upgrade, 1);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
				}
			});
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.GPS_work_hours)))//GPS工作时间设置
		{
			inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			
			input1=new EditText(this);
			input1.setHint(R.string.time_5_4320_minute);
			input1.setFocusable(true);
			input1.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
			inearLayout.addView(input1);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position))
			.setView(inearLayout)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// GPS work time in minutes. Empty input reopens the dialog; otherwise the text
					// is sent only when it lies within the range checked below.
					String inputText1 = input1.getText().toString();
		
					if (inputText1.length() == 0) 
					{
						showAlertDialog(position);
					}
					else 
					{
						// Valid range is 5..4320 inclusive. Values outside it, and numbers too long
						// for an int, show a toast and send nothing.
						int n = inputText1.length() > 9 ? 0 : Integer.valueOf(inputText1);
						
						if (n >= 5 && n <= 4320) 
						{
							sendCommand("330S711", input1.getText().toString(), 1);
						}
						else 
						{
							Toast.makeText(Setting2.this, R.string.exceed_limit, 3000).show();
						}
					}
				}
			});
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.upload_interval)))//定时上报时间间隔
		{
			inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			
			input1=new EditText(this);
			// The hint and range depend on the model: 127 accepts 1 to 240, 172 shows the stored
			// uploadTime instead of a hint, and any other model accepts 2 to 48.
			if (model == 127)
			{
				input1.setHint(R.string.time_1_240_hour);
			}else if (model == 172)
			{
				if (uploadTime != null)
				{
					input1.setText(uploadTime);
				}
			}else
			{
				input1.setHint(R.string.time_2_48_hour);
			}
			input1.setFocusable(true);
			input1.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
			inearLayout.addView(input1);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position))
			.setView(inearLayout)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					String inputText1 = input1.getText().toString();
		
					if (inputText1.length() == 0)
					{
						showAlertDialog(position);
					}
					else 
					{
						// Model 172 sends the text as S7122 without a range check; other models
						// check the range and send it as 330S714.
						if (model == 172)
						{
							sendCommand("S7122", input1.getText().toString(), 1);
						}else
						{
							// Any value outside the model's range shows the limit message and
							// returns before sending.
							int n = Integer.valueOf(inputText1);
							
							if (model == 127)
							{
								if(n < 1 || n > 240)
								{
									Toast.makeText(Setting2.this, R.string.exceed_limit, 3000).show();
									return;
								}
							}else
							{
								if(n < 2 || n > 48)
								{
									Toast.makeText(Setting2.this, R.string.exceed_limit, 3000).show();
									return;
								}
							}
							sendCommand("330S714", input1.getText().toString(), 1);
						}
					}
				}
			});
			builder.create();
			builder.show();
		}else if(list.get(position).equals(getResources().getString(R.string.Set_Master_number)))//设置主人号码
		{
			inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			
			// The master-number text is sent as typed, even when empty; the field is prefilled
			// with the stored center number.
			input1=new EditText(this);
			input1.setHint(R.string.Phone_Number);
			input1.setFocusable(true);
			input1.setInputType(EditorInfo.TYPE_CLASS_PHONE);
			input1.setText(center);
			inearLayout.addView(input1);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position))
			.setView(inearLayout)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					sendCommand("S7101", input1.getText().toString(), 1);
				}
			});
			
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.Restore_factory_settings)))//恢复出厂设置
		{
			// Factory reset on a 701 device is a plain confirmation that sends K5CONTROL with
			// "03"; every other device must first pass a password check.
			if(device!=null && device.model.equals("701"))
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
				builder.setTitle(list.get(position)).setMessage(R.string.Are_you_sure_to_send_the_command)
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						sendCommand("K5CONTROL", "03", 1);
					}
				});
				builder.create();
				builder.show();
			}else
			{
				inearLayout = new LinearLayout(this);
				inearLayout.setOrientation(LinearLayout.VERTICAL);
				inearLayout.setPadding(50, 20, 50, 0);
				
				input1=new EditText(this);
				input1.setHint(R.string.Login_Password);
				input1.setFocusable(true);
				inearLayout.addView(input1);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
				builder.setTitle(list.get(position))
				.setView(inearLayout)
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						String inputText1 = input1.getText().toString();
						String smsPass = AppData.GetInstance(Setting2.this).getSMSPass();
						// The expected password is the stored SMS password, or a built-in default
						// when that is null or empty.
						String expectedPass = (smsPass == null || smsPass.length() == 0) ? "123456" : smsPass;
			
						// An empty or wrong password reopens the dialog without any message; only
						// an exact match sends S7113.
						if (inputText1.length() == 0 || !inputText1.equals(expectedPass))
						{
							showAlertDialog(position);
						}
						else 
						{
							sendCommand("S7113", "", 1);
						}
					}
				});
				
				builder.create();
				builder.show();
			}
		}
		else if(list.get(position).equals(getResources().getString(R.string.GPS_on)))//打开GPS供电
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position)).setMessage(R.string.Are_you_sure_to_send_the_command)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					sendCommand("330S712", "", 1);
				}
			});
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.GPS_off)))//关闭GPS供电
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position)).setMessage(R.string.Are_you_sure_to_send_the_command)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					sendCommand("330S713", "", 1);
				}
			});
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.timing_GPS_on)))//定时打开GPS供电
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position))
			.setMessage(R.string.Are_you_sure_to_send_the_command)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					sendCommand("S71330K", "", 1);
				}
			});
			
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.timing_GPS_off)))//定时关闭GPS供电
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position))
			.setMessage(R.string.Are_you_sure_to_send_the_command)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					sendCommand("S71330G", "", 1);
				}
			});
			
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.timing_tracking)))//定时跟踪
		{
			// Model 104 gets a plain confirmation; other models enter an interval in hours and a
			// start time, sent together as "hours-HH:mm", e.g. "4-08:30".
			if (model == 104) 
			{
				AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
				builder.setTitle(list.get(position))
				.setMessage(R.string.Are_you_sure_to_send_the_command)
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() 
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						sendCommand("S71D", "", 1);
					}
				});
				
				builder.create();
				builder.show();
			}else 
			{
				
				// Same time-picker pattern as the back-wake-up dialog, but without a clear button,
				// so a picked time can only be replaced.
				OnClickListener ocl=new OnClickListener() 
				{
					@Override
					public void onClick(View view) 
					{
						final EditText et=(EditText)view;
						try
						{
							calendar.setTime(sdftime.parse(et.getText().toString()));
						}
						catch (ParseException e)
						{
							e.printStackTrace();
							Date time = new Date() ;
							time.setHours(0);
							time.setMinutes(0);
							time.setSeconds(0);
							calendar.setTime(time);
						}

						TimePickerDialog dialog=new TimePickerDialog(Setting2.this,
								new TimePickerDialog.OnTimeSetListener() 
								{
									@Override
									public void onTimeSet(TimePicker timePicker,int hourOfDay, int minute) 
									{
										calendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
										calendar.set(Calendar.MINUTE, minute);
										et.setText(sdftime.format(calendar.getTime()));
									}
								},
								calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),true);

						dialog.show();
					}
				};
				
				inearLayout = new LinearLayout(this);
				inearLayout.setOrientation(LinearLayout.VERTICAL);
				inearLayout.setPadding(50, 20, 50, 0);
				
				input1=new EditText(this);
				input1.setHint(R.string.time_2_24_hour);
				input1.setFocusable(true);
				input1.setInputType(EditorInfo.TYPE_CLASS_NUMBER);
				inearLayout.addView(input1);
				
				input2=new EditText(this);
				input2.setHint(R.string.timing_tracking);
				input2.setCursorVisible(false);
				input2.setFocusable(false);
				input2.setFocusableInTouchMode(false);
				inearLayout.addView(input2);
				
				input2.setOnClickListener(ocl);
				
				AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
				builder.setTitle(list.get(position)).setView(inearLayout)
				.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int which)
					{
						// The parameter is sent as entered; neither field is checked, so an empty
						// field leaves an empty side of the dash.
						sendCommand("330S715", input1.getText().toString() + "-" +input2.getText().toString(), 1);
					}
				});
				builder.create();
				builder.show();
			}
		}
		else if(list.get(position).equals(getResources().getString(R.string.sentinel_tracking)))//哨岗跟踪
		{
			String[]timingArray = null;
			
			// Stored timing text longer than one character is split on commas; its first two parts
			// prefill the start and end fields.
			if (timing != null && timing.length() > 1)
			{
				timingArray = timing.split(",");
			}
			
			OnClickListener ocl=new OnClickListener() 
			{
				@Override
				public void onClick(View view) 
				{
					final EditText et=(EditText)view;
					try
					{
						calendar.setTime(sdftime.parse(et.getText().toString()));
					}
					catch (ParseException e)
					{
						e.printStackTrace();
						Date time = new Date() ;
						time.setHours(0);
						time.setMinutes(0);
						time.setSeconds(0);
						calendar.setTime(time);
					}

					TimePickerDialog dialog=new TimePickerDialog(Setting2.this,
							new TimePickerDialog.OnTimeSetListener() 
							{
								@Override
								public void onTimeSet(TimePicker timePicker,int hourOfDay, int minute) 
								{
									calendar.set(Calendar.HOUR_OF_DAY,hourOfDay);
									calendar.set(Calendar.MINUTE, minute);
									et.setText(sdftime.format(calendar.getTime()));
								}
							},
							calendar.get(Calendar.HOUR_OF_DAY),calendar.get(Calendar.MINUTE),true);

					dialog.show();
				}
			};
			
			inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			
			input1=new EditText(this);
			input1.setCursorVisible(false);
			input1.setFocusable(false);
			input1.setFocusableInTouchMode(false);
			// Both fields open the shared time picker, so they only ever hold picker output or the
			// stored text.
			if(timingArray!=null && timingArray.length>=1){input1.setText(timingArray[0]);}
			inearLayout.addView(input1);
			
			input2=new EditText(this);
			input2.setCursorVisible(false);
			input2.setFocusable(false);
			input2.setFocusableInTouchMode(false);
			if(timingArray!=null && timingArray.length>=2){input2.setText(timingArray[1]);}
			inearLayout.addView(input2);
			
			input1.setOnClickListener(ocl);
			input2.setOnClickListener(ocl);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position))
			.setView(inearLayout)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// timing is updated before sending, so reopening this dialog shows the new
					// window even before settings are reloaded.
					timing = input1.getText().toString() + "," + input2.getText().toString();

					sendCommand("330S7133", timing, 1);
				}
			});

			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.sentinel_tracking_close)))//关闭哨岗跟踪
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position))
			.setMessage(R.string.Are_you_sure_to_send_the_command)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					sendCommand("S71330DDG", "", 1);
				}
			});
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.work_model)))//工作模式
		{
			inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);

			// Work-mode dialog: a radio group chooses smart, general sleep or deep sleep mode, and
			// each mode shows its own inputs.
			RadioGroup rg = new RadioGroup(this);
			rg.setOrientation(LinearLayout.VERTICAL);

			final RadioButton rbtn1 = new RadioButton(this);
			// Radio ids are set to 0, 1 and 2 so the checked-change switch and the confirm switch
			// can use them directly; the stored K5WORK modes are 1 to 3, one higher than these
			// ids.
			rbtn1.setId(0);
			rbtn1.setText(R.string.Smart_mode);
			rg.addView(rbtn1);

			RadioButton rbtn2 = new RadioButton(this);
			rbtn2.setId(1);
			rbtn2.setText(R.string.General_sleep_mode);
			rg.addView(rbtn2);

			final RadioButton rbtn3 = new RadioButton(this);
			rbtn3.setId(2);
			rbtn3.setText(R.string.Deep_sleep_mode);
			// The deep-sleep button is left out for model 702 and for 701 devices, so only the
			// first two modes can be chosen there.
			if((model==702 || (device!=null && device.model.equals("701")))){}else{rg.addView(rbtn3);}

			inearLayout.addView(rg);
			
			// Smart-mode choices; their positions map in the confirm handler to 10, 20, 40, 60,
			// 120, 240 and 300.
			String[] items2 = new String[] 
			{ 
					getResources().getString(R.string.second_10), 
					getResources().getString(R.string.second_20),
					getResources().getString(R.string.second_40), 
					getResources().getString(R.string.second_60),
					getResources().getString(R.string.second_120), 
					getResources().getString(R.string.second_240),
					getResources().getString(R.string.second_300), 
			};

			ArrayAdapter<String> aa2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, items2);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout rl_a = new RelativeLayout(this);
			rl_a.setLayoutParams(params);

			spinner2 = new Spinner(this);
			spinner2.setAdapter(aa2);
			spinner2.setLayoutParams(params);
			rl_a.addView(spinner2);

			TextView tv_a = new TextView(this);
			RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
			params1.addRule(RelativeLayout.CENTER_VERTICAL);
			params1.leftMargin = 120;
			tv_a.setLayoutParams(params1);
			tv_a.setText(R.string.click_select_time);
			tv_a.setTextColor(Color.rgb(174,174,174));
			rl_a.addView(tv_a);

			inearLayout.addView(rl_a);

			// General-sleep choices; their positions map to 10, 30, 60, 120, 240, 360, 480, 600,
			// 720 and 1440 when sent and when prefilled.
			String[] items3 = new String[] 
			{ 
					getResources().getString(R.string.second_600),
					getResources().getString(R.string.second_1800),
					getResources().getString(R.string.second_3600),
					getResources().getString(R.string.second_7200),
					getResources().getString(R.string.second_14400),
					getResources().getString(R.string.second_21600),
					getResources().getString(R.string.second_28800),
					getResources().getString(R.string.second_36000),
					getResources().getString(R.string.second_43200),
					getResources().getString(R.string.second_86400) 
					};

			ArrayAdapter<String> aa3 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, items3);

			RelativeLayout.LayoutParams params2 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			RelativeLayout rl_b = new RelativeLayout(this);
			rl_b.setLayoutParams(params2);

			spinner3 = new Spinner(this);
			spinner3.setAdapter(aa3);
			spinner3.setLayoutParams(params2);
			rl_b.addView(spinner3);

			TextView tv_b = new TextView(this);

			RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			params3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
			params3.addRule(RelativeLayout.CENTER_VERTICAL);
			params3.rightMargin = 120;
			tv_b.setLayoutParams(params3);
			tv_b.setText(R.string.click_select_time);
			tv_b.setTextColor(Color.rgb(174,174,174));
			rl_b.addView(tv_b);

			inearLayout.addView(rl_b);

			input1 = new EditText(this);
			input1.setFocusable(false);
			input1.setFocusableInTouchMode(false);
			input1.setHint(R.string.startTime);
			
			// Deep-sleep start time: the picker opens at the field's current time, or at 00:00
			// when the field is empty, has no colon or cannot be parsed, and writes back HH:mm.
			input1.setOnClickListener(new OnClickListener() 
			{
				@Override
				public void onClick(View v) 
				{
					int hour = 0;
					int minute = 0;
					String startTime = input1.getText().toString().trim();// 获取开始时间
					
					if (!TextUtils.isEmpty(startTime) && startTime.contains(":"))// 有数值，则设置为默认
					{
						try 
						{
							Calendar mC = Calendar.getInstance();
							mC.setTime(sdftime.parse(startTime));
							hour = mC.get(Calendar.HOUR_OF_DAY);
							minute = mC.get(Calendar.MINUTE);
						} catch (ParseException e) 
						{
							e.printStackTrace();
						}
					}

					TimePickerDialog mTPD = new TimePickerDialog(Setting2.this,
							new TimePickerDialog.OnTimeSetListener() 
							{

								@Override
								public void onTimeSet(TimePicker view,
										int hourOfDay, int minute) 
								{
									Calendar mC = Calendar.getInstance();
									mC.set(Calendar.HOUR_OF_DAY, hourOfDay);
									mC.set(Calendar.MINUTE, minute);

									input1.setText(sdftime.format(mC.getTime()));
								}
							}, hour, minute, true);

					mTPD.show();
				}
			});

			inearLayout.addView(input1);
			
			input2 =new EditText(this);
			input2.setInputType(EditorInfo.TYPE_CLASS_PHONE);
			input2.setHint(R.string.openOrCloseTime_PS);
			inearLayout.addView(input2);
			
			// Shows only the inputs of the checked mode. It is attached before the prefill below,
			// so the setChecked calls there also apply the matching visibility.
			rg.setOnCheckedChangeListener(new OnCheckedChangeListener() 
			{

				@Override
				public void onCheckedChanged(RadioGroup group, int checkedId) 
				{
					switch (checkedId)
					{
					case 0:
						rl_a.setVisibility(View.VISIBLE);
						rl_b.setVisibility(View.GONE);
						input1.setVisibility(View.GONE);
						input2.setVisibility(View.GONE);
						break;
					case 1:
						rl_a.setVisibility(View.GONE);
						rl_b.setVisibility(View.VISIBLE);
						input1.setVisibility(View.GONE);
						input2.setVisibility(View.GONE);
						break;
					case 2:
						rl_a.setVisibility(View.GONE);
						rl_b.setVisibility(View.GONE);
						input1.setVisibility(View.VISIBLE);
						input2.setVisibility(View.VISIBLE);
						break;
					default:
						break;
					}

				}
			});
			
			// K5WORK prefill, split at the comma into mode and value. For example "02,60" checks
			// general sleep and selects the third spinner3 entry, and "03,08:00-12" fills the
			// start time with 08:00 and the hour count with 12.
			int n = 0;
			String m = "";
			if(!TextUtils.isEmpty(K5WORK) && K5WORK.contains(","))
			{
				String[]strs = K5WORK.split(",");
				n=Integer.valueOf(strs[0]);
				m=strs[1];
			}
			
			// A missing value or a mode outside 1 to 3 falls back to smart mode.
			if(n>=1 && n<=3)
			{
				switch (n) {
				case 1:
					rbtn1.setChecked(true);
					break;
				case 2:
					rbtn2.setChecked(true);
					break;
				case 3:
					rbtn3.setChecked(true);
					break;
				default:
					break;
				}
			}else
			{
				rbtn1.setChecked(true);
			}
			
			if(n==1)
			{
				rl_a.setVisibility(View.VISIBLE);
				rl_b.setVisibility(View.GONE);
				input1.setVisibility(View.GONE);
				input2.setVisibility(View.GONE);
				
				// A value not listed leaves the spinner at its first entry.
				switch (Integer.valueOf(m)) {
				case 10:
					spinner2.setSelection(0);
					break;
				case 20:
					spinner2.setSelection(1);
					break;
				case 40:
					spinner2.setSelection(2);
					break;
				case 60:
					spinner2.setSelection(3);
					break;
				case 120:
					spinner2.setSelection(4);
					break;
				case 240:
					spinner2.setSelection(5);
					break;
				case 300:
					spinner2.setSelection(6);
					break;
				default:
					break;
				}
			}else if(n==2)
			{
				rl_a.setVisibility(View.GONE);
				rl_b.setVisibility(View.VISIBLE);
				input1.setVisibility(View.GONE);
				input2.setVisibility(View.GONE);
				
				switch (Integer.valueOf(m)) {
				case 10:
					spinner3.setSelection(0);
					break;
				case 30:
					spinner3.setSelection(1);
					break;
				case 60:
					spinner3.setSelection(2);
					break;
				case 120:
					spinner3.setSelection(3);
					break;
				case 240:
					spinner3.setSelection(4);
					break;
				case 360:
					spinner3.setSelection(5);
					break;
				case 480:
					spinner3.setSelection(6);
					break;
				case 600:
					spinner3.setSelection(7);
					break;
				case 720:
					spinner3.setSelection(8);
					break;
				case 1440:
					spinner3.setSelection(9);
					break;
				default:
					break;
				}
			}else if(n==3)
			{
				rl_a.setVisibility(View.GONE);
				rl_b.setVisibility(View.GONE);
				input1.setVisibility(View.VISIBLE);
				input2.setVisibility(View.VISIBLE);
				// The deep-sleep value is "start-hours"; without a dash the fields stay empty.
				if(m.contains("-"))
				{
					String[]strs=m.split("-");
					input1.setText(strs[0]);
					input2.setText(strs[1]);
				}
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position))
			.setView(inearLayout)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Starts from the stored K5WORK, which is sent unchanged if no known radio id
					// is checked.
					String param = K5WORK;

					// Builds "mode,value", e.g. smart mode with its second entry gives "01,20" and
					// general sleep with its last entry gives "02,1440".
					switch (rg.getCheckedRadioButtonId()) 
					{
					case 0:
						param = "01,";
						switch (spinner2.getSelectedItemPosition()) 
						{
						case 0:
							param += "10";
							break;
						case 1:
							param += "20";
							break;
						case 2:
							param += "40";
							break;
						case 3:
							param += "60";
							break;
						case 4:
							param += "120";
							break;
						case 5:
							param += "240";
							break;
						case 6:
							param += "300";
							break;
						default:
							break;
						}
						break;
					case 1:
						param = "02,";
						switch (spinner3.getSelectedItemPosition()) 
						{
						case 0:
							param += "10";
							break;
						case 1:
							param += "30";
							break;
						case 2:
							param += "60";
							break;
						case 3:
							param += "120";
							break;
						case 4:
							param += "240";
							break;
						case 5:
							param += "360";
							break;
						case 6:
							param += "480";
							break;
						case 7:
							param += "600";
							break;
						case 8:
							param += "720";
							break;
						case 9:
							param += "1440";
							break;
						default:
							break;
						}
						break;
					case 2:
						// The start time is required. The hour count must be 1..24, e.g.
						// "03,08:00-12"; anything but one or two digits is out of range. An
						// empty count returns without sending and without a message.
						param = "03,";
						if(TextUtils.isEmpty(input1.getText().toString().trim()))
						{
							Toast.makeText(Setting2.this, R.string.enter_time_PS, 1).show();
							return;
						}
						if(!TextUtils.isEmpty(input2.getText().toString().trim()))
						{
							int i = input2.getText().toString().trim().matches("\\d{1,2}") ? Integer.valueOf(input2.getText().toString().trim()) : 0;
							if(i>=1 && i<=24)
							{
								param += (input1.getText().toString().trim()+"-"+input2.getText().toString().trim());
								break;
							}
							Toast.makeText(Setting2.this, R.string.correct_input, 1).show();
						}
						return;
					default:
						break;
					}
					// Reached only by the break statements; the deep-sleep branch returns early on
					// any missing or invalid input.
					sendCommand("K5WORK", param, 1);

				}
			});
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.shake_level)))//震动灵敏度
		{
			inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			
			// Position 0 switches shake alarm off and positions 1 to 5 are the sensitivity levels;
			// the position itself is the value sent.
			String[] items2 = new String[] 
					{ 
					getResources().getString(R.string.close), 
					getResources().getString(R.string.shake_level1),
					getResources().getString(R.string.shake_level2),
					getResources().getString(R.string.shake_level3),
					getResources().getString(R.string.shake_level4),
					getResources().getString(R.string.shake_level5),
					};

			ArrayAdapter<String> aa2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, items2);

			spinner1 = new Spinner(this);
			spinner1.setAdapter(aa2);
			
			// Prefills from the part of K5SET after its first comma when it lies in 0 to 5;
			// otherwise the spinner stays on "close".
			int n = 0;
			if(!TextUtils.isEmpty(K5SET) && K5SET.contains(","))n = Integer.valueOf(K5SET.split(",")[1]);
			if(n>=0 && n<=5)spinner1.setSelection(n);
			
			inearLayout.addView(spinner1);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position))
			.setView(inearLayout)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// For example level 3 sends "02,3".
					sendCommand("K5SET", "02," + String.valueOf(spinner1.getSelectedItemPosition()), 1);
				}
			});
			
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.remote_control)))//远程控制
		{
			inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			
			String[] items2 = new String[] 
					{ 
					getResources().getString(R.string.device_reboot), 
					getResources().getString(R.string.shutdown),
					};

			ArrayAdapter<String> aa2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, items2);

			spinner1 = new Spinner(this);
			spinner1.setAdapter(aa2);
			inearLayout.addView(spinner1);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position))
			.setView(inearLayout)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// Reboot (position 0) sends K5CONTROL with "02" and shutdown (position 1)
					// sends "04", the same codes as the separate restart and manual-shutdown
					// entries.
					String param = "02";
					switch (spinner1.getSelectedItemPosition()) 
					{
					case 0:
						param = "02";
						break;
					case 1:
						param = "04";
						break;
					default:
						break;
					}
					sendCommand("K5CONTROL", param, 1);
				}
			});
			
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.shutdown_hand_Boot)))//手动关机
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position)).setMessage(R.string.Are_you_sure_to_send_the_command)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					sendCommand("K5CONTROL", "04", 1);
				}
			});
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.Remote_restart)))//远程重启
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position)).setMessage(R.string.Are_you_sure_to_send_the_command)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					sendCommand("K5CONTROL", "02", 1);
				}
			});
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.center_phoneNumber)))//中心号码
		{
			inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			
			input1 = new EditText(this);
			input1.setInputType(EditorInfo.TYPE_CLASS_PHONE);
			input1.setHint(R.string.phone_num);
			input1.setText(center);
			inearLayout.addView(input1);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position))
			.setView(inearLayout)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// The trimmed number must not be empty; an empty entry shows a message and the
					// dialog closes without sending.
					String param = input1.getText().toString().trim();
					if(TextUtils.isEmpty(param))
					{
						Toast.makeText(Setting2.this, R.string.no_null, 1).show();
					}else
					{
						sendCommand("K5CENTER", param, 1);
					}
				}
			});
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.vox)))//声控录音
		{
			inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			
			String[] items2 = new String[] 
					{ 
					getResources().getString(R.string.close), 
					getResources().getString(R.string.open),
					};

			ArrayAdapter<String> aa2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, items2);

			spinner1 = new Spinner(this);
			spinner1.setAdapter(aa2);
			
			// Any stored value other than 0 shows "open"; on confirm "close" sends "03,00" and
			// "open" sends "03,02".
			if(!TextUtils.isEmpty(K5SETAMR) && K5SETAMR.contains(","))
			{
				int n = Integer.valueOf(K5SETAMR.split(",")[1]);
				spinner1.setSelection(n==0?0:1);
			}
			
			inearLayout.addView(spinner1);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position))
			.setView(inearLayout)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// The default matches position 0, so an unexpected position still sends the
					// "off" value.
					String param = "03,00";
					switch (spinner1.getSelectedItemPosition()) 
					{
					case 0:
						param = "03,00";
						break;
					case 1:
						param = "03,02";
						break;
					default:
						break;
					}
					sendCommand("K5SETAMR", param, 1);
				}
			});
			
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.removeAlert)))//移动报警
		{
			inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			
			String[] items2 = new String[] 
					{ 
					getResources().getString(R.string.close), 
					getResources().getString(R.string.open),
					};

			ArrayAdapter<String> aa2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, items2);

			spinner1 = new Spinner(this);
			spinner1.setAdapter(aa2);
			
			if(!TextUtils.isEmpty(K5SETCC) && K5SETCC.contains(","))
			{
				int n = Integer.valueOf(K5SETCC.split(",")[1]);
				spinner1.setSelection(n==0?0:1);
			}
			
			inearLayout.addView(spinner1);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position))
			.setView(inearLayout)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Movement alarm: "close" sends "05,00" and "open" sends "05,01"; the prefill
					// from K5SETCC treats any non-zero value as open.
					String param = "05,00";
					switch (spinner1.getSelectedItemPosition()) 
					{
					case 0:
						param = "05,00";
						break;
					case 1:
						param = "05,01";
						break;
					default:
						break;
					}
					sendCommand("K5SETCC", param, 1);
				}
			});
			
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.auditory_function)))//监听功能
		{
			inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			
			String[] items2 = new String[] 
					{ 
					getResources().getString(R.string.close), 
					getResources().getString(R.string.open),
					};

			ArrayAdapter<String> aa2 = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, items2);

			spinner1 = new Spinner(this);
			spinner1.setAdapter(aa2);
			
			// The stored K5SETJT wins; with none, a 701 device opens with "open" selected.
			if(!TextUtils.isEmpty(K5SETJT) && K5SETJT.contains(","))
			{
				int n = Integer.valueOf(K5SETJT.split(",")[1]);
				spinner1.setSelection(n==0?0:1);
			}else if(device!=null && device.model.equals("701"))
			{
				spinner1.setSelection(1);
			}
			
			inearLayout.addView(spinner1);
			
			// Only for 701 devices, a hint is shown while "open" is selected and hidden for
			// "close", updated as the selection changes.
			if(device!=null && device.model.equals("701"))
			{
				final TextView tv = new TextView(this);
				tv.setText(R.string.install_audioCard_ps);
				inearLayout.addView(tv);
				
				spinner1.setOnItemSelectedListener(new OnItemSelectedListener() 
				{
					@Override
					public void onItemSelected(AdapterView<?> parent,View view, int position, long id) 
					{
						switch (position) 
						{
						case 0:
							tv.setVisibility(View.GONE);
							break;
						case 1:
							tv.setVisibility(View.VISIBLE);
							break;
						default:
							break;
						}
					}
					
					@Override
					public void onNothingSelected(AdapterView<?> parent) {}
				});
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position))
			.setView(inearLayout)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() 
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// "close" sends "04,00" and "open" sends "04,01".
					String param = "04,00";
					switch (spinner1.getSelectedItemPosition()) 
					{
					case 0:
						param = "04,00";
						break;
					case 1:
						param = "04,01";
						break;
					default:
						break;
					}
					sendCommand("K5SETJT", param, 1);
				}
			});
			
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.remote_boot))||list.get(position).equals(getResources().getString(R.string.remote_boots)))//远程开机
		{
			// Both boot labels send the same K5CONTROLKJ command with an empty parameter.
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position)).setMessage(R.string.remote_boot_ps)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					sendCommand("K5CONTROLKJ", "", 1);
				}
			});
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.shutdown)))//关机
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position)).setMessage(R.string.Are_you_sure_to_send_the_command)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					sendCommand("K5CONTROLGJ", "", 1);
				}
			});
			// For 701 devices the message is replaced after the builder chain, so the shutdown
			// dialog shows the sleep explanation while still sending K5CONTROLGJ.
			if(device!=null && device.model.equals("701")){builder.setMessage(R.string.remote_sleep_ps);}
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.remote_sleep)))//远程休眠
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(Setting2.this);
			builder.setTitle(list.get(position)).setMessage(R.string.remote_sleep_ps)
			.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					sendCommand("K5CONTROLGJ", "", 1);
				}
			});
			builder.create();
			builder.show();
		}
		else if(list.get(position).equals(getResources().getString(R.string.changePassword)))//修改密码
		{
			// The three navigation entries open another activity with no extras instead of sending
			// a command.
			Intent intentD = new Intent();
			intentD.setClass(this, Password.class);
			startActivity(intentD);
		}
		else if(list.get(position).equals(getResources().getString(R.string.deviceinfo)))//设备参数
		{
			Intent intentD = new Intent();
			intentD.setClass(this, DeviceInfo.class);
			startActivity(intentD);
		}
		else if(list.get(position).equals(getResources().getString(R.string.audio)))//录音
		{
			Intent intentD = new Intent();
			intentD.setClass(this, Audio.class);
			startActivity(intentD);
		}
		
	}

	/**
	 * Sends one command through the SendCommandByAPP service for the selected device; the id
	 * passed in comes back with the reply, and every caller here uses 1, which onWebServiceReceive
	 * treats as a command reply.
	 */
	private void sendCommand(String commandType, String content, int id)
	{
		// Stores the type before the request is made.
		command = commandType;

		// Shows the "sending" message while the request runs; SN is sent empty and Model as 0, and
		// the parameter goes under the "Paramter" key.
		WebService ws = new WebService(this, id,getString(R.string.command_sending), false, "SendCommandByAPP");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("SN", "");
		property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		property.put("CommandType", commandType);
		property.put("Model", 0);
		property.put("Paramter", content);
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	/**
	 * Requests the device's current settings with id 0; the reply refreshes the prefill fields but
	 * not the list entries.
	 */
	private void loadData()
	{
		WebService ws = new WebService(this, 0,(String) getResources().getText(R.string.loading),
				"GetDeviceSetInfo");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}
	
	/**
	 * Requests device details with id _GetDeviceDetail, passing the stored time zone; the reply
	 * replaces device.
	 */
	private void GetDeviceDetail()
	{
		WebService ws = new WebService(this, _GetDeviceDetail, true,
				"GetDeviceDetail");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", AppData.GetInstance(this)
				.getSelectedDevice());
		property.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}
	
	/**
	 * Single entry point for every WebService reply; the request id chooses how the result is
	 * read.
	 */
	@Override
	public void onWebServiceReceive(String method, int id, String result) 
	{
		// Settings reply: only state 0 updates fields, and each field changes only when its key is
		// present, so a partial reply keeps the other values.
		if(id==0)
		{
			try 
			{
				JSONObject jsonObject=new JSONObject(result);
				int state=jsonObject.getInt("state");
				
				if(state==0)
				{
					// The reply's "timer" key goes into uploadTime, not into the timer field.
					if(jsonObject.has("BSJUPLOAD")){BSJUPLOAD=jsonObject.getString("BSJUPLOAD");}
					if(jsonObject.has("center")){center=jsonObject.getString("center");}
					if(jsonObject.has("timer")){uploadTime=jsonObject.getString("timer");}
					if(jsonObject.has("K5WORK")){K5WORK=jsonObject.getString("K5WORK");}
					if(jsonObject.has("K5SET")){K5SET=jsonObject.getString("K5SET");}
					if(jsonObject.has("K5SETAMR")){K5SETAMR=jsonObject.getString("K5SETAMR");}
					if(jsonObject.has("K5SETCC")){K5SETCC=jsonObject.getString("K5SETCC");}
					if(jsonObject.has("K5SETJT")){K5SETJT=jsonObject.getString("K5SETJT");}
				}
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
		else if(id==1)// 发送命令获得返回
		{
			// The listed literal replies each map to one message and end the flow; any other reply
			// is taken as the new command id.
			if(result.equals("waring_internet_error"))//未连接网络
			{
				Toast.makeText(this, R.string.command_saved, 3000).show();
			}
			else if(result.equals("-1"))
			{
				Toast.makeText(this, R.string.device_notexist, 3000).show();
			} 
			else if(result.equals("-2"))
			{
				Toast.makeText(this, R.string.device_offline, 3000).show();
			}
			else if(result.equals("-3"))
			{
				Toast.makeText(this, R.string.command_send_failed, 3000).show();
			}
			else if(result.equals("-4"))
			{
				Toast.makeText(this, R.string.command_invalid, 3000).show();
			}
			else if(result.equals("-5"))
			{
				Toast.makeText(this, R.string.command_save, 3000).show();
			}
			else 
			{
				// 启动加载中
				loadingDialogHandler.sendEmptyMessage(0);

				// The progress dialog is requested through its handler, any previous timer is
				// cancelled, the poll count is reset and the first poll is posted at once.
				if (timer != null) 
				{
					timer.cancel();
					timer.purge();
				}

				getResponseTimes = 1;
				// Integer.parseInt here expects the reply to be a plain number.
				commandId = Integer.parseInt(result);

				getResponseHandler.sendEmptyMessage(0);
			}

		}
		else if(id==10)
		{
			// Same error mapping as the command reply, but any other result only shows a "sending"
			// message and starts no polling.
			if(result.equals("-1"))//设备不存在
			{
				Toast.makeText(this, R.string.device_notexist, 3000).show();
			}
			else if(result.equals("-2"))//设备不在线
			{
				Toast.makeText(this, R.string.device_offline, 3000).show();
			}
			else if(result.equals("-3"))
				{
					Toast.makeText(this, R.string.command_send_failed, 3000).show();
				}
			else if(result.equals("-4"))//参数错误
			{
				Toast.makeText(this, R.string.command_invalid, 3000).show();
			}
			else if(result.equals("-5"))
			{
				Toast.makeText(this, R.string.command_save, 3000).show();
			}else
			{
				Toast.makeText(this, R.string.commandsending, 3000).show();
			}
		}
		else if(id==2)//获取命令返回结果
		{
			// Poll reply: state 0 with isResponse 0 means the device has not answered yet.
			try 
			{
				JSONObject jsonObject=new JSONObject(result);
				int state=jsonObject.getInt("state");
				
				if(state==0)
				{
					// 未响应
					if (jsonObject.getInt("isResponse") == 0) 
					{
						// Polls run at once, after 5 s and after a further 5 s; the third
						// unanswered reply gives up. Trace: count 1 becomes 2, then 3, then 3 < 3
						// fails and the timeout message is shown.
						if (getResponseTimes < 3) 
						{
							getResponseTimes++;
							// The TimerTask runs on the timer's own thread, so it only posts a
							// message; the handler then makes the request on its own thread.
							Timer gettimer = new Timer();
							gettimer.schedule(new TimerTask() 
							{
								@Override
								public void run() 
								{
									getResponseHandler.sendEmptyMessage(0);
								}
							}, 5000);
						} 
						else 
						{
							// Timeout: the message is shown, any timer is cancelled and the
							// progress dialog is closed.
							Toast.makeText(this, R.string.commandsendtimeout,3000).show();

							// 关闭服务器轮询
							if (timer != null) 
							{
								timer.cancel();
								timer.purge();
							}

							loadingDialogDismissHandler.sendEmptyMessage(0);
						}
					} 
					else 
					{
						// Any non-zero isResponse counts as answered.
						Toast.makeText(this, R.string.commandsendsuccess,3000).show();

						// 关闭服务器轮询
						if (timer != null) 
						{
							timer.cancel();
							timer.purge();
						}

						loadingDialogDismissHandler.sendEmptyMessage(0);
						
						// Reloading after success lets the next dialog prefill from the new
						// settings.
						loadData();
					}
				} 
				else if (state == 2002) 
				{
					// 关闭服务器轮询
					if (timer != null) 
					{
						timer.cancel();
						timer.purge();
					}
					loadingDialogDismissHandler.sendEmptyMessage(0);

					Toast.makeText(this, R.string.no_result, 3000).show(); 
				} 
				else 
				{
					// 关闭服务器轮询
					if (timer != null) 
					{
						timer.cancel();
						timer.purge();
					}

					loadingDialogDismissHandler.sendEmptyMessage(0);

					Toast.makeText(this, R.string.getdataerror, 3000).show();
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		else if(id==100)
		{
			try 
			{
				JSONObject jsonObject=new JSONObject(result);
				int state=jsonObject.getInt("state");
				// Only state 0 builds a new Device; a failed reply leaves the old device in place.
				if(state==0)
				{
					device = new Device();
					
					device.model =jsonObject.getString("model");
					// Model 71 gives device type 2, 72 gives 3, 123 gives 4, and any other number
					// gives 1.
					if(Integer.parseInt(device.model)==71)
					{
						device.devicetype=2;
					}
					else if(Integer.parseInt(device.model)==72)
					{
						device.devicetype=3;
					}
					else if(Integer.parseInt(device.model)==123)
					{
						device.devicetype=4;
					}
					else
					{
						device.devicetype=1;
					}
					device.name = jsonObject.getString("name");
					device.mobile = jsonObject.getString("phone");
					device.imei = jsonObject.getString("sn");
					device.deviceId = Integer.parseInt(jsonObject.getString("id"));
				}
			} catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
		
	}

	/**
	 * Shows the "waiting for response" progress dialog, first dismissing one still open from an
	 * earlier command.
	 */
	private Handler loadingDialogHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);

				if (loadingProgressDialog != null)
				{
					loadingProgressDialog.dismiss();
					loadingProgressDialog = null;
				}

				loadingProgressDialog = new ProgressDialog(Setting2.this);
				loadingProgressDialog
						.setMessage(getResources().getString(
								R.string.commandsendwaitresponse));
				// The dialog can be cancelled by the user; polling carries on and its end still
				// calls the dismiss handler, which copes with a dialog already closed.
				loadingProgressDialog.setCancelable(true);
				loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loadingProgressDialog.show();
			} 
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Closes and forgets the progress dialog if one exists; called on timeout, success and error
	 * states.
	 */
	private Handler loadingDialogDismissHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);

				if (loadingProgressDialog != null) 
				{
					loadingProgressDialog.dismiss();
					loadingProgressDialog = null;
				}
			} 
			catch (Exception ex)
			{
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Makes one GetResponse request for the current commandId with id 2, so the reply returns to
	 * the poll branch of onWebServiceReceive, which decides whether to post this message again.
	 */
	private Handler getResponseHandler = new Handler() 
	{
		@Override
		public void handleMessage(Message msg)
		{
			try
			{
				super.handleMessage(msg);

				// The request shows no loading message of its own, because the progress dialog
				// already covers the whole wait.
				WebService ws = new WebService(Setting2.this, 2, false,
						"GetResponse");
				HashMap<String, Object> property = new HashMap<String, Object>();
				property.put("CommandID", commandId);
				property.put("TimeZones", AppData.GetInstance(Setting2.this).getTimeZone());

				ws.addWebServiceListener(Setting2.this);
				ws.SyncGet(property);
			} 
			catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	};

	/**
	 * Adapter over list: one row per label, with the icon from iconMap.
	 */
	private class MyListAdapter extends BaseAdapter 
	{
		private Context mContext;

		public MyListAdapter(Context context)
		{
			mContext = context;
		}

		@Override
		public int getCount() 
		{
			return list.size();
		}

		@Override
		public Object getItem(int position) 
		{
			// Returns the position itself rather than the label.
			return position;
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// Each call inflates a new row and ignores convertView, so rows are never reused.
			RelativeLayout _rl = (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.setting_list_item, parent, false);

			TextView deviceName = (TextView) _rl.findViewById(R.id.list_item_textView_Name);
			deviceName.setText(list.get(position));

			ImageView iv = (ImageView) _rl.findViewById(R.id.iv1);

			// Labels missing from iconMap keep whatever image the row layout defines.
			if (iconMap.containsKey(list.get(position))) 
			{
				iv.setImageResource(iconMap.get(list.get(position)));
			}

			return _rl;
		}

	}
	
	/**
	 * Converts density-independent pixels to pixels, rounding to nearest: 40 dp at density 2.0
	 * gives 80.5, truncated to 80; 30 dp at 1.5 gives 45.5, truncated to 45.
	 */
	public int dip2px(float dipValue) 
	{
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	/**
	 * Inverse of dip2px with the same rounding: 80 px at density 2.0 gives 40.5, truncated to 40.
	 */
	public int px2dip(float pxValue) 
	{
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
