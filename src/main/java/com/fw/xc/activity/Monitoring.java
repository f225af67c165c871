/*
 * Shows tracked devices as markers on a Baidu map, refreshes them from a web service on a
 * countdown, and shows a detail popup for one selected device. A background thread posts a tick
 * each second to mhandler. When the countdown reaches zero, GetData requests the device list,
 * onWebServiceReceive parses it into listDevice, and refreshhandler redraws changed markers and
 * rebuilds the open popup. Selecting a device by tapping its marker or pressing the location
 * button runs viewDevice, which opens the popup, requests the address and stores the selection in
 * AppData. Address replies return through the same callback with flag 1 and rebuild the popup
 * without asking again, while the phone's own fix from LocationClient feeds the person and
 * overview modes.
 */
package com.fw.xc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BaiduMap.OnMapStatusChangeListener;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.MapViewLayoutParams.ELayoutMode;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.fw.gps.model.Location;
import com.fw.gps.util.AppData;
import com.fw.gps.util.CaseData;
import com.fw.gps.util.WebService;
import com.fw.gps.util.WebService.WebServiceListener;
import com.fw.xc.R;
import com.fw.xc.service.Alert;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is the listener for both web service requests, which are told apart by the flag,
 * and the click listener for every device marker view.
 */
public class Monitoring extends Activity implements WebServiceListener,
		OnClickListener {
	private MapView mMapView = null; // 地图View
	private BaiduMap mBaiduMap;
	public MyLocationListenner myListener = new MyLocationListenner(); // 定位监听
	LocationClient mLocClient; // 定位
	boolean isRequest = false; // 是否手动触发请求定位
	/**
	 * Set in onCreate and cleared after the first refreshhandler pass, so the map is fitted to all
	 * points once at startup.
	 */
	boolean isFirstLoc = false;

	private TextView textview_address; // 地址显示label
	private LinearLayout linearLayout_address; // 地址显示层

	private float rotate; // 旋转角度
	private float overlooking; // 俯仰角度

	private int cutdowntime = 10; // 刷新最大秒数
	private int cutdown = 10; // 刷新时间计秒
	private boolean start; // 是否启动定时器
	/**
	 * A new thread is created in each onResume and interrupted in onPause.
	 */
	private Thread getThread = null; // 刷新间隔

	/**
	 * Tracks whether mPopupW is currently added to mMapView, so it can be removed before it is
	 * added again.
	 */
	private boolean popV = false; // 是否显示信息弹出框
	private View mPopupW = null; // 信息弹出框
	private TextView popupText = null;
	private List<Location> listDevice; // 设备列表
	/**
	 * dictDevice caches the last drawn Location for each device id string, and dictView holds the
	 * marker view for each id. Together they let a refresh update markers in place instead of
	 * adding duplicates.
	 */
	private HashMap<String, Location> dictDevice;
	private HashMap<String, RelativeLayout> dictView;
	private LatLng location_person; // 用户位置
	private LatLng location_device; // 当前选定设备位置
	/**
	 * Position in listDevice used by the location button to step through devices. At -1 the first
	 * step lands on 0.
	 */
	private int selectedDeviceIndex = -1; // 选择的设备index
	private int location_type = 0; // 中心位置，0显示所有设备,1为显示用户所在位置。2为自动显示当前设备所在位置
	private TextView textView_timeout;
	ImageButton button_location;

	private TextView tvName = null;
	private ImageView ivBattery = null;
	private TextView tvPower = null;
	/**
	 * Countdown tick, created on the main thread so its messages run there. Each message lowers
	 * cutdown; at zero it fetches data and restarts at cutdowntime. Example: after a fetch the
	 * label shows 10, the next ticks show 9 down to 1, and the tenth tick fetches again and shows
	 * 10.
	 */
	private Handler mhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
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
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};
	/**
	 * firstLoad is passed to the list request, and getAddressFistLoad decides whether the address
	 * label shows a loading text. The refresh button resets both, and each is cleared after its
	 * next request.
	 */
	private boolean firstLoad = true;
	private boolean getAddressFistLoad = true;
	/**
	 * Last address text received. The popup shows it, and it is reset to the loading string
	 * whenever a device is selected.
	 */
	private String address = "";
	/**
	 * Redraws markers from listDevice and, when a popup is open, rebuilds it for the selected
	 * device. Message 0 comes from a list reply and also requests a fresh address. Message 1 comes
	 * from an address reply and only redraws, so an address reply never starts another address
	 * request.
	 */
	private Handler refreshhandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			try {
				super.handleMessage(msg);
				// pindex ends as the list position of the device stored as selected in AppData, or
				// -1 when that device is not in the list.
				int pindex = -1;
				for (int i = 0; i < listDevice.size(); i++) {
					if (AppData.GetInstance(Monitoring.this)
							.getSelectedDevice() == listDevice.get(i).deviceid)
						pindex = i;

					String deviceid = String.valueOf(listDevice.get(i).deviceid);
					// When the cached entry for this id matches on status, course and coordinates,
					// the device is skipped, and its marker and location_device stay as they were.
					if (dictDevice.containsKey(deviceid)
							&& dictDevice.get(deviceid).intStatus == listDevice
									.get(i).intStatus
							&& dictDevice.get(deviceid).course == listDevice
									.get(i).course
							&& dictDevice.get(deviceid).lat == listDevice
									.get(i).lat
							&& dictDevice.get(deviceid).lng == listDevice
									.get(i).lng)
						continue;

					LatLng p1 = new LatLng(listDevice.get(i).lat,
							listDevice.get(i).lng);
					// The icon depends on course and status. Course must parse as an integer;
					// otherwise the exception ends this pass at the outer catch.
					Drawable drawable = getResources().getDrawable(
							CaseData.returnIconInt(
									Integer.parseInt(listDevice.get(i).course),
									listDevice.get(i).intStatus));

					// Keeps the popup anchor following the selected device when it moves.
					if (AppData.GetInstance(Monitoring.this)
							.getSelectedDevice() == listDevice.get(i).deviceid)
						location_device = p1;
					RelativeLayout view = null;
					// Reuses the existing marker view for this id. A new view gets this activity
					// as its click listener.
					if (dictView.containsKey(deviceid))
						view = dictView.get(deviceid);
					else {
						view = (RelativeLayout) getLayoutInflater().inflate(
								R.layout.map_item_bd, null);
						view.setOnClickListener(Monitoring.this);
					}
					TextView textview = (TextView) view
							.findViewById(R.id.textView_map_item);
					ImageView imageview = (ImageView) view
							.findViewById(R.id.imageView_map_item);
					imageview.setImageDrawable(drawable);
					textview.setText(listDevice.get(i).name);
					// The tag holds the device's list position at this refresh, and onClick reads
					// it back to select the device.
					view.setTag(i);
					MapViewLayoutParams.Builder builder = new MapViewLayoutParams.Builder();
					builder.position(p1);
					builder.width(dip2px(400));
					builder.align(4, 32);
					builder.layoutMode(ELayoutMode.mapMode);

					// The cache is updated before the view is placed, so the next refresh compares
					// against these values.
					dictDevice.put(String.valueOf(listDevice.get(i).deviceid),
							listDevice.get(i));
					// An existing view is moved with updateViewLayout, because adding it again
					// would duplicate the marker.
					if (dictView.containsKey(deviceid))
						mMapView.updateViewLayout(view, builder.build());
					else {
						mMapView.addView(view, builder.build());
						dictView.put(deviceid, view);
					}
				}

				// The condition reduces to location_type being 0. The view is fitted to all points
				// only in overview mode, and only when isRequest or isFirstLoc is set.
				if ((location_type != 2 || location_device == null)
						&& location_type == 0
						&& (isRequest || isFirstLoc)) {
					isRequest = false;
					showAllPoint();
				}

				// Cleared even outside overview mode, so the startup fit is attempted on the first
				// pass only.
				isFirstLoc = false;

				// The popup is removed first because it is added again at the end with a new
				// anchor.
				if (popV && pindex > -1) {
					mMapView.removeView(mPopupW);
					// 显示位置文字信息
					if (msg.what == 0)
						GetAddress(listDevice.get(pindex).lat,
								listDevice.get(pindex).lng);

					// Status codes 0 to 4 map to label strings, and any other code leaves status
					// empty. The positioning source below works the same way for codes 0 to 2.
					String status = "";
					switch (listDevice.get(pindex).intStatus) {
					case 0:
						status = getResources().getString(R.string.notenabled)
								+ " " + listDevice.get(pindex).strStatus;
						break;
					case 1:
						status = getResources().getString(R.string.movement)
								+ " " + listDevice.get(pindex).strStatus;
						break;
					case 2:
						status = getResources().getString(R.string.stationary)
								+ " " + listDevice.get(pindex).strStatus;
						break;
					case 3:
						status = getResources().getString(R.string.offline)
								+ " " + listDevice.get(pindex).strStatus;
						break;
					case 4:
						status = getResources().getString(R.string.arrears)
								+ " " + listDevice.get(pindex).strStatus;
						break;
					}

					String strLocation = "";
					switch (listDevice.get(pindex).isGPS) {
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

					String viewText = getResources().getString(
							R.string.positioning_time)
							+ "："
							+ listDevice.get(pindex).time
							+ "\n"
							+ getResources().getString(
									R.string.communication_time)
							+ "："
							+ listDevice.get(pindex).serverTime
							+ "\n"
							+ getResources()
									.getString(R.string.___Status_)
							+ status
							+ "\n"
							+ getResources().getString(R.string.positioning)
							+ "："
							+ strLocation
							+ "\n"
							+ getResources().getString(R.string.speed)
							+ "："
							+ listDevice.get(pindex).speed
							+ "Km/h  ";
					// StopTime is read as whole minutes and split into days, hours and minutes.
					// Example: 1565 gives day 1, hour (1565-1440)/60 = 2 and minute 125-120 = 5. A
					// value of 45 shows only 45 minutes, because hours appear only when hour or
					// day is above zero.
					if (listDevice.get(pindex).isStop) {
						int day = Integer
								.parseInt(listDevice.get(pindex).StopTime)
								/ (24 * 60);
						int hour = (Integer
								.parseInt(listDevice.get(pindex).StopTime)
								- day * (24 * 60))
								/ 60;
						int minute = Integer
								.parseInt(listDevice.get(pindex).StopTime)
								- day * (24 * 60) - hour * 60;
						viewText += "\n"
								+ getResources().getString(R.string.parkingTime)
								+ "："
								+ (day > 0 ? day
										+ getResources().getString(R.string.day)
										: "")
								+ (hour > 0 || day > 0 ? hour
										+ getResources().getString(R.string.hour)
										: "")
								+ minute
								+ getResources().getString(R.string.minute);
					}
					viewText += "\n"
							+ getResources().getString(R.string.address)
							+ "："
							+ address
							+ "\n";

					popupText.setText(viewText);
					tvName.setText(listDevice.get(pindex).name);
					// A battery value of -1 hides the battery text and icon. Values 0 and 100 have
					// their own images, and the rest get one image per band: 1-20, 21-40, 41-60,
					// 61-80, 81-99. Values outside 0 to 100 keep the previous image.
					int power = listDevice.get(pindex).batarry;
					if (power == -1) {
						tvPower.setVisibility(View.GONE);
						ivBattery.setVisibility(View.GONE);
					} else {
						tvPower.setVisibility(View.VISIBLE);
						ivBattery.setVisibility(View.VISIBLE);
					}
					tvPower.setText(power + "%");
					if (power == 0) {
						ivBattery.setImageResource(R.drawable.ic_power0_normal);
					} else if (power == 100) {
						ivBattery.setImageResource(R.drawable.ic_power6_normal);
					} else if (power > 0 && power <= 20) {
						ivBattery.setImageResource(R.drawable.ic_power1_normal);
					} else if (power > 20 && power <= 40) {
						ivBattery.setImageResource(R.drawable.ic_power2_normal);
					} else if (power > 40 && power <= 60) {
						ivBattery.setImageResource(R.drawable.ic_power3_normal);
					} else if (power > 60 && power <= 80) {
						ivBattery.setImageResource(R.drawable.ic_power4_normal);
					} else if (power > 80 && power <= 100) {
						ivBattery.setImageResource(R.drawable.ic_power5_normal);
					}
					MapViewLayoutParams.Builder builder = new MapViewLayoutParams.Builder();
					// The anchor is location_device, which still holds the position set by
					// viewDevice when the selected device was skipped as unchanged.
					builder.position(location_device);
					builder.align(4, 16);
					builder.yOffset(-dip2px(10));
					builder.layoutMode(ELayoutMode.mapMode);
					mMapView.addView(mPopupW, builder.build());
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		isFirstLoc = true;
		// The collections are created here, before onResume starts the ticks and replies that lead
		// to the handlers iterating them.
		listDevice = new LinkedList<Location>();
		dictDevice = new HashMap<String, Location>();
		dictView = new HashMap<String, RelativeLayout>();
		setContentView(R.layout.monitoring);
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
		textView_timeout = (TextView) findViewById(R.id.textView_timeout);
		linearLayout_address = (LinearLayout) findViewById(R.id.linearLayout_address);
		linearLayout_address.setVisibility(View.GONE);
		textview_address = (TextView) findViewById(R.id.textView_address);
		textview_address.setText("");
		// The popup shows this text until an address reply arrives.
		address = getResources().getString(R.string.loading);

		// 地图初始化
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();

		mMapView.showScaleControl(true); // 设置显示比例尺
		mMapView.showZoomControls(false); // 设置缩放按钮是否显示

		// 设置地图中心
		MapStatus.Builder mapStatusbuilder = new MapStatus.Builder();
		// Fixed starting view at zoom 5, kept until the first fit to the devices.
		mapStatusbuilder.target(new LatLng(35.915, 112.4035)).zoom(5);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(mapStatusbuilder
				.build()));

		// 开启定位图层
		mLocClient = new LocationClient(getApplicationContext());
		mLocClient.registerLocationListener(myListener); // 注册监听函数
		// 定位设置
		LocationClientOption option = new LocationClientOption();
		option.setOpenGps(true);// 打开gps
		option.setCoorType("bd09ll"); // 设置坐标类型
		// While the client is started, fixes repeat at this scan span and are delivered to
		// myListener.
		option.setScanSpan(10000);
		mLocClient.setLocOption(option);

		mBaiduMap.setMyLocationEnabled(true);
		// 设置单机监听事件
		mPopupW = getLayoutInflater().inflate(R.layout.pop_view, null);
		popupText = (TextView) mPopupW.findViewById(R.id.textcache);
		tvName = (TextView) mPopupW.findViewById(R.id.tv_device_name);
		tvPower = (TextView) mPopupW.findViewById(R.id.tv_power);
		ivBattery = (ImageView) mPopupW.findViewById(R.id.iv_power);
		// Tapping the popup closes it, returns to overview mode and resets the device stepping
		// index.
		mPopupW.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				selectedDeviceIndex = -1;
				if (popV)
					mMapView.removeView(mPopupW);// 踢除
				popV = false;
				location_type = 0; // 中心位置，0显示所有设备,1为显示用户所在位置。2为自动显示当前设备所在位置
				button_location
						.setBackgroundResource(R.drawable.location_normal);
				linearLayout_address.setVisibility(View.GONE);
			}
		});

		// Each press changes the zoom by one level. The button is disabled once the map's limit is
		// reached, and the opposite button is re-enabled.
		findViewById(R.id.button_zoomin).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mBaiduMap
								.setMapStatus(MapStatusUpdateFactory.zoomTo(mBaiduMap
										.getMapStatus().zoom + 1));
						if (mBaiduMap.getMapStatus().zoom >= mBaiduMap
								.getMaxZoomLevel())
							findViewById(R.id.button_zoomin).setEnabled(false);
						findViewById(R.id.button_zoomout).setEnabled(true);
					}
				});
		findViewById(R.id.button_zoomout).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						mBaiduMap
								.setMapStatus(MapStatusUpdateFactory.zoomTo(mBaiduMap
										.getMapStatus().zoom - 1));
						if (mBaiduMap.getMapStatus().zoom <= mBaiduMap
								.getMinZoomLevel())
							findViewById(R.id.button_zoomout).setEnabled(false);
						findViewById(R.id.button_zoomin).setEnabled(true);
					}
				});
		button_location = (ImageButton) findViewById(R.id.button_location);
		// Cycles the centre mode. From 0 it centres on the user at zoom 15 and switches to 1. From
		// 1 with devices, or from 2 before the last device, it steps to the next device, opens its
		// popup and centres on it. Otherwise it returns to 0 and fits all points. Example with 3
		// devices: overview, user, device 0, device 1, device 2, overview.
		button_location.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (location_type == 0) {
					// Without a fix yet, only the mode and the icon change.
					if (location_person != null) {
						MapStatus.Builder builder = new MapStatus.Builder();
						builder.target(location_person).zoom(15);
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					}
					location_type = 1;
					button_location
							.setBackgroundResource(R.drawable.location_person);
					if (popV)
						mMapView.removeView(mPopupW);// 踢除
					popV = false;
					selectedDeviceIndex = -1;
				} else if ((location_type == 1 && listDevice.size() > 0)
						|| (location_type == 2 && selectedDeviceIndex < listDevice
								.size() - 1)) {
					selectedDeviceIndex++;
					viewDevice(selectedDeviceIndex);
					if (location_device != null) {
						MapStatus.Builder builder = new MapStatus.Builder();
						builder.target(location_device).zoom(15);
						mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
					}
					location_type = 2;
					button_location
							.setBackgroundResource(R.drawable.location_car);
				} else if (location_type == 2 || listDevice.size() == 0) {
					selectedDeviceIndex = -1;
					if (popV)
						mMapView.removeView(mPopupW);// 踢除
					popV = false;
					location_type = 0;
					button_location
							.setBackgroundResource(R.drawable.location_normal);
					showAllPoint();
				}
			}
		});

		// 注册地图监听
		mBaiduMap.setOnMapStatusChangeListener(new OnMapStatusChangeListener() {

			@Override
			public void onMapStatusChangeStart(MapStatus mapStatus, int reason) {
			}

			// Records the map's latest overlook and rotate angles when they differ from the stored
			// ones.
			public void onMapStatusChangeFinish(MapStatus mapStatus) {
				if (overlooking != mapStatus.overlook
						|| rotate != mapStatus.rotate) {
					overlooking = mapStatus.overlook;
					rotate = mapStatus.rotate;
				}
			}

			@Override
			public void onMapStatusChangeStart(MapStatus arg0) {

			}

			@Override
			public void onMapStatusChange(MapStatus status) {

			}
		});

		CheckBox checkBox_maptype = (CheckBox) findViewById(R.id.checkBox_maptype);
		checkBox_maptype.setOnCheckedChangeListener(new OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Reads the checkbox again instead of using isChecked; both give the new state
				// here.
				if (((CheckBox) findViewById(R.id.checkBox_maptype))
						.isChecked())
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				else
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			}
		});
	}

	/**
	 * Builds bounds from the user's position, when known, and every device in listDevice, then
	 * moves the map to fit them.
	 */
	private void showAllPoint() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		if (location_person != null)
			builder.include(location_person);
		for (int i = 0; i < listDevice.size(); i++) {
			LatLng p = new LatLng(listDevice.get(i).lat,
					listDevice.get(i).lng);
			builder.include(p);
		}
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLngBounds(builder.build()));
	}

	/**
	 * Requests the monitoring list for the stored user and time zone; the reply arrives in
	 * onWebServiceReceive with flag 0. firstLoad is passed as it stands and then cleared, so only
	 * the first call after startup or after the refresh button passes true.
	 */
	private void GetData() {
		WebService _ws = new WebService(this, 0, firstLoad,
				"GetMonitorByUserID");
		HashMap<String, Object> propertys = new HashMap<String, Object>();
		propertys.put("UserID", AppData.GetInstance(this).getUserId());
		propertys.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		propertys.put("MapType", "Baidu");
		propertys.put("Language",
				getResources().getConfiguration().locale.getLanguage());
		_ws.addWebServiceListener(Monitoring.this);
		_ws.SyncGetReturnByThread(propertys);
		firstLoad = false;
	}

	/**
	 * 根据经纬度获取位置
	 * 
	 * @param lat
	 * @param lng
	 */
	private void GetAddress(double lat, double lng) {
		// Only the first request for a selection puts the loading text on the label; later
		// periodic requests leave the last shown text alone.
		if (getAddressFistLoad)
			textview_address.setText(AppData.GetInstance(this)
					.getSelectedDeviceName()
					+ ":" + getResources().getString(R.string.loading));
		// Flag 1 routes the reply to the address branch of onWebServiceReceive.
		WebService webService = new WebService(this, 1, false,
				"GetAddressByLatlng");
		HashMap<String, Object> propertys = new HashMap<String, Object>();
		propertys.put("Lat", String.valueOf(lat));
		propertys.put("Lng", String.valueOf(lng));
		propertys.put("MapType", "Baidu");
		propertys.put("Language",
				getResources().getConfiguration().locale.getLanguage());
		webService.addWebServiceListener(this);
		webService.SyncGet(propertys);
		getAddressFistLoad = false;
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before the activity's own teardown.
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// With start false, the location listener stops the client again if a fix still arrives.
		// The interrupt ends the tick thread through its sleep.
		start = false;
		if (getThread != null)
			getThread.interrupt();
		mMapView.onPause();
		if (mLocClient != null)
			mLocClient.stop(); // 关闭定位服务
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Setting cutdown to 1 and sending a tick at once makes the first tick fetch data
		// immediately instead of after ten ticks.
		start = true;
		cutdown = 1;
		mhandler.sendEmptyMessage(0);
		// Sends one tick per second. An interrupt from onPause breaks the sleep and ends the loop;
		// one that arrives between sleeps leaves the flag set, so the next sleep throws.
		getThread = new Thread(new Runnable() {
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

		mMapView.onResume();
		if (mLocClient != null)
			mLocClient.start(); // 开启定位服务
		super.onResume();
	}

	/**
	 * Opens the popup for the device at index, requests its address, stores it as the selected
	 * device in AppData and looks up its command string. index must be a valid position in
	 * listDevice.
	 */
	public void viewDevice(int index) {
		if (popV)
			mMapView.removeView(mPopupW);// 原来存在的先去除

		// Reset so the address label shows the loading text for the new selection.
		getAddressFistLoad = true;
		GetAddress(listDevice.get(index).lat, listDevice.get(index).lng);

		String status = "";
		switch (listDevice.get(index).intStatus) {
		case 0:
			status = getResources().getString(R.string.notenabled) + " "
					+ listDevice.get(index).strStatus;
			break;
		case 1:
			status = getResources().getString(R.string.movement) + " "
					+ listDevice.get(index).strStatus;
			break;
		case 2:
			status = getResources().getString(R.string.stationary) + " "
					+ listDevice.get(index).strStatus;
			break;
		case 3:
			status = getResources().getString(R.string.offline) + " "
					+ listDevice.get(index).strStatus;
			break;
		case 4:
			status = getResources().getString(R.string.arrears) + " "
					+ listDevice.get(index).strStatus;
			break;
		}

		String strLocation = "";
		switch (listDevice.get(index).isGPS) {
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
		String viewText = getResources().getString(R.string.positioning_time)
				+ "："
				+ listDevice.get(index).time
				+ "\n"
				+ getResources().getString(R.string.communication_time) + "："
				+ listDevice.get(index).serverTime + "\n"
				+ getResources().getString(R.string.___Status_) + status + "\n"
				+ getResources().getString(R.string.positioning) + "："
				+ strLocation + "\n"
				+ getResources().getString(R.string.speed) + "："
				+ listDevice.get(index).speed + "Km/h  ";
		if (listDevice.get(index).isStop) {
			int day = Integer.parseInt(listDevice.get(index).StopTime)
					/ (24 * 60);
			int hour = (Integer.parseInt(listDevice.get(index).StopTime) - day
					* (24 * 60)) / 60;
			int minute = Integer.parseInt(listDevice.get(index).StopTime) - day
					* (24 * 60) - hour * 60;
			viewText += "\n"
					+ getResources().getString(R.string.parkingTime)
					+ "："
					+ (day > 0 ? day + getResources().getString(R.string.day)
							: "")
					+ (hour > 0 || day > 0 ? hour + getResources().getString(R.string.hour)
							: "") + minute
					+ getResources().getString(R.string.minute);
		}
		// The popup shows the loading string until an address reply triggers a redraw.
		address = getResources().getString(R.string.loading);
		viewText += "\n" + getResources().getString(R.string.address) + "："
				+ address + "\n";
		popupText.setText(viewText);
		// 设置车辆信息
		tvName.setText(listDevice.get(index).name);
		int power = listDevice.get(index).batarry;
		if (power == -1) {
			tvPower.setVisibility(View.GONE);
			ivBattery.setVisibility(View.GONE);
		} else {
			tvPower.setVisibility(View.VISIBLE);
			ivBattery.setVisibility(View.VISIBLE);
		}
		tvPower.setText(power + "%");
		if (power == 0) {
			ivBattery.setImageResource(R.drawable.ic_power0_normal);
		} else if (power == 100) {
			ivBattery.setImageResource(R.drawable.ic_power6_normal);
		} else if (power > 0 && power <= 20) {
			ivBattery.setImageResource(R.drawable.ic_power1_normal);
		} else if (power > 20 && power <= 40) {
			ivBattery.setImageResource(R.drawable.ic_power2_normal);
		} else if (power > 40 && power <= 60) {
			ivBattery.setImageResource(R.drawable.ic_power3_normal);
		} else if (power > 60 && power <= 80) {
			ivBattery.setImageResource(R.drawable.ic_power4_normal);
		} else if (power > 80 && power <= 100) {
			ivBattery.setImageResource(R.drawable.ic_power5_normal);
		}

		// Set here so the popup anchor and the callers that centre the map use this device.
		location_device = new LatLng(listDevice.get(index).lat,
				listDevice.get(index).lng);
		MapViewLayoutParams.Builder builder = new MapViewLayoutParams.Builder();
		builder.position(location_device);
		builder.align(4, 16);
		builder.yOffset(-dip2px(10));
		builder.layoutMode(ELayoutMode.mapMode);
		mMapView.addView(mPopupW, builder.build());
		popV = true;
		textview_address.setText("");
		linearLayout_address.setVisibility(View.GONE);
		// refreshhandler reads this AppData selection to find which device's popup to rebuild.
		AppData.GetInstance(this).setSelectedDevice(listDevice.get(index).deviceid);
		AppData.GetInstance(Monitoring.this).setSelectedDeviceName(
				listDevice.get(index).name);

		// Searches the application's device list for this device's id and stores its sendCommand.
		// If no entry matches, or every entry fails to parse, the default string is stored
		// instead.
		boolean getCommand = false;
		com.fw.gps.util.Application application = (com.fw.gps.util.Application) getApplication();
		for (int i = 0; i < com.fw.gps.util.Application.GetDeviceListArray()
				.length(); i++) {
			JSONObject jsonObject = null;
			try {
				jsonObject = com.fw.gps.util.Application
						.GetDeviceListArray().getJSONObject(i);
				if (AppData.GetInstance(Monitoring.this).getSelectedDevice() == jsonObject
						.getInt("id")) {
					AppData.GetInstance(Monitoring.this).setCommand(
							jsonObject.getString("sendCommand"));
					getCommand = true;
					break;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if (!getCommand)
			AppData.GetInstance(Monitoring.this).setCommand("0-0-0-0-0");
	}

	/**
	 * WEBSERVICE回调
	 */
	public void onWebServiceReceive(String methodname, int flag, String json) {
		// Flag 0 is the device list reply; any other flag is handled as an address reply.
		if (flag == 0) {
			JSONObject jsonObjects;
			try {
				jsonObjects = new JSONObject(json);
				// The list is cleared before parsing. If parsing fails partway, the list keeps the
				// devices read so far and no redraw is sent.
				listDevice.clear();
				JSONArray dataarray = jsonObjects.getJSONArray("devices");
				for (int i = 0, len = dataarray.length(); i < len; i++) {
					JSONObject jsonObject = dataarray.getJSONObject(i);
					Location localLocation = new Location();
					localLocation.deviceid = jsonObject.getInt("id");
					localLocation.batarry = jsonObject.getInt("battery");
					localLocation.name = jsonObject.getString("name");
					localLocation.time = jsonObject.getString("positionTime");
					localLocation.serverTime = jsonObject
							.getString("serverTime");
					localLocation.lng = Double.parseDouble(jsonObject
							.getString("lng"));
					localLocation.lat = Double.parseDouble(jsonObject
							.getString("lat"));
					localLocation.course = jsonObject.getString("course");
					localLocation.speed = Double.parseDouble(jsonObject
							.getString("speed"));
					localLocation.isGPS = jsonObject.getInt("isGPS");
					localLocation.isStop = jsonObject.getInt("isStop") == 1;
					localLocation.StopTime = jsonObject.getString("stm");
					// strStatus is left empty, so the popup's status line is the label string
					// followed by a space.
					localLocation.strStatus = "";
					// A status such as "1-3" keeps the part before the first dash, giving 1. A
					// plain value is read as an integer.
					if (jsonObject.getString("status").indexOf("-") >= 0)
						localLocation.intStatus = Integer.parseInt(jsonObject
								.getString("status").split("-")[0]);
					else
						localLocation.intStatus = jsonObject.getInt("status");
					listDevice.add(localLocation);
				}
				// The redraw runs on the handler's thread, and message 0 also requests a fresh
				// address for an open popup.
				refreshhandler.sendEmptyMessage(0);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		} else {
			// An empty address hides the label. A non-empty one is stored and shown, and triggers
			// one refresh (message 1, which asks for no address) so the open popup shows the text.
			if (json.length() > 0) {
				textview_address.setVisibility(View.VISIBLE);
				textview_address.setText(AppData.GetInstance(this)
						.getSelectedDeviceName()
						+ ":" + json);
				address = json;
				refreshhandler.sendEmptyMessage(1);
			} else
				textview_address.setVisibility(View.GONE);
		}
	}

	/**
	 * 按键处理
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key always opens the exit dialog; a repeat count of 0 keeps a held key from
		// opening more. Back is always consumed; other keys, such as the volume keys, go on.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			dialog();
		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}

	/**
	 * 退出app
	 */
	protected void dialog() {
		// Confirm stops the Alert service and then ends the whole process; cancel only closes the
		// dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(Monitoring.this);
		builder.setMessage(R.string.sure_to_exit);
		builder.setTitle(R.string.notice);
		builder.setPositiveButton(R.string.confirm,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						Intent sIntent = new Intent();
						sIntent.setClass(Monitoring.this, Alert.class);
						Monitoring.this.stopService(sIntent);
						android.os.Process
								.killProcess(android.os.Process.myPid());
						System.exit(0);
					}
				});
		builder.setNegativeButton(R.string.cancel,
				new android.content.DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.create().show();
	}

	/**
	 * 定位
	 * 
	 */
	public class MyLocationListenner implements BDLocationListener {

		@Override
		public void onReceiveLocation(BDLocation location) {
			// 定位结果为空时不处理
			if (location == null)
				return;
			// Feeds the map's my-location layer with the fix accuracy and a fixed direction value
			// of 100.
			MyLocationData locData = new MyLocationData.Builder()
					.accuracy(location.getRadius())
					.direction(100)
					.latitude(location.getLatitude())
					.longitude(location.getLongitude()).build();
			mBaiduMap.setMyLocationData(locData);

			// Stored for person mode and for the all-points fit.
			location_person = new LatLng(location.getLatitude(),
					location.getLongitude());

			// A fix that arrives after onPause stops the client again.
			if (!start && mLocClient != null)
				mLocClient.stop();
		}

		public void onReceivePoi(BDLocation poiLocation) {
		}
	}

	/**
	 * Converts dp to pixels, rounding half up for positive values. Example: 10 dp at density 1.75
	 * gives 17.5 + 0.5 = 18.0, so 18.
	 */
	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * Converts pixels to dp with the same rounding. Example: 30 px at density 2.0 gives 15.5,
	 * truncated to 15.
	 */
	public int px2dip(float pxValue) {
		final float scale = getResources().getDisplayMetrics().density;
		return (int) (pxValue / scale + 0.5f);
	}

	@Override
	public void onClick(View v) {
		// Marker tap: the tag holds the list position, so that device is shown and the map is
		// centred on it without changing the zoom.
		int i = Integer.parseInt(v.getTag().toString());
		location_type = 2;
		button_location.setBackgroundResource(R.drawable.location_car);
		viewDevice(i);
		MapStatus.Builder builder = new MapStatus.Builder();
		builder.target(location_device);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		// With the index set to the list size, the next location-button press takes the reset
		// branch back to overview.
		selectedDeviceIndex = listDevice.size();
	}
}
