/*
 * Shows one device's recorded track for a single chosen day on a Google map and replays it.
 * onCreate resolves the device model, which sets the Wi-Fi filter value and whether battery levels
 * are shown, then GetData asks the web service for that day's points. onWebServiceReceive parses
 * them into list, draws the whole route with start and end markers, finds long time gaps as stop
 * points and sums distances. While the activity is resumed, a background thread ticks mhandler at
 * a rate set by seekBar_speed, which advances seekBar_play while the play box is checked. Each
 * progress change moves the car marker through moveToPoint, and marker titles encode a point index
 * so the shared info window adapter can render text and battery for it.
 */
package com.fw.xc.activity;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.DatePickerDialog.OnDateSetListener;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.utils.DistanceUtil;
import com.fw.gps.model.Location;
import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.CaseData;
import com.fw.gps.util.WebService;
import com.fw.gps.util.WebService.WebServiceListener;
import com.fw.xc.R;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMap.InfoWindowAdapter;
import com.google.android.gms.maps.GoogleMap.OnCameraChangeListener;
import com.google.android.gms.maps.GoogleMap.OnMarkerClickListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.IOException;
import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceHistoryViewG extends FragmentActivity implements WebServiceListener,OnCameraChangeListener,OnClickListener{

	Button btn_date;
	/**
	 * Pattern of date; getToday, getIDay, YMDToDate and the date picker all format or parse with
	 * it, and GetData appends a time of day to it.
	 */
	SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd");
	DatePickerDialog mDPD;
	/**
	 * Selected day in sdf format, shown on btn_date and used to build the request window.
	 */
	private String date;
	AlertDialog mAlertDialog;
	
	private ImageButton button_back;
	private SeekBar seekBar_play,seekBar_speed;
	private CheckBox checkBox_play;
	private GoogleMap mMap;
	/**
	 * Points of the loaded day in server order; seek bar progress, marker titles, middPoints and
	 * mileages all index into it.
	 */
	private List<Location> list;
	Marker startMarker,endMarker,middMarker;
	private Marker markerCar;
	private View markerView;
	private Polyline thePolyline;
	
	/**
	 * Set false by the first moveToPoint and not reset here, so only that call zooms to level 15;
	 * later calls only pan when the point leaves the screen.
	 */
	private boolean isFirst = true; 
	private RelativeLayout rl_map;
	private Thread playThread=null;
	
	
	int showlbs;
	
	String DeviceName;
	
	boolean isShowLBS;
	boolean isShowWIFI;
	int model;
	
	
	/**
	 * Indexes i whose gap to point i+1 is at least ten minutes, ascending because built by a
	 * forward scan; null until the first load that returns points.
	 */
	List<Integer> middPoints;
	/**
	 * mileages[i] is the running distance in metres from point 0 to point i, same length as list.
	 */
	double[] mileages;
	
	private String start,end;
	/**
	 * Index of the stop whose info window was last rendered, or -1; the geocoder callback reopens
	 * a window only when it still matches.
	 */
	int showMiddId=-1;
	boolean showBat=false;
	/**
	 * Set by render: true when the last rendered window belonged to the car marker, and
	 * moveToPoint reopens the car window only then, so a start, end or stop window stays open
	 * during playback.
	 */
	boolean isOther=true;
	/**
	 * Wires the controls, decides filter and battery settings from the model, and requests today's
	 * track; the map itself is obtained later in onResume.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicehistoryviewg);
		Application app=(Application)this.getApplication();
		// With login type 0 the model is looked up in the cached device list by the selected id;
		// if no entry matches, model keeps its default 0.
		if(AppData.GetInstance(this).getLoginType()==0){
			for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {
				try {
					JSONObject jsonObject=Application.GetDeviceListArray().getJSONObject(i);
					if(AppData.GetInstance(this).getSelectedDevice()==jsonObject.getInt("id")){
						model=jsonObject.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else{
			model=AppData.GetInstance(this).getSelectedDeviceModel();
		}
		
		// Models 700 and 702 pass true to IsShowWifi, all others pass false; the LBS filter passes
		// false for every model.
		if(model==700||model==702){
			isShowWIFI=AppData.GetInstance(this).IsShowWifi(true);
		}else{
			isShowWIFI=AppData.GetInstance(this).IsShowWifi(false);
		}
		isShowLBS=AppData.GetInstance(this).IsShowLBS(false);
		// Only these model numbers get the battery row in info windows; refreshBat hides it for
		// the rest.
		if(model==21||model==63||model==125||model==124
				||model==67||model==69||model==163||model==164){
			showBat=true;
		}
		list = new LinkedList<Location>();
		rl_map=(RelativeLayout)findViewById(R.id.rl_map);
		button_back=(ImageButton) findViewById(R.id.mylocation_button_back);
		button_back.setOnClickListener(this);
		checkBox_play=(CheckBox) findViewById(R.id.checkBox_play);
		checkBox_play.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				
				// If playback had reached the end, checking play clears the map, redraws the full
				// line and the start and end markers, and rewinds to 0, so stop markers reappear
				// as progress passes them; the seek bar is disabled while playing so only mhandler
				// moves it.
				if(checkBox_play.isChecked()){
					if(seekBar_play.getProgress()>=seekBar_play.getMax()){
						mMap.clear();
						drawLine();
						addSEPoint();
						seekBar_play.setProgress(0);
					}
					seekBar_play.setEnabled(false);
				}else{
					seekBar_play.setEnabled(true);
				}
			}
		});
		seekBar_play=(SeekBar) findViewById(R.id.seekBar_play);
		seekBar_speed=(SeekBar) findViewById(R.id.seekBar_Speed);
		seekBar_play.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs for handler ticks, user drags and the setProgress calls in the load path
				// alike.
				moveToPoint(progress);
				// A stop marker is added when playback reaches a stop index that is in the list,
				// which is emptied while a day loads. Its title carries the index for render().
				if(middPoints.contains(progress)&&progress<list.size()){
					MarkerOptions option=new MarkerOptions().position(new LatLng(
						list.get(progress).lat, list.get(progress).lng)).flat(true)
						.title("Midd"+progress).icon(BitmapDescriptorFactory
						.fromResource(R.drawable.midd_point));
					mMap.addMarker(option);
				}
			}
		});
		CheckBox checkBoxMapType=(CheckBox)findViewById(R.id.checkBox_maptype);
		checkBoxMapType.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				CheckBox checkBoxMapType=(CheckBox)findViewById(R.id.checkBox_maptype);
				if(checkBoxMapType.isChecked()){
					mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
				}else{
					mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
				}
			}
		});
		
		// The date button starts at today in sdf format.
		btn_date = (Button) findViewById(R.id.btn_date);
		date=getToday();
		btn_date.setText(date);
		btn_date.setOnClickListener(this);
	    findViewById(R.id.btn_last).setOnClickListener(this);
	    findViewById(R.id.btn_next).setOnClickListener(this);
	    findViewById(R.id.btn_right).setOnClickListener(this);
	    
	    GetData();
		

		}
	/**
     * 地图 设置 监听事件
     */
	private void setUpMapIfNeeded() {
        // Do a null check to confirm that we have not already instantiated the map.
        if (mMap == null) {
            // Try to obtain the map from the SupportMapFragment.
            mMap = ((SupportMapFragment) getSupportFragmentManager()
                    .findFragmentById(R.id.map)).getMap();
            // Check if we were successful in obtaining the map.
            if (mMap != null) {
                // Returning false from the marker click listener keeps the map's default behaviour
                // of centring on the marker and opening its info window; if getMap returns null,
                // the next onResume tries again.
                setUpMap();
        		mMap.setOnMarkerClickListener(new OnMarkerClickListener() {
					
					@Override
					public boolean onMarkerClick(Marker mMarker) {
						return false;
					}
				});
            }
        }
    }
	/**
	 * activity窗口框架点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Builds a two-checkbox filter dialog; confirming stores both flags in AppData and reloads
		// the day. Any earlier dialog is dismissed so only one is shown.
		case R.id.btn_right:
			if(mAlertDialog!=null){
				mAlertDialog.dismiss();
			}
			LinearLayout ll=new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setPadding(50, 20, 50, 0);
			LinearLayout.LayoutParams params=new LinearLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,  
					ViewGroup.LayoutParams.WRAP_CONTENT); 
			// Weight 1 on the label lets it take the spare row width, pushing each checkbox to the
			// right edge.
			params.weight=1;
			
			LinearLayout ll_a=new LinearLayout(this);
			TextView tv_a=new TextView(this);
			tv_a.setText(R.string.filter_LBS);
			tv_a.setLayoutParams(params);
			ll_a.addView(tv_a);
			final CheckBox cb_a=new CheckBox(this);
			cb_a.setChecked(isShowLBS);
			ll_a.addView(cb_a);
			ll.addView(ll_a);
			
			LinearLayout ll_b=new LinearLayout(this);
			TextView tv_b=new TextView(this);
			tv_b.setText(R.string.filter_Wifi);
			tv_b.setLayoutParams(params);
			ll_b.addView(tv_b);
			final CheckBox cb_b=new CheckBox(this);
			cb_b.setChecked(isShowWIFI);
			ll_b.addView(cb_b);
			ll.addView(ll_b);
			
			AlertDialog.Builder builder=new AlertDialog.Builder(this);
			builder.setTitle(R.string.History)
			.setView(ll)
			.setNegativeButton(getString(R.string.cancel), null)
			.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
						isShowLBS=cb_a.isChecked();
						isShowWIFI=cb_b.isChecked();
						AppData.GetInstance(DeviceHistoryViewG.this).setIsShowLBS(isShowLBS);
						AppData.GetInstance(DeviceHistoryViewG.this).setIsShowWifi(isShowWIFI);
						GetData();
				}
			});
			mAlertDialog=builder.create();
			mAlertDialog.show();
			break;
		case R.id.mylocation_button_back:
			DeviceHistoryViewG.this.finish();
			break;
		// Previous and next day go through getIDay, then the label is updated and the new day is
		// requested.
		case R.id.btn_last:
			date=getIDay(-1);
			btn_date.setText(date);
			GetData();
			break;
		case R.id.btn_date:
			if(mDPD!=null){
				mDPD.dismiss();
			}
			try{
				// Calendar.MONTH and the picker both count months from zero, and onDateSet hands
				// that zero-based month to YMDToDate, so no offset is needed anywhere.
				Calendar c = Calendar.getInstance(); 
				c.setTime(sdf.parse(date));
				int mYear = c.get(Calendar.YEAR);
				int mMonth = c.get(Calendar.MONTH);
				int mDay = c.get(Calendar.DAY_OF_MONTH);
				mDPD = new DatePickerDialog(this, 
						new OnDateSetListener() {
							public void onDateSet(DatePicker view,int year, int monthOfYear,int dayOfMonth){
								date=YMDToDate(year, monthOfYear, dayOfMonth);
								btn_date.setText(date);
								GetData();
						}
						}, 
						mYear, mMonth, mDay);mDPD.show();
						} catch (ParseException e) {
							e.printStackTrace();
						}
						break;
		case R.id.btn_next:
			date=getIDay(1);
			btn_date.setText(date);
			GetData();
			break;
		default:
			break;
		}
		}
		public  String getToday(){
			
			String nowDate=sdf.format(new Date());
			return nowDate;
		}
		/**
		 * 返回一个加减天数的日期
		 * @param i
		 * @return
		 */
		public  String getIDay(int i){
			Date AfterDate=null;
			try{
				Calendar c = Calendar.getInstance(); 
				c.setTime(sdf.parse(date));
				c.add(Calendar.DATE, i);// 当前日期加减i天
				AfterDate = c.getTime();
				return sdf.format(AfterDate);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				return date;
		}
			
				
		/**
		 * Calendar.set changes only the date fields, and the time of day left in c is dropped by
		 * sdf.
		 */
		public String YMDToDate(int year, int monthOfYear,int dayOfMonth){
			Calendar c = Calendar.getInstance(); 
			c.set(year, monthOfYear, dayOfMonth);
			Date date = c.getTime();
			return sdf.format(date);

		}
		private void GetData() {
			// Clearing first means nothing indexes stale points while the request is in flight;
			// the reply arrives in onWebServiceReceive because this activity is registered as
			// listener.
			list.clear();
			
			WebService ws=new WebService(DeviceHistoryViewG.this,0, true,"GetDevicesHistory2018");
			
			HashMap<String, Object> properties=new HashMap<String, Object>();
			properties.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
			// The window is the whole selected day, sent together with the time zone stored in
			// AppData.
			String start=date+" 00:00:00";
			properties.put("StartTime", start);
			String end=date+" 23:59:59";
			properties.put("EndTime",end);
			properties.put("TimeZones",AppData.GetInstance(DeviceHistoryViewG.this).getTimeZone());
			// The two flags map to one code: neither 0, LBS only 1, Wi-Fi only 2, both 3.
			if(!isShowLBS&&!isShowWIFI){
				showlbs=0;
			}else if(isShowLBS&&!isShowWIFI){
				showlbs=1;
			}else if(!isShowLBS&&isShowWIFI){
				showlbs=2;
			}else if(isShowLBS&&isShowWIFI){
				showlbs=3;
			}
			properties.put("ShowLBS",showlbs );
			properties.put("MapType", "Google");
			properties.put("SelectCount", 10000);
			ws.addWebServiceListener(this);
			ws.SyncGet(properties);
		}
		@Override
		protected void onPause() {
			
			// Unchecking play re-enables the seek bar through its listener, and the interrupt
			// makes the thread's sleep throw and end its loop; onResume starts a fresh thread.
			checkBox_play.setChecked(false);  
			if(playThread!=null){   
				playThread.interrupt();
			}   
					super.onPause();
		}
	

	@Override
	protected void onResume() {
		playThread=new Thread(new Runnable() {   
                          
			@Override         
			public void run() {   
				try{   
					while(true){   
						// A tick is posted whether or not play is checked; mhandler decides
						// whether it moves anything.
						mhandler.sendEmptyMessage(0);   
						// Delay in ms is 40 × 2^((100 − speed progress) / 100 × 5): progress 100
						// gives 40 ms, progress 50 about 226 ms, progress 0 gives 1280 ms.
						Thread.sleep((long) (Math.pow(2, (100.0-seekBar_speed.getProgress())/100.0*5.0)*40));   
					  }   
				     }catch (InterruptedException   e) {   
				          e.printStackTrace();   
				     }   
				    }   
			});   
		playThread.start();   
		setUpMapIfNeeded();
		super.onResume();
	}
	/**
	 * 每隔一段时间行车轨迹移动一帧
	 */
	private Handler mhandler=new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			try {
				if(checkBox_play.isChecked()){
					// At the end it unchecks play instead of stepping past max; checking play
					// again rewinds through the checkbox listener.
					if(seekBar_play.getProgress()<seekBar_play.getMax()){
						seekBar_play.setProgress(seekBar_play.getProgress()+1);
					}else{
						checkBox_play.setChecked(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	

	@Override
	public void onWebServiceReceive(String name, int id,String resultString) {
		try {
				// Only state 0 fills list from the devices array; any other state leaves it empty
				// and falls into the no-result branch.
				JSONObject mData= new JSONObject(resultString);
				list.clear();
				int state = mData.getInt("state");
				if(state == 0) {
					JSONArray array = mData.getJSONArray("devices");
					int count = array.length();
				for (int i = 0; i < count; i++) 
				{
					JSONObject item = array.getJSONObject(i);
					Location mDeviceLocationDetail= new Location();
				    // Device id and name come from AppData, not from the response.
				    mDeviceLocationDetail.deviceid=AppData.GetInstance(this).getSelectedDevice();
				    mDeviceLocationDetail.name=AppData.GetInstance(this).getSelectedDeviceName();
				    mDeviceLocationDetail.time=item.getString("pt");
				    mDeviceLocationDetail.lng=Double.parseDouble(item.getString("lng"));
				    mDeviceLocationDetail.lat=Double.parseDouble(item.getString("lat"));
				    mDeviceLocationDetail.course=item.getString("c");
				    mDeviceLocationDetail.speed=Double.parseDouble(item.getString("s"));
				    mDeviceLocationDetail.isStop=(item.getInt("stop")==1);
				    mDeviceLocationDetail.isGPS=(item.getInt("g"));
				    mDeviceLocationDetail.StopTime=item.getString("stm");
				    // Stopped points get status 2 and moving points 1; with course this picks the
				    // car icon in moveToPoint.
				    if(mDeviceLocationDetail.isStop) mDeviceLocationDetail.intStatus=2;//停车
				    else		                              mDeviceLocationDetail.intStatus=1;
				    // A missing or empty bt becomes -1, which refreshBat treats as unknown and
				    // hides.
				    if(item.has("bt")&&!TextUtils.isEmpty(item.getString("bt"))){
				    	mDeviceLocationDetail.bt=item.getInt("bt");
				    }else{
				    	mDeviceLocationDetail.bt=-1;
				    }
				    list.add(mDeviceLocationDetail);
				    }
				}
				if(list.size()==0){
					Toast.makeText(DeviceHistoryViewG.this, R.string.no_result, 3000).show();
					mMap.clear();
					findViewById(R.id.linearLayout_bottom).setVisibility(View.GONE);
					checkBox_play.setChecked(false);
					seekBar_play.setProgress(0);
					// With no points the max becomes 0, and moveToPoint ignores the call because
					// list is empty.
					seekBar_play.setMax(list.size());
				}else{
					// Stop indexes and mileages must be built before setProgress(0), because a
					// progress change calls moveToPoint, which reads mileages, and the listener
					// reads middPoints; max is size − 1 so every progress is a valid index.
					mMap.clear();
					findViewById(R.id.linearLayout_bottom).setVisibility(View.VISIBLE);
					DeviceName=list.get(0).name;
					checkBox_play.setChecked(false);
					drawLine();
					addSEPoint();
					initMiddPoints();
					setMileage();
					
					seekBar_play.setProgress(0);
					seekBar_play.setMax(list.size()-1);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
			/**
			 * Projects the top-left and bottom-right corners of rl_map to coordinates and tests
			 * the point strictly inside them. When the left longitude exceeds the right, the view
			 * spans the 180° line, so longitudes from left up to 180 or from −180 up to right
			 * count: with left 170 and right −170, 175 is inside and 0 is not.
			 */
			public boolean isPointInScreen(double lat,double lng){
				LatLng gltLatLng= mMap.getProjection().fromScreenLocation(new Point(0,0));
				LatLng grbLatLng= mMap.getProjection().fromScreenLocation(new Point(rl_map.getWidth(),rl_map.getHeight()));
				if(lat<gltLatLng.latitude && lat>grbLatLng.latitude
						&& ((gltLatLng.longitude>grbLatLng.longitude && ((lng>gltLatLng.longitude && lng<180) || (lng>-180 && lng<grbLatLng.longitude)))||
							(gltLatLng.longitude<=grbLatLng.longitude && lng<grbLatLng.longitude && lng>gltLatLng.longitude))){
					return true;
				}else{
					return false;
				}
			}
			/**
			 * Needs a non-empty list; titles take the form index##text so render can recover the
			 * index for the battery row and the text from refreshPopView.
			 */
			private void addSEPoint() {
				LatLng sp=new LatLng(list.get(0).lat, list.get(0).lng);
				LatLng ep=new LatLng(list.get(list.size()-1).lat, list.get(list.size()-1).lng);
				
				MarkerOptions option=new MarkerOptions().position(sp).flat(true)
		                 .icon(BitmapDescriptorFactory
		                 .fromResource(R.drawable.start_point));
				if(startMarker!=null){
					startMarker.remove();
				}
				startMarker=mMap.addMarker(option);
				startMarker.setTitle("0##"+refreshPopView(0));
				option=new MarkerOptions().position(ep).flat(true)
		                 .icon(BitmapDescriptorFactory
		                 .fromResource(R.drawable.end_point));
				if(endMarker!=null){
					endMarker.remove();
				}
				endMarker=mMap.addMarker(option);
				endMarker.setTitle((list.size()-1)+"##"+refreshPopView(list.size()-1));
				
		}
			/**
			 * Example: times 10:00:00 then 10:12:30 differ by 750000 ms, which is 12 whole
			 * minutes, so index i is kept; a gap of 9 min 59 s truncates to 9 and is not. The last
			 * index is never added, so refreshMiddInfoWindow can always read id + 1.
			 */
			private void initMiddPoints(){
				middPoints=new ArrayList<Integer>();
					if(list.size()>=1){
						for (int i = 0; i < list.size()-1; i++) {
							if(Differ(list.get(i+1).time, list.get(i).time)/60000>=10){//相邻两点时间差不少于10分钟记为中间停留点
								middPoints.add(i);//记录该点在list中的下标
							}
						}
					}
				return ;
			}
			/**
			 * Both strings must be yyyy-MM-dd HH:mm:ss; returns a − b in milliseconds, or 0 if
			 * either fails to parse, so such pairs never count as a stop.
			 */
			public static long Differ(String time_a, String time_b) {//计算两个时间差,返回毫秒
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
				long diff=0;
				Date d1 = null;
				Date d2 = null;
				try {
					d1 = simpleDateFormat.parse(time_a);
					d2 = simpleDateFormat.parse(time_b);
					diff = d1.getTime() - d2.getTime();// 差值为毫秒
					
				} catch (ParseException e1) {
					e1.printStackTrace();
				}
				return diff;
			}
			/**
			 * Adds up Baidu DistanceUtil metres between consecutive points: steps of 100 and 250
			 * give [0, 100, 350].
			 */
			private void setMileage(){
				mileages = new double[list.size()];
				if(list.size() > 0){
					mileages = new double[list.size()];
					mileages[0] = 0;
					for(int i =1; i< list.size(); i++){
						double d = DistanceUtil.getDistance(new com.baidu.mapapi.model.LatLng(list.get(i).lat, list.get(i).lng),
								new com.baidu.mapapi.model.LatLng(list.get(i-1).lat, list.get(i-1).lng));
						mileages[i] = mileages[i-1]+d;
					}
				}
			}
			
			/**
			 * Adds markers for stop indexes below the current progress and stops at the first one
			 * that is not, relying on middPoints being ascending.
			 */
			private void addMiddPoints(){
				for (int i = 0; i < middPoints.size(); i++) {
					if(middPoints.get(i)<seekBar_play.getProgress()){
						MarkerOptions option=new MarkerOptions().position(new LatLng(
								list.get(middPoints.get(i)).lat, list.get(middPoints.get(i)).lng)).flat(true)
								.title("Midd"+String.valueOf(middPoints.get(i))).icon(BitmapDescriptorFactory
								.fromResource(R.drawable.midd_point));
						mMap.addMarker(option);
					}else{
						break;
					}
				}
			}
			/**
			 * 车辆移动的显示效果
			 * @param i
			 */
			private void moveToPoint(int i)
			{
				
				if(list.size()>0){   
					
					LatLng p=new LatLng(list.get(i).lat, list.get(i).lng);
					// The course string is parsed as an int and combined with the status to choose
					// the icon through CaseData.
					Drawable image=getResources().getDrawable(CaseData.returnIconInt(Integer.parseInt(list.get(i).course), list.get(i).intStatus));
					
					markerView=getLayoutInflater().inflate(R.layout.map_item_g, null);
					TextView textView=(TextView) markerView.findViewById(R.id.textView_map_item);
					ImageView imageView=(ImageView) markerView.findViewById(R.id.imageView_map_item);
					imageView.setImageDrawable(image);
					textView.setText(list.get(i).name);
					markerView.setTag(i);
					
					String strLocation="";
					switch (list.get(i).isGPS) {
					case 0:
						strLocation=getString(R.string.LBS);
						break;
					case 1:
						strLocation="GPS+北斗";
						break;
					case 2:
						strLocation="WIFI";
						break;
					default:
						break;
					}
					String viewText = strLocation + "\n" + list.get(i).time + "\n";
					DecimalFormat df = new DecimalFormat("0.00");
					String mile;
					// Above 1000 m the value is shown in km: 2500 becomes 2.50km, while 850
					// becomes 850.00m and exactly 1000 stays 1000.00m.
					if(mileages[i] > 1000){
						mile = df.format(mileages[i]/1000)+"km";
					}else{
						mile = df.format(mileages[i])+"m";
					}
					viewText += getString(R.string.mileage) + ":"+mile+"\n";
					viewText += getResources().getString(R.string.speed)+":"+list.get(i).speed+"Km/h  ";
					if(list.get(i).isStop){
						// StopTime is read as minutes: 1530 gives 1 day, (1530 − 1440) / 60 = 1
						// hour and 30 minutes; hours appear whenever days do, even when zero.
						int day=Integer.parseInt(list.get(i).StopTime)/1440;
						int hours=(Integer.parseInt(list.get(i).StopTime)-day*24*60)/60;
						int minute=Integer.parseInt(list.get(i).StopTime)-day*24*60-hours*60;
						viewText += "\n" +getResources().getString(R.string.parkingTime) + ":"+
								(day>0 ? day+getResources().getString(R.string.day):"")+
								((hours>0||day>0)? hours+getResources().getString(R.string.hour):"")+
								minute+getResources().getString(R.string.minute);
					}
					Bitmap bitmap=convertViewToBitmap(markerView);
					if(markerCar!=null){
						markerCar.remove();
						
					}
					// The horizontal anchor is half the icon width over the bitmap width, so the
					// icon's centre rather than the whole view's sits on the point, and the info
					// window opens above that same spot.
					markerCar=mMap.addMarker(new MarkerOptions().position(p).title(viewText+"@@"+i)
					        .icon(BitmapDescriptorFactory.fromBitmap(bitmap))
					        .anchor((float)image.getIntrinsicWidth()/2/bitmap.getWidth(), 0.5f)
					        .infoWindowAnchor((float)image.getIntrinsicWidth()/2/bitmap.getWidth(), 0));
					
					if(isFirst){
						isFirst=false;
						mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(p, 15));
					}else{
					    if(!isPointInScreen(p.latitude, p.longitude)){
						     mMap.moveCamera(CameraUpdateFactory.newLatLng(p));
					    }
				    }
					if(isOther){
						markerCar.showInfoWindow();
					}
					
					
					
			}
				}
			/**
			 * 路径轨迹显示
			 */
			public void drawLine(){
				if(thePolyline!=null){
					thePolyline.setVisible(false);
				}
				int lineColor = Color.rgb(0x2A,0xA1,0xF8);
				PolylineOptions polylineOptions=new PolylineOptions();
	     		for (int i = 0; i < list.size(); i++) {
	     			polylineOptions.add(new LatLng(list.get(i).lat, list.get(i).lng));
				}
	     		thePolyline=mMap.addPolyline(polylineOptions.color(lineColor).width(8));
			}
			/**
			 * Draws points 0 through end inclusive in green; end must be below list.size(), and 0
			 * returns early because one point makes no line.
			 */
			public void drawLine(int end){
				if(end==0){
					return;
				}
				if(thePolyline!=null){
					thePolyline.setVisible(false);
				}
				int lineColor = Color.rgb(0x00,0xFF,0x33);
				PolylineOptions polylineOptions=new PolylineOptions();
	     		for (int i = 0; i <= end; i++) {
	     			polylineOptions.add(new LatLng(list.get(i).lat, list.get(i).lng));
				}
	     		thePolyline=mMap.addPolyline(polylineOptions.color(lineColor).width(5));
			}
	     		
			/**
			 * Installs the shared info window adapter and registers this activity for camera
			 * changes.
			 */
			private void setUpMap() {  
				mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
				mMap.getUiSettings().setMyLocationButtonEnabled(false);
				mMap.setOnCameraChangeListener(this);
				mMap.getUiSettings().setZoomControlsEnabled(true);
				
			
				
			}
	/**
	 * One inflated view is reused for every marker. Since getInfoWindow returns a view, the map
	 * uses it as the whole window; render picks its layout from the title form Midd<index>,
	 * <index>##<text> or <text>@@<index>.
	 */
	class CustomInfoWindowAdapter implements InfoWindowAdapter {
		private final View mWindow;
        
        CustomInfoWindowAdapter() {
            mWindow = getLayoutInflater().inflate(R.layout.pop_view, null);
        }

		
		@Override
		public View getInfoWindow(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}

		@Override
		public View getInfoContents(Marker marker) {
			render(marker, mWindow);
			return mWindow;
		}

		/**
		 * infoWindow布局
		 * @param marker
		 * @param view
		 */
		private void render(final Marker marker, View view) {
			
			TextView tv_device_name=(TextView)view.findViewById(R.id.tv_device_name);
			tv_device_name.setText(DeviceName);
			if(marker.getTitle().contains("Midd")){
				isOther=false;
				showMiddId=Integer.valueOf(marker.getTitle().replace("Midd", ""));
				
				middMarker=marker;
				refreshBat(view,showMiddId);
				TextView contentUi = ((TextView) view.findViewById(R.id.textcache));
				contentUi.setText( refreshMiddInfoWindow(showMiddId));
			}else if(marker.getTitle().contains("##")){
				isOther=false;
				showMiddId=-1;
				middMarker=null;
				String[] strs=marker.getTitle().split("##");
				refreshBat(view,Integer.valueOf(strs[0]));
				TextView contentUi = ((TextView) view.findViewById(R.id.textcache));
				contentUi.setText( strs[1]);
			}
			else{
				isOther=true;
				showMiddId=-1;
				middMarker=null;
				String[] strs=marker.getTitle().split("@@");
				TextView contentUi = ((TextView) view.findViewById(R.id.textcache));
				contentUi.setText( strs[0]);
				refreshBat(view,Integer.valueOf(strs[1]));
			}
			
			}
	}
	Handler addressHandler=new Handler();
	/**
	 * 加载middle地址
	 * @param id
	 * @return
	 */
	private String refreshMiddInfoWindow(final int id){
		final Location mLocation=list.get(id);
		String DataType="";
		switch (mLocation.isGPS) {
		case 0:
			DataType=getString(R.string.LBS);
			break;
		case 1:
			DataType="GPS+北斗";
			break;
		case 2:
			DataType="WIFI";
			break;
		default:
			break;
		}
		
		// Example: 10:00:00 to 11:45:00 is 105 minutes, which shows as 1 hour 45 minutes with no
		// day part.
		long StopTime=Differ(list.get(id+1).time,mLocation.time)/1000/60;
		long day=StopTime/1440;
		long hours=(StopTime-day*24*60)/60;
		long minute=StopTime-day*24*60-hours*60;
		
		String timeStr=(day>0 ? day+getResources().getString(R.string.day):"")+
				((hours>0||day>0)? hours+getResources().getString(R.string.hour):"")+
				minute+getResources().getString(R.string.minute);
		
		String str=DataType+"\n"+getResources().getString(R.string.startTime)+":"+mLocation.time.split(" ")[1]+"\n"
				+getResources().getString(R.string.endTime)+":"+list.get(id+1).time.split(" ")[1]+"\n"
				+getResources().getString(R.string.parkingTime)+":"+timeStr;
		if(TextUtils.isEmpty(mLocation.address)){
			str+="\n"+getString(R.string.address)+":"+getResources().getString(R.string.loading);
			new Thread( 
		 	    new Runnable(){ 
		 	        @Override
		 	        public void run() { 
		 	        	Geocoder geo=new Geocoder(DeviceHistoryViewG.this); 
		 				try {
		 					// Up to five results are asked for, and only the first address line of
		 					// the first result is used.
		 					final List<Address> address = geo.getFromLocation(mLocation.lat, mLocation.lng, 5);
		 					if(address!=null&&address.size()>0){
		 						// addressHandler was made on the main thread, so this runnable
		 						// runs there and may touch the marker.
		 						addressHandler.post(new Runnable(){ 
									@Override
									public void run() {
										if(!TextUtils.isEmpty(address.get(0).getAddressLine(0))){
											mLocation.address=address.get(0).getAddressLine(0);
											if(showMiddId!=-1&&showMiddId==id){
												if(middMarker!=null){
													middMarker.showInfoWindow();
												}
											}
										}
									}
		 		     			});
		 					}
		 				} catch (IOException e) {
		 					e.printStackTrace();
		 				}
		 	        } 
		 	    }).start();
		}else{
			str+="\n"+getString(R.string.address)+":"+mLocation.address;
		}
		return str;
	}
	/**
	 * Unspecified measure specs let the view take its natural size; it is laid out at that size
	 * and drawn into its drawing cache, which is returned.
	 */
	public static Bitmap convertViewToBitmap(View view){
		view.measure(MeasureSpec.makeMeasureSpec(0,MeasureSpec.UNSPECIFIED),MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();
		return bitmap;
	}
	
	@Override
	public void onCameraChange(CameraPosition position) {
		
	}
	/**
	 * Bands: 0 uses power0, 1–20 power1, 21–40 power2, 41–60 power3, 61–80 power4, 81–99 power5
	 * and 100 power6, so 55 shows power3; −1 makes the row invisible while keeping its space.
	 */
	private void refreshBat(View mPopupW,int position){
		if(showBat){
			TextView tv_power= (TextView) mPopupW.findViewById(R.id.tv_power);
			ImageView iv_power=(ImageView)mPopupW.findViewById(R.id.iv_power);
			if(list.get(position).bt==-1){
				mPopupW.findViewById(R.id.ll_power).setVisibility(View.INVISIBLE);
			}else{
				mPopupW.findViewById(R.id.ll_power).setVisibility(View.VISIBLE);
			}
			tv_power.setText(list.get(position).bt+"%");
			if(list.get(position).bt==0){
				iv_power.setImageResource(R.drawable.ic_power0_normal);
			}else if(list.get(position).bt==100){
				iv_power.setImageResource(R.drawable.ic_power6_normal);
			}else if(list.get(position).bt>0 && list.get(position).bt<=20){
				iv_power.setImageResource(R.drawable.ic_power1_normal);
			}else if(list.get(position).bt>20 && list.get(position).bt<=40){
				iv_power.setImageResource(R.drawable.ic_power2_normal);
			}else if(list.get(position).bt>40 && list.get(position).bt<=60){
				iv_power.setImageResource(R.drawable.ic_power3_normal);
			}else if(list.get(position).bt>60 && list.get(position).bt<=80){
				iv_power.setImageResource(R.drawable.ic_power4_normal);
			}else if(list.get(position).bt>80 && list.get(position).bt<=100){
				iv_power.setImageResource(R.drawable.ic_power5_normal);
			}
		}else{
			mPopupW.findViewById(R.id.ll_power).setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Builds the same text as the car marker but without mileage; used for the start and end
	 * marker titles.
	 */
	private String refreshPopView(int id){
		String strLocation="";
		switch (list.get(id).isGPS) {
		case 0:
			strLocation=getString(R.string.LBS);
			break;
		case 1:
			strLocation="GPS+北斗";
			break;
		case 2:
			strLocation="WIFI";
			break;
		default:
			break;
		}
		String viewText = strLocation + "\n" + list.get(id).time + "\n";
		viewText += getResources().getString(R.string.speed)+":"+list.get(id).speed+"Km/h  ";
		if(list.get(id).isStop){
			int day=Integer.parseInt(list.get(id).StopTime)/1440;
    		int hours=(Integer.parseInt(list.get(id).StopTime)-day*24*60)/60;
    		int minute=Integer.parseInt(list.get(id).StopTime)-day*24*60-hours*60;
			viewText += "\n" +getResources().getString(R.string.parkingTime) + ":"+
					(day>0 ? day+getResources().getString(R.string.day):"")+
					((hours>0||day>0)? hours+getResources().getString(R.string.hour):"")+
					minute+getResources().getString(R.string.minute);
		}
		return viewText;
	}
}
