/*
 * Shows the home screen for the selected tracking device: a grid of feature buttons laid out in
 * pages of nine across a ViewFlipper, a title with the device status, and an alarm banner.
 * onCreate inflates the two pages and starts the Alert service. onResume then finds the device
 * model, rebuilds the grid for it, asks once per selected device for its details, and starts a
 * thread that every ten seconds has a handler request the device status. Both replies arrive in
 * onWebServiceReceive, told apart by request id 100 (details) or 0 (status). The details reply
 * fills the shared device field that several buttons pass on. Horizontal flings switch pages, and
 * confirming back stops the service and kills the process.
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
import android.os.Message;
import android.util.Log;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fw.gps.model.Device;
import com.fw.gps.model.HomeItem;
import com.fw.gps.model.Location;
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

/**
 * Acts as its own web service listener and as the gesture listener of its GestureDetector, so
 * replies and flings both come back into this activity.
 */
public class Home extends Activity implements WebService.WebServiceListener,OnGestureListener{
	private GestureDetector detector;  
	private ViewFlipper flipper;
	/**
	 * Horizontal distance in pixels between the down and up points of a fling that a page switch
	 * needs.
	 */
	private static final int FLING_MIN_DISTANCE = 100;    
	/**
	 * Rebuilt by intView on each resume; entries whose title is 0 are drawn as blank filler cells.
	 */
	private List<HomeItem> listHome;
	LinearLayout left; 
	LinearLayout right;
	/**
	 * Stays null until a details reply arrives, so the buttons that check it do nothing before
	 * then.
	 */
	Device device;
	TextView textView_Title;
	LinearLayout linearlayout_alarm;
	TextView textView_alarm;
	/**
	 * Id of the device whose details last arrived; starts at 0, so the first resume always fetches
	 * details.
	 */
	int getdeviceId;
	/**
	 * Model code of the selected device, set in onResume before intView; it decides which buttons
	 * appear and which settings screen opens.
	 */
	private int model;
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.home);
        // The activity is the listener, and onTouchEvent forwards every touch here so onFling can
        // see swipes.
        detector = new GestureDetector(this); 
        
        flipper = (ViewFlipper) findViewById(R.id.viewFlipper);
        // Both pages are inflated without a parent; intView attaches them to the flipper, the
        // right one only when needed.
        left = (LinearLayout) this.getLayoutInflater().inflate(R.layout.home_left, null);
        right = (LinearLayout) this.getLayoutInflater().inflate(R.layout.home_right, null);
        textView_Title = (TextView)this.findViewById(R.id.textView_Title);
        
        linearlayout_alarm = (LinearLayout)this.findViewById(R.id.linearlayout_alarm);
        // Hidden until a status reply carries warning text.
        linearlayout_alarm.setVisibility(View.GONE);
        textView_alarm = (TextView)this.findViewById(R.id.textView_alarm);
        
        listHome= new LinkedList<HomeItem>();
		findViewById(R.id.linearlayout_alarm).setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				Intent _intent=new Intent();
				_intent.setClass(Home.this, DeviceMessage.class);					
				startActivity(_intent);	
			}
		});

	       // Runs until onDestroy or the exit dialog stops it.
	       Intent sIntent = new Intent(this,com.fw.xc.service.Alert.class);		   
	       sIntent.setPackage(getPackageName());
		   this.startService(sIntent);
	}
    /**
     * Scales dp by the screen density and rounds half up, e.g. 60 dp at density 1.5 gives
     * 60*1.5+0.5 = 90.5, cast to 90 px.
     */
    public static int dip2px(Context context, float dipValue) { 
        final float scale = context.getResources().getDisplayMetrics().density; 
        return (int) (dipValue * scale + 0.5f); 
    }

   
	/**
	 * Items are drawn in insertion order, so the order of AddList calls in intView is the
	 * on-screen order.
	 */
	private void AddList(int icon,int title,OnClickListener listener)
	{
		HomeItem item = new HomeItem();
		item.icon=icon;
		item.title=title;
		item.listener=listener;
		listHome.add(item);
	} 
	/**
	 * Clears and rebuilds both pages from model. Eight entries always appear; vibration and audio
	 * entries add up to two more. Model 127 gets 8, padded to 9 on one page; model 164 gets 10,
	 * padded to 12, so the last three go to the right page.
	 */
	private void intView()
	{
		listHome.clear();
		
		AddList(R.drawable.ic_track_normal, R.string.Tracking,new OnClickListener(){
			public void onClick(View arg0) {
				Intent _intent=new Intent();
				_intent.putExtra("device", device);
				if(AppData.GetInstance(Home.this).getMapType()==1)//google
					_intent.setClass(Home.this, DeviceTrackingG.class); 
				else
					_intent.setClass(Home.this, DeviceTracking.class);
				
				startActivity(_intent);	
			}});
		
		AddList(R.drawable.ic_history_normal, R.string.History,new OnClickListener(){
			public void onClick(View arg0) {
				Intent _intent=new Intent();
				if(AppData.GetInstance(Home.this).getMapType()==1)//google
					_intent.setClass(Home.this, DeviceHistoryViewG.class);
				else
					_intent.setClass(Home.this, DeviceHistoryView.class);
				startActivity(_intent);	
			}});
		// Models in this set get no Setting-based vibration entry; 700 and 702 get a Setting2
		// entry below, and the others in the set get none.
		if(model!=127&&model!=140&&model!=20&&model!=12&&model!=172&&model!=700&&model!=702)
		{
			AddList(R.drawable.ic_alarm_shock_mormal, R.string.alarmVibration,new OnClickListener(){
				public void onClick(View arg0) {
					// Tapped before the details reply, device is still null and the tap is
					// ignored.
					if(device!=null)
					{
						device.sendtype=1;
						Intent _intent=new Intent();
						_intent.setClass(Home.this, Setting.class);
						_intent.putExtra("type", 2);
						_intent.putExtra("device", device);
						startActivity(_intent);
					}
					
				}});
		}
		
		if(model==700||model==702)
		{
			AddList(R.drawable.ic_alarm_shock_mormal, R.string.alarmVibration,new OnClickListener(){
				public void onClick(View arg0) {
					Intent _intent=new Intent();
					_intent.setClass(Home.this, Setting2.class);
					_intent.putExtra("type", "alarm_shock");
					startActivity(_intent);
					
				}});
		}
		AddList(R.drawable.ic_fencing_normal, R.string.Electronic,new OnClickListener(){
			public void onClick(View arg0) {
				Intent _intent=new Intent();
				_intent.setClass(Home.this, DeviceZone.class);	
				startActivity(_intent);
			}});
		AddList(R.drawable.ic_attribute_normal, R.string.DeviceInfo,new OnClickListener(){
			public void onClick(View arg0) {
				Intent _intent=new Intent();
				_intent.setClass(Home.this,DeviceInfo.class);					
				startActivity(_intent);	
			}});
		AddList(R.drawable.ic_alarm_normal, R.string.AlarmSetting,new OnClickListener(){
			public void onClick(View arg0) {
				Intent _intent=new Intent();
				_intent.setClass(Home.this, AlarmSet.class);					
				startActivity(_intent);
			}});
		// Only the listed models get the long audio entry; 700 and 702 get the plain audio entry
		// below instead.
		if(model==164||model==21||model==63||model==72||model==124||model==130||model==125||model==129||model==67||model==69||model==174){
			AddList(R.drawable.ic_recording_normal, R.string.long_audio,new OnClickListener(){
				public void onClick(View arg0) {
					Intent _intent=new Intent();
					_intent.putExtra("device", device);
					_intent.setClass(Home.this, Audio.class);					
					startActivity(_intent);
				}});
		}
		if(model==700||model==702){
			AddList(R.drawable.ic_recording_normal, R.string.audio,new OnClickListener(){
				public void onClick(View arg0) {
					Intent _intent=new Intent();
					_intent.putExtra("device", device);
					_intent.setClass(Home.this, Audio.class);					
					startActivity(_intent);
				}});
		}
		AddList(R.drawable.ic_alarm_record_normal,R.string.DeviceMessage,new OnClickListener(){
			public void onClick(View arg0) {
				Intent _intent=new Intent();
				_intent.setClass(Home.this, DeviceMessage.class);					
				startActivity(_intent);
			}});
		
		AddList(R.drawable.ic_set_normal, R.string.setting,new OnClickListener(){
			public void onClick(View arg0) {
				// Same model set as the vibration check above: these open Setting2 without needing
				// device, and the rest need device loaded and open Setting with type 0.
				if(model==127||model==140||model==20||model==12||model==172||model==700||model==702)
				{
					Intent _intent=new Intent();
					_intent.putExtra("device", device);
					_intent.setClass(Home.this, Setting2.class);
					startActivity(_intent);
				}
				else
				{
					if(device!=null)
					{
						device.sendtype=1;
						Intent _intent=new Intent();
						_intent.setClass(Home.this, Setting.class);
						_intent.putExtra("type", 0);
						_intent.putExtra("device", device);
						startActivity(_intent);	
					}
				}
			}});
		
		AddList(R.drawable.ic_logout_normal, R.string.logout,new OnClickListener(){
			public void onClick(View arg0) {
				
	            AlertDialog.Builder builder = new AlertDialog.Builder(Home.this);  
	            builder.setMessage(R.string.sure_to_logout);  
	            builder.setTitle(R.string.notice);  
	            // Confirming opens Login and finishes this activity; cancel just closes the
	            // dialog.
	            builder.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener(){
	                @Override  
	                public void onClick(DialogInterface dialog, int which) {  
	                    Intent _intent=new Intent();
	    				_intent.setClass(Home.this, Login.class);					
	    				startActivity(_intent);
	    				Home.this.finish();
	                }  
	            });  
	            builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener(){
	                @Override  
	                public void onClick(DialogInterface dialog, int which) {  
	                    dialog.dismiss();  
	                }  
	            });  
	            builder.create().show(); 
	            
			}});
		
		// pad the grid with empty cells so every row holds three items
		while(listHome.size()%3!=0)
		{
			listHome.add(new HomeItem());
		}
		TableRow tr=null;
		TableLayout tablelayout = (TableLayout) left
		.findViewById(R.id.home_tableLayout_left);
		// Both the table and the flipper are emptied first, since onResume calls this on every
		// return and would otherwise stack duplicate rows and pages.
		tablelayout.removeAllViews();
		flipper.removeAllViews();
		flipper.addView(left);
		for(int i=0;i<listHome.size();i++)
		{
			// items beyond the first nine go to the second page
			if(i==9){
				// Item 9 is the first of the second page, so rows from here on go to the right
				// table, which is cleared too.
				tablelayout = (TableLayout) right
						.findViewById(R.id.home_tableLayout_right);
				tablelayout.removeAllViews();
			}	
			if (i % 3 == 0) { 
				 tr = new TableRow(this);   
				TableLayout.LayoutParams trParams = new TableLayout.LayoutParams(    
						LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);    
				trParams.weight = 1;  
				// Every row but the first on each page gets a 10 dp top gap: i=3 and 6 get it, and
				// i=0 and 9 start pages and do not.
				if(i/3>0&&i!=9)
				{
					trParams.setMargins(0, dip2px(this,10), 0, 0); 
				}
				tr.setLayoutParams(trParams);   
				tablelayout.addView(tr);
			}
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			TableRow.LayoutParams llParams = new TableRow.LayoutParams(   
					LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT);    
				llParams.weight = 1;

			
			ll.setLayoutParams(llParams);
			// A title of 0 marks a filler cell, which gets an empty TextView of the same size so
			// the row's three cells keep equal widths.
			if(listHome.get(i).title!=0){ 
				Button icon =new Button(this);
				LinearLayout.LayoutParams iconParams=new LinearLayout.LayoutParams(dip2px(this,60), dip2px(this,60));     
				iconParams.gravity=Gravity.CENTER_HORIZONTAL;
				icon.setLayoutParams(iconParams); 
				icon.setBackgroundResource(listHome.get(i).icon);
				if(listHome.get(i).listener!=null){
				}
				// Icon and label share the item's listener, so a tap on either does the same
				// thing.
				icon.setOnClickListener(listHome.get(i).listener);	
			
				ll.addView(icon);
			
				TextView title = new TextView(this);
				LinearLayout.LayoutParams titleParams=new LinearLayout.LayoutParams(dip2px(this,70), dip2px(this,20));   
				titleParams.gravity=Gravity.CENTER_HORIZONTAL;
				titleParams.setMargins(0,dip2px(this,5), 0, 0);	
				title.setLayoutParams(titleParams);
				title.setGravity(Gravity.CENTER_HORIZONTAL);
				title.setTextColor(Color.WHITE);
				title.setText(listHome.get(i).title);
				 
				if(listHome.get(i).listener!=null){
				}
				title.setOnClickListener(listHome.get(i).listener);
				ll.addView(title);
			}
			else{
				TextView title = new TextView(this);
				LinearLayout.LayoutParams titleParams=new LinearLayout.LayoutParams(dip2px(this,70), dip2px(this,20));   
				titleParams.gravity=Gravity.CENTER_HORIZONTAL;
				titleParams.setMargins(0,dip2px(this,5), 0, 0);	
				title.setLayoutParams(titleParams);
				title.setGravity(Gravity.CENTER_HORIZONTAL);
				ll.addView(title);
			}
			tr.addView(ll);

		}
		
		// With nine items or fewer the flipper holds only the left page.
		if(listHome.size()>9){
			flipper.addView(right);
		}
	}
	/**
	 * Started in onResume and interrupted in onPause, so each visible period has its own polling
	 * thread.
	 */
	private Thread getThread = null;
	
	@Override
	protected void onResume() {
		super.onResume();
		textView_Title.setText(AppData.GetInstance(this).getSelectedDeviceName());
		Application application=(Application)getApplication();
		
		// For login type 0, the model comes from the application's device list entry whose id
		// matches the selected device; if none matches, model keeps its last value.
		if(AppData.GetInstance(this).getLoginType()==0){
			JSONObject jsonObject;
			for(int i=0;i<application.GetDeviceListArray().length();i++)
			{
				try {
					jsonObject = application.GetDeviceListArray().getJSONObject(i);
					if (AppData.GetInstance(Home.this).getSelectedDevice() == jsonObject.getInt("id"))
					{
						model=jsonObject.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}		
		}
		else
		{
			model=AppData.GetInstance(Home.this).getSelectedDeviceModel();
		}
		// Must run after model is set, since the buttons depend on it.
		intView();
		// Details are fetched only when the selected device differs from the last one whose
		// details came. getdeviceId starts at 0.
		if(getdeviceId!=AppData.GetInstance(this).getSelectedDevice()){
			// Id 100 marks this reply in onWebServiceReceive as the details branch.
			WebService ws = new WebService(this,
					100, false, "GetDeviceDetail");
			
			HashMap<String, Object> property = new HashMap<String, Object>();
			property.put("DeviceID",AppData.GetInstance(this).getSelectedDevice());
			property.put("TimeZones",AppData.GetInstance(this).getTimeZone());
			ws.addWebServiceListener(this);
			ws.SyncGet(property);
		}
		
		// poll the device status every 10 seconds until paused
		getThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {	
						// When no device is selected (id 0 or less), this cycle sends nothing but
						// keeps sleeping and checking.
						if(AppData.GetInstance(Home.this).getSelectedDevice()>0)
		                {
							gethandler.sendEmptyMessage(0);
		                }	
						// The interrupt from onPause makes this sleep throw, which ends the loop;
						// an interrupt that lands outside the sleep stays flagged and makes the
						// next sleep throw at once.
						Thread.sleep(10000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		getThread.start();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    Log.i("onDestroy", "onDestroy");
		Intent sIntent = new Intent(Home.this, Alert.class);
		stopService(sIntent);		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		if (getThread != null) {
			getThread.interrupt();
		}

	}
	
	
	/**
	 * Receives the polling thread's messages and builds each GetDeviceStatus request with id 0, so
	 * its reply takes the status branch of onWebServiceReceive.
	 */
	private Handler gethandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				WebService ws = new WebService(Home.this,
						0, null, "GetDeviceStatus");
				HashMap<String, Object> property = new HashMap<String, Object>();
				property.put("DeviceID", AppData.GetInstance(Home.this).getSelectedDevice());
				property.put("TimeZones",AppData.GetInstance(Home.this).getTimeZone());
				property.put("FilterWarn",AppData.GetInstance(Home.this).getAlarmSet());
				property.put("Language", getResources().getConfiguration().locale.getLanguage());
				ws.addWebServiceListener(Home.this);
				ws.SyncGet(property);
			} catch (Exception e) {
				e.printStackTrace();
			}			
		}
	};

	/**
	 * Replies whose state is not 0 are ignored; among those with state 0, id 100 is the details
	 * reply and any other id is the status reply.
	 */
	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(result);
			int state =  jsonObject.getInt("state");
			if(state== 0){
				if(id==100){
					device= new Device();
					device.model=jsonObject.getString("model");
					// Maps the model code to a device type, e.g. "163" gives 6 and any unlisted
					// model gives 1.
					if(Integer.parseInt(device.model)==71)
		                device.devicetype=2;
		            else if(Integer.parseInt(device.model)==123)
		            	device.devicetype=4;
		            else if(Integer.parseInt(device.model)==114)
		            	device.devicetype=5;
		            else if(Integer.parseInt(device.model)==162||Integer.parseInt(device.model)==163||Integer.parseInt(device.model)==164)
		            	device.devicetype=6;
		            else if(Integer.parseInt(device.model)==90)
		            	device.devicetype=7;
		            else
		                device.devicetype=1;
					
					device.name						=jsonObject.getString("name");
					device.model					=jsonObject.getString("model");
					device.mobile					=jsonObject.getString("phone");
					device.imei						=jsonObject.getString("sn");	
					device.deviceId					=Integer.parseInt(jsonObject.getString("id"));
					// Recorded so later resumes for the same device skip the details request.
					getdeviceId=device.deviceId;
				}
				else
				{
										
					Location location = new Location();		
					int intStatus = 0;		
					String strStatus = "";
					String[] sl;
					// status may come as "<code>-<text>"
					if(jsonObject.getString("status").indexOf("-")>=0)
					{
						// Only the first two dash-separated parts are used: "2-5min" gives code 2
						// and text "5min", and "1-a-b" gives code 1 and text "a".
						sl = jsonObject.getString("status").split("-");					
						intStatus = Integer.parseInt(sl[0]);
						if(sl.length > 1)strStatus = sl[1];
					}
					else
						intStatus = jsonObject.getInt("status");

					String status = "";
					// Codes outside 0 to 4 leave status empty, so the title shows just the device
					// name followed by a space.
					switch(intStatus)
					{
						case 0:
							status = getResources().getString(R.string.notenabled)+" " +strStatus;
							break;
						case 1:
							status = getResources().getString(R.string.movement)+" " +strStatus;
							break;
						case 2:							
							status = getResources().getString(R.string.stationary)+" " +strStatus ;
							break;
						case 3:
							status = getResources().getString(R.string.offline)+" " +strStatus;
							break;
						case 4:
							status = getResources().getString(R.string.arrears)+" "+strStatus ;
							break;						
					}
					textView_Title.setText(AppData.GetInstance(this).getSelectedDeviceName()+" "+status);	
					// An empty warnTxt hides the banner; otherwise it shows warnTime, a space,
					// then the text.
					if(jsonObject.getString("warnTxt")!= null&&jsonObject.getString("warnTxt").length()>0){
						linearlayout_alarm.setVisibility(View.VISIBLE);
						textView_alarm.setText(jsonObject.getString("warnTime")+" "+jsonObject.getString("warnTxt"));	
					}
					else
						linearlayout_alarm.setVisibility(View.GONE);
				}	
			}
			
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
	}
	
	
    /**
     * Returns true for back, so it never reaches the default handling; other keys, such as the
     * volume keys, do. Back opens the exit dialog, and repeats from a held key are ignored.
     */
    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  	 
         if (keyCode == KeyEvent.KEYCODE_BACK  
         && event.getRepeatCount() == 0){  
        	 dialog();  
         }
         return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
    }
    /**
     * Confirming stops the Alert service before killing the process; cancel only closes the
     * dialog.
     */
    protected void dialog() {  
        AlertDialog.Builder builder = new AlertDialog.Builder(this);  
        builder.setMessage(R.string.sure_to_exit);  
        builder.setTitle(R.string.notice);  
        builder.setPositiveButton(R.string.confirm,  
                new android.content.DialogInterface.OnClickListener() {  
                    @Override  
                    public void onClick(DialogInterface dialog, int which) {   
                        dialog.dismiss();
                        
                       Intent sIntent = new Intent(Home.this, Alert.class);
                       stopService(sIntent);	
                    	android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(0);    
        
                    }  
                });  
        builder.setNegativeButton(R.string.cancel,  
                new android.content.DialogInterface.OnClickListener() {  
                    @Override  
                    public void onClick(DialogInterface dialog, int which) {  
                        dialog.dismiss();  
                    }  
                });  
        builder.create().show();  
    }  
    
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches the views don't consume reach the detector, and its result is returned as
		// whether the touch was handled.
		return detector.onTouchEvent(event);  
	}
	@Override  
	public boolean onDown(MotionEvent e) {  
	    // Reports the down event as handled so the detector keeps following the gesture through to
	    // a fling.
	    return true;  
	}  

	@Override  
	public void onShowPress(MotionEvent e) {
	}  

	@Override  
	public boolean onSingleTapUp(MotionEvent e) {  
	    return false;  
	}  

	@Override  
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,  
	        float distanceY) {
	    return false;  
	}  

	@Override  
	public void onLongPress(MotionEvent e) {
	}  

	@Override  
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,  
	        float velocityY) {
	        // Compares only the x positions of down and up, e.g. 400 to 250 is 150 > 100 and shows
	        // the next page; anything between -100 and 100 leaves the page as it is.
	        if (e1.getX() - e2.getX() > FLING_MIN_DISTANCE) {  
	            // Fling left  
	            flipper.setInAnimation(AnimationUtils.loadAnimation(this,  
	                    R.anim.push_left_in));  
	            flipper.setOutAnimation(AnimationUtils.loadAnimation(this,  
	                    R.anim.push_left_out));  
	            flipper.showNext(); 
	            return true;  
	        } else if (e1.getX() - e2.getX() < -FLING_MIN_DISTANCE) {  
	            // Fling right  
	            flipper.setInAnimation(AnimationUtils.loadAnimation(this,  
	                    R.anim.push_right_in));  
	            flipper.setOutAnimation(AnimationUtils.loadAnimation(this,  
	                    R.anim.push_right_out));  
	            // A rightward swipe of more than 100 px, e.g. from 250 to 400, goes back one page.
	            flipper.showPrevious();  
	            return true;  
	        }  
	    return false;  
	}  
}
