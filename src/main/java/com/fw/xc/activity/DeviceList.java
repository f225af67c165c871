/*
 * Lists the user's devices from an array cached on the Application object, filtered into all,
 * online or offline tabs, and lets the user pick one as the selected device. loadData requests the
 * full list. The reply may arrive off the UI thread, so it stores the array on the Application and
 * posts to refreshHandler, which rebuilds the filtered list through setViewType. setViewType reads
 * only the cached array and calls loadData itself when nothing is cached. Tapping a row records
 * the device in AppData and broadcasts its id. Back asks whether to stop the Alert service and
 * kill the process.
 */
package com.fw.xc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.WebService;
import com.fw.xc.R;
import com.fw.xc.service.Alert;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceList extends Activity implements View.OnClickListener,WebService.WebServiceListener {
	private ListView listView;
    private MyListAdapter myListAdapter;
    private Button button_all;
    private Button button_online;
    private Button button_offline;
    private ImageButton button_refresh;
	private ImageButton btnRefresh;
    /**
     * Online here means status code 1 or 2, and offline is every other code. Row colours use the
     * same split.
     */
    private int viewType=0;  //0:全部 1：在线 2：离线
    /**
     * Rows currently shown: a filtered subset of the Application's cached array, holding the same
     * JSONObject instances. The adapter and the item click both index into it by position.
     */
    private List<JSONObject> list;
    
    /**
     * Created on the UI thread, so its messages run there and the list and adapter are only
     * rebuilt on that thread. It re-applies the current tab, so a refresh keeps the user's filter.
     */
    private Handler refreshHandler = new Handler() {
        public void handleMessage(android.os.Message msg)
        {
        	try {
        		super.handleMessage(msg);
        		setViewType(viewType);
        	}
        	catch(Exception e) {
        		e.printStackTrace();
        	}
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicelist);
		button_all=(Button)findViewById(R.id.button_all);
		button_online=(Button)findViewById(R.id.button_online);
		button_offline=(Button)findViewById(R.id.button_offline);
		button_refresh=(ImageButton)findViewById(R.id.button_refresh);
		btnRefresh=(ImageButton)findViewById(R.id.btnRefresh);
		// Fetches the list from the server again; the redraw follows through the handler once the
		// reply arrives.
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				loadData();				
			}
		});
		// This button opens UserListActivity; reloading is done by btnRefresh.
		button_refresh.setOnClickListener(new Button.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(DeviceList.this, UserListActivity.class));
			}
		});
		
		button_all.setOnClickListener(this);
		button_online.setOnClickListener(this); 
		button_offline.setOnClickListener(this);
		
		list = new LinkedList<JSONObject>(); 
		
		listView = (ListView) findViewById(R.id.listView); 
		myListAdapter=new MyListAdapter(this);
		listView.setAdapter(myListAdapter); 
		listView.setCacheColorHint(0);
		listView.setTextFilterEnabled(true); 
		listView.setCacheColorHint(0);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View arg1, int position,
					long arg3) {
				try {
					// Position indexes the filtered list, so the device picked matches the row
					// shown in the current tab. The id stored here is what DeviceInfo sends. A row
					// missing id, name or sendCommand throws before the broadcast is sent.
					AppData.GetInstance(DeviceList.this).setSelectedDevice(list.get(position).getInt("id"));
					AppData.GetInstance(DeviceList.this).setSelectedDeviceName(list.get(position).getString("name"));
					AppData.GetInstance(DeviceList.this).setCommand(list.get(position).getString("sendCommand"));
					Intent intent = new Intent();
					intent.setAction("com.fw.gps.device");
					intent.putExtra("deviceId", list.get(position).getInt("id"));
					// The broadcast action com.fw.gps.device carries the chosen id. The notify
					// call repaints so the orange highlight moves to the new row.
					DeviceList.this.sendBroadcast(intent);
					myListAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					e.printStackTrace();
				} 
			}
		});
		// Shows the all tab from the cache, or starts loadData when nothing is cached. onResume,
		// which follows onCreate, also calls loadData.
		setViewType(0);
		
		findViewById(R.id.button_search).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						startActivity(new Intent(DeviceList.this,SearchDevice.class));
					}
				});
	}
	
	@Override
	public void onClick(View arg) {
		if(arg==button_all){ 
			setViewType(0);
		}else if(arg==button_online){
			setViewType(1);
		}else if(arg==button_offline){
			setViewType(2);
		}
	}
	
	/**
	 * Resets all three tabs to the plain style, highlights the chosen one, then rebuilds list from
	 * the Application's cached array. A type outside 0 to 2 highlights no tab and leaves the list
	 * empty. With no cached array it calls loadData and shows an empty list until the handler
	 * calls back here.
	 */
	private void setViewType(int type) { 
		// Cleared first, so a JSONException partway through leaves only the rows added before the
		// bad entry and never mixes in the old list.
		list.clear();
		viewType=type;
		button_all.setBackgroundResource(R.drawable.list_tab);
		button_online.setBackgroundResource(R.drawable.list_tab);
		button_offline.setBackgroundResource(R.drawable.list_tab);
		button_all.setTextColor(Color.rgb(0, 0, 0));
		button_online.setTextColor(Color.rgb(0, 0, 0));
		button_offline.setTextColor(Color.rgb(0, 0, 0));
		switch(viewType){
		case 0:
			button_all.setBackgroundResource(R.drawable.list_tab2);
			button_all.setTextColor(Color.rgb(255, 255, 255));
			break;
		case 1:
			button_online.setBackgroundResource(R.drawable.list_tab2);
			button_online.setTextColor(Color.rgb(255, 255, 255));
			break;
		case 2:
			button_offline.setBackgroundResource(R.drawable.list_tab2);
			button_offline.setTextColor(Color.rgb(255, 255, 255));
			break;
		}
		try {
			Application application=(Application)getApplication();
			if(application.GetDeviceListArray()!=null){
				for(int i=0;i<application.GetDeviceListArray().length();i++){
					JSONObject reobj=application.GetDeviceListArray().getJSONObject(i);
					int iStatus;
					// status may be "code-text"; the code comes before the dash
					if(reobj.getString("status").indexOf("-")>=0)
						iStatus=Integer.parseInt(reobj.getString("status").split("-")[0]);
					else
						iStatus=reobj.getInt("status");
					
					// Tab 1 keeps codes 1 and 2, and tab 2 keeps every other code, such as 0, 3 or
					// 4. For example, a status of "3-x" gives code 3 and lands only in the all and
					// offline tabs.
					switch(type){
					case 0:
						list.add(reobj);
						break;
					case 1:
						if(iStatus==1||iStatus==2)
							list.add(reobj);
						break;
					case 2:
						if(!(iStatus==1||iStatus==2)) 
							list.add(reobj);
						break;
					}
				}
			}else loadData();
		} catch (JSONException e) {
			e.printStackTrace();
		}
        myListAdapter.notifyDataSetChanged();
	}
 
	
	/**
	 * Reads straight from the outer list, so notifyDataSetChanged must follow every change to it.
	 * getItem returns the position itself, not the JSONObject; callers index list directly.
	 */
	private class MyListAdapter extends BaseAdapter {
        private Context mContext;
 
        public MyListAdapter(Context context) { 
            mContext=context; 
        }

        @Override
        public int getCount() { 
        	return list.size(); 
        }

        @Override
        public Object getItem(int index) { 
        	return index;  
        }

        @Override
        public long getItemId(int index) {  
        	return index;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {  
        	RelativeLayout _rl=null;
        	// Rows are recycled, so the code below sets background and text colours on every
        	// branch to avoid stale styling from an earlier row.
        	if(convertView==null){
        		_rl= (RelativeLayout) LayoutInflater.from(mContext).inflate(R.layout.devicelist_item, parent, false);  
        	}else{
        		_rl=(RelativeLayout)convertView;
        	}
        	try {
        		
        	// The row whose id equals AppData's selected device is orange, and all others are
        	// white.
        	if(list.get(position).getInt("id")==AppData.GetInstance(DeviceList.this).getSelectedDevice())
        		_rl.setBackgroundColor(Color.rgb(255, 117, 0));
        	else 
        		_rl.setBackgroundColor(Color.WHITE);
        	TextView textView_name = (TextView)_rl.findViewById(R.id.devicelist_item_textView_name);
        	textView_name.setText(list.get(position).getString("name"));
        	TextView textView_status = (TextView)_rl.findViewById(R.id.devicelist_item_textView_status);
        	// Splits minutes into days, hours and minutes. For example, 1565 gives day 1440-minute
        	// blocks = 1, hour = 125/60 = 2, minute = 125 - 120 = 5. The day part is dropped when
        	// zero, the hour part when both are zero, and minutes are always shown, so 45 gives
        	// only 45 plus the minute unit.
        	int day=list.get(position).getInt("minutes") /(24*60);
        	int hour = (list.get(position).getInt("minutes")-day*24*60)  /60;
        	int minute = list.get(position).getInt("minutes")-  day * 24 * 60  -hour*60;
        	String staytime=(day > 0 ? (day +getResources().getString(R.string.day)) : "") + (hour > 0 || day > 0 ? (hour + getResources().getString(R.string.hour)) : "") + minute + getResources().getString(R.string.minute) ; 
        	
        	String sStatus = "";
        	int iStatus=0;
        	// For "code-text", the text between the first and any second dash becomes a suffix
        	// appended after each status label. A plain status is read as an integer with no
        	// suffix.
        	if(list.get(position).getString("status").indexOf("-")>=0) {
	        	String[] sl = list.get(position).getString("status").split("-");
	        	iStatus =Integer.parseInt(sl[0]);
	        	if(sl.length>1) sStatus=sl[1];
        	}else iStatus= list.get(position).getInt("status");
    		
        	// Codes 1 and 2 add speed or stay time, and 3 adds stay time. A code outside 0 to 4
        	// matches no case, so only the suffix, possibly empty, is shown.
        	switch (iStatus) {
	            case 0:
	            	sStatus = getResources().getString(R.string.notenabled) + "  " + sStatus;
	                break;
	            case 1: 
	            	sStatus = getResources().getString(R.string.movement) + "  " +list.get(position).getString("speed")  + "km/h" + sStatus;
	            	break;
	            case 2: 
	            	sStatus = getResources().getString(R.string.stationary)+ "  " + staytime + sStatus;
	                break;
	            case 3:
	            	sStatus =getResources().getString(R.string.offline)+ "  " + staytime + sStatus;
	                break;
	            case 4:
	            	sStatus = getResources().getString(R.string.arrears)+ "  " + sStatus;
	                break;
        	}
        	textView_status.setText(sStatus);
        	
        	// Green marks the same codes the online tab keeps; all other codes are gray.
        	if(iStatus==1||iStatus==2){
        		textView_name.setTextColor(Color.GREEN);
        		textView_status.setTextColor(Color.GREEN);
        	}else
        	{
        		textView_name.setTextColor(Color.GRAY);
        		textView_status.setTextColor(Color.GRAY);
        	}
        	} catch (JSONException e) {
				e.printStackTrace();
			}
           return _rl;
        }
         
    }
	 
	/**
	 * Asks for the user's whole list in one page of up to 10000 entries, with the device locale's
	 * language code. The reply comes back through onWebServiceReceive, which is why that method
	 * hands UI work to the handler and runOnUiThread.
	 */
	private void loadData(){
		WebService ws = new WebService(DeviceList.this,1,(String)getResources().getText(R.string.loading),"GetDeviceList");
		HashMap<String,Object> property = new HashMap<String,Object>();
		property.put("ID",AppData.GetInstance(DeviceList.this).getUserId());
		property.put("PageNo",1);
		property.put("PageCount",10000);
		property.put("TypeID",0);
		property.put("IsAll",true);
		property.put("Language", getResources().getConfiguration().locale.getLanguage());
		ws.addWebServiceListener(DeviceList.this);
		ws.SyncGetReturnByThread(property);
	}
	/**
	 * Returns true for back, so it never reaches the default handling; other keys, such as the
	 * volume keys, do. Back opens the exit dialog only on its first, non-repeated press.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirm stops the Alert service and then kills this process, which ends every activity and
	 * service running in it, not just this screen. Cancel only closes the dialog.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sure_to_exit);
		builder.setTitle(R.string.notice);

		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent sIntent = new Intent(DeviceList.this,Alert.class);
						stopService(sIntent);
						android.os.Process.killProcess(android.os.Process.myPid());
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();
	}

	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		// State 0 caches both the parsed arr array and the raw reply on the Application, then asks
		// the handler to redraw. Any other state shows getdataerror on the UI thread. A parse
		// error is only printed, and the list keeps its old rows.
		try {
			JSONObject json = new JSONObject(result);
			int state = json.getInt("state");
			if (state == 0) {
				Application app=(Application)getApplication();
				app.SetDeviceListArray(json.getJSONArray("arr"), result);
				refreshHandler.sendEmptyMessage(0);
			} else {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(DeviceList.this,R.string.getdataerror,3000).show();
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.e("print", "---deviceList onResume-");
		// Reloads on every return to this screen, so changes saved elsewhere, such as in
		// DeviceInfo, show up. The notify call only redraws the current rows, since the new data
		// arrives later through the handler.
		loadData();
		myListAdapter.notifyDataSetChanged();
	}
	
}
