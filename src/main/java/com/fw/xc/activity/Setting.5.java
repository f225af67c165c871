package com.fw.xc.activity;

import android.app.Activity;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telephony.SmsManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.db.SendDBM;
import com.fw.gps.model.Device;
import com.fw.gps.model.Send;
import com.fw.gps.util.WebService;
import com.fw.xc.R;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Setting extends Activity implements  WebService.WebServiceListener{
	private List<String> listCommand;
	private SendDBM logDB;
	private Device device;
	private int TPosition;
	private Map<String, Integer> iconMap;
	private Timer timer;
	private ProgressDialog loadingProgressDialog;
	private int model=0;	
	private static String ACTION_SMS_SEND = "com.example.sms.send";
	private static String ACTION_SMS_DELIVERY = "com.example.sms.delivery";
	private SMSReceiver sendReceiver, deliveryReceiver;
	private int commandId;
	private String commandP;
	private int sleepModel, power,ywsleep;
	private int BSJWORKMODEL;
	private String CENTER, WHITELIST1,timers,BSJSLEEP,BSJSPEED,BSJDXH;
	private String YSJTIMER;
	private int UPLOAD;
	String _330S714;
	String S71173;
	String S7109;
	String S7146; 
	private String centerPhone, vib;
	private int getResponseTimes;
	private HashMap<String, String> httpCommand;
	private HashMap<String, String> dictCommand;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
	private String SF808;
	private String BSJSF="";
	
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

		/**
		 * The icon is looked up by the command's display text from dictCommand, not by its key, so
		 * iconMap keys must match the localized strings.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			RelativeLayout _rl = (RelativeLayout) LayoutInflater.from(mContext)
					.inflate(R.layout.setting_list_item, parent, false);
			TextView DevivceName = (TextView) _rl
					.findViewById(R.id.list_item_textView_Name);
			DevivceName.setText(dictCommand
					.get(listCommand.get(position)));
			ImageView iv = (ImageView) _rl.findViewById(R.id.iv1);
			Log.e("print", "----adapter-" + listCommand.get(position));
			if (iconMap.containsKey(dictCommand
					.get(listCommand.get(position)))) {
				iv.setImageResource(iconMap.get(dictCommand
						.get(listCommand.get(position))));
			}
			return _rl;
		}

	} 
	 /**
	  * Right-aligns src in a field of len bytes, filling the left with '0'. For example,
	  * padLeft("42", 5) gives "00042". src must encode to at most len bytes in the default
	  * charset, or the array copy throws.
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
	 * Sends go over the web service (request id 1) when sendtype is 1, otherwise by SMS to the
	 * device's number. Only the SMS path opens loadingProgressDialog here; SMSReceiver closes it.
	 */
	private void sendCommand(String type, String content) {

		if (device.sendtype == 1) {
			WebService ws = new WebService(this, 1,
					getResources().getString(R.string.command_sending), false,
					"SendCommandByAPP");
			HashMap<String, Object> property = new HashMap<String, Object>();
			property.put("SN", device.imei);
			property.put("DeviceID", device.deviceId);
			property.put("CommandType", type);
			property.put("Model", device.model);
			property.put("Paramter", content);
			ws.addWebServiceListener(this);
			ws.SyncGet(property);

		} else {
			String sendaddress = device.mobile;
			String smsBody = content;
			// Kept so SMSReceiver can record the sent text in the log once the send succeeds.
			commandP = content;
			SmsManager smsMag = SmsManager.getDefault();

			Intent sendIntent = new Intent(ACTION_SMS_SEND);
			// Both PendingIntents use request code 0 and a fixed action, so each send reuses the
			// same broadcast instead of adding a new one.
			PendingIntent sendPI = PendingIntent.getBroadcast(this, 0,
					sendIntent, 0);

			Intent deliveryIntent = new Intent(ACTION_SMS_DELIVERY);
			PendingIntent deliveryPI = PendingIntent.getBroadcast(this, 0,
					deliveryIntent, 0);
			smsMag.sendTextMessage(sendaddress, null, smsBody, sendPI,
					deliveryPI);
			loadingProgressDialog = new ProgressDialog(this);
			loadingProgressDialog.setMessage(getResources().getString(
					R.string.command_sending));
			loadingProgressDialog.setCancelable(true);
			loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			loadingProgressDialog.show();
		}

	}

	private void addDictCommand(int content, String name) {
		dictCommand.put(name,
				getResources().getString(content));
	}

	private void addHttpCommand(String command, String name) {
		httpCommand.put(name, command);
	}

	/**
	 * id 0 loads the device's current settings, id 1 is the reply to SendCommandByAPP, and id 2 is
	 * a poll for the device's answer to that command.
	 */
	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		if (id == 0) {

			try {
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("state");
				if (state == 0) {
					// sleep and power are parsed in their own try blocks so a non-numeric value
					// leaves the old value and does not stop the rest of the parse.
					try {
						if (jsonObject.getString("sleep").length() > 0)
							sleepModel = Integer.parseInt(jsonObject
									.getString("sleep"));
					} catch (Exception e) {
						e.printStackTrace();
					}
					// getString throws if the key is absent, which ends the parse here and leaves
					// the later fields unchanged.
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
					// These fields are read only for models 21, 159 and 90. Other models leave
					// them unchanged.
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
					if (model == 159) {
						if (jsonObject.getString("uploadTime").length() > 0)
							UPLOAD = jsonObject.getInt("uploadTime");
						CENTER = jsonObject.getString("center");
						WHITELIST1 = jsonObject.getString("bmd");
					}
					if (model == 90) {
						SF808 = jsonObject.getString("808SF");
						BSJSPEED = jsonObject.getString("BSJSPEED");
					}
					// These keys are optional. A field keeps its old value when its key is
					// missing.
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
			// The known error strings only raise a toast. Any other reply is taken as the numeric
			// command id to poll for.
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
				loadingDialogHandler.sendEmptyMessage(0);
				// Any earlier timeout is cancelled first so only one 50 s timeout is pending at a
				// time.
				if (timer != null) {
					timer.cancel();
					timer.purge();
				}

				timer = new Timer();
				timer.schedule(new TimerTask() {

					@Override
					public void run() {
						// The task runs on the Timer's thread, and creating a Toast there needs a
						// Looper on that thread.
						Looper.prepare();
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
				if (state == 0) {
					if (jsonObject.getInt("isResponse") == 0) {
						// While the device has not answered and the counter is below 3, another
						// poll is scheduled 5 s later. Otherwise it reports a timeout.
						if (getResponseTimes < 3) {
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
						// On a response the settings are reloaded, so the screen shows what the
						// device accepted.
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

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// unregisterReceiver throws for a receiver that is not registered, so both must stay
		// registered for the activity's lifetime.
		unregisterReceiver(sendReceiver);
		unregisterReceiver(deliveryReceiver);
	}

	public class SMSReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context _context, Intent _intent) {
			String action = _intent.getAction();
			int resultCode = getResultCode();

			// Whichever broadcast arrives first, send or delivery, closes the dialog.
			if (loadingProgressDialog != null) {
				loadingProgressDialog.dismiss();
				loadingProgressDialog = null;
			}
			if (action.equals(ACTION_SMS_SEND)) {
				switch (resultCode) {

				case Activity.RESULT_OK:
					Toast.makeText(Setting.this, R.string.Command_send_ok,
							3000).show();
					// log
					Send log = new Send();
					log.imei = device.imei;
					log.time = sdf.format(new Date());
					log.sendtype = device.sendtype;
					// TPosition must still point at the command that was sent, because the log
					// takes the command name from it.
					log.command = listCommand.get(TPosition);
					log.description = commandP;
					Toast.makeText(Setting.this, R.string.Command_send_ok,
							3000).show();

					logDB.add(log);
					
					break;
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
				// Only RESULT_ERROR_RADIO_OFF is reported for delivery. Every other delivery
				// result is ignored.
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
