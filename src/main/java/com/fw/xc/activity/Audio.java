package com.fw.xc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.audio.AudioAdapter;
import com.fw.audio.AudioModel;
import com.fw.audio.MListView;
import com.fw.gps.model.Device;
import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.WebService;
import com.fw.xc.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Audio extends Activity implements WebService.WebServiceListener, android.view.View.OnClickListener {

	private Activity mContext;
	private MListView mListView;
	private AudioAdapter mAdapter;
	private List<AudioModel> mDataArrays = new ArrayList<AudioModel>();
	private int lastVoiceId = -1;
	private int model;
	private Thread getThread = null;
	private int pageIndex = 1;
	private boolean downRefresh = false;
	private Device device;
	private final int _GetVoiceList = 0;
	private final int _GetVoiceNew = 2;
	private final int _SendCommand = 5;
	private final int _GetResponse = 4;
	private final int _DelVoice = 6;
	private final int _GetDeviceSetInfo = 7;
	private int commandId;
	private ProgressDialog loadingProgressDialog;
	Timer timer;
	private int selectItem;
	Button btn_command, btn_vox_continued, btn_audio_1_minute, btn_manual_record;
	String K5SETAMR;
	private int DeviceID;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.audio);
		mContext = this;
		Application application = (Application) this.getApplication();

		// Login type 0 looks up the model in the cached device list by the selected id, and model
		// stays 0 when no entry matches. Other login types read the model stored in AppData.
		if (AppData.GetInstance(this).getLoginType() == 0) {
			for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {
				try {
					JSONObject item = Application.GetDeviceListArray().getJSONObject(i);
					if (AppData.GetInstance(Audio.this).getSelectedDevice() == item.getInt("id")) {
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
		device = (Device) getIntent().getSerializableExtra("device");
		findViewById(R.id.btn_left).setOnClickListener(this);
		findViewById(R.id.btn_command).setOnClickListener(this);
		findViewById(R.id.btn_vox_continued).setOnClickListener(this);
		findViewById(R.id.btn_audio_1_minute).setOnClickListener(this);
		findViewById(R.id.btn_manual_record).setOnClickListener(this);
		// -1 marks a missing "DeviceID" extra, in which case the device selected in AppData is
		// used.
		DeviceID=getIntent().getIntExtra("DeviceID", -1);
		if(DeviceID==-1)
		{
			DeviceID=AppData.GetInstance(mContext).getSelectedDevice();
		}
		GetVoiceList();
		mListView = (MListView) findViewById(R.id.listview);
		mAdapter = new AudioAdapter(this, mDataArrays);
		mListView.setAdapter(mAdapter);
		mListView.setSelection(mListView.getCount() - 1);
		mListView.setOnRefreshListener(new MListView.OnRefreshListener() {
			@Override
			public void toRefresh() {
				// Pull-down loads the next page. downRefresh makes the reply handler end the
				// refresh animation instead of scrolling to the bottom.
				pageIndex++;
				GetVoiceList();
				downRefresh = true;
			}
		});
		mListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				// List view positions are one ahead of mDataArrays indexes, so position 3 maps to
				// element 2. selectItem is later read by delVoice, by the share button and by the
				// _DelVoice reply.
				selectItem = position - 1;
				// A device model "701" gets a menu with delete and share, while other devices go
				// straight to delete confirmation. device is null when the intent has no "device"
				// extra.
				if (device != null && device.model.equals("701")) {
					moreVoice();
				} else {
					delVoice();
				}

				return false;
			}
		});

		// Models 700 and 702 hide the generic command button and show the VOX button. They also
		// load the current K5SETAMR value, which the VOX dialog uses as its initial selection.
		if (model == 700 || model == 702) {
			btn_command = (Button) findViewById(R.id.btn_command);
			btn_vox_continued = (Button) findViewById(R.id.btn_vox_continued);
			btn_audio_1_minute = (Button) findViewById(R.id.btn_audio_1_minute);
			btn_manual_record = (Button) findViewById(R.id.btn_manual_record);
			btn_command.setVisibility(View.GONE);
			btn_vox_continued.setVisibility(View.VISIBLE);

			// A device model "701" gets the manual record button, and the others get the
			// one-minute button.
			if (device != null && device.model.equals("701")) {
				btn_manual_record.setVisibility(View.VISIBLE);
			} else {
				btn_audio_1_minute.setVisibility(View.VISIBLE);
			}
			GetDeviceSetInfo();
		}
	}

	void moreVoice() {

		// 长按更多事件
		LinearLayout ll = new LinearLayout(this);
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.setPadding(50, 20, 50, 0);
		Button btn_del = new Button(this);
		btn_del.setText(R.string.del_this_audio);
		ll.addView(btn_del);
		Button btn_share = new Button(this);
		btn_share.setText(R.string.share_audio_url);
		ll.addView(btn_share);
		AlertDialog.Builder db = new AlertDialog.Builder(this).setTitle(R.string.notice).setView(ll);
		final AlertDialog dialog = db.create();
		dialog.show();

		btn_del.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				delVoice();
				dialog.dismiss();
			}
		});

		btn_share.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				String txt = getString(R.string.share_audio_url_title);
				// Template placeholders are $$ for the device name, ## for the recording date and
				// @@ for the recording path. This menu opens only when device is non-null.
				txt = txt.replace("$$", device.name)
						.replace("##", mDataArrays.get(selectItem).getDate())
						.replace("@@", mDataArrays.get(selectItem).getPath());
				Intent iShare = new Intent(android.content.Intent.ACTION_SEND);
				iShare.setType("text/plain");
				iShare.putExtra(Intent.EXTRA_TEXT, txt);
				startActivity(Intent.createChooser(iShare, getString(R.string.share_audio_url)));
				dialog.dismiss();
			}
		});
	}

	void delVoice() {

		// 删除确认
		AlertDialog.Builder db = new AlertDialog.Builder(this).setTitle(R.string.notice).setMessage(R.string.sure_to_delete).setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				dialog.dismiss();
			}
		});
		AlertDialog dialog = db.create();
		dialog.setButton(this.getResources().getString(R.string.confirm), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Confirm sends DelDeviceVoice for the row at selectItem. The local row is removed
				// only when the _DelVoice reply arrives.
				WebService ws = new WebService(Audio.this, _DelVoice, true, "DelDeviceVoice");
				HashMap<String, Object> property = new HashMap<String, Object>();
				property.put("VoiceID", mDataArrays.get(selectItem).getId());
				ws.addWebServiceListener(Audio.this);
				ws.SyncGet(property);
				dialog.dismiss();
			}
		});

		dialog.setButton2(this.getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});

		dialog.show();
	}

	@Override
	public void onClick(View arg0) {

		switch (arg0.getId()) {

		case R.id.btn_left:
			finish();
			break;

		case R.id.btn_vox_continued: {
			LinearLayout inearLayout = new LinearLayout(this);
			inearLayout.setOrientation(LinearLayout.VERTICAL);
			inearLayout.setPadding(50, 20, 50, 0);
			String[] items2 = new String[] { getResources().getString(R.string.close), getResources().getString(R.string.open) };
			ArrayAdapter<String> aa2 = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items2);
			final Spinner spinner1 = new Spinner(this);
			spinner1.setAdapter(aa2);
			// K5SETAMR is comma-separated text, and its second field selects the spinner row: 0
			// picks "close" and any other number picks "open". For example, "03,02" selects row 1.
			if (!TextUtils.isEmpty(K5SETAMR) && K5SETAMR.contains(",")) {
				spinner1.setSelection(Integer.valueOf(K5SETAMR.split(",")[1]) == 0 ? 0 : 1);
			}
			inearLayout.addView(spinner1);

			TextView textView_1 = new TextView(this);
			textView_1.setText(R.string.PS_no_card);
			inearLayout.addView(textView_1);
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.vox_continued).setView(inearLayout).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Row 0 sends "03,00" and row 1 sends "03,02". The second field is what the
					// check on K5SETAMR reads back when the dialog opens next time.
					String param = "03,00";
					switch (spinner1.getSelectedItemPosition()) {
					case 0:
						param = "03,00";
						break;
					case 1:
						param = "03,02";
						break;
					}
					SendCommand("K5SETAMR", param);
				}
			});
			builder.create();
			builder.show();
			break;
		}
		case R.id.btn_audio_1_minute:
			AlertDialog.Builder builder_a = new AlertDialog.Builder(this);
			builder_a.setTitle(R.string.audio_1_minute).setMessage(getString(R.string.Are_you_sure_to_send_the_command) + "\n" + getString(R.string.PS_no_card))
					.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int i) {
							dialog.dismiss();
						}
					}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							SendCommand("K5CONTROL", "01");
						}
					});
			builder_a.create();
			builder_a.show();
			break;
		case R.id.btn_manual_record:
			// for K5
			LinearLayout ll_a = new LinearLayout(this);
			ll_a.setOrientation(LinearLayout.VERTICAL);
			ll_a.setPadding(50, 20, 50, 0);
			String[] items_a = new String[] { 1 + getString(R.string.minute), 2 + getString(R.string.minute), 3 + getString(R.string.minute), 4 + getString(R.string.minute), 5 + getString(R.string.minute) };
			ArrayAdapter<String> aa_a = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items_a);
			final Spinner sp_a = new Spinner(this);
			sp_a.setAdapter(aa_a);
			ll_a.addView(sp_a);
			TextView tv_a = new TextView(this);
			tv_a.setText(R.string.PS_audio);
			ll_a.addView(tv_a);
			AlertDialog.Builder builder_b = new AlertDialog.Builder(this);
			builder_b.setTitle(R.string.manual_record).setView(ll_a).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int i) {
					dialog.dismiss();
				}
			}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Spinner row n (0 to 4) sends "01,n+1", the minutes shown in that row. For
					// example, row 2 ("3 minutes") sends "01,3".
					String Paramter = "01,1";
					switch (sp_a.getSelectedItemPosition()) {
					case 0:
						Paramter = "01,1";
						break;
					case 1:
						Paramter = "01,2";
						break;
					case 2:
						Paramter = "01,3";
						break;
					case 3:
						Paramter = "01,4";
						break;
					case 4:
						Paramter = "01,5";
						break;
					}
					SendCommand("K5CONTROL", Paramter);
				}
			});
			builder_b.create();
			builder_b.show();
			break;
		case R.id.btn_command:

			if (model == 164) {// YSJ
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.long_audio).setMessage(R.string.Are_you_sure_to_send_the_command).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SendCommand("YSJSOUND", "");
					}
				});
				builder.create();
				builder.show();
			} else if (model == 21) {// BSJ 录音秒数输入

				LinearLayout inearLayout = new LinearLayout(this);
				inearLayout.setOrientation(LinearLayout.VERTICAL);
				final Spinner input1 = new Spinner(this);
				String[] items = new String[] { "15秒", "30秒" };
				ArrayAdapter<String> aa = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
				input1.setAdapter(aa);
				inearLayout.addView(input1);

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle("录音秒数").setView(inearLayout).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (input1.getSelectedItemPosition() == 0) {
							SendCommand("BSJSOUND", "15");
						} else {
							SendCommand("BSJSOUND", "30");
						}
					}
				});
				builder.create();
				builder.show();
			} else if (model == 700 || model == 702) {// 700

				SendCommand("K5CONTROL", "01");
			} else {
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.long_audio).setMessage(R.string.Are_you_sure_to_send_the_command).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int i) {
						dialog.dismiss();
					}
				}).setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						SendCommand("REC", "");
					}
				});
				builder.create();
				builder.show();
			}
			break;
		}
	}

	private void GetDeviceSetInfo() {
		WebService ws = new WebService(this, _GetDeviceSetInfo, true, "GetDeviceSetInfo");
		HashMap<String, Object> property = new HashMap<String, Object>();
		// This queries the device selected in AppData, not the DeviceID field.
		property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	private void GetVoiceList() {
		WebService ws = new WebService(this, _GetVoiceList, null, "GetVoiceList");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("DeviceID", DeviceID);
		property.put("PageNo", pageIndex);
		// Pages hold 30 voices each, and pageIndex starts at 1.
		property.put("PageCount", 30);
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	private void GetVoiceNew() {
		// -1 means no GetVoiceList reply has been handled yet, so polling sends nothing until
		// then. After that, lastVoiceId is the id that GetVoiceNew continues from.
		if (lastVoiceId != -1) {
			WebService ws = new WebService(this, _GetVoiceNew, false, "GetVoiceNew");
			HashMap<String, Object> property = new HashMap<String, Object>();
			property.put("DeviceID", DeviceID);
			property.put("VoiceId", lastVoiceId);
			ws.addWebServiceListener(this);
			ws.SyncGet(property);
		}
	}

	private void SendCommand(String commandType, String commandParam) {
		WebService ws = new WebService(this, _SendCommand, true, "SendCommandByAPP");
		HashMap<String, Object> property = new HashMap<String, Object>();
		// SN is blank and Model is 0, so the device is identified by DeviceID.
		property.put("SN", "");
		property.put("DeviceID", DeviceID);
		property.put("CommandType", commandType);
		property.put("Model", 0);
		property.put("Paramter", commandParam);
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			if (id == _GetVoiceList) {
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("state");
				if (state == 0) {
					JSONArray voiceArray = jsonObject.getJSONArray("arr");
					for (int i = 0; i < voiceArray.length(); i++) {
						JSONObject item = voiceArray.getJSONObject(i);
						AudioModel entity = new AudioModel();
						entity.setId(item.getString("VoiceId"));
						// lastVoiceId is set only while the list is still empty, so it comes from
						// the first item of the first non-empty page. Later pages never move it.
						if (mDataArrays.size() == 0) {
							lastVoiceId = Integer.parseInt(entity.getId());
						}
						entity.setPath(item.getString("Path"));
						entity.setDate(item.getString("CreateTime"));
						entity.setTime(item.getString("Length"));
						entity.setAmrType(item.getString("AmrType"));

						if (item.getString("Source").equals("1")) {
							entity.setFromMe(false);
						} else {
							entity.setFromMe(true);
						}
						if (mDataArrays.size() == 0) {
							lastVoiceId = Integer.parseInt(entity.getId());
						}
						// Each item of a page is inserted at index 0, so a page that arrives as
						// [a, b, c] ends up as c, b, a above the rows already shown. Each
						// pull-down page therefore lands above the existing rows.
						mDataArrays.add(0, entity);
					}
					mAdapter.notifyDataSetChanged();

					if (downRefresh) {
						mListView.onRefreshFinished();
						downRefresh = false;
					} else {
						mListView.setSelection(mListView.getCount() - 1);
					}
				} else if (state == 2002) {
					Toast.makeText(this, R.string.no_result, 3000).show();
					if (downRefresh) {
						mListView.onRefreshFinished();
						downRefresh = false;
					}
					// An empty first load sets lastVoiceId to 0, which lets GetVoiceNew polling
					// start even with no rows.
					if (lastVoiceId == -1) {
						lastVoiceId = 0;
					}
				}
			} else if (id == _GetVoiceNew) {
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("state");
				if (state == 0) {
					JSONArray voiceArray = jsonObject.getJSONArray("arr");
					for (int i = 0; i < voiceArray.length(); i++) {
						JSONObject item = voiceArray.getJSONObject(i);
						AudioModel entity = new AudioModel();
						entity.setId(item.getString("VoiceId"));
						entity.setPath(item.getString("Path"));
						entity.setDate(item.getString("CreateTime"));
						entity.setTime(item.getString("Length"));
						entity.setAmrType(item.getString("AmrType"));
						if (item.getString("Source").equals("1")) {
							entity.setFromMe(false);
						} else {
							entity.setFromMe(true);
						}
						// New voices are appended at the end, and each one advances lastVoiceId.
						// The next poll then continues from the last id in this reply.
						lastVoiceId = Integer.parseInt(entity.getId());
						mDataArrays.add(entity);
					}
					mAdapter.notifyDataSetChanged();
					mListView.setSelection(mListView.getCount() - 1);
				}
			} else if (id == _SendCommand) {
				if (result.equals("-1"))// device_notexist
				{
					Toast.makeText(this, R.string.device_notexist, 3000).show();
				} else if (result.equals("-2"))// device_offline
				{
					Toast.makeText(this, R.string.device_offline, 3000).show();
				} else if (result.equals("-3"))// command_send_failed
				{
					Toast.makeText(this, R.string.command_send_failed, 3000).show();
				} else if (result.equals("-4")) // 指令无效
				{
					Toast.makeText(this, R.string.command_invalid, 3000).show();
				} else if (result.equals("-5"))// 录音成功
				{
					responseHandler.sendEmptyMessage(R.string.record_success);
				} else {
					// 指令发送等待返回
					loadingDialogHandler.sendEmptyMessage(0);
					// Any reply that is not one of the negative codes above is parsed as a command
					// id. Any pending timeout is cancelled before the new 50 s one is scheduled,
					// so only one timeout stays pending.
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					timer = new Timer();
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							// The task runs on the Timer thread, and a Toast needs a Looper on the
							// thread that creates it.
							Looper.prepare();
							if (loadingProgressDialog != null) {
								Toast.makeText(Audio.this, R.string.commandsendtimeout, 3000).show();
								loadingDialogDismissHandler.sendEmptyMessage(0);
							}
							timer.cancel();
							timer.purge();
							timer = null;
							Looper.loop();
						}
					}, 50000);

					// The attempt count restarts for each command, and the poll handler sends
					// GetResponse with this commandId.
					getResponseTimes = 0;
					commandId = Integer.parseInt(result);
					getResponseHandler.sendEmptyMessage(0);
				}
			} else if (id == _GetResponse) {
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("state");
				if (state == 0) {
					if (jsonObject.getInt("isResponse") == 0) {
						// After the first poll, at most 3 more follow, 5 s apart, so one command
						// gets at most 4 GetResponse calls before the timeout toast. Every path
						// that ends polling cancels the 50 s timer so its toast does not also
						// appear.
						if (getResponseTimes < 3) {
							getResponseTimes++;
							try {
								Thread.sleep(5000);
							} catch (InterruptedException e) {
								e.printStackTrace();
							}
							getResponseHandler.sendEmptyMessage(0);
						} else {
							if (timer != null) {
								timer.cancel();
								timer.purge();
							}
							responseHandler.sendEmptyMessage(R.string.commandsendtimeout);
						}
					} else {
						if (timer != null) {
							timer.cancel();
							timer.purge();
						}
						responseHandler.sendEmptyMessage(R.string.record_success);
					}
				} else if (state == 2002) {
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					responseHandler.sendEmptyMessage(R.string.no_result);
				} else {
					if (timer != null) {
						timer.cancel();
						timer.purge();
					}
					responseHandler.sendEmptyMessage(R.string.getdataerror);
				}
			} else if (id == _DelVoice) {
				// Once the server has deleted it, this removes the row remembered at long-click
				// time, then resets selectItem to -1. A second delete needs a new long click to
				// set it again.
				if (new JSONObject(result).getInt("state") == 0) {
					mDataArrays.remove(selectItem);
					selectItem = -1;
					mAdapter.notifyDataSetChanged();
				}
			} else if (id == _GetDeviceSetInfo) {
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("state");
				if (state == 0) {
					if (jsonObject.has("K5SETAMR")) {
						K5SETAMR = jsonObject.getString("K5SETAMR");
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private int getResponseTimes;
	private Handler getResponseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				WebService ws = new WebService(Audio.this, _GetResponse, false, "GetResponse");
				HashMap<String, Object> property = new HashMap<String, Object>();
				property.put("CommandID", commandId);
				property.put("TimeZones", AppData.GetInstance(Audio.this).getTimeZone());
				ws.addWebServiceListener(Audio.this);
				// The reply comes back through onWebServiceReceive with id _GetResponse.
				ws.SyncGetReturnByThread(property);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Handler loadingDialogHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				loadingProgressDialog = new ProgressDialog(Audio.this);
				loadingProgressDialog.setMessage(getResources().getString(R.string.commandsendwaitresponse));
				loadingProgressDialog.setCancelable(false);
				loadingProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				loadingProgressDialog.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	private Handler responseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				loadingDialogDismissHandler.sendEmptyMessage(0);
				// The success toast is kept up for about 5 s. Device settings are then reloaded so
				// K5SETAMR reflects the device's new state.
				if (msg.what == R.string.record_success) {
					showMyToast(Toast.makeText(Audio.this, msg.what, 1), 5000);
					GetDeviceSetInfo();
				} else {
					Toast.makeText(Audio.this, msg.what, 3000).show();
				}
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
	 * Shows the toast at once and again every 3.5 s, then cancels both at cnt ms. For example, cnt
	 * 5000 shows it at 0 and 3500 ms and stops at 5000.
	 */
	public void showMyToast(final Toast toast, final int cnt) {
		final Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				toast.show();
			}
		}, 0, 3500);

		new Timer().schedule(new TimerTask() {
			public void run() {
				toast.cancel();
				timer.cancel();
			}
		}, cnt);
	}

	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				GetVoiceNew();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onResume() {
		// While the screen is visible, this thread posts to mhandler every 5 s, which calls
		// GetVoiceNew on the main thread. The interrupt in onPause breaks the sleep and ends the
		// loop, and each resume starts a fresh thread.
		getThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						mhandler.sendEmptyMessage(0);
						Thread.sleep(5000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		getThread.start();
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (getThread != null) {
			getThread.interrupt();
		}
		mAdapter.stopPlay();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
