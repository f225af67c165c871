/*
 * Shows one device's recorded track for a single chosen day on a Baidu map and replays it point by
 * point. GetData requests the day's points, and onWebServiceReceive parses them into list. It then
 * draws the full polyline and the start and end markers, and derives the stop indices and the
 * cumulative mileage. Playback runs through seekBar_play: a thread started in onResume posts ticks
 * to mhandler, which advances the progress while the play box is checked. Each progress change
 * calls moveToPoint, which moves the heading icon and the text popup. Tapping a marker opens an
 * info window built from the same list, and stop windows fetch an address when it is missing.
 */
package com.fw.xc.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MapViewLayoutParams;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.map.PolylineOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.fw.gps.model.Location;
import com.fw.gps.util.AppData;
import com.fw.gps.util.Application;
import com.fw.gps.util.CaseData;
import com.fw.gps.util.WebService;
import com.fw.xc.R;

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

/**
 * Serves as its own click handler for the toolbar and map buttons and as the listener for the
 * day's history reply; the playback thread only reads the speed bar and posts messages, while all
 * UI changes happen on the main thread.
 */
public class DeviceHistoryView extends Activity implements WebService.WebServiceListener, View.OnClickListener {

	private MapView mMapView = null;

	// 映射图层
	private BaiduMap mBaiduMap;
	// 保存设备位置信息
	private List<Location> list;

	// 轨迹
	Overlay polygonOverlays;

	private ImageButton button_back;

	// 操作
	private CheckBox checkBox_play;
	// 进度条
	private SeekBar seekBar_play;
	private SeekBar seekBar_speed;
	/**
	 * Heading icon at the current playback point; created on the first moveToPoint and detached
	 * when a day returns no points.
	 */
	private ImageView mMark;
	/**
	 * Text popup that follows the playback point, managed together with mMark.
	 */
	private View mPopupW = null;

	/**
	 * Device model code found in onCreate; it decides the WIFI argument passed to AppData and
	 * whether battery levels appear in popups.
	 */
	int model;
	private TextView tv_device_name;
	private TextView pop_textView;
	/**
	 * Partial track drawn by drawLine(int), kept apart from polygonOverlays so that removing one
	 * leaves the other on the map.
	 */
	Overlay polygonOverlay;
	// 开始结束图标
	Marker startMarker;
	Marker endMarker;

	/**
	 * Set after each non-empty load so that the next moveToPoint zooms in on the point instead of
	 * only panning.
	 */
	boolean isRequest = false;
	/**
	 * Ticker thread; a new one starts on every onResume and is interrupted on onPause.
	 */
	private Thread playThread = null;
	private boolean AcvitityStart;
	/**
	 * Toggled by every marker tap, so a tap while a window is open only closes it.
	 */
	private boolean isShowPop;
	/**
	 * Index of the stop whose info window is open, or -1; lets a late address reply refresh the
	 * window only if it still shows that stop.
	 */
	int showMiddId = -1;
	boolean showBat = false;
	Drawable drawable;
	/** 停留时间大于10分钟的List */
	List<Integer> middPoints;
	Button btn_date;
	SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
	private String date;
	/**
	 * Kept so that a repeated tap on the date button dismisses the previous picker before opening
	 * a new one.
	 */
	DatePickerDialog mDPD;
	/**
	 * Cumulative distance in metres from the first point to each index, the same length as list;
	 * filled by setMileage.
	 */
	double[] mileages;
	boolean isShowLBS, isShowWIFI;
	int showlbs;
	AlertDialog mAlertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.devicehistoryview);

		// 设置是否需要请求wifi轨迹
		Application app = (Application) this.getApplication();
		// With login type 0 the model is found by matching the selected device id in the cached
		// device list; otherwise it is read directly. If no entry matches, model stays 0.
		if (AppData.GetInstance(this).getLoginType() == 0) {
			JSONObject json;
			for (int i = 0; i < Application.GetDeviceListArray().length(); i++) {
				try {
					json = Application.GetDeviceListArray().getJSONObject(i);
					if (AppData.GetInstance(this).getSelectedDevice() == json.getInt("id")) {
						model = json.getInt("model");
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		} else {
			model = AppData.GetInstance(this).getSelectedDeviceModel();
		}

		if (model == 700 || model == 702) {
			// IsShowWifi receives true only for models 700 and 702.
			isShowWIFI = AppData.GetInstance(this).IsShowWifi(true);
		} else {
			isShowWIFI = AppData.GetInstance(this).IsShowWifi(false);
		}
		isShowLBS = AppData.GetInstance(this).IsShowLBS(false);
		if (model == 63 || model == 125 || model == 124 || model == 67 || model == 69 || model == 21 || model == 700 || model == 163 || model == 164)
			showBat = true;
		list = new LinkedList<Location>();
		button_back = (ImageButton) findViewById(R.id.mylocation_button_back);
		button_back.setOnClickListener(this);
		mMapView = (MapView) findViewById(R.id.bmapsView);
		mBaiduMap = mMapView.getMap();
		mMapView.showScaleControl(true);
		mMapView.showZoomControls(false);
		MapStatus.Builder builder = new MapStatus.Builder();
		// Fixed wide view at zoom 5 until the first non-empty load moves the camera.
		builder.target(new LatLng(35.915, 112.4035)).zoom(5);
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
		// 设置maker点击时的响应
		mBaiduMap.setOnMarkerClickListener(new BaiduMap.OnMarkerClickListener() {
			// Marker titles carry a point index: "Midd" plus the index for stop markers, a plain
			// number for the start and end markers. A stop opens the stop window for that index
			// and any other marker opens the point window; the window is placed with a y offset of
			// -47 from the marker position.
			@Override
			public boolean onMarkerClick(Marker marker) {

				// 将view 添加到marker上
				if (isShowPop == false) {
					isShowPop = true;

					View mInfoWindowView;
					if (marker.getTitle().contains("Midd")) {
						showMiddId = Integer.valueOf(marker.getTitle().replace("Midd", ""));
						mInfoWindowView = refreshMiddInfoWindow(showMiddId);
					} else {
						showMiddId = -1;
						mInfoWindowView = refreshPopView(Integer.valueOf(marker.getTitle()));
					}

					InfoWindow mInfoWindow = new InfoWindow(mInfoWindowView, marker.getPosition(), -47);

					mBaiduMap.showInfoWindow(mInfoWindow);
				} else {
					// Any tap while a window is open closes it, even on another marker, so a
					// second tap is needed to open the new one.
					isShowPop = false;
					showMiddId = -1;
					mBaiduMap.hideInfoWindow();
				}
				return false;
			}
		});

		// 播放
		checkBox_play = (CheckBox) findViewById(R.id.checkBox_play);
		checkBox_play.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (checkBox_play.isChecked()) {
					// Starting play at the end clears the map and redraws the full track and end
					// markers before rewinding, which also drops the stop markers added on the
					// previous run.
					if (seekBar_play.getProgress() >= seekBar_play.getMax()) {
						// 如果已经到终点后再开始播放，重新开始
						// 清除地图所有图层
						mBaiduMap.clear();
						// 重新绘制轨迹
						drawLine();
						// 绘制起始点
						addSEPoint();
						seekBar_play.setProgress(0);
					}
					// The bar is locked while playing, so only the ticker moves it.
					seekBar_play.setEnabled(false);
				} else {
					seekBar_play.setEnabled(true);
				}
			}
		});
		seekBar_play = (SeekBar) findViewById(R.id.seekBar_play);
		seekBar_speed = (SeekBar) findViewById(R.id.seekBar_Speed);
		// 进度条改变的监听
		seekBar_play.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Fires for both ticker and user changes; the bar's max equals list.size(), so
				// progress can reach one past the last index, which moveToPoint ignores.
				moveToPoint(progress);
				// A stop marker appears when playback or dragging reaches its index. middPoints is
				// rebuilt after each non-empty load, and the list is emptied while a day loads.
				if (middPoints.contains(progress) && progress < list.size()) {

					// The "Midd" title prefix lets the marker listener parse the index back out.
					MarkerOptions ooa = new MarkerOptions().position(new LatLng(list.get(progress).lat, list.get(progress).lng)).flat(true).perspective(true).title("Midd" + progress).icon(BitmapDescriptorFactory.fromResource(R.drawable.midd_point));
					mBaiduMap.addOverlay(ooa);
				}
			}
		});
		findViewById(R.id.button_zoomin).setOnClickListener(this);
		findViewById(R.id.button_zoomout).setOnClickListener(this);
		CheckBox checkBox_maptype = (CheckBox) findViewById(R.id.checkBox_maptype);
		checkBox_maptype.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (((CheckBox) findViewById(R.id.checkBox_maptype)).isChecked() == true) {
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_SATELLITE);
				} else {
					mBaiduMap.setMapType(BaiduMap.MAP_TYPE_NORMAL);
				}
			}
		});
		btn_date = (Button) findViewById(R.id.btn_date);
		// The day under view, formatted yyyy/MM/dd; every date control rewrites it and reloads.
		date = getToday();
		btn_date.setText(date);
		btn_date.setOnClickListener(this);
		findViewById(R.id.btn_last).setOnClickListener(this);
		findViewById(R.id.btn_next).setOnClickListener(this);
		findViewById(R.id.btn_right).setOnClickListener(this);
		// Loads today's track straight away.
		GetData();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_right:
			// Dismissing any earlier copy means repeated taps leave only one dialog.
			if(mAlertDialog != null){
				mAlertDialog.dismiss();
			}
			LinearLayout ll = new LinearLayout(this);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setPadding(50, 20, 50, 0);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			params.weight = 1;
			LinearLayout ll_a = new LinearLayout(this);
			TextView tv_a = new TextView(this);

			tv_a.setText(R.string.show_LBS);
			tv_a.setLayoutParams(params);
			ll_a.addView(tv_a);
			final CheckBox cb_a = new CheckBox(this);
			cb_a.setChecked(isShowLBS);
			ll_a.addView(cb_a);
			ll.addView(ll_a);

			LinearLayout ll_b = new LinearLayout(this);
			TextView tv_b = new TextView(this);
			tv_b.setText(R.string.show_WIFI);
			tv_b.setLayoutParams(params);
			ll_b.addView(tv_b);
			final CheckBox cb_b = new CheckBox(this);
			cb_b.setChecked(isShowWIFI);
			ll_b.addView(cb_b);
			ll.addView(ll_b);
			final AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// Confirm stores both switches and reloads the day with the new source filter; Cancel
			// changes nothing.
			builder.setTitle(R.string.History).setView(ll).setNegativeButton(DeviceHistoryView.this.getString(R.string.cancel), null).setPositiveButton(DeviceHistoryView.this.getString(R.string.confirm), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					isShowLBS = cb_a.isChecked();
					isShowWIFI = cb_b.isChecked();
					AppData.GetInstance(DeviceHistoryView.this).setIsShowLBS(isShowLBS);
					AppData.GetInstance(DeviceHistoryView.this).setIsShowWifi(isShowWIFI);
					GetData();
				}
			});
			mAlertDialog = builder.create();
			mAlertDialog.show();
			break;
		case R.id.mylocation_button_back:
			this.finish();

			break;
		case R.id.button_zoomin:
			// 放大
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mBaiduMap.getMapStatus().zoom + 1));
			// Each zoom button disables itself at the map's limit and re-enables the opposite
			// button.
			if (mBaiduMap.getMapStatus().zoom >= mBaiduMap.getMaxZoomLevel()) {
				findViewById(R.id.button_zoomin).setEnabled(false);
			}
			findViewById(R.id.button_zoomout).setEnabled(true);
			break;
		case R.id.button_zoomout:
			// 缩小
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.zoomTo(mBaiduMap.getMapStatus().zoom - 1));
			if (mBaiduMap.getMapStatus().zoom <= mBaiduMap.getMinZoomLevel()) {
				findViewById(R.id.button_zoomout).setEnabled(false);
			}
			findViewById(R.id.button_zoomin).setEnabled(true);
			break;
		case R.id.btn_last:
			// Previous and next shift the date by one day through Calendar, so month and year
			// boundaries roll over.
			date = getIDay(-1);
			btn_date.setText(date);
			GetData();
			break;
		case R.id.btn_date:
			if (null != mDPD) mDPD.dismiss();
			try {
				Calendar c = Calendar.getInstance();
				// The picker opens on the day being viewed; a parse failure skips the dialog
				// entirely.
				c.setTime(sdf.parse(date));
				int year = c.get(Calendar.YEAR);
				int month = c.get(Calendar.MONTH);
				int day = c.get(Calendar.DAY_OF_MONTH);
				mDPD = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
						@Override
						public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
							// DatePicker months are zero-based, matching what YMDToDate passes to
							// Calendar.
							date = YMDToDate(year, monthOfYear, dayOfMonth);
							btn_date.setText(date);
							GetData();
						}
				}, year, month, day);
				mDPD.show();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
		case R.id.btn_next:
			date = getIDay(1);
			btn_date.setText(date);
			GetData();
			break;
		default:
			break;
		}
	}

	public String getToday() {
		return sdf.format(new Date());
	}

	/**
	 * Returns date shifted by i days; if date cannot be parsed, date is returned unchanged.
	 */
	public String getIDay(int i) {
		String dateStr = date;
		try {
			Calendar c = Calendar.getInstance();
			c.setTime(sdf.parse(date));
			c.add(Calendar.DAY_OF_MONTH, i);

			Date date2 = c.getTime();
			dateStr = sdf.format(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return dateStr;
	}

	/**
	 * month is zero-based as in Calendar; only the date part is formatted, so the current time of
	 * day carried by the Calendar has no effect.
	 */
	public String YMDToDate(int year, int month, int day) {
		Calendar cal = Calendar.getInstance();
		cal.set(year, month, day);
		Date date = cal.getTime();
		return sdf.format(date);
	}
	/**
	 * @category 绘制轨迹
	 */
	public void drawLine() {
		// A polyline needs two points, so a list of zero or one point draws nothing here.
		if (list.size() >= 2) {
			if (polygonOverlays != null) {
				polygonOverlays.remove();
			}

			LatLng p;
			List<LatLng> pts = new ArrayList<LatLng>();
			for (int i = 0; i < list.size(); i++) {
				p = new LatLng(list.get(i).lat, list.get(i).lng);
				pts.add(p);
			}

			OverlayOptions polylineOptions = new PolylineOptions().points(pts).color(Color.rgb(42, 161, 248)).width(8);
			polygonOverlays = (Overlay) mBaiduMap.addOverlay(polylineOptions);
		}
	}

	/**
	 * @category 画线
	 */
	public void drawLine(int index) {
		// Draws points 0 through index inclusive in green; index must be below list.size(), and
		// index 0 draws nothing.
		if (index != 0) {

			if (polygonOverlay != null) {
				polygonOverlay.remove();
			}

			List<LatLng> pts = new ArrayList<LatLng>();
			LatLng p;
			for (int i = 0; i <= index; i++) {
				p = new LatLng(list.get(i).lat, list.get(i).lng);
				pts.add(p);
			}
			if (pts.size() > 1) {
				OverlayOptions polylineOptions = new PolylineOptions().points(pts).color(Color.rgb(0, 255, 51)).width(5);
				polygonOverlay = (Overlay) mBaiduMap.addOverlay(polylineOptions);
			}
		}
	}

	/**
	 * @category 判断屏幕中点是否在显示区域
	 */
	public boolean isPointInScreen(double lat, double lng) {
		// 最大范围
		LatLng bltLatLng = mBaiduMap.getProjection().fromScreenLocation(new Point(0, 0));// 屏幕左上角(北西)
		// Projects the top-left and bottom-right screen pixels to coordinates to get the visible
		// box.
		LatLng brbLatLng = mBaiduMap.getProjection().fromScreenLocation(new Point(mMapView.getWidth(), mMapView.getHeight()));// 屏幕右下角(南东)

		// 是否在某范围内
		if (lat > brbLatLng.latitude && lat < bltLatLng.latitude) {
			// Bounds are open on both axes, so a point lying exactly on an edge counts as
			// off-screen.
			if (bltLatLng.longitude > brbLatLng.longitude) {
				if (lng < brbLatLng.longitude && lng > -180d && lng < 180d && lng > bltLatLng.longitude) {
					return true;
				}
			} else {
				if (lng < brbLatLng.longitude && lng > bltLatLng.longitude) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Requests up to 10000 points from 00:00:00 to 23:59:59 of the selected day with the stored
	 * time zone; the reply is handled in onWebServiceReceive.
	 */
	private void GetData() {
		list.clear();
		WebService ws = new WebService(this, 0, true, "GetDevicesHistory2018");
		HashMap<String, Object> property = new HashMap<String, Object>();

		property.put("DeviceID", AppData.GetInstance(this).getSelectedDevice());
		property.put("StartTime", date + " 00:00:00");
		property.put("EndTime", date + " 23:59:59");
		property.put("TimeZones", AppData.GetInstance(this).getTimeZone());
		// Encodes the two source switches as LBS worth 1 plus WIFI worth 2: both off gives 0, both
		// on gives 3.
		if (!isShowLBS && !isShowWIFI) showlbs = 0;
		else if (isShowLBS && !isShowWIFI) showlbs = 1;
		else if (!isShowLBS && isShowWIFI) showlbs = 2;
		else if (isShowLBS && isShowWIFI) showlbs = 3;
		property.put("ShowLBS", showlbs);
		property.put("MapType", "Baidu");
		property.put("SelectCount", 10000);
		ws.addWebServiceListener(this);
		ws.SyncGet(property);
	}

	@Override
	protected void onDestroy() {
		mMapView.clearAnimation();
		mMapView.onDestroy();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		AcvitityStart = false;
		checkBox_play.setChecked(false);
		// Unchecking play and interrupting the ticker stops playback while paused; onResume starts
		// a fresh thread.
		if (playThread != null)
			playThread.interrupt();
		mMapView.onPause();
		super.onPause();
	}

	@Override
	protected void onResume() {
		AcvitityStart = true;
		playThread = new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					while (true) {
						// The thread only posts messages; mhandler changes the bar on the main
						// thread and ignores ticks while play is unchecked.
						mhandler.sendEmptyMessage(0);
						// Interval in ms is 40 times 2 to the power (100 minus speed) / 100 × 5:
						// speed 100 gives 40 ms, speed 50 about 226 ms, speed 0 gives 1280 ms. The
						// speed bar is read on every tick, so changes apply at once.
						Thread.sleep((long) (Math.pow(2, (double) (100 - seekBar_speed.getProgress()) / 100 * 5) * 40));
					}
				} catch (InterruptedException e) {
					// The interrupt from onPause lands here and ends the loop.
					e.printStackTrace();
				}
			}
		});
		playThread.start();
		mMapView.onResume();
		super.onResume();
	}

	/**
	 * Handles only the history reply; stop-window address replies go to their own listener in
	 * refreshMiddInfoWindow.
	 */
	@Override
	public void onWebServiceReceive(String method, int id, String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			Location l;
			list.clear();
			int state = jsonObject.getInt("state");
			// Only state 0 yields points; any other state leaves list empty and takes the
			// no-result branch below.
			if (state == 0) {
				JSONArray jsonArray = jsonObject.getJSONArray("devices");
				int arrayLength = jsonArray.length();
				JSONObject item;
				for (int i = 0; i < arrayLength; i++) {
					item = jsonArray.getJSONObject(i);
					l = new Location();
					l.deviceid = AppData.GetInstance(this).getSelectedDevice();
					l.name = AppData.GetInstance(this).getSelectedDeviceName();
					l.time = item.getString("pt");
					l.lng = Double.parseDouble(item.getString("lng"));
					l.lat = Double.parseDouble(item.getString("lat"));
					l.course = item.getString("c");
					l.speed = Double.parseDouble(item.getString("s"));
					// The stop flag selects intStatus 2 or 1, which moveToPoint combines with
					// course to choose the heading icon.
					l.isStop = item.getInt("stop") == 1;
					l.isGPS = item.getInt("g");
					l.StopTime = item.getString("stm");
					if (l.isStop)
						l.intStatus = 2;
					else
						l.intStatus = 1;
					// A missing or empty bt becomes -1, which hides the battery row in every
					// popup.
					if (item.has("bt") && !TextUtils.isEmpty(item.getString("bt"))) l.bt = item.getInt("bt");
					else
						l.bt = -1;
					list.add(l);
				}
			}
			if (list.size() == 0) {
				Toast.makeText(this, R.string.no_result, 3000).show();
				// 清除所有图层
				mBaiduMap.clear();
				// An empty day hides the playback bar and detaches the heading icon and popup, so
				// the next non-empty day creates them afresh.
				findViewById(R.id.linearLayout_bottom).setVisibility(android.view.View.GONE);
				mMapView.removeView(mMark);
				mMark = null;
				mMapView.removeView(mPopupW);
				mPopupW = null;
				checkBox_play.setChecked(false);
				seekBar_play.setProgress(0);
				// Max becomes 0 here, so the ticker unchecks play at once.
				seekBar_play.setMax(list.size());
			} else {

				// 清除所有图层
				mBaiduMap.clear();
				// 绘制轨迹
				drawLine();
				// 画开始结束图标
				addSEPoint();
				// 记录停止时间超过10分钟的点
				initMiddPoints();
				// 设置里程
				setMileage();
				// The steps above index into list, so they need the non-empty list; isRequest is
				// set before the progress reset so the following move zooms in.
				isRequest = true;
				// 显示进度条
				seekBar_play.setProgress(0);
				// Max equals the point count, one past the last index; progress at max means
				// playback has finished.
				seekBar_play.setMax(list.size());
				findViewById(R.id.linearLayout_bottom).setVisibility(android.view.View.VISIBLE);
				checkBox_play.setChecked(false);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Needs a non-empty list. The titles carry the point index so a tap opens that point's window;
	 * with one point both markers sit on index 0.
	 */
	private void addSEPoint() {
		LatLng sp, ep;
		sp = new LatLng(list.get(0).lat, list.get(0).lng);
		ep = new LatLng(list.get(list.size() - 1).lat, list.get(list.size() - 1).lng);

		// 起始点图层
		MarkerOptions ooa = new MarkerOptions().position(sp).flat(true).perspective(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.start_point));
		if (startMarker != null)
			startMarker.remove();
		startMarker = (Marker) mBaiduMap.addOverlay(ooa);
		startMarker.setTitle("0");

		// 停止点图层
		ooa = new MarkerOptions().position(ep).flat(true).perspective(true).icon(BitmapDescriptorFactory.fromResource(R.drawable.end_point));
		if (endMarker != null)
			endMarker.remove();
		endMarker = (Marker) mBaiduMap.addOverlay(ooa);
		endMarker.setTitle(String.valueOf(list.size() - 1));
	}

	private void initMiddPoints() {
		// 记录停留时间超过10分钟的点
		middPoints = new ArrayList<Integer>();
		if (list.size() >= 1) {
			for (int i = 0; i < list.size() - 1; i++) {
				// A gap of at least 10 whole minutes between consecutive timestamps marks index i
				// as a stop: a 750000 ms gap is 12 minutes and qualifies, 599999 ms is 9 and does
				// not. The last index is never added, so id + 1 stays valid in
				// refreshMiddInfoWindow.
				if ((Differ(list.get(i + 1).time, list.get(i).time) / 60000L) >= 10) {
					middPoints.add(i);
				}
			}
		}
	}

	/**
	 * Returns time_a minus time_b in milliseconds for yyyy-MM-dd HH:mm:ss strings; it is negative
	 * when time_a is earlier, and 0 if either string fails to parse, so unparseable times never
	 * mark a stop.
	 */
	public static long Differ(String time_a, String time_b) {
		long Diff = 0L;
		// 计算时间差(毫秒)
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			Date d1 = format.parse(time_a);
			Date d2 = format.parse(time_b);
			Diff = d1.getTime() - d2.getTime();
		} catch (java.text.ParseException e) {
			e.printStackTrace();
		}
		return Diff;
	}

	/**
	 * @category 设置里程
	 */
	private void setMileage() {
		// Example: legs of 300 m and 800 m give 0, 300 and 1100.
		mileages = new double[list.size()];
		if (list.size() > 0) {
			mileages = new double[list.size()];
			mileages[0] = 0;

			// 计算里程并赋值
			for (int i = 1; i < list.size(); i++) {
				double distance = DistanceUtil.getDistance(new LatLng(list.get(i).lat, list.get(i).lng), new LatLng(list.get(i - 1).lat, list.get(i - 1).lng));
				mileages[i] = mileages[i - 1] + distance;
			}
		}
	}

	/** 显示停留超过10分钟的点 */
	private void addMiddPoints() {
		// 根据进度条进度显示超过10分钟停留的点
		for (int i = 0; i < middPoints.size(); i++) {
			// middPoints is in ascending order, so the loop stops at the first stop not yet passed
			// and only markers behind the current progress are added.
			if (middPoints.get(i) >= seekBar_play.getProgress()) {
				break;
			}
			MarkerOptions ooa = new MarkerOptions().position(new LatLng(list.get(middPoints.get(i)).lat, list.get(middPoints.get(i)).lng)).flat(true).perspective(true).title("Midd" + String.valueOf(middPoints.get(i))).icon(BitmapDescriptorFactory.fromResource(R.drawable.midd_point));
			mBaiduMap.addOverlay(ooa);
		}
	}

	private void moveToPoint(int index) {
		// Indices outside the list, including progress equal to list.size(), do nothing.
		if (list.size() > 0 && index >= 0 && index < list.size()) {
			// 移动地图
			LatLng p = null;
			p = new LatLng(list.get(index).lat, list.get(index).lng);
			// 第一次移动，初始化焦点
			if (isRequest) {
				// The first move after a load zooms to 15 on the point; later moves pan only when
				// the point has left the screen, keeping the user's zoom.
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(p).zoom(15);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
				isRequest = false;
			} else if (!isPointInScreen(p.latitude, p.longitude)) {
				MapStatus.Builder builder = new MapStatus.Builder();
				builder.target(p);
				mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
			}

			// 显示方向标记
			Drawable image = null;
			// course must parse as an integer; together with intStatus it picks the heading
			// drawable.
			image = getResources().getDrawable(CaseData.returnIconInt(Integer.parseInt(list.get(index).course), list.get(index).intStatus));
			// 保存同时更新标记
			MapViewLayoutParams.Builder layoutParamsBuilderMark = new MapViewLayoutParams.Builder();
			layoutParamsBuilderMark.position(p);
			layoutParamsBuilderMark.align(4, 32);
			layoutParamsBuilderMark.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);
			// The icon view is added once and afterwards only repositioned.
			if (mMark == null) {
				mMark = new ImageView(this);
				mMark.setImageDrawable(image);
				mMapView.addView(mMark, layoutParamsBuilderMark.build());
			} else {
				mMark.setImageDrawable(image);
				mMapView.updateViewLayout(mMark, layoutParamsBuilderMark.build());
			}

			String strLocation = "";
			// isGPS values 0, 1 and 2 name the positioning source; any other value leaves the line
			// blank.
			switch (list.get(index).isGPS) {
			case 0:
				strLocation = getString(R.string.LBS);
				break;
			case 1:
				strLocation = "GPS+北斗";
				break;
			case 2:
				strLocation = "WIFI";
				break;
			default:
				break;
			}
			String viewText = strLocation + "\n" + list.get(index).time + "\n";

			DecimalFormat decimalFormat = new DecimalFormat("0.00");// 构造方法的字符格式这里如果小数不足2位,会以0补足.
			String distance;
			// Above 1000 m the cumulative distance is shown in km: 1534.2 m gives 1.53km, while
			// 850 m gives 850.00m.
			if (mileages[index] > 1000) distance = decimalFormat.format(mileages[index] / 1000) + "km";
			else
				distance = decimalFormat.format(mileages[index]) + "m";
			viewText += getString(R.string.mileage) + ":" + distance + "\n";
			viewText += getResources().getString(R.string.speed) + ":" + list.get(index).speed + "Km/h  ";
			if (list.get(index).isStop) {
				// StopTime is in minutes and is split into days, hours and minutes: 1565 gives 1
				// day, 2 hours and 5 minutes. Hours are shown when non-zero or when days are
				// shown.
				int day = Integer.parseInt(list.get(index).StopTime) / 1440;

				int hour = (Integer.parseInt(list.get(index).StopTime) - (day * 24 * 60)) / 60;

				int minute = Integer.parseInt(list.get(index).StopTime) - (day * 24 * 60) - (hour * 60);
				viewText += "\n" + getResources().getString(R.string.parkingTime) + ":"
						+ (day > 0 ? day + getResources().getString(R.string.day) : "") + (hour > 0 || day > 0 ? hour + getResources().getString(R.string.hour) : "") + minute + getResources().getString(R.string.minute);
			}
			// 弹出窗口
			MapViewLayoutParams.Builder layoutParamsBuilderPop = new MapViewLayoutParams.Builder();
			layoutParamsBuilderPop.position(p);
			layoutParamsBuilderPop.yOffset(-dip2px(10));
			layoutParamsBuilderPop.align(4, 16);
			layoutParamsBuilderPop.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode);
			// Name and battery are set only when the popup is first inflated; later points update
			// only its text and position, until an empty load resets mPopupW.
			if (mPopupW == null) {
				mPopupW = getLayoutInflater().inflate(R.layout.pop_view, null);
				pop_textView = (TextView) mPopupW.findViewById(R.id.textcache);
				pop_textView.setText(viewText);
				tv_device_name = (TextView) mPopupW.findViewById(R.id.tv_device_name);
				tv_device_name.setText(list.get(index).name);
				if (showBat) {
					TextView tv_power = (TextView) mPopupW.findViewById(R.id.tv_power);
					ImageView iv_power = (ImageView) mPopupW.findViewById(R.id.iv_power);
					if (list.get(index).bt == -1)
						mPopupW.findViewById(R.id.ll_power).setVisibility(View.INVISIBLE);
					else
						mPopupW.findViewById(R.id.ll_power).setVisibility(View.VISIBLE);
					tv_power.setText(list.get(index).bt + "%");
					// Battery icon: 0 and 100 have their own icons, and 1 to 99 fall into five
					// 20-point bands, with 81 to 99 in the fifth; any other value sets no icon.
					if (list.get(index).bt == 0)
						iv_power.setImageResource(R.drawable.ic_power0_normal);
					else if (list.get(index).bt == 100)
						iv_power.setImageResource(R.drawable.ic_power6_normal);
					else if (list.get(index).bt > 0 && list.get(index).bt <= 20)
						iv_power.setImageResource(R.drawable.ic_power1_normal);
					else if (list.get(index).bt > 20 && list.get(index).bt <= 40)
						iv_power.setImageResource(R.drawable.ic_power2_normal);
					else if (list.get(index).bt > 40 && list.get(index).bt <= 60)
						iv_power.setImageResource(R.drawable.ic_power3_normal);
					else if (list.get(index).bt > 60 && list.get(index).bt <= 80)
						iv_power.setImageResource(R.drawable.ic_power4_normal);
					else if (list.get(index).bt > 80 && list.get(index).bt <= 100)
						iv_power.setImageResource(R.drawable.ic_power5_normal);
				} else {
					mPopupW.findViewById(R.id.ll_power).setVisibility(View.INVISIBLE);
				}
				mMapView.addView(mPopupW, layoutParamsBuilderPop.build());
			} else {
				pop_textView.setText(viewText);
				mMapView.updateViewLayout(mPopupW, layoutParamsBuilderPop.build());
			}
		}
	}

	public int dip2px(float dpValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncating rounds positive results to the nearest pixel: 10 dp at
		// density 2.75 gives 27.5 + 0.5, which is 28.
		return (int) (dpValue * scale + 0.5f);
	}

	public int px2dip(float pxValue) {
		final float scale = getResources().getDisplayMetrics().density;
		// Inverse of dip2px with the same rounding.
		return (int) (pxValue / scale + 0.5f);
	}

	/**
	 * 刷新停留点弹出框
	 */
	private View refreshMiddInfoWindow(final int id) {
		View mPopupW;
		// 停留点
		final Location mLocation = list.get(id);
		String DataType = "";
		switch (mLocation.isGPS) {
		case 0:
			DataType = getString(R.string.LBS);
			break;
		case 1:
			DataType = "GPS+北斗";
			break;
		case 2:
			DataType = "WIFI";
			break;
		default:
			break;
		}
		// Stop length comes from the next point's timestamp, not from StopTime; id comes from
		// middPoints, which never holds the last index, so id + 1 exists.
		long StopTime = Differ(list.get(id + 1).time, mLocation.time) / 60000L;
		long day = StopTime / 1440;
		long hour = (StopTime - (day * 24 * 60)) / 60;
		long minute = StopTime - (day * 24 * 60) - (hour * 60);
		String timeStr = (day > 0 ? day + getResources().getString(R.string.day) : "") + (hour > 0 || day > 0 ? hour + getResources().getString(R.string.hour) : "") + minute
				+ getResources().getString(R.string.minute);
		// split(" ")[1] takes the clock part of each timestamp and expects a space between the
		// date and the time.
		String str = DataType + "\n" + getResources().getString(R.string.startTime) + ":" + mLocation.time.split(" ")[1] + "\n" + getResources().getString(R.string.endTime) + ":" + (list.get(id + 1).time.split(" ")[1]) + "\n"
				+ getResources().getString(R.string.parkingTime) + ":" + timeStr;
		// Without a cached address the window shows a loading text and starts a lookup; the reply
		// is stored on the Location, so later opens skip the request.
		if (TextUtils.isEmpty(mLocation.address)) {
			str += "\n" + getString(R.string.address) + ":" + getResources().getString(R.string.loading);
			WebService ws = new WebService(this, 1, false, "GetAddressByLatlng");
			HashMap<String, Object> property = new HashMap<String, Object>();
			property.put("Lat", String.valueOf(mLocation.lat));
			property.put("Lng", String.valueOf(mLocation.lng));
			property.put("MapType", "Baidu");
			property.put("Language", getResources().getConfiguration().locale.getLanguage());
			ws.addWebServiceListener(new WebService.WebServiceListener() {
				@Override
				public void onWebServiceReceive(String methodName, int ID, String result) {
					if (!TextUtils.isEmpty(result)) {
						mLocation.address = result;
						// Rebuilds the window only if the same stop is still open; because the
						// address is now set, the rebuild sends no further request.
						if (showMiddId != -1 && showMiddId == id) {
							InfoWindow mInfoWindow = new InfoWindow(refreshMiddInfoWindow(id), new LatLng(mLocation.lat, mLocation.lng), -47);
							mBaiduMap.showInfoWindow(mInfoWindow);
						}
					}
				}
			});
			ws.SyncGet(property);
		} else {
			str += "\n" + getString(R.string.address) + ":" + mLocation.address;
		}
		mPopupW = getLayoutInflater().inflate(R.layout.pop_view, null);
		TextView tv_device_name = (TextView) mPopupW.findViewById(R.id.tv_device_name);
		tv_device_name.setText(mLocation.name);
		if (showBat) {
			TextView tv_power = (TextView) mPopupW.findViewById(R.id.tv_power);
			ImageView iv_power = (ImageView) mPopupW.findViewById(R.id.iv_power);
			if (mLocation.bt == -1)
				mPopupW.findViewById(R.id.ll_power).setVisibility(View.INVISIBLE);
			else
				mPopupW.findViewById(R.id.ll_power).setVisibility(View.VISIBLE);
			tv_power.setText(mLocation.bt + "%");
			if (mLocation.bt == 0)
				iv_power.setImageResource(R.drawable.ic_power0_normal);
			else if (mLocation.bt == 100)
				iv_power.setImageResource(R.drawable.ic_power6_normal);
			else if (mLocation.bt > 0 && mLocation.bt <= 20)
				iv_power.setImageResource(R.drawable.ic_power1_normal);
			else if (mLocation.bt > 20 && mLocation.bt <= 40)
				iv_power.setImageResource(R.drawable.ic_power2_normal);
			else if (mLocation.bt > 40 && mLocation.bt <= 60)
				iv_power.setImageResource(R.drawable.ic_power3_normal);
			else if (mLocation.bt > 60 && mLocation.bt <= 80)
				iv_power.setImageResource(R.drawable.ic_power4_normal);
			else if (mLocation.bt > 80 && mLocation.bt <= 100)
				iv_power.setImageResource(R.drawable.ic_power5_normal);
		} else {
			mPopupW.findViewById(R.id.ll_power).setVisibility(View.INVISIBLE);
		}
		TextView pop_textView = (TextView) mPopupW.findViewById(R.id.textcache);
		pop_textView.setText(str);
		return mPopupW;
	}

	/**
	 * 刷新轨迹点弹出框
	 */
	private View refreshPopView(int index) {
		// Builds a fresh window for any track point; unlike the playback popup it has no mileage
		// line, and it reads its battery level from the tapped point.
		View mPopupW;
		String strLocation = "";
		switch (list.get(index).isGPS) {
		case 0:
			strLocation = getString(R.string.LBS);
			break;
		case 1:
			strLocation = "GPS+北斗";
			break;
		case 2:
			strLocation = "WIFI";
			break;
		default:
			break;
		}
		String viewText = strLocation + "\n";
		viewText += list.get(index).time + "\n";
		viewText += getResources().getString(R.string.speed) + ":" + list.get(index).speed + "Km/h  ";
		if (list.get(index).isStop) {
			int day = Integer.parseInt(list.get(index).StopTime) / 1440;
			int hour = (Integer.parseInt(list.get(index).StopTime) - (day * 24 * 60)) / 60;
			int minute = Integer.parseInt(list.get(index).StopTime) - (day * 24 * 60) - (hour * 60);
			viewText += "\n" + getResources().getString(R.string.parkingTime) + ":" + (day > 0 ? (day + getResources().getString(R.string.day)) : "")
					+ (hour > 0 || day > 0 ? (hour + getResources().getString(R.string.hour)) : "") + minute + getResources().getString(R.string.minute);
		}
		mPopupW = getLayoutInflater().inflate(R.layout.pop_view, null);
		TextView tv_device_name = (TextView) mPopupW.findViewById(R.id.tv_device_name);
		tv_device_name.setText(list.get(index).name);
		if (showBat) {
			TextView tv_power = (TextView) mPopupW.findViewById(R.id.tv_power);
			ImageView iv_power = (ImageView) mPopupW.findViewById(R.id.iv_power);
			if (list.get(index).bt == -1)
				mPopupW.findViewById(R.id.ll_power).setVisibility(View.INVISIBLE);
			else
				mPopupW.findViewById(R.id.ll_power).setVisibility(View.VISIBLE);
			tv_power.setText(list.get(index).bt + "%");
			if (list.get(index).bt == 0)
				iv_power.setImageResource(R.drawable.ic_power0_normal);
			else if (list.get(index).bt == 100)
				iv_power.setImageResource(R.drawable.ic_power6_normal);
			else if (list.get(index).bt > 0 && list.get(index).bt <= 20)
				iv_power.setImageResource(R.drawable.ic_power1_normal);
			else if (list.get(index).bt > 20 && list.get(index).bt <= 40)
				iv_power.setImageResource(R.drawable.ic_power2_normal);
			else if (list.get(index).bt > 40 && list.get(index).bt <= 60)
				iv_power.setImageResource(R.drawable.ic_power3_normal);
			else if (list.get(index).bt > 60 && list.get(index).bt <= 80)
				iv_power.setImageResource(R.drawable.ic_power4_normal);
			else if (list.get(index).bt > 80 && list.get(index).bt <= 100)
				iv_power.setImageResource(R.drawable.ic_power5_normal);
		} else {
			mPopupW.findViewById(R.id.ll_power).setVisibility(View.INVISIBLE);
		}
		TextView pop_textView = (TextView) mPopupW.findViewById(R.id.textcache);
		pop_textView.setText(viewText);
		return mPopupW;
	}

	// 自定义定时器
	private Handler mhandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			try {
				// Each tick advances one point while playing; reaching max unchecks play, which
				// unlocks the bar.
				if (checkBox_play.isChecked()) {
					if (seekBar_play.getProgress() < seekBar_play.getMax()) {
						seekBar_play.setProgress(seekBar_play.getProgress() + 1);
					} else {
						checkBox_play.setChecked(false);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
}
