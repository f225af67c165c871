/*
 * Shows the user's tracked devices as markers on a Google map and refreshes them from a web
 * service on a countdown. A background thread started in onResume posts one tick per second to
 * mhandler, and when the countdown reaches zero GetData requests "GetMonitorByUserID".
 * onWebServiceReceive parses the devices into listDevice and posts to refreshhandler, which
 * creates or updates one marker per device. Each marker's snippet holds the device id and its
 * title holds the info text that CustomInfoWindowAdapter renders. Selecting a device through
 * showDevice records it in AppData and starts a Geocoder lookup, whose result returns through
 * addressHandler and is added to the marker titles.
 */
package com.fw.xc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fw.gps.model.Location;
import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.CaseData;
import com.fw.gps.util.WebService;
import com.fw.xc.R;
import com.fw.xc.service.Alert;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own map listener for marker clicks, info window clicks, my-location fixes and
 * camera moves, and as the web service listener for both device-list and address results.
 */
public class MonitoringG extends FragmentActivity implements WebService.WebServiceListener,
		GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener,
		GoogleMap.OnMyLocationChangeListener, GoogleMap.OnCameraChangeListener {

	private GoogleMap mMap;
	/**
	 * Devices from the latest response, in server order; cleared and refilled on each response,
	 * and selectedDeviceIndex indexes into it.
	 */
	private List<Location> listDevice;
	/**
	 * Devices keyed by their id as a string; refreshhandler only adds or replaces entries, so a
	 * device absent from a later response keeps its last data here.
	 */
	private HashMap<String, Location> dictDevice;
	/**
	 * Markers keyed like dictDevice; each marker is created once and then updated in place.
	 */
	private HashMap<String, Marker> dictMarker;
	/**
	 * Coordinates of the last Geocoder request; GetAddress skips a request for the same point.
	 */
	private double alat;
	private double alng;
	private LinearLayout linearLayout_address;
	ImageButton button_location;

	/**
	 * Latest my-location fix; null until the first fix arrives.
	 */
	private LatLng location_person;
	/**
	 * Position of the device that AppData marks as selected, set by refreshhandler and showDevice.
	 */
	private LatLng location_device;

	/**
	 * Button mode: 0 shows all markers, 1 follows the user's own location, 2 means a device is
	 * selected.
	 */
	private int location_type = 0;
	// 选中的设备
	private Marker selectedMarker;
	/**
	 * Index into listDevice of the device reached with the location button; -1 when none is
	 * selected.
	 */
	private int selectedDeviceIndex = -1;
	private TextView textView_timeout;
	/**
	 * Ticks between refreshes; cutdown counts down the ticks left before the next GetData.
	 */
	private int cutdowntime = 10;
	private int cutdown = 10;
	/**
	 * Ticker thread; onResume creates it and onPause interrupts it.
	 */
	private Thread getThread = null;

	/**
	 * Views inside the shared info window, bound again on each render.
	 */
	private TextView tvName = null;
	private ImageView ivBattery = null;
	private TextView tvPower = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		listDevice = new LinkedList<Location>();
		dictDevice = new HashMap<String, Location>();
		dictMarker = new HashMap<String, Marker>();

		setContentView(R.layout.monitoringg);

		findViewById(R.id.button_refresh).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Setting cutdown to 1 means the posted tick decrements it to 0, so
						// GetData runs at once and the countdown restarts from cutdowntime.
						firstLoad = true;
						getAddressFistLoad = true;
						cutdown = 1;
						mhandler.sendEmptyMessage(0);

					}
				});

		textView_timeout = (TextView) findViewById(R.id.textView_timeout);

		linearLayout_address = (LinearLayout) findViewById(R.id.linearLayout_address);
		linearLayout_address.setVisibility(View.GONE);
		textview_address = (TextView) findViewById(R.id.textView_address);
		textview_address.setText("");
		// Placeholder for the address in marker titles until a Geocoder result replaces it.
		address = getResources().getString(R.string.loading);
		// 初始化地图
		setUpMapIfNeeded();

		((CheckBox) this.findViewById(R.id.checkBox_maptype))
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The map can still be null if the fragment did not supply one.
						if (mMap == null)
							return;
						if (((CheckBox) findViewById(R.id.checkBox_maptype))
								.isChecked()) {
							mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);
						} else {
							mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
						}
					}
				});

		button_location = (ImageButton) findViewById(R.id.button_location);
		button_location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// Each tap moves on one step. With two devices: tap 1 selects person mode, tap 2
				// selects index 0, tap 3 selects index 1, and tap 4 fails the index < size-1 test
				// and falls to the last branch, which resets to mode 0 and fits all markers. With
				// no devices, mode 1 goes straight back to 0.
				if (location_type == 0) {
					location_type = 1;
					button_location
							.setBackgroundResource(R.drawable.location_person);
					if (selectedMarker != null) {
						selectedMarker.hideInfoWindow();
						selectedMarker = null;
					}
					selectedDeviceIndex = -1;
					if (location_person != null) {
						mMap.moveCamera(CameraUpdateFactory.newLatLng(location_person));
					}
				} else if ((location_type == 1 && listDevice.size() > 0)
						|| (location_type == 2 && selectedDeviceIndex < listDevice
								.size() - 1)) {

					// Starts at -1, so the first device reached is index 0.
					selectedDeviceIndex++;
					showDevice(String.valueOf(listDevice
							.get(selectedDeviceIndex).deviceid));
					// showDevice has just set location_device to this device's position.
					if (location_device != null) {
						mMap.moveCamera(CameraUpdateFactory.newLatLng(location_device));
					}
					selectedMarker = dictMarker.get(String.valueOf(listDevice
							.get(selectedDeviceIndex).deviceid));
					selectedMarker.showInfoWindow();
					location_type = 2;
					button_location
							.setBackgroundResource(R.drawable.location_car);

				} else if (location_type == 2 || listDevice.size() == 0) {
					selectedDeviceIndex = -1;
					if (selectedMarker != null) {
						selectedMarker.hideInfoWindow();
						selectedMarker = null;
					}

					location_type = 0;
					button_location
							.setBackgroundResource(R.drawable.location_normal);
					showAll();
				}

			}
		});

	}

	private void setUpMapIfNeeded() {
		// getMap may return null while the map is unavailable; onResume calls this again so setup
		// is retried.
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	/**
	 * Replaces the default info window with the adapter and hides the my-location button, so the
	 * location button below is the only way to move between modes.
	 */
	private void setUpMap() {
		mMap.setInfoWindowAdapter(new CustomInfoWindowAdapter());
		mMap.setOnMarkerClickListener(this);
		mMap.setOnInfoWindowClickListener(this);
		mMap.setOnMyLocationChangeListener(this);
		mMap.setOnCameraChangeListener(this);
		mMap.getUiSettings().setMyLocationButtonEnabled(false);
		mMap.getUiSettings().setZoomControlsEnabled(true);
	}

	/**
	 * Passed to WebService for the first request after start or a refresh tap, then cleared in
	 * GetData.
	 */
	private boolean firstLoad = true;

	/**
	 * Uses request id 0, which onWebServiceReceive uses to tell the device list apart from other
	 * results; the reply arrives later through the listener.
	 */
	private void GetData() {
		WebService ws = new WebService(this, 0, firstLoad,
				"GetMonitorByUserID");
		HashMap<String, Object> property = new HashMap<String, Object>();
		property.put("UserID", AppData.GetInstance(this).getUserId());
		property.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		property.put("MapType", "Google");
		property.put("Language", getResources().getConfiguration().locale
				.getLanguage());
		ws.addWebServiceListener(this);
		ws.SyncGetReturnByThread(property);

		firstLoad = false;
	}

	// 取得地址
	private TextView textview_address;
	/**
	 * While true, GetAddress shows "name:loading" in the address view; showDevice sets it and
	 * GetAddress clears it once a lookup starts.
	 */
	private boolean getAddressFistLoad = true;

	/**
	 * Resets address to the loading text, which refreshhandler puts in the marker titles, then
	 * geocodes on a background thread and hands the first address line to addressHandler on the
	 * main thread. If there is no result or an IOException, the loading text stays.
	 */
	private void GetAddress(final double lat, final double lng) {
		if (alat != lat || alng != lng) {
			alat = lat;
			alng = lng;
			address = getResources().getString(R.string.loading);
			if (getAddressFistLoad) {
				textview_address.setText(AppData.GetInstance(this)
						.getSelectedDeviceName()
						+ ":"
						+ getResources().getString(R.string.loading));
			}
			Thread getAddressThread = new Thread(new Runnable() {

				@Override
				public void run() {
					// Asks for up to five matches but only the first is used.
					Geocoder geocoder = new Geocoder(MonitoringG.this);
					try {
						List<Address> address = geocoder.getFromLocation(lat,
								lng, 5);
						if (address != null && address.size() > 0) {

							Message msg = new Message();
							msg.obj = address.get(0).getAddressLine(0);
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
	 * Each message is one tick. With cutdowntime 10, a tick that takes cutdown from 1 to 0 fetches
	 * data and shows 10, and ten more ticks reach 0 again. onResume posts one tick itself and the
	 * thread posts another at once, so the display starts at 9.
	 */
	private Handler mhandler = new Handler() {

		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				cutdown--;
				if (cutdown <= 0) {
					GetData();

					cutdown = cutdowntime;
				}
				// The "#n" in the resource string is replaced by the ticks left.
				textView_timeout.setText(getResources().getString(
						R.string.refresh_timeout)
						.replace("#n", String.valueOf(cutdown)));

			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

	};

	/**
	 * Interrupting the ticker while it sleeps raises InterruptedException, which ends its loop.
	 */
	protected void onPause() {

		if (mMap != null)
			mMap.setMyLocationEnabled(false);
		if (getThread != null) {
			getThread.interrupt();
		}
		super.onPause();
	}

	protected void onResume() {
		setUpMapIfNeeded();
		if (mMap != null)
			mMap.setMyLocationEnabled(true);
		// Same as the refresh button: the first tick fetches data at once.
		cutdown = 1;
		mhandler.sendEmptyMessage(0);
		getThread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					while (true) {
						mhandler.sendEmptyMessage(0);

						Thread.sleep(1 * 1000);
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		});
		getThread.start();
		// If another screen chose a different device (the selected marker's snippet id differs
		// from AppData's) and that device is known, selection moves to it.
		if (location_type == 2
				&& selectedMarker != null
				&& !selectedMarker.getSnippet().equals(
						String.valueOf(AppData.GetInstance(this).getSelectedDevice()))
				&& dictDevice.containsKey(String.valueOf(AppData.GetInstance(
						this).getSelectedDevice()))) {
			// With the index at list size, the next button tap fails the index < size-1 test and
			// returns to the all-markers view.
			selectedDeviceIndex = listDevice.size();
			showDevice(String.valueOf(AppData.GetInstance(this)
					.getSelectedDevice()));
			if (location_device != null) {
				mMap.moveCamera(CameraUpdateFactory.newLatLng(location_device));
			}
			selectedMarker = dictMarker.get(String.valueOf(AppData.GetInstance(
					this).getSelectedDevice()));
		}
		super.onResume();
	}

	/**
	 * Id 0 is the device list from GetData; any other id is treated as address text.
	 */
	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		if (id == 0) {
			try {
				JSONObject jsonObject = new JSONObject(result);

				// If a JSONException occurs partway through, the list stays partly filled and
				// refreshhandler is not posted.
				listDevice.clear();
				JSONArray jsonArray = jsonObject.getJSONArray("devices");
				int arrayLength = jsonArray.length();
				for (int i = 0; i < arrayLength; i++) {
					JSONObject item = jsonArray.getJSONObject(i);
					Location l = new Location();
					l.deviceid = item.getInt("id");
					l.name = item.getString("name");
					l.time = item.getString("positionTime");
					l.serverTime = item.getString("serverTime");
					l.lng = Double.parseDouble(item.getString("lng"));
					l.lat = Double.parseDouble(item.getString("lat"));
					l.course = item.getString("course");
					l.speed = Double.parseDouble(item.getString("speed"));
					l.isGPS = item.getInt("isGPS");
					// Only the value 1 counts as stopped.
					l.isStop = item.getInt("isStop") == 1 ? true : false;
					l.StopTime = item.getString("stm");
					l.batarry = item.getInt("battery");
					l.strStatus = "";
					// A status such as "2-5" keeps only the part before the first dash, giving 2.
					if (item.getString("status").indexOf("-") >= 0) {
						l.intStatus = Integer.parseInt(item.getString("status")
								.split("-")[0]);

					} else {
						l.intStatus = item.getInt("status");
					}

					listDevice.add(l);
				}

				// Marker and view updates run in refreshhandler, not in this listener.
				refreshhandler.sendEmptyMessage(0);

			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// An empty result hides the address line instead of showing "name:".
			if (result.length() > 0) {
				textview_address.setVisibility(View.VISIBLE);
				textview_address.setText(AppData.GetInstance(this)
						.getSelectedDeviceName()
						+ ":" + result);
			} else {
				textview_address.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Fits the camera to the user's fix and every marker, with 50 px padding.
	 * LatLngBounds.Builder.build throws if nothing was included, meaning no fix and no markers.
	 */
	private void showAll() {

		LatLngBounds.Builder bounds = new LatLngBounds.Builder();

		if (location_person != null) {
			bounds.include(location_person);
		}
		Iterator<String> ki = dictMarker.keySet().iterator();
		while (ki.hasNext()) {
			bounds.include(dictMarker.get(ki.next()).getPosition());
		}
		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 50));
	}

	/**
	 * The first successful refresh fits the camera to all markers; later refreshes leave the
	 * camera alone.
	 */
	boolean isFirst = true;
	/**
	 * For each device, builds an icon from its course and status, renders it with the name into a
	 * bitmap, and writes the info text into the marker title. It also runs again after each
	 * geocoded address so the titles pick it up.
	 */
	private Handler refreshhandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				for (int i = 0; i < listDevice.size(); i++) {

					String key = String.valueOf(listDevice.get(i).deviceid);
					LatLng p = new LatLng(listDevice.get(i).lat,
							listDevice.get(i).lng);
					// The course must parse as an integer; otherwise NumberFormatException reaches
					// the catch below and the remaining devices are skipped for this pass.
					Drawable image = getResources().getDrawable(
							CaseData.returnIconInt(
									Integer.parseInt(listDevice.get(i).course),
									listDevice.get(i).intStatus));
					// Keeps location_device following the selected device as new positions arrive.
					if (AppData.GetInstance(MonitoringG.this)
							.getSelectedDevice() == listDevice.get(i).deviceid) {
						location_device = p;
					}

					View myView = getLayoutInflater().inflate(
							R.layout.map_item_g, null);
					TextView title = (TextView) myView
							.findViewById(R.id.textView_map_item);
					ImageView imageView = (ImageView) myView
							.findViewById(R.id.imageView_map_item);
					imageView.setImageDrawable(image);
					title.setText(listDevice.get(i).name);
					myView.setTag(i);

					dictDevice.put(key, listDevice.get(i));
					String status = "";
					// Status codes 0 to 4 map to labels, and any other code leaves status empty;
					// strStatus is always "" from parsing, so a trailing space follows the label.
					switch (listDevice.get(i).intStatus) {
					case 0:
						status = getResources().getString(R.string.notenabled)
								+ " " + listDevice.get(i).strStatus;
						break;

					case 1:
						status = getResources().getString(R.string.movement)
								+ " " + listDevice.get(i).strStatus;
						break;
					case 2:
						status = getResources().getString(R.string.stationary)
								+ " " + listDevice.get(i).strStatus;
						break;
					case 3:
						status = getResources().getString(R.string.offline)
								+ " " + listDevice.get(i).strStatus;
						break;
					case 4:
						status = getResources().getString(R.string.arrears)
								+ " " + listDevice.get(i).strStatus;
						break;
					}
					String strLocation = "";
					// Codes 0 to 2 map to a location source; any other code leaves it empty.
					switch (listDevice.get(i).isGPS) {
					case 0:
						strLocation = getString(R.string.LBS);
						break;

					case 1:
						strLocation = "GPS+北斗";
						break;
					case 2:
						strLocation = "WIFI";
						break;
					}
					String strsnippet = getResources().getString(
							R.string.positioning_time)
							+ "："
							+ listDevice.get(i).time
							+ "\n"
							+ getResources().getString(
									R.string.communication_time)
							+ "："
							+ listDevice.get(i).serverTime
							+ "\n"
							+ getResources().getString(R.string.___Status_)
							+ status
							+ "\n"
							+ getResources().getString(R.string.positioning)
							+ "："
							+ strLocation
							+ "\n"
							+ getResources().getString(R.string.speed)
							+ "："
							+ listDevice.get(i).speed + "Km/h  ";
					if (listDevice.get(i).isStop) {

						// Splits the stop time in minutes into days, hours and minutes. For 1510:
						// d = 1, h = 70 / 60 = 1, m = 10. Hours are shown when h or d is nonzero,
						// so 1440 gives 1 day 0 hours 0 minutes and 45 gives only minutes.
						int dayMinutes = 1440;
						int hourMinutes = 60;

						int Stoptimes = Integer
								.parseInt(listDevice.get(i).StopTime);
						int d = Stoptimes / dayMinutes;
						int h = (Stoptimes - d * dayMinutes) / hourMinutes;
						int m = Stoptimes - d * dayMinutes - h * hourMinutes;

						strsnippet += "\n"
								+ getResources().getString(
										R.string.parkingTime)
								+ "："
								+ (d > 0 ? d
										+ getResources().getString(R.string.day)
										: "")
								+ ((h > 0 || d > 0) ? h
										+ getResources().getString(
												R.string.hour) : "") + m
								+ getResources().getString(R.string.minute);

					}
					// The same single address, that of the last geocoded point, is appended to
					// every marker's title.
					strsnippet += "\n"
							+ getResources().getString(R.string.address) + "："
							+ address;
					Bitmap bitmap = convertViewToBitmap(myView);
					// An existing marker keeps its snippet, so only the position, icon and title
					// change.
					if (dictMarker.containsKey(key)) {
						dictMarker.get(key).setPosition(p);
						dictMarker.get(key).setIcon(
								BitmapDescriptorFactory.fromBitmap(bitmap));
						dictMarker.get(key).setTitle(strsnippet);

					} else {
						// The horizontal anchor sits at the centre of the icon, not the centre of
						// the whole bitmap. For a 40 px icon in a 120 px wide bitmap it is 20 /
						// 120 ≈ 0.167, and the info window is anchored at the same x on the top
						// edge.
						Marker marker = mMap.addMarker(new MarkerOptions()
								.position(p)
								.title(strsnippet)
								.icon(BitmapDescriptorFactory.fromBitmap(bitmap))
								.anchor(
										(float) (image
												.getIntrinsicWidth() / 2.0 / bitmap
												.getWidth()),
										0.5f)
								.infoWindowAnchor(
										(float) (image
												.getIntrinsicWidth() / 2.0 / bitmap
												.getWidth()), 0));
						marker.setSnippet(key);
						dictMarker.put(key, marker);
					}

					// Calling showInfoWindow again re-renders the open window with the updated
					// title.
					if (selectedMarker != null) {
						selectedMarker.showInfoWindow();
					}
				}
				if (isFirst) {
					isFirst = false;
					showAll();
				}
			} catch (Exception ecx) {
				ecx.printStackTrace();
			}
		};
	};

	/**
	 * Stores the geocoded line in address and reruns refreshhandler so every marker title shows
	 * it.
	 */
	private Handler addressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				textview_address.setText(AppData.GetInstance(MonitoringG.this)
						.getSelectedDeviceName()
						+ ":" + msg.obj);
				address = (String) msg.obj;
				refreshhandler.sendEmptyMessage(0);
			} catch (Exception ecx) {
				ecx.printStackTrace();
			}
		};

	};

	private String address = "";

	/**
	 * Measuring with UNSPECIFIED lets the view take its natural size, and it is laid out at that
	 * size before being drawn into its drawing cache, which is returned directly.
	 */
	public static Bitmap convertViewToBitmap(View view) {
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		view.buildDrawingCache();
		Bitmap bitmap = view.getDrawingCache();

		return bitmap;
	}

	/**
	 * Sets the index to list size, so the next button tap returns to the all-markers view.
	 * Returning false keeps the map's default behaviour of centring on the marker and opening its
	 * info window.
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		location_type = 2;
		button_location.setBackgroundResource(R.drawable.location_car);
		selectedDeviceIndex = listDevice.size();
		showDevice(marker.getSnippet());
		selectedMarker = marker;

		return false;
	}

	/**
	 * The key must be in dictDevice, or the lookups below hit null. After storing the device id
	 * and name in AppData, it looks up the device's sendCommand in the Application device list and
	 * falls back to the fixed default string when no entry matches; an item that fails to parse is
	 * skipped.
	 */
	private void showDevice(String key) {
		getAddressFistLoad = true;
		Log.e("print", "---showDevice-");
		GetAddress(dictDevice.get(key).lat, dictDevice.get(key).lng);
		AppData.GetInstance(MonitoringG.this).setSelectedDevice(
				dictDevice.get(key).deviceid);
		AppData.GetInstance(MonitoringG.this).setSelectedDeviceName(
				dictDevice.get(key).name);

		boolean getCommand = false;
		Application application = (Application) getApplication();
		for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {
			try {
				JSONObject item = Application.GetDeviceListArray()
						.getJSONObject(i);
				if (AppData.GetInstance(MonitoringG.this).getSelectedDevice() == item
						.getInt("id")) {
					AppData.GetInstance(MonitoringG.this).setCommand(
							item.getString("sendCommand"));
					getCommand = true;
					break;
				}
			} catch (JSONException e1) {
				e1.printStackTrace();
			}
		}
		if (!getCommand) {
			AppData.GetInstance(MonitoringG.this).setCommand("0-0-0-0-0");
		}

		// Clears the loading text GetAddress may just have set; the geocoded result later sets the
		// text again through addressHandler.
		textview_address.setText("");
		linearLayout_address.setVisibility(View.GONE);
		LatLng p = new LatLng(dictDevice.get(key).lat,
				dictDevice.get(key).lng);
		location_device = p;
	}

	/**
	 * Deselects the device and returns to mode 0 without moving the camera.
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
		selectedDeviceIndex = -1;
		selectedMarker = null;
		marker.hideInfoWindow();
		location_type = 0;
		button_location.setBackgroundResource(R.drawable.location_normal);
		linearLayout_address.setVisibility(View.GONE);

	}

	/**
	 * The first fix also fits the camera to all markers; after that the camera follows only in
	 * mode 1.
	 */
	@Override
	public void onMyLocationChange(android.location.Location location) {

		if (location_person == null) {
			location_person = new LatLng(location.getLatitude(),
					location.getLongitude());
			showAll();
		}
		location_person = new LatLng(location.getLatitude(),
				location.getLongitude());
		if (location_type == 1) {
			mMap.moveCamera(CameraUpdateFactory.newLatLng(location_person));
		}

	}

	@Override
	public void onCameraChange(CameraPosition cp) {

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back event opens the exit dialog, not auto-repeats. Back is always
		// consumed; other keys, such as the volume keys, go on to their default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
		}

		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * Confirming stops the Alert service before killing the process, so the service does not
	 * outlive the app.
	 */
	protected void dialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.sure_to_exit);
		builder.setTitle(R.string.notice);
		builder.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent sIntent = new Intent();
						sIntent.setClass(MonitoringG.this, Alert.class);
						stopService(sIntent);
						Process.killProcess(Process.myPid());
						System.exit(0);
					}
				});

		builder.setNegativeButton(R.string.cancel,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.create().show();

	}

	/**
	 * Reuses one inflated pop_view for every marker. Because getInfoWindow returns it, this view
	 * replaces the whole default window frame.
	 */
	class CustomInfoWindowAdapter implements GoogleMap.InfoWindowAdapter {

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
		 * Finds the device by the id in the marker's snippet. Battery -1 hides the battery views;
		 * 0 and 100 get their own icons and other values fall into 20-point bands, so 55 selects
		 * the third level. A value matching no branch keeps the previous image.
		 */
		private void render(Marker marker, View view) {

			TextView titleUi = ((TextView) view.findViewById(R.id.textcache));

			tvName = ((TextView) view.findViewById(R.id.tv_device_name));
			tvPower = ((TextView) view.findViewById(R.id.tv_power));
			ivBattery = ((ImageView) view.findViewById(R.id.iv_power));

			String deviceId = marker.getSnippet();
			for (int i = 0; i < listDevice.size(); i++) {
				int id = listDevice.get(i).deviceid;
				if (id == Integer.parseInt(deviceId)) {

					int battery = listDevice.get(i).batarry;
					tvName.setText(listDevice.get(i).name);

					if (battery == -1) {

						tvPower.setVisibility(View.GONE);
						ivBattery.setVisibility(View.GONE);
					} else {
						tvPower.setVisibility(View.VISIBLE);
						ivBattery.setVisibility(View.VISIBLE);
					}

					tvPower.setText(battery + "%");

					if (battery == 0) {
						ivBattery
								.setImageResource(R.drawable.ic_power0_normal);
					} else if (battery == 100) {
						ivBattery
								.setImageResource(R.drawable.ic_power6_normal);
					} else if (battery > 0 && battery <= 20) {
						ivBattery
								.setImageResource(R.drawable.ic_power1_normal);
					} else if (battery > 20 && battery <= 40) {
						ivBattery
								.setImageResource(R.drawable.ic_power2_normal);
					} else if (battery > 40 && battery <= 60) {
						ivBattery
								.setImageResource(R.drawable.ic_power3_normal);
					} else if (battery > 60 && battery <= 80) {
						ivBattery
								.setImageResource(R.drawable.ic_power4_normal);
					} else if (battery > 80 && battery <= 100) {
						ivBattery
								.setImageResource(R.drawable.ic_power5_normal);
					}
					break;
				}
			}

			// The title holds the multi-line text built by refreshhandler.
			titleUi.setText(marker.getTitle());

		}
	}
}
