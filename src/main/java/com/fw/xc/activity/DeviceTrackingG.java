/*
 * Shows one selected tracker on a Google map, follows it live and shows how far it is from the
 * phone. A background ticker posts to mhandler once a second. Every cutdowntime ticks, GetData
 * asks the web service for the latest fix. onWebServiceReceive parses the reply into location, and
 * refreshhandler then redraws the car marker, its info text, the line to the user and the
 * distance. GetAddress reverse-geocodes each new fix on a worker thread; its result goes to
 * addressHandler and then to refreshhandler again. location_type is shared by the locate button,
 * onCameraChange and onMyLocationChange to choose between showing both points, following the user
 * or following the car, and replies to commands sent by sendCommand arrive at the same listener
 * under id 101.
 */
package com.fw.xc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.fw.gps.model.Device;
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
import com.google.android.gms.maps.GoogleMap.OnMyLocationChangeListener;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for both web service calls, for the map's camera moves and for the user's
 * own location fixes; setUpMap, GetData and sendCommand register it.
 */
public class DeviceTrackingG extends FragmentActivity implements
		WebServiceListener, OnMyLocationChangeListener, OnCameraChangeListener {

	private GoogleMap mMap;
	/**
	 * Created on the first refresh and then moved and given a new icon in place, so the map holds
	 * a single car marker.
	 */
	private Marker markerCar;
	/**
	 * Read from AppData in onResume and sent as DeviceID by GetData.
	 */
	private int deviceId = 0;
	/**
	 * Ticks between tracking requests; with the one-second ticker, 10 means one request every 10
	 * seconds.
	 */
	private int cutdowntime = 10;
	/**
	 * Ticks left until the next request; setting it to 1 and posting one message makes mhandler
	 * fetch at once.
	 */
	private int cutdown = 10;
	private TextView textview_address;
	/**
	 * True until the first refresh, which zooms to the car and opens its info window.
	 */
	boolean isFirst = true;
	private Thread getThread = null;
	/**
	 * 0 shows both points with scrolling allowed, 1 keeps the camera on the user, 2 keeps it on
	 * the car; onCreate starts in 2.
	 */
	private int location_type = 0;
	Button button_location;
	private LatLng location_device;
	/**
	 * Latest parsed fix; null until the first successful tracking reply, and set before the car
	 * marker exists.
	 */
	private Location location;
	/**
	 * Coordinates last sent to the geocoder, both starting at 0; GetAddress skips a lookup when a
	 * fix repeats them.
	 */
	private double alat;
	private double alng;
	/**
	 * The single line between car and user; drawLine removes the old one before adding a new one.
	 */
	private Polyline thePolyline;
	private TextView textView_timeout;
	/**
	 * The user's own position from onMyLocationChange; null until the first fix.
	 */
	private LatLng location_person;
	/**
	 * These three views are looked up again in render each time the info window is drawn.
	 */
	private TextView tvName = null;// 名称
	private ImageView ivBattery = null;// 电量
	private TextView tvPower = null;// 电量
	/**
	 * Last geocoded address line, written by the geocoder thread and addressHandler and shown in
	 * the marker's info text.
	 */
	private String address = "";
	/**
	 * Device model code read in onCreate; it decides which command buttons appear and which
	 * command the locate request sends.
	 */
	private int model;
	/**
	 * Taken from the intent's "device" extra; may be null, so it is null-checked before use.
	 */
	Device device;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicetrackingg);

		Application app = (Application) getApplication();
		// With login type 0 the model comes from the app's cached device list, matched by the
		// selected device id; a malformed entry is skipped, and if no entry matches, model stays
		// 0.
		if (AppData.GetInstance(this).getLoginType() == 0) {
			for (int i = 0; i < app.GetDeviceListArray().length(); i++) {
				try {
					JSONObject obj = app.GetDeviceListArray().getJSONObject(i);
					if (AppData.GetInstance(this).getSelectedDevice() == obj.getInt("id")) {
						model = obj.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		} else {
			model = AppData.GetInstance(this).getSelectedDeviceModel();
		}
		
		device=(Device) getIntent().getSerializableExtra("device");

		// Only these model codes get the on-demand locate button; a tap goes through shandler,
		// which asks for confirmation before sending.
		if (model == 67 || model == 69 || model == 159) {
			findViewById(R.id.btn_request_location).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_request_location).setOnClickListener(
					new OnClickListener() {

						@Override
						public void onClick(View view) {
							shandler.sendEmptyMessage(0);
						}
					});

		} else {
			findViewById(R.id.btn_request_location).setVisibility(View.GONE);
		}
		
		// The wake button shows for model 702 or when the passed Device's model string is "701";
		// confirming sends K5WAKE, the only command whose success is toasted in
		// onWebServiceReceive.
		if(model==702 || (device!=null && device.model.equals("701"))){
			findViewById(R.id.btn_awaken).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_awaken).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View arg0) {
						AlertDialog.Builder builder = new AlertDialog.Builder(DeviceTrackingG.this);
						builder.setMessage(R.string.PS_awaken)
								.setNegativeButton(getString(R.string.cancel),
										null)
								.setPositiveButton(getString(R.string.confirm),
										new DialogInterface.OnClickListener() {
											public void onClick(DialogInterface dialog, int id) {
												sendCommand("K5WAKE");
											}
										});
						builder.create();
						builder.show();										
					}
				});
		}else{
			findViewById(R.id.btn_awaken).setVisibility(View.GONE);
		}

		findViewById(R.id.button_back).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		// Resetting firstLoad and getAddressFistLoad makes the next request and address lookup
		// behave like the first ones; cutdown 1 plus one message makes mhandler fetch immediately.
		findViewById(R.id.button_refresh).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						firstLoad = true;
						getAddressFistLoad = true;
						cutdown = 1;
						mhandler.sendEmptyMessage(0);
					}
				});
		textview_address = (TextView) findViewById(R.id.textView_address);
		textview_address.setText(AppData.GetInstance(this).getSelectedDeviceName() + ":" + getResources().getString(R.string.loading));

		textView_timeout = (TextView) findViewById(R.id.textView_timeout);

		// Hides the distance row at start, since neither position is known yet.
		setDistance();

		button_location = (Button) findViewById(R.id.button_location);
		// Cycles the mode 0 → 1 → 2 → 0. From 1 it moves to 2 only once a fix has arrived; without
		// one it drops back to 0. Modes 1 and 2 turn scrolling off and zoom to a box 0.01 degrees
		// either side of the target with 50 px padding.
		button_location.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (location_type == 0) {
					location_type = 1;
					button_location
							.setBackgroundResource(R.drawable.location_person);
					mMap.getUiSettings().setScrollGesturesEnabled(false);
					if (location_person != null) {
						LatLngBounds.Builder bc = new LatLngBounds.Builder();
						bc.include(new LatLng(
								location_person.latitude + 0.01,
								location_person.longitude + 0.01));
						bc.include(new LatLng(
								location_person.latitude - 0.01,
								location_person.longitude - 0.01));
						mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
								bc.build(), 50));
					}
				} else if (location_type == 1 && location != null) {
					location_type = 2;
					if (location_device != null) {
						LatLngBounds.Builder bc = new LatLngBounds.Builder();
						bc.include(new LatLng(
								location_device.latitude + 0.01,
								location_device.longitude + 0.01));
						bc.include(new LatLng(
								location_device.latitude - 0.01,
								location_device.longitude - 0.01));
						mMap.moveCamera(CameraUpdateFactory
								.newLatLngBounds(bc.build(), 50));
					}
					mMap.getUiSettings().setScrollGesturesEnabled(false);
					location_type = 2;
					button_location
							.setBackgroundResource(R.drawable.location_car);
				} else {
					// Mode 0 turns scrolling back on and fits both known points.
					location_type = 0;
					button_location
							.setBackgroundResource(R.drawable.location_normal);
					mMap.getUiSettings().setScrollGesturesEnabled(true);
					showAll();
				}

			}
		});

		((CheckBox) findViewById(R.id.checkBox_maptype))
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton arg0,
							boolean arg1) {
						if (((CheckBox) findViewById(R.id.checkBox_maptype))
								.isChecked())
							mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						else
							mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
					}
				});
		// Map type 1 hides the navigation button.
		if (AppData.GetInstance(this).getMapType() == 1) {
			findViewById(R.id.button_carandperson).setVisibility(View.GONE);
		}

		((Button) findViewById(R.id.button_carandperson))
				.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// Nothing happens until both the user's and the device's positions are
							// known.
							if (location_person != null
									&& location_device != null) {
								// Builds an intent URI asking an external map app for a driving
								// route from the user to the device, with the device's name as the
								// destination label.
								String url = 
											  "intent://map/direction?origin=latlng:"
											  + location_person.latitude + ","	+ location_person.longitude
											  + "|name:我的位置"
											  + "&destination=latlng:" + location_device.latitude + ","
											  + location_device.longitude + "|name:"+AppData.GetInstance(DeviceTrackingG.this).getSelectedDeviceName()
											  + "&mode=driving&src=Fw|GPS#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end";
								Intent intent = Intent.getIntent(url);
								// Launches only when that app's data directory exists; otherwise
								// it shows a toast and logs.
								if (isInstallByread("com.baidu.BaiduMap")) {
									startActivity(intent); // 启动调用
								} else {
									Toast.makeText(DeviceTrackingG.this,"要实现人车导航，请先安装百度地图",3000).show();
									Log.e("GasStation", "没有安装百度地图客户端");
								}
							}
						} catch (URISyntaxException e) {
							e.printStackTrace();
						}
					}
				});

		// Must run before the lines below, which call into mMap.
		setUpMapIfNeeded();

		mMap.getUiSettings().setScrollGesturesEnabled(false);
		// Starts in car-follow mode, matching the button image set next.
		location_type = 2;
		button_location.setBackgroundResource(R.drawable.location_car);

		address = getResources().getString(R.string.loading);
	}

	String CommandType;
	/**
	 * Handler() binds to the looper of the thread that creates it, here the one constructing the
	 * activity. Each message opens a confirmation dialog; on confirm, model 159 sends CR, model
	 * 700 sends K5DW, and any other model sends S71DM.
	 */
	private Handler shandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				AlertDialog.Builder builder = new AlertDialog.Builder(DeviceTrackingG.this);
				builder.setMessage(R.string.Are_you_sure_to_send_the_command).setNegativeButton(getString(R.string.cancel), null).setPositiveButton(getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,int id) {
								if (model == 159){// CR
									sendCommand("CR");
								}else if(model == 700){
									sendCommand("K5DW");  
								} 
								else {
									sendCommand("S71DM");
								}
								}
						});
				builder.create();
				builder.show();
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Posted once a second by getThread and once directly by onResume and the refresh button. With
	 * cutdowntime 10: cutdown 1 drops to 0, which fetches and resets it to 10; the later ticks
	 * count 9, 8 and so on, and the tenth tick after the fetch fetches again. The label shows the
	 * remaining count in place of #n.
	 */
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				cutdown--;
				if (cutdown <= 0) {
					GetData();
					cutdown = cutdowntime;
				}

				textView_timeout.setText(getResources().getString(
						R.string.refresh_timeout)
						.replace("#n", String.valueOf(cutdown)));
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Stores the command so the id-101 reply can tell which one it answers. The request goes to
	 * SendCommandByAPP with the selected device id and the model as a string; SN and the parameter
	 * are sent empty.
	 */
	private void sendCommand(String CommandType) {
		this.CommandType = CommandType;
		WebService ws = new WebService(this, 101, true, "SendCommandByAPP");
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("SN", "");
		properties.put("DeviceID", AppData.GetInstance(DeviceTrackingG.this).getSelectedDevice());
		properties.put("CommandType", CommandType);
		properties.put("Model", String.valueOf(model));
		properties.put("Paramter", "");
		ws.addWebServiceListener(this);
		ws.SyncGet(properties);
	}

	/**
	 * Treats an app as installed when its data directory path exists.
	 */
	private boolean isInstallByread(String packageName) {
		return new File("/data/data/" + packageName).exists();
	}

	/**
	 * Fetches the map from the fragment only once; setUpMap runs only when a map is returned.
	 */
	private void setUpMapIfNeeded() {
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * Binds the custom info window and this activity's camera and my-location callbacks; the
	 * built-in my-location button is hidden because button_location handles framing.
	 */
	private void setUpMap() {
		mMap.setInfoWindowAdapter(new DeviceTrackingG.CustomInfoWindowAdapter());
		mMap.setOnMyLocationChangeListener(this);
		mMap.setOnCameraChangeListener(this);
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.getUiSettings().setZoomControlsEnabled(true);

	}

	/**
	 * Fits whichever of the two points are known, with 50 px padding; with neither known it leaves
	 * the camera alone, since the bounds builder needs at least one point.
	 */
	private void showAll() {
		LatLngBounds.Builder bc = new LatLngBounds.Builder();
		if (location_person != null) {
			bc.include(location_person);
		}
		if (location_device != null) {
			bc.include(location_device);
		}

		if (location_person != null || location_device != null) {
			mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bc.build(), 50));
		}
	}

	/**
	 * Shows the row only when both points are known and the user's coordinates are neither 0 nor
	 * -1. Under 1000 m it prints whole metres, and from there whole kilometres rounded down, so
	 * 1999 m shows 1km. At 3000 km or more the row is hidden.
	 */
	private void setDistance() {
		if (location_device != null && location_person != null
				&& location_person.latitude != 0
				&& location_person.longitude != 0
				&& location_person.latitude != -1
				&& location_person.longitude != -1) {
			findViewById(R.id.linearLayout_distance).setVisibility(
					View.VISIBLE);
			double distance = Distance(location_device.latitude,
					location_device.longitude, location_person.latitude,
					location_person.longitude);
			if (distance < 3000000) {
				if (distance < 1000) {
					((TextView) findViewById(R.id.textView_distance))
							.setText(getResources().getString(
									R.string.distance_between_you_and_car)
									+ " "
									+ (int) distance + "m");
				} else {
					((TextView) findViewById(R.id.textView_distance))
							.setText(getResources().getString(
									R.string.distance_between_you_and_car)
									+ " "
									+ (int) (distance / 1000.0) + "km");
				}
			} else {
				findViewById(R.id.linearLayout_distance).setVisibility(
						View.GONE);
			}
		} else {
			findViewById(R.id.linearLayout_distance).setVisibility(View.GONE);
		}
	}

	/**
	 * Haversine distance in metres on a sphere of radius 6378137 m. rLat1 and rLat2 are the
	 * latitudes in radians. Example: two points 0.01 degrees of latitude apart give
	 * about 0.0001745 rad × 6378137 ≈ 1113 m.
	 */
	public static double Distance(double lat1, double long1, double lat2,
			double long2) {
		double a, b, R;
		R = 6378137; // 地球半径
		double rLat1 = (Math.PI * lat1 / 180.0);
		double rLat2 = (Math.PI * lat2 / 180.0);
		a = rLat1 - rLat2;
		b = (long1 - long2) * Math.PI / 180.0;
		double d = 2 * R
				* Math.asin(Math.sqrt(Math.sin(a / 2)
						* Math.sin(a / 2)
						+ Math.cos(rLat1) * Math.cos(rLat2) * Math.sin(b / 2)
						* Math.sin(b / 2)));

		return d;
	}

	/**
	 * Passed as the third WebService argument; true only for the first tracking request after
	 * creation or after a refresh tap.
	 */
	private boolean firstLoad = true;

	/**
	 * Asks GetTracking for the selected device with Model fixed at 0, the stored time zone, Google
	 * as the map type and the device language; the reply comes back through onWebServiceReceive
	 * with id 0.
	 */
	private void GetData() {
		WebService ws = new WebService(this, 0, firstLoad, "GetTracking");
		HashMap<String, Object> properties = new HashMap<String, Object>();
		properties.put("DeviceID", deviceId);
		properties.put("Model", 0);
		properties.put("TimeZones", AppData.GetInstance(DeviceTrackingG.this).getTimeZone());
		properties.put("MapType", "Google");
		properties.put("Language", getResources().getConfiguration().locale.getLanguage());
		ws.addWebServiceListener(this);
		ws.SyncGetReturnByThread(properties);
		firstLoad = false;
	}

	/**
	 * Receives the geocoder's address line, shows it after the device name, stores it, and posts
	 * refreshhandler so the marker's info text picks up the new address.
	 */
	private Handler addressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				textview_address.setText(AppData.GetInstance(DeviceTrackingG.this).getSelectedDeviceName() + ":"
						+ msg.obj);
				address = (String) msg.obj;
				refreshhandler.sendEmptyMessage(0);

				System.out.println("addressHandler:" + address);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};
	/**
	 * True until the first lookup; only that lookup shows the loading text, so later lookups keep
	 * the old address on screen until a new one arrives.
	 */
	private boolean getAddressFistLoad = true;

	private void GetAddress(final double lat, final double lng) {
		Log.e("print", "--bbb-");
		// Skips the lookup if the coordinates equal the last ones asked for, so a device that has
		// not moved is not geocoded every 10 seconds.
		if (alat != lat || alng != lng) {
			alat = lat;
			alng = lng;
			if (getAddressFistLoad) {
				textview_address.setText(AppData.GetInstance(this).getSelectedDeviceName() + ":"
						+ getResources().getString(R.string.loading));
			}
			// Geocoder.getFromLocation blocks, so it runs on its own thread. Up to 5 results are
			// asked for and only the first line of the first result is used; with no result or an
			// I/O failure nothing is posted and the old address stays.
			Thread getAddressThread = new Thread(new Runnable() {
				@Override
				public void run() {
					Geocoder gc = new Geocoder(DeviceTrackingG.this);
					try {
						List<Address> list = gc.getFromLocation(lat, lng, 5);
						if (list != null && list.size() > 0) {
							Message msg = new Message();
							address = list.get(0).getAddressLine(0);
							msg.obj = list.get(0).getAddressLine(0);
							addressHandler.sendMessage(msg);
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			});
			getAddressThread.start();
			getAddressFistLoad = false;
		}
	}

	/**
	 * Interrupting the ticker makes its sleep throw, which ends the loop; onResume starts a new
	 * one.
	 */
	@Override
	protected void onPause() {
		if (getThread != null) {
			getThread.interrupt();
		}
		mMap.setMyLocationEnabled(false);
		super.onPause();
	}

	/**
	 * Reloads the selected device id, fetches at once through cutdown 1, and starts a ticker that
	 * posts to mhandler every second until onPause. The my-location layer is switched on here and
	 * off in onPause, so the user's own fixes are received while the activity is in front.
	 */
	@Override
	protected void onResume() {
		deviceId = AppData.GetInstance(this).getSelectedDevice();
		cutdown = 1;
		mhandler.sendEmptyMessage(0);
		getThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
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

		mMap.setMyLocationEnabled(true);

		super.onResume();
	}

	/**
	 * Id 0 carries a tracking reply and id 101 a command reply; a tracking state other than 0 is
	 * ignored, and the last fix stays on screen.
	 */
	@Override
	public void onWebServiceReceive(String url, int id, String s) {
		if (id == 0) {
			try {
				JSONObject obj = new JSONObject(s);
				int state = obj.getInt("state");
				if (state == 0) {
					location = new Location();
					location.batarry = obj.getInt("battery");
					location.deviceid = AppData.GetInstance(DeviceTrackingG.this).getSelectedDevice();
					location.name = AppData.GetInstance(DeviceTrackingG.this).getSelectedDeviceName();
					location.time = obj.getString("positionTime");
					location.serverTime = obj.getString("serverTime");
					location.lng = Double.parseDouble(obj.getString("lng"));
					location.lat = Double.parseDouble(obj.getString("lat"));
					location.course = obj.getString("course");
					location.speed = Double.parseDouble(obj.getString("speed"));
					location.isStop = obj.getInt("isStop") == 1 ? true : false;
					// stm is optional; when it is missing, StopTime is simply left unset.
					try{
						location.StopTime = obj.getString("stm");
					}catch (Exception e){
						
					}
					location.isGPS = obj.getInt("isGPS");
					location.strStatus = "";
					// A status such as "2-xyz" gives intStatus 2 and strStatus "xyz"; a plain "2"
					// is read as an integer with an empty strStatus.
					if (obj.getString("status").indexOf("-") >= 0) {
						String[] sl = obj.getString("status").split("-");
						location.intStatus = Integer.parseInt(sl[0]);
						if (sl.length > 1)
							location.strStatus = sl[1];
					} else {
						location.intStatus = obj.getInt("status");
					}

					// For model 140 the battery image is looked up by name as bat_ plus the batdj
					// value and shown on the UI thread.
					if (model == 140) {
						final int bat = getResources().getIdentifier(
								"bat_" + obj.getString("batdj"), "drawable",
								getPackageName());
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								((ImageView) findViewById(R.id.imageView_bat))
										.setImageResource(bat);
								((ImageView) findViewById(R.id.imageView_bat))
										.setVisibility(View.VISIBLE);
							}
						});
					}

					// The marker redraw runs through the main-thread handler, and the address
					// lookup is started through runOnUiThread.
					refreshhandler.sendEmptyMessage(0);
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
		}else if(id==101){
			if(s.equals("-1")) //设备不存在
			{
				Toast.makeText(DeviceTrackingG.this, R.string.device_notexist,3000).show();
			}
			else if(s.equals("-2")) //设备不在线
			{
				Toast.makeText(DeviceTrackingG.this, R.string.device_offline,3000).show();
			}
			else if(s.equals("-3")) //下发失败
			{
				Toast.makeText(DeviceTrackingG.this, R.string.command_send_failed,3000).show();
			}
			else if(s.equals("-4")) //指令错误
			{
				Toast.makeText(DeviceTrackingG.this, R.string.command_invalid,3000).show();
			}
			else if(s.equals("-5")) //下发成功
			{
				if(CommandType.equals("K5WAKE")){
					Toast.makeText(DeviceTrackingG.this, R.string.commandsendsuccess,3000).show();
				}
			}
		}
	}

	/**
	 * Measures the view at its natural size, lays it out at that size and returns its drawing
	 * cache, which turns the inflated marker layout into an icon bitmap.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		view.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));

		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();

		return bitmap;
	}

	/**
	 * Inflated again on every refresh.
	 */
	private View markerView;

	/**
	 * Needs location to be set; it is posted after each fix and after each geocoded address.
	 */
	private Handler refreshhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);

				location_device = new LatLng(location.lat, location.lng);

				// The icon comes from the course and status through CaseData.returnIconInt; a
				// course that does not parse as an integer makes the catch skip the whole refresh.
				Drawable a = getResources().getDrawable(
						CaseData.returnIconInt(
								Integer.parseInt(location.course),
								location.intStatus));
				markerView = getLayoutInflater().inflate(
						R.layout.map_item_g, null);

				TextView tv = (TextView) markerView
						.findViewById(R.id.textView_map_item);
				ImageView iv = (ImageView) markerView
						.findViewById(R.id.imageView_map_item);
				iv.setImageDrawable(a);
				tv.setText(location.name);
				String statustext = "";
				// Status codes 0 to 4 map to labels, and any other code leaves the label empty;
				// isGPS works the same way below.
				switch (location.intStatus) {
				case 0:
					statustext = getResources().getString(
							R.string.notenabled)
							+ " " + location.strStatus;
					break;
				case 1:
					statustext = getResources()
							.getString(R.string.movement) + " "
							+ location.strStatus;
					break;
				case 2:
					statustext = getResources().getString(
							R.string.stationary)
							+ " " + location.strStatus;
					break;
				case 3:
					statustext = getResources().getString(
							R.string.offline)
							+ " " + location.strStatus;
					break;
				case 4:
					statustext = getResources().getString(
							R.string.arrears)
							+ " " + location.strStatus;
					break;
				}

				String pos = "";
				switch (location.isGPS) {
				case 0:
					pos = getString(R.string.LBS);
					break;
				case 1:
					pos = "GPS+北斗";
					break;
				case 2:
					pos = "WIFI";
					break;
				}
				
				// 第一行的内容
				String detail = getResources().getString(R.string.time) + "："
						+ location.time;
				// 第二行的内容
				detail += "\n" + getResources().getString(R.string.communication_time) + "："+ location.serverTime;
				// 第三行的内容
				detail += "\n"+ getResources().getString(R.string.___Status_) + statustext;
				// 第四行的内容
				detail += "\n"+getResources().getString(R.string.positioning) + "："+ pos;
				// 第五行的内容
				detail += "\n"+ getResources().getString(R.string.speed) + "："+ location.speed + "Km/h  ";

				if (location.isStop) {
					if (location.StopTime != null
							&& location.StopTime.length() > 0) {// 停车时间：

						// StopTime is in minutes. For example 1530 gives day 1, h (1530 - 1440) /
						// 60 = 1 and m 30; hours are printed whenever there are days, so 65 prints
						// just 1 hour 5 minutes.
						int day = Integer.parseInt(location.StopTime) / 1440;
						int h = (Integer.parseInt(location.StopTime)
								- day * 24 * 60)
								/ 60;
						int m = Integer.parseInt(location.StopTime) - day * 24
								* 60 - h * 60;
						detail += "\n"+ getResources().getString(R.string.parkingTime)+ "："+ (day > 0 ? day+ getResources().getString(R.string.day): "")
								+ ((h > 0 || day > 0) ? h+ getResources().getString(R.string.hour) : "")	+ m + getResources().getString(R.string.minute);
					}
				}

				// 第七行的内容
				detail += "\n"+ getResources().getString(R.string.address) + "："+ (TextUtils.isEmpty(address)? getString(R.string.no_result) : address) + "\n";
				Bitmap myBitMap = DeviceTrackingG.this.convertViewToBitmap(markerView);

				// Reuses the existing marker. The anchor is only set when the marker is created: x
				// is half the icon's intrinsic width over the bitmap width (a 40-px icon in a
				// 200-px bitmap gives 0.1), y 0.5 centres it vertically, and the info window
				// anchors at the top edge.
				if (markerCar != null) {
					markerCar.setPosition(location_device);
					markerCar.setIcon(BitmapDescriptorFactory
							.fromBitmap(myBitMap));
					markerCar.setTitle(detail);
				} else {

					markerCar = mMap
							.addMarker(new MarkerOptions()
									.position(location_device)
									.title(detail)
									.icon(BitmapDescriptorFactory
											.fromBitmap(myBitMap))
									.anchor((float) (a
											.getIntrinsicWidth() / 2.0 / myBitMap
											.getWidth()), 0.5f)
									.infoWindowAnchor(
											(float) (a
													.getIntrinsicWidth() / 2.0 / myBitMap
													.getWidth()), 0.0f));

				}

				drawLine();

				setDistance();

				// In car mode the first refresh zooms to a box 0.01 degrees around the car and
				// later ones only pan to it; in the other modes only the first refresh fits both
				// points.
				if (location_type == 2) { // car
					if (isFirst) {
						LatLngBounds.Builder bc = new LatLngBounds.Builder();
						bc.include(new LatLng(location_device.latitude + 0.01,
								location_device.longitude + 0.01));
						bc.include(new LatLng(location_device.latitude - 0.01,
								location_device.longitude - 0.01));
						mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(
								bc.build(), 50));
					} else {
						mMap.moveCamera(CameraUpdateFactory
								.newLatLng(location_device));
					}
				} else {
					if (isFirst)
						showAll();
				}
				// Opens the info window on the first refresh and keeps it open on later ones if it
				// was already open.
				if (isFirst || markerCar.isInfoWindowShown()) {
					markerCar.showInfoWindow();
				} else {
					markerCar.hideInfoWindow();
				}
				isFirst = false;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	};

	/**
	 * Pulls the camera back to the followed point whenever it drifts, so modes 1 and 2 stay
	 * centred; the exact comparison stops once the camera sits on the target. It also re-shows the
	 * car's info window if it was open, or before the first refresh.
	 */
	@Override
	public void onCameraChange(CameraPosition arg0) {
		if (location_type == 1 && location_person != null) { // person
			if (arg0.target.latitude != location_person.latitude
					|| arg0.target.longitude != location_person.longitude) {
				mMap.moveCamera(CameraUpdateFactory.newLatLng(location_person));
			}
		} else if (location_type == 2 && location_device != null) { // car
			if (arg0.target.latitude != location_device.latitude
					|| arg0.target.longitude != location_device.longitude) {
				mMap.moveCamera(CameraUpdateFactory.newLatLng(location_device));
			}
		}

		if (markerCar != null) {
			if (isFirst || markerCar.isInfoWindowShown()) {
				markerCar.showInfoWindow();
			}
		}
	}

	/**
	 * The first fix in mode 0 fits both points; every fix updates location_person, pans to it in
	 * mode 1, and redraws the line and the distance.
	 */
	@Override
	public void onMyLocationChange(android.location.Location arg0) {
		if (location_person == null) {
			location_person = new LatLng(arg0.getLatitude(), arg0.getLongitude());
			if (location_type == 0) // show all
				showAll();
		}
		location_person = new LatLng(arg0.getLatitude(), arg0.getLongitude());
		if (location_type == 1) {
			mMap.moveCamera(CameraUpdateFactory.newLatLng(location_person));
		}
		drawLine();
		setDistance();
	}

	/**
	 * Draws a green 5-px line between car and user; the previous line is removed first so only one
	 * remains.
	 */
	public void drawLine() {
		if (location_device != null && location_person != null) {
			if (thePolyline != null)
				thePolyline.remove();
			int color = Color.rgb(0, 255, 51);
			PolylineOptions rectOptions = new PolylineOptions()
					.add(location_device).add(location_person);
			thePolyline = mMap.addPolyline(rectOptions.color(color).width(5));
		}
	}
	
	/**
	 * One pop_view layout is inflated with the adapter and filled again for each marker shown;
	 * because getInfoWindow returns it, the map uses it as the whole window.
	 */
	class CustomInfoWindowAdapter implements InfoWindowAdapter {

		private final View mWindow = getLayoutInflater().inflate(
				R.layout.pop_view, null);

		CustomInfoWindowAdapter() {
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
		 * Reads the shared location, which is set by the time the marker exists. Battery -1 hides
		 * both battery views. Otherwise 0 and 100 each have their own icon, and 1 to 99 fall into
		 * 20-point bands, so 45 picks power3. The title is the detail text built in
		 * refreshhandler.
		 */
		private void render(Marker marker, View view) {
			TextView titleUi = ((TextView) view.findViewById(R.id.textcache));
			tvName = (TextView) view.findViewById(R.id.tv_device_name);
			tvPower = (TextView) view.findViewById(R.id.tv_power);
			ivBattery = (ImageView) view.findViewById(R.id.iv_power);
			int battary = location.batarry;
			tvName.setText(location.name);
			if (battary == -1) {
				tvPower.setVisibility(View.GONE);
				ivBattery.setVisibility(View.GONE);
			} else {
				tvPower.setVisibility(View.VISIBLE);
				ivBattery.setVisibility(View.VISIBLE);
			}

			tvPower.setText(battary + "%");
			if (battary == 0) {
				ivBattery.setImageResource(R.drawable.ic_power0_normal);
			} else if (battary == 100) {
				ivBattery.setImageResource(R.drawable.ic_power6_normal);
			} else if (battary > 0 && battary <= 20) {
				ivBattery.setImageResource(R.drawable.ic_power1_normal);
			} else if (battary > 20 && battary <= 40) {
				ivBattery.setImageResource(R.drawable.ic_power2_normal);
			} else if (battary > 40 && battary <= 60) {
				ivBattery.setImageResource(R.drawable.ic_power3_normal);
			}

			else if (battary > 60 && battary <= 80) {
				ivBattery.setImageResource(R.drawable.ic_power4_normal);
			} else if (battary > 80 && battary <= 100) {
				ivBattery.setImageResource(R.drawable.ic_power5_normal);
			}

			titleUi.setText(marker.getTitle());
		}
	}

}
