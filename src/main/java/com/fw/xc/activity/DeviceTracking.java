/*
 * Displays one tracked device and the phone's own position on a Baidu map, refreshing the device
 * every ten seconds and drawing a line and distance between the two. A background thread started
 * in onResume ticks mhandler once a second. When its countdown runs out, GetData requests the
 * tracking record, onWebServiceReceive parses it into location, and refreshhandler redraws the
 * marker and info popup. GetAddress then fetches an address whose reply triggers a second redraw.
 * The phone position arrives separately through MyLocationListenner, and location_type, shared by
 * the map listeners, the locate button and both update paths, decides whether the camera follows
 * the phone, follows the device or fits both.
 */
package com.fw.xc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fw.gps.model.Device;
import com.fw.gps.model.Location;
import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.CaseData;
import com.fw.gps.util.WebService;
import com.fw.xc.R;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives all three kinds of web service reply through onWebServiceReceive, told apart by request
 * code: 0 for tracking, 1 for address, 101 for commands.
 */
public class DeviceTracking extends Activity implements WebService.WebServiceListener{
	private int deviceId = 0;
	private BaiduMap mBaiduMap;
	private MapView mMapView = null;
	/**
	 * Poll period in one-second ticks; mhandler resets the countdown to this after each GetData,
	 * so the device is fetched every 10 ticks.
	 */
	private int cutdowntime = 10;
	/**
	 * Ticks left until the next poll; setting it to 1 before sending a message makes that very
	 * tick reach 0 and poll at once.
	 */
	private int cutdown = 10;
	Device device;
	/**
	 * Device model code read in onCreate; it decides which command buttons show, which command
	 * string is sent and whether the battery-level image appears.
	 */
	private int model;
	/**
	 * True between onResume and onPause; a phone fix arriving while this is false stops the
	 * location client instead of updating the map.
	 */
	private boolean start;
	public MyLocationListenner myListener = new MyLocationListenner();
	LocationClient mLocClient;
	/**
	 * True until the first refreshhandler run, so only the first device redraw zooms to 15 or fits
	 * both points.
	 */
	boolean isRequest = false;
	boolean isFirstLoc = false;
	private Thread getThread = null;
	private TextView popupText = null;
	private View mPopupW = null;
	/**
	 * Camera mode: 0 fits both points, 1 follows the phone, 2 follows the device; the locate
	 * button cycles 0, 1, 2 and back to 0.
	 */
	private int location_type = 0;
	/**
	 * Latest phone fix and latest device position, each null until its first update.
	 */
	private LatLng location_person,location_device;
	private TextView tvName = null;
	private ImageView ivBattery = null;
	private TextView tvPower = null;
	String CommandType;
	Button button_location;
	/**
	 * Last address text from the server, shown in the popup; an empty value shows the no-result
	 * string instead.
	 */
	private String address = "";
	/**
	 * Whether the info popup above the device marker is displayed; tapping the marker toggles it,
	 * tapping the map only clears it.
	 */
	boolean isShowPop = true;
	private TextView textview_address,textView_timeout;
	/**
	 * The single connecting line; drawLine removes it before adding a new one, so at most one is
	 * on the map.
	 */
	Overlay polygonOverlay ;
	/**
	 * Posted by the request-location button: asks for confirmation, then sends a command chosen by
	 * model, CR for 159, K5DW for 700 and S71DM for any other model.
	 */
	private Handler shandler = new Handler() {
		public void handleMessage(
				android.os.Message msg) {
			try {
				super.handleMessage(msg);
				AlertDialog.Builder b = new AlertDialog.Builder(DeviceTracking.this);
				b.setMessage(R.string.Are_you_sure_to_send_the_command)
						.setNegativeButton(
								getString(R.string.cancel), null)
								.setPositiveButton(getString(R.string.confirm),
										new DialogInterface.OnClickListener() {
											public void onClick(
													DialogInterface arg0,
													int arg1) {
												if (model== 159) {
													sendCommand("CR");
												}else if (model == 700) {
													sendCommand("K5DW");
												} else {
													sendCommand("S71DM");
												}
											}
										});
				AlertDialog d = b.create();
				d.show();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Runs about once a second from getThread, and directly from onResume and the refresh button.
	 * Starting from 10, the label counts 9, 8 down to 1; the next tick reaches 0, polls and resets
	 * the count, so the label shows 10 again. The #n placeholder in the timeout text receives the
	 * remaining count.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(
				android.os.Message msg) {
			try {
				super.handleMessage(msg);
				cutdown--;
				if (cutdown <= 0) {
					GetData();
					cutdown = cutdowntime;
				}
				textView_timeout.setText(getResources().getString(
						R.string.refresh_timeout).replace("#n",
						String.valueOf(cutdown)));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		isRequest = true;
		isFirstLoc = true;
		setContentView(R.layout.devicetracking);
		Application application = (Application) getApplication();
		// Login type 0 scans the application's device list for the entry whose id equals the
		// selected device and takes its model; a malformed entry is skipped, and if none matches,
		// model stays 0. Other login types read the stored model directly.
		if (AppData.GetInstance(this).getLoginType() == 0) {
			for (int i = 0; i < application.GetDeviceListArray().length(); i++) {
				try {
					JSONObject jo = application.GetDeviceListArray()
							.getJSONObject(i);
					if (AppData.GetInstance(DeviceTracking.this)
							.getSelectedDevice() == jo.getInt("id")) {
						model = jo.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			model = AppData.GetInstance(this).getSelectedDeviceModel();
		}
		// The serialized device extra may be absent; it is only read, after a null check, to
		// decide whether the wake button shows.
		device = (Device) getIntent().getSerializableExtra("device");
		// The request-location button shows only for models 67, 69 and 159; its tap goes through
		// shandler's confirmation dialog.
		if (model == 67 || model == 69 || model == 159) {
			findViewById(R.id.btn_request_location).setVisibility(
					View.VISIBLE);
			findViewById(R.id.btn_request_location).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							shandler.sendEmptyMessage(0);
						}
					});
		} else {
			findViewById(R.id.btn_request_location).setVisibility(
					View.GONE);
		}
		// The wake button appears for model 702 or when the passed device's model string is 701,
		// and sends K5WAKE after confirmation.
		if (model == 702
				|| (device != null && device.model.equals("701"))) {
			findViewById(R.id.btn_awaken).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_awaken).setOnClickListener(
					new View.OnClickListener() {
						public void onClick(View v) {
							AlertDialog.Builder b = new AlertDialog.Builder(
									DeviceTracking.this);
							b.setMessage(R.string.PS_awaken)
									.setNegativeButton(
											getString(R.string.cancel),
											null)
									.setPositiveButton(
											getString(R.string.confirm),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface arg0,
														int arg1) {
													sendCommand("K5WAKE");
												}
											});
							AlertDialog d = b.create();
							d.show();
						}
					});
		} else {
			findViewById(R.id.btn_awaken).setVisibility(View.GONE);
		}
		
		
		findViewById(R.id.button_back).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						finish();
					}
				});
		findViewById(R.id.btn_panoview).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						startActivity(new Intent(DeviceTracking.this, PanoView.class));
					}
				});
		// Forces a poll at once: resetting firstLoad and getAddressFistLoad makes the next
		// requests behave like the first ones, and cutdown 1 lets this tick reach 0.
		findViewById(R.id.button_refresh).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						firstLoad = true;
						getAddressFistLoad = true;
						cutdown=1;
						mhandler.sendEmptyMessage(0);
					}
				});
		
		textview_address = (TextView)findViewById(R.id.textView_address);
		textview_address.setText(AppData.GetInstance(this).getSelectedDeviceName() + ":"
				+ getResources().getString(R.string.loading));
		textView_timeout= (TextView)findViewById(R.id.textView_timeout);
		mMapView = (MapView)findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		mMapView.showScaleControl(true);
		mMapView.showZoomControls(false);
		MapStatus.Builder builder = new MapStatus.Builder();
		// Wide starting view at zoom 5 until a position arrives.
		builder.target(new LatLng(35.9150, 112.4035)).zoom(5.0f);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder
				.build()));
		deviceId = AppData.GetInstance(DeviceTracking.this).getSelectedDevice();
		
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener);
		address = getResources().getString(R.string.loading);

		
		// Phone fixes use GPS, the bd09ll coordinate type so they line up with the Baidu map, and
		// a 10000 ms span between fixes.
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);
		option.setCoorType("bd09ll");
		option.setScanSpan(10000);
		mLocClient.setLocOption(option);
		mBaiduMap.setMyLocationEnabled(true);
		
		mBaiduMap.setOnMapStatusChangeListener(new BaiduMap.OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChange(MapStatus arg0) {
				

			}

			// In follow modes (1 follows the phone, 2 follows the device), any pan whose finished
			// centre differs from the followed point is snapped back to it. The centre is the
			// status's target.
			@Override
			public void onMapStatusChangeFinish(MapStatus status) {
				LatLng map_cen = status.target;
				if (location_type == 1) {
					if(location_person != null && ( map_cen.latitude != location_person.latitude || map_cen.longitude != location_person.longitude	)){
						MapStatus.Builder builder = new MapStatus.Builder();
						builder.target(location_person);
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					}
				} else if (location_type == 2) {
					if(location_device != null && ( map_cen.latitude != location_device.latitude || map_cen.longitude != location_device.longitude	)){
						MapStatus.Builder builder = new MapStatus.Builder();
						builder.target(location_device);
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					}
				}	
			}

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {
				
				
			}

			@Override
			public void onMapStatusChangeStart(MapStatus arg0, int arg1) {
				
				
			}
		});
		
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
				return false;
			}
			
			@Override
			public void onMapClick(LatLng arg0) {
				// A map tap only ever hides a visible popup; showing it again needs a tap on the
				// marker.
				if(isShowPop){
					isShowPop = false;
					refreshhandler.sendEmptyMessage(0);
				}
			}
		});
		
		// Each press moves one zoom level, disables the button once the map's limit is reached and
		// re-enables the opposite button.
		findViewById(R.id.button_zoomin).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						mBaiduMap
								.setMapStatus(MapStatusUpdateFactory
										.zoomTo(mBaiduMap.getMapStatus().zoom + 1.0f));
						if (mBaiduMap.getMapStatus().zoom >= mBaiduMap
								.getMaxZoomLevel())
							findViewById(R.id.button_zoomin)
									.setEnabled(false);
						findViewById(R.id.button_zoomout)
								.setEnabled(true);
					}
				});

		findViewById(R.id.button_zoomout).setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						mBaiduMap
								.setMapStatus(MapStatusUpdateFactory
										.zoomTo(mBaiduMap.getMapStatus().zoom - 1.0f));
						if (mBaiduMap.getMapStatus().zoom <= mBaiduMap
								.getMinZoomLevel())
							findViewById(R.id.button_zoomout)
									.setEnabled(false);
						findViewById(R.id.button_zoomin)
								.setEnabled(true);
					}
				});
		
		// Both positions are still null at this point, so this call only hides the distance row.
		setDistance();
		button_location =(Button)findViewById(R.id.button_location);
		// Cycles the camera mode. Entering 1 or 2 centres on the phone or the device at zoom 15 if
		// that position is known; returning to 0 fits both points. The button icon tracks the
		// mode.
		button_location.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (location_type == 0) {
					if(location_person != null){
						MapStatus.Builder builder = new MapStatus.Builder();
						builder.target(location_person).zoom(15.0f);
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					}
					location_type = 1;
					button_location.setBackgroundResource(R.drawable.location_person);
				} else if (location_type == 1) {
					if (location_device != null) {
						MapStatus.Builder builder = new MapStatus.Builder();
						builder.target(location_device).zoom(15.0f);
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					}
					location_type = 2;
					button_location.setBackgroundResource(R.drawable.location_car);
				}else if (location_type == 2) {
					location_type = 0;
					button_location.setBackgroundResource(R.drawable.location_normal);
					showAllPoint();
				}
			}
		});
		
		((CheckBox) findViewById(R.id.checkBox_maptype))
		.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Checked shows satellite imagery, unchecked the normal map.
				if (((CheckBox) findViewById(R.id.checkBox_maptype))
						.isChecked()) {
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				} else {
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				}
			}
		});
		// Map type 1 hides the navigation button; its listener below is still attached.
		if (AppData.GetInstance(this).getMapType() == 1) {
			findViewById(R.id.button_carandperson).setVisibility(View.GONE);
		}
		((Button)findViewById(R.id.button_carandperson)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				try {
					// Navigation needs both positions, otherwise the tap does nothing. The URI
					// asks the Baidu Maps app for driving directions from the phone to the device,
					// labelling the destination with the selected device's name.
					if(location_person != null && location_device != null){
						String uri = "intent://map/direction?origin=latlng:"+location_person.latitude+","+location_person.longitude+"|name:我的位置&destination=latlng:"+ location_device.latitude+","+location_device.longitude+ "|name:"+AppData.GetInstance(DeviceTracking.this).getSelectedDeviceName()+"&mode=driving&src=Fw|GPS#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
						Intent intent = Intent.getIntent(uri);
						// Installation is judged by whether the package's data directory exists;
						// if not, a toast asks the user to install Baidu Maps.
						if(isInstallByread("com.baidu.BaiduMap")){
							startActivity(intent); 
						}else{
							Toast.makeText(DeviceTracking.this, "要实现人车导航，请先安装百度地图", 3000).show();
							Log.e("GasStation", "没有安装百度地图客户端");
						}
					}
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}
		});
		
		
		
		// Setting mode 1 and simulating a click advances to mode 2, so the screen starts out
		// following the device with the car icon; no position is known yet, so the camera stays
		// put.
		location_type = 1;
		button_location.performClick();
	}
	/**
	 * Stores the command so the reply handler can recognise the wake command, then posts it with
	 * request code 101; serial and parameter go out empty.
	 */
	private void sendCommand(String CommandType) {
		this.CommandType = CommandType;
		WebService ws = new WebService(this, 101, true, "SendCommandByAPP");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("SN", "");
		map.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		map.put("CommandType", CommandType);
		map.put("Model", String.valueOf(model));
		map.put("Paramter", "");
		ws.addWebServiceListener(this);
		ws.SyncGet(map);
	}
	private boolean isInstallByread(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}
	private void setDistance(){
		// Shows the row only when both points are known and neither phone coordinate is 0 or -1.
		// Distances up to 3,000,000 m are shown truncated: 850.7 gives 850m, and 2500 gives 2km by
		// integer division. Anything farther hides the row.
		if (location_device !=null && location_person != null && location_person.latitude != 0 && location_person.longitude != 0 && location_person.latitude != -1 && location_person.longitude != -1) {
			findViewById(R.id.linearLayout_distance).setVisibility(View.VISIBLE);
			double distance = DistanceUtil.getDistance(location_device, location_person);
			if(distance <= 3000000){
				if (distance < 1000) {
					((TextView)findViewById(R.id.textView_distance)).setText(getResources().getString(R.string.distance_between_you_and_car) + " " + (int)distance + "m");
				} else {
					((TextView)findViewById(R.id.textView_distance)).setText(getResources().getString(R.string.distance_between_you_and_car) + " " + (int)(distance/1000) + "km");
				}
			}else{
				findViewById(R.id.linearLayout_distance).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.linearLayout_distance).setVisibility(View.GONE);
		}
		
	}
	public void drawLine() {
		// Until both points exist this does nothing, leaving any earlier line on the map.
		if(location_device != null && location_person != null){
			if (polygonOverlay != null) {
				polygonOverlay.remove();
			}
			List<LatLng> pts = new ArrayList<LatLng>();
			pts.add(location_device);
			pts.add(location_person);
			OverlayOptions ooPolyline = new PolylineOptions().points(pts)
					.color(Color.rgb(0, 255, 51)).width(5);
			polygonOverlay = (Overlay) mBaiduMap.addOverlay(ooPolyline);
		}
	}
	
	private void showAllPoint(){
		// Fits the camera to whichever of the two points are known.
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		if(location_person != null){
			builder.include(location_person);
		}
		if(location_device != null){
			builder.include(location_device);
		}
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
	}
	private boolean firstLoad = true;
	/**
	 * Requests the device's latest tracking record with request code 0; the reply arrives in
	 * onWebServiceReceive. firstLoad is passed as it stands and then cleared, so only the first
	 * poll after creation or a refresh press passes true.
	 */
	private void GetData() {
		WebService ws = new WebService(this, 0, firstLoad, "GetTracking");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("DeviceID", deviceId);
		map.put("Model", 0);
		map.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		map.put("MapType", "Baidu");
		map.put("Language", getResources().getConfiguration().locale.getLanguage());
		ws.addWebServiceListener(this);
		ws.SyncGet(map);
		firstLoad = false;
	}
	private boolean getAddressFistLoad = true;
	/**
	 * Looks up an address for a device position with request code 1. The label resets to loading
	 * only on the first call after creation or a refresh press, so later polls keep the old
	 * address visible until the new one arrives.
	 */
	private void GetAddress(double lat, double lng) {
		if (getAddressFistLoad) {
			textview_address.setText(AppData.GetInstance(this).getSelectedDeviceName() + ":"
					+ getResources().getString(R.string.loading));
		}
		WebService ws = new WebService(this, 1, false, "GetAddressByLatlng");
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("Lat", String.valueOf(lat));
		map.put("Lng", String.valueOf(lng));
		map.put("MapType", "Baidu");
		map.put("Language", getResources().getConfiguration().locale
				.getLanguage());
		ws.addWebServiceListener(this);
		ws.SyncGet(map);
		getAddressFistLoad = false;
	}
	private Location location;
	/**
	 * Redraws everything derived from location: the device marker, the info popup and the camera.
	 * It runs twice per poll, after the tracking reply and again after the address reply. Any
	 * exception, such as location still being null when the map is tapped before the first reply,
	 * is caught and printed.
	 */
	private Handler refreshhandler = new Handler() {
		public void handleMessage(
				android.os.Message msg) {
			try {
				super.handleMessage(msg);
				location_device = new LatLng(location.lat,
						location.lng);
				// CaseData picks the marker icon from the course, parsed as an integer, and the
				// numeric status.
				Drawable drawable = getResources().getDrawable(
						CaseData.returnIconInt(Integer
								.parseInt(location.course),
								location.intStatus));
				MapViewLayoutParams.Builder builder_Mark = new MapViewLayoutParams.Builder();
				builder_Mark.position(location_device);
				builder_Mark.align(4, 32);
				builder_Mark.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);
				// The marker view is created once and only moved and re-iconed afterwards; tapping
				// it toggles the popup and redraws.
				if (mMark == null) {
					mMark = new ImageView(DeviceTracking.this);
					mMark.setImageDrawable(drawable);
					mMapView.addView(mMark, builder_Mark.build());
					mMark.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							isShowPop = !isShowPop;
							refreshhandler.sendEmptyMessage(0);
						}
					});
				} else {
					mMark.setImageDrawable(drawable);
					mMapView.updateViewLayout(mMark, builder_Mark.build());
				}
				if(isShowPop){
					String stat = "";
					// Status codes 0 to 4 map to localized labels followed by any text after the
					// hyphen in the server status; other codes leave the label empty.
					switch (location.intStatus) {
					case 0:
						stat = getResources().getString(R.string.notenabled)+" "+location.strStatus;
						break;
					case 1:
						stat = getResources().getString(R.string.movement)+" "+location.strStatus;
						break;
					case 2:
						stat = getResources().getString(R.string.stationary)+" "+location.strStatus;
						break;
					case 3:
						stat = getResources().getString(R.string.offline)+" "+location.strStatus;
						break;
					case 4:
						stat = getResources().getString(R.string.arrears)+" "+location.strStatus;
						break;
					default:
						break;
					}
					String locationMethod = "";
					// isGPS 0 uses the LBS string, 1 a GPS label and 2 WIFI; any other value
					// leaves the method blank.
					switch (location.isGPS) {
					case 0:
						locationMethod = getString(R.string.LBS);
						break;
					case 1:
						locationMethod = "GPS+北斗";
						break;
					case 2:
						locationMethod = "WIFI";
						break;
					default:
						break;
					}
					String locationInfo = getResources().getString(
							R.string.positioning_time)
							+ "："
							+ location.time
							+ "\n"
							+ getResources().getString(
									R.string.communication_time)
							+ "："
							+ location.serverTime
							+ "\n"
							+ getResources().getString(
									R.string.___Status_)
							+ stat
							+ "\n"
							+ getResources().getString(
									R.string.positioning)
							+ "："
							+ locationMethod
							+ "\n"
							+ getResources().getString(
									R.string.speed)
							+ ":"
							+ location.speed + "Km/h";
					// StopTime counts minutes parked. For 1505: day = 1505/1440 = 1, hour =
					// (1505-1440)/60 = 1, min = 65-60 = 5. Hours print whenever days do, so 1445
					// gives 1 day, 0 hours, 5 minutes. A non-numeric value throws and ends the
					// redraw in the outer catch.
					if (location.isStop) {
						if (location.StopTime != null
								&& location.StopTime.length() > 0) {
							int day = Integer.parseInt(location.StopTime) / 1440;
							int hour = (Integer.parseInt(location.StopTime) - day
									* 24 * 60) / 60;
							int min = Integer.parseInt(location.StopTime) - day
									* 24 * 60 - hour * 60;
							locationInfo += "\n" +getResources().getString(R.string.parkingTime) + ":"
									+ (day > 0 ? day + getResources().getString(R.string.day) : "")
									+ (hour > 0 || day > 0 ? hour + getResources().getString(R.string.hour) : "")
									+ min
									+ getResources().getString(R.string.minute); 
						}
					}
					locationInfo += "\n"+getResources().getString(
											R.string.address)
											+ "："
											+ (TextUtils.isEmpty(address) ? getString(R.string.no_result)
													: address);
					// The popup is anchored to the device position and lifted 10 dp above it.
					MapViewLayoutParams.Builder builder = new MapViewLayoutParams.Builder();
					builder.position(location_device);
					builder.yOffset(-dip2px(10));
					builder.align(4, 16);
					builder.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);
					// The popup is inflated again whenever any of its views is missing, which
					// happens after hiding set mPopupW to null; otherwise it is updated in place.
					// The device name is set only when it is inflated.
					if (mPopupW == null || popupText == null || tvName ==null || tvPower == null || ivBattery == null) {
						mPopupW = getLayoutInflater().inflate(R.layout.pop_view, null);
						popupText = (TextView) mPopupW.findViewById(R.id.textcache);
						tvName = (TextView) mPopupW.findViewById(R.id.tv_device_name);
						tvName.setText(location.name);
						tvPower = (TextView) mPopupW.findViewById(R.id.tv_power);
						ivBattery = (ImageView) mPopupW.findViewById(R.id.iv_power);
						// Battery -1 hides the battery views. Otherwise 0 and 100 have their own
						// icons, and 1 to 99 fall into bands of 20: 55 lies in 41 to 60 and gets
						// ic_power3. Values outside 0 to 100 set no icon.
						int power = location.batarry;
						if (power == -1) {
							tvPower.setVisibility(View.GONE);
							ivBattery.setVisibility(View.GONE);
						}else{
							tvPower.setVisibility(View.VISIBLE);
							ivBattery.setVisibility(View.VISIBLE);
						}
						tvPower.setText(power +"%");
						if (power == 0) {
							ivBattery.setImageResource(R.drawable.ic_power0_normal);
						}else if (power == 100) {
							ivBattery.setImageResource(R.drawable.ic_power6_normal);
						}else if (power > 0 && power <= 20) {
							ivBattery.setImageResource(R.drawable.ic_power1_normal);
						}else if (power > 20 && power <= 40) {
							ivBattery.setImageResource(R.drawable.ic_power2_normal);
						}else if (power > 40 && power <= 60) {
							ivBattery.setImageResource(R.drawable.ic_power3_normal);
						}else if (power > 60 && power <= 80) {
							ivBattery.setImageResource(R.drawable.ic_power4_normal);
						}else if (power > 80 && power <= 100) {
							ivBattery.setImageResource(R.drawable.ic_power5_normal);
						}
						popupText.setText(locationInfo);
						mMapView.addView(mPopupW, builder.build());
					} else {
						// Same battery rules as above, applied to the existing popup.
						int power = location.batarry;
						if (power == -1) {
							tvPower.setVisibility(View.GONE);
							ivBattery.setVisibility(View.GONE);
						}else{
							tvPower.setVisibility(View.VISIBLE);
							ivBattery.setVisibility(View.VISIBLE);
						}
						tvPower.setText(power +"%");
						if (power == 0) {
							ivBattery.setImageResource(R.drawable.ic_power0_normal);
						}else if (power == 100) {
							ivBattery.setImageResource(R.drawable.ic_power6_normal);
						}else if (power > 0 && power <= 20) {
							ivBattery.setImageResource(R.drawable.ic_power1_normal);
						}else if (power > 20 && power <= 40) {
							ivBattery.setImageResource(R.drawable.ic_power2_normal);
						}else if (power > 40 && power <= 60) {
							ivBattery.setImageResource(R.drawable.ic_power3_normal);
						}else if (power > 60 && power <= 80) {
							ivBattery.setImageResource(R.drawable.ic_power4_normal);
						}else if (power > 80 && power <= 100) {
							ivBattery.setImageResource(R.drawable.ic_power5_normal);
						}
						popupText.setText(locationInfo);
						mMapView.updateViewLayout(mPopupW, builder.build());
					}
				}else {
					// Hiding detaches the popup and nulls it, so the next redraw that shows it
					// inflates a fresh one.
					mMapView.removeView(mPopupW);
					mPopupW = null;
				}
				// Mode 2 recentres on the device on every redraw but zooms to 15 only on the
				// first. Mode 0 fits both points only on the first redraw. Mode 1 leaves the
				// camera to the phone listener.
				if (location_type == 2) {
					MapStatus.Builder builder = new MapStatus.Builder();
					builder.target(location_device);
					if (isRequest) {
						builder = builder.zoom(15.0f);
					}
					mBaiduMap
							.setMapStatus(MapStatusUpdateFactory
									.newMapStatus(builder.build()));
				} else if (location_type == 0 && isRequest) {
					showAllPoint();
				}
				// Clearing isRequest after the first redraw keeps later polls from overriding the
				// user's zoom.
				isRequest = false;
				drawLine();
				setDistance();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		mMapView.clearAnimation();
		mMapView.onDestroy();
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		// Interrupting the ticker ends its loop through InterruptedException; the location client
		// is stopped as well.
		start = false;
		if (getThread != null) {
			getThread.interrupt();
		}
		mMapView.onPause();
		if (mLocClient != null) {
			mLocClient.stop();
		}
		super.onPause();
	}
	@Override
	protected void onResume() {
		// Each resume re-reads the selected device and polls immediately, since cutdown 1 reaches
		// 0 on this tick. It then starts a fresh one-second ticker thread.
		start = true;
		deviceId = AppData.GetInstance(DeviceTracking.this).getSelectedDevice();
		cutdown = 1;
		mhandler.sendEmptyMessage(0);
		getThread = new Thread(new Runnable() {
			public void run() {
				try {
					// Loops until interrupted; posting to mhandler moves each tick onto the thread
					// that owns that handler.
					while (true) {
						mhandler.sendEmptyMessage(0);
						Thread.sleep(1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		getThread.start();
		mMapView.onResume();
		if (mLocClient != null) {
			mLocClient.start();
		}
		super.onResume();
	}
	
	@Override
	public void onWebServiceReceive(String method, int requestCode,
			String result) {
		// Only state 0 is parsed; any other state is ignored and the previous position stays on
		// screen.
		if (requestCode == 0) {
			try {
				JSONObject jo = new JSONObject(result);
				int state = jo.getInt("state");
				if (state == 0) {
					location = new Location();
					location.batarry = jo.getInt("battery");
					location.deviceid = AppData.GetInstance(
							DeviceTracking.this).getSelectedDevice();
					location.name = AppData.GetInstance(
							DeviceTracking.this).getSelectedDeviceName();
					location.time = jo.getString("positionTime");
					location.serverTime = jo.getString("serverTime");
					location.lng = Double.parseDouble(jo
							.getString("lng"));
					location.lat = Double.parseDouble(jo
							.getString("lat"));
					location.course = jo.getString("course");
					location.speed = Double.parseDouble(jo
							.getString("speed"));
					// stm is optional: a missing value leaves StopTime null and skips the parking
					// line.
					location.isStop = jo.getInt("isStop") == 1;
					try {
						location.StopTime = jo.getString("stm");
					} catch (Exception ex) {

					}
					location.isGPS = jo.getInt("isGPS");
					location.strStatus = "";
					// A status such as 2-text splits into intStatus 2 and strStatus text; without
					// a hyphen the whole field is read as an integer.
					if (jo.getString("status").indexOf("-") >= 0) {
						String[] sl = jo.getString("status")
								.split("-");
						location.intStatus = Integer
								.parseInt(sl[0]);
						if (sl.length > 1)
							location.strStatus = sl[1];
					} else {
						location.intStatus = jo
								.getInt("status");
					}
					// Model 140 also shows a battery image looked up by the resource name bat_
					// followed by the batdj value.
					if (model == 140) {
						((ImageView)findViewById(R.id.imageView_bat)).setImageResource(getResources()
								.getIdentifier(
										"bat_"
												+ jo.getString("batdj"),
												"drawable",
										getPackageName()));
						((ImageView)findViewById(R.id.imageView_bat)).setVisibility(View.VISIBLE);
					}
					refreshhandler.sendEmptyMessage(0);
					// The address lookup is posted to the UI thread because GetAddress may update
					// the address label.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							GetAddress(location.lat, location.lng);
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else if (requestCode == 1) {
			// An empty address reply changes nothing; otherwise the label, the stored address and
			// the popup are refreshed.
			if( result.length() > 0){
				textview_address.setText(AppData.GetInstance(this).getSelectedDeviceName() + ":" + result);
				address = result;
				refreshhandler.sendEmptyMessage(0);
			}
		}  else if (requestCode == 101) {
			// Replies -1 to -4 map to error toasts, and -5 counts as success only for the wake
			// command; any other reply shows nothing.
			if (result.equals("-1")) {
				Toast.makeText(DeviceTracking.this, R.string.device_notexist, 3000).show();
			} else if (result.equals("-2")) {
				Toast.makeText(DeviceTracking.this, R.string.device_offline, 3000).show();
			} else if (result.equals("-3")) {
				Toast.makeText(DeviceTracking.this, R.string.command_send_failed, 3000).show();
			} else if (result.equals("-4")) {
				Toast.makeText(DeviceTracking.this, R.string.command_invalid, 3000).show();
			} else if (result.equals("-5") && CommandType.equals("K5WAKE")) {
				Toast.makeText(DeviceTracking.this, R.string.commandsendsuccess, 3000).show();
			}
		}
	}
	private ImageView mMark;
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			if (location == null)
				return;
			// Feeds the map's own-location layer with the fix and its accuracy radius before the
			// phone position is stored.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100).latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);
				location_person = new LatLng(location.getLatitude(),
						location.getLongitude());
			// While the screen is active, mode 1 recentres on the phone and the line and distance
			// are refreshed; a fix that arrives after onPause stops the client instead.
			if (start) {
				if (location_type == 1) {
					MapStatus.Builder builder = new MapStatus.Builder();
					builder.target(location_person);
					mBaiduMap.setMapStatus(MapStatusUpdateFactory
							.newMapStatus(builder.build()));
				} 
				drawLine();
				setDistance();
			} else {
				if (mLocClient != null) {
					mLocClient.stop();
				}
			}
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}
	/**
	 * Adding 0.5 before truncating rounds to the nearest pixel: at density 3.0, 10 dp gives 30.5,
	 * which becomes 30.
	 */
	public int dip2px(float dpValue) {
		float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Inverse of dip2px with the same half-up rounding for positive values.
	 */
	public int px2dip(float pxValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}
}
