/*
 * Robolectric tests for the Baidu map screens under a Chinese locale: Monitoring inside Main,
 * DeviceTracking with its street view, and DeviceHistoryView. Helpers find device markers by their
 * name TextView, find the popup by its textcache view, and count ImageViews drawn from a given
 * drawable. openMonitoring places the phone, logs in, and waits for the nine device markers before
 * each monitoring case.
 */
package com.fw.xc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.fw.gps.util.AppData;
import com.fw.xc.activity.DeviceHistoryView;
import com.fw.xc.activity.DeviceTracking;
import com.fw.xc.activity.Main;
import com.fw.xc.activity.Monitoring;
import com.fw.xc.activity.PanoView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** The Baidu map screens, reached with a Chinese locale as the app chooses the map from it. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "zh")
public class BaiduMapTest extends Harness {
	private final Context app = RuntimeEnvironment.getApplication();

	/** The device markers on the map, by the name they show. */
	private static List<View> markers(MapView map) {
		// Each marker is the parent of a textView_map_item label.
		List<View> found = new ArrayList<View>();
		for (TextView t : find(map, TextView.class))
			if (t.getId() == R.id.textView_map_item)
				found.add((View) t.getParent());
		return found;
	}

	private static String popup(MapView map) {
		// Returns all the popup's text, or null when no popup is shown.
		for (TextView t : find(map, TextView.class))
			if (t.getId() == R.id.textcache)
				return texts((View) t.getParent());
		return null;
	}

	private Monitoring openMonitoring() throws Exception {
		phoneAt(22.5350, 114.0450);
		Main main = loginAndOpen("demo", "123456", false);
		// Map type 0 is the Baidu map chosen for this locale.
		assertEquals(0, AppData.GetInstance(main).getMapType());
		assertEquals("map", main.getTabHost().getCurrentTabTag());
		Monitoring monitoring = (Monitoring) main.getLocalActivityManager().getActivity("map");
		MapView map = (MapView) monitoring.findViewById(R.id.bmapsView);
		waitUntil(() -> markers(map).size() == 9);
		return monitoring;
	}

	@Test
	public void monitoringShowsTheDevicesAndCountsDown() throws Exception {
		Monitoring monitoring = openMonitoring();
		MapView map = (MapView) monitoring.findViewById(R.id.bmapsView);
		assertTrue(texts(map).contains("Truck 1"));
		assertTrue(((TextView) monitoring.findViewById(R.id.textView_timeout)).getText().toString().matches("Refresh in \\d+ s"));
		View truck = markers(map).get(0);
		// The marker's left edge before the move. The refresh must shift it once the new position
		// arrives.
		int left = truck.getLeft();
		server.data().add("position", "device=101", "lat=22.5600", "lng=114.1000", "speed=30", "course=0", "gps=1", "battery=80");
		monitoring.findViewById(R.id.button_refresh).performClick();
		waitUntil(() -> truck.getLeft() != left);
	}

	@Test
	public void tappingADeviceShowsItsPopupAndAddressOnce() throws Exception {
		Monitoring monitoring = openMonitoring();
		MapView map = (MapView) monitoring.findViewById(R.id.bmapsView);
		markers(map).get(0).performClick();
		// Tapping a marker also selects its device.
		assertEquals(101, AppData.GetInstance(app).getSelectedDevice());
		waitUntil(() -> popup(map) != null && popup(map).contains("Civic Center (0m)"));
		String shown = popup(map);
		// Each piece of status the popup must contain for Truck 1.
		for (String part : new String[] { "Truck 1", "85%", "Positioning time：", "Moving", "GPS", "Speed：45.0Km/h" })
			assertTrue(part + " in " + shown, shown.contains(part));

		// One address reply refreshes the popup once, and asks for no new address.
		monitoring.findViewById(R.id.button_refresh).performClick();
		// The refresh asks for the address once more; its reply comes before the rename.
		for (int i = 0; i < 2; i++) {
			Thread.sleep(500);
			waitUntil(() -> true);
		}
		// The place is renamed only after the refresh's address reply, so a further address
		// request would show "Town Hall".
		server.data().find("place", "name", "Civic Center").put("name", "Town Hall");
		Thread.sleep(2000);
		waitUntil(() -> true);
		assertFalse(popup(map).contains("Town Hall"));
	}

	@Test
	public void theLocateButtonStepsThroughMeAndEachDevice() throws Exception {
		Monitoring monitoring = openMonitoring();
		MapView map = (MapView) monitoring.findViewById(R.id.bmapsView);
		BaiduMap baidu = map.getMap();
		View locate = monitoring.findViewById(R.id.button_location);
		// First press: the phone's own position, 22.5350, at zoom 15.
		locate.performClick();
		assertEquals(22.5350, baidu.getMapStatus().target.latitude, 0);
		assertEquals(15, baidu.getMapStatus().zoom, 0);
		// Second press: device 101, at 22.5431.
		locate.performClick();
		assertEquals(22.5431, baidu.getMapStatus().target.latitude, 0);
		assertEquals(101, AppData.GetInstance(app).getSelectedDevice());
		locate.performClick();
		assertEquals(102, AppData.GetInstance(app).getSelectedDevice());
		// Presses 4 to 10 step through the seven remaining devices, ending on 402, the ninth.
		for (int i = 0; i < 7; i++)
			locate.performClick();
		assertEquals(402, AppData.GetInstance(app).getSelectedDevice());
		// The eleventh press drops the popup and zooms out below 15 to show everything.
		locate.performClick();
		assertTrue(popup(map) == null);
		assertTrue(baidu.getMapStatus().zoom < 15);
	}

	@Test
	public void satelliteAndZoom() throws Exception {
		Monitoring monitoring = openMonitoring();
		MapView map = (MapView) monitoring.findViewById(R.id.bmapsView);
		int normal = ((ColorDrawable) map.getBackground()).getColor();
		((CheckBox) monitoring.findViewById(R.id.checkBox_maptype)).setChecked(true);
		assertNotEquals(normal, ((ColorDrawable) map.getBackground()).getColor());
		float zoom = map.getMap().getMapStatus().zoom;
		monitoring.findViewById(R.id.button_zoomin).performClick();
		assertEquals(zoom + 1, map.getMap().getMapStatus().zoom, 0);
		// Twenty-five more presses overshoot the limit. The button disables and zoom stops at 21.
		for (int i = 0; i < 25; i++)
			monitoring.findViewById(R.id.button_zoomin).performClick();
		assertFalse(monitoring.findViewById(R.id.button_zoomin).isEnabled());
		assertEquals(21, map.getMap().getMapStatus().zoom, 0);
	}

	@Test
	public void trackingFollowsTheDeviceAndMeWithTheDistance() throws Exception {
		phoneAt(22.5330, 114.0420);
		DeviceTracking tracking = openFromHome("Truck 1", "Tracking");
		MapView map = (MapView) tracking.findViewById(R.id.bmapsView);
		waitUntil(() -> popup(map) != null && popup(map).contains("Civic Center (0m)"));
		assertTrue(popup(map).contains("Truck 1"));
		// The phone and car latitudes differ by 0.0101 degrees, with longitudes 0.0159 apart,
		// which is shown as 1km.
		waitUntil(() -> ((TextView) tracking.findViewById(R.id.textView_distance)).getText().toString()
				.equals("Distance to the car: 1km"));
		// It opens following the car, then steps to both points, to me, and to the car again.
		assertEquals(22.5431, map.getMap().getMapStatus().target.latitude, 0);
		View locate = tracking.findViewById(R.id.button_location);
		locate.performClick();
		waitUntil(() -> true);
		// Both points in view centre on the midpoint, (22.5431 + 22.5330) / 2 = 22.53805.
		assertEquals((22.5431 + 22.5330) / 2, map.getMap().getMapStatus().target.latitude, 1e-9);
		locate.performClick();
		waitUntil(() -> true);
		assertEquals(22.5330, map.getMap().getMapStatus().target.latitude, 0);
		locate.performClick();
		waitUntil(() -> true);
		assertEquals(22.5431, map.getMap().getMapStatus().target.latitude, 0);

		// A tap on the map hides the popup; a tap on the car shows it again.
		long t = android.os.SystemClock.uptimeMillis();
		// A tap at (5, 5), away from the car marker.
		map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
		map.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
		waitUntil(() -> popup(map) == null);
		find(map, android.widget.ImageView.class).get(0).performClick();
		waitUntil(() -> popup(map) != null);

		// Still following the car, the camera comes to rest at every zoom out to the widest.
		View out = tracking.findViewById(R.id.button_zoomout);
		// For each zoom-out step, runs at most 1000 main-loop tasks and requires the loop to go
		// idle, so the follow camera settles at each level.
		while (out.isEnabled()) {
			out.performClick();
			ShadowLooper looper = shadowOf(Looper.getMainLooper());
			boolean rests = false;
			for (int i = 0; i < 1000 && !(rests = looper.isIdle()); i++)
				looper.runOneTask();
			assertTrue(rests);
		}
		// Zoom out stops at 3.
		assertEquals(3, map.getMap().getMapStatus().zoom, 0);
	}

	@Test
	public void trackingRequestsALocationAndOpensTheStreetView() throws Exception {
		DeviceTracking tracking = openFromHome("Truck 1", "Tracking");
		assertEquals(View.GONE, tracking.findViewById(R.id.btn_awaken).getVisibility());
		tracking.findViewById(R.id.btn_request_location).performClick();
		waitUntil(() -> true);
		confirm(dialog());
		// Confirming the request stores an S71DM command.
		waitUntil(() -> server.data().find("command", "type", "S71DM") != null);

		tracking.findViewById(R.id.btn_panoview).performClick();
		PanoView pano = (PanoView) open(tracking);
		// The street view shows the car's coordinates, latitude first.
		waitUntil(() -> texts(pano.getWindow().getDecorView()).contains("22.5431, 114.0579"));
		pano.findViewById(R.id.button_back).performClick();
		assertTrue(pano.isFinishing());
	}

	@Test
	public void aSleepingModel702IsWokenUp() throws Exception {
		DeviceTracking tracking = openFromHome("Car 3", "Tracking");
		// For this model the awaken button replaces the location request.
		assertEquals(View.GONE, tracking.findViewById(R.id.btn_request_location).getVisibility());
		tracking.findViewById(R.id.btn_awaken).performClick();
		confirm(dialog());
		waitUntil(() -> "The device answered".equals(ShadowToast.getTextOfLatestToast()));
	}

	private static int icons(MapView map, int drawable) {
		int n = 0;
		for (android.widget.ImageView v : find(map, android.widget.ImageView.class))
			if (v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == drawable)
				n++;
		return n;
	}

	@Test
	public void historyReplaysADayAndFiltersLbsAndWifi() throws Exception {
		// Seven points on the previous day, at minutes 0 to 30. Five have a last argument of 1;
		// the two at minutes 7 and 27 stay hidden until the filters are ticked, giving 5 points
		// and then 7.
		yesterday(0, 22.5200, 114.0300, 30, 1);
		yesterday(5, 22.5250, 114.0350, 40, 1);
		yesterday(7, 22.5270, 114.0370, 35, 0);
		yesterday(10, 22.5330, 114.0420, 0, 1);
		yesterday(25, 22.5380, 114.0480, 25, 1);
		yesterday(27, 22.5390, 114.0490, 25, 2);
		yesterday(30, 22.5431, 114.0579, 20, 1);
		DeviceHistoryView history = openFromHome("Truck 1", "History");
		MapView map = (MapView) history.findViewById(R.id.bmapsView);
		android.widget.SeekBar play = (android.widget.SeekBar) history.findViewById(R.id.seekBar_play);
		String today = new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date());
		assertEquals(today, ((TextView) history.findViewById(R.id.btn_date)).getText().toString());
		int todays = 0;
		for (gpsserver.GpsData.Rec p : server.data().where("position", "device", 101))
			if (new java.text.SimpleDateFormat("yyyy/MM/dd").format(new java.util.Date(p.time())).equals(today))
				todays++;
		int expected = todays;
		// Today's point count is computed from the server's own records, so the seek bar maximum
		// must match it.
		waitUntil(() -> play.getMax() == expected);

		history.findViewById(R.id.btn_last).performClick();
		waitUntil(() -> play.getMax() == 5);
		assertEquals(View.VISIBLE, history.findViewById(R.id.linearLayout_bottom).getVisibility());
		assertEquals(1, icons(map, R.drawable.start_point));
		assertEquals(1, icons(map, R.drawable.end_point));

		// Seeking shows the point; reaching the stop marks it, and its marker shows the address.
		play.setProgress(1);
		// Point 1 is minute 5, shown as 08:05:00 with speed 40.
		assertTrue(popup(map), popup(map).contains("08:05:00") && popup(map).contains("Speed:40.0Km/h"));
		play.setProgress(2);
		// Point 2 has speed 0, a stop. Its marker gives the address, and the stop lasts 25 - 10 =
		// 15 minutes until the next shown point.
		assertEquals(1, icons(map, R.drawable.midd_point));
		for (android.widget.ImageView v : find(map, android.widget.ImageView.class))
			if (v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == R.drawable.midd_point)
				v.performClick();
		waitUntil(() -> texts(map).contains("Central Station (0m)"));
		assertTrue(texts(map).contains("Parked:15min"));

		// Play runs to the end at full speed; at the lowest speed a pause stops it at once.
		play.setProgress(0);
		((android.widget.SeekBar) history.findViewById(R.id.seekBar_Speed)).setProgress(100);
		CheckBox box = (CheckBox) history.findViewById(R.id.checkBox_play);
		box.setChecked(true);
		waitUntil(() -> !box.isChecked());
		// At full speed, play runs through all five points and unticks itself at progress 5.
		assertEquals(5, play.getProgress());
		((android.widget.SeekBar) history.findViewById(R.id.seekBar_Speed)).setProgress(0);
		box.setChecked(true);
		// At speed 0, starting play does not advance at once.
		assertEquals(0, play.getProgress());
		Thread.sleep(300);
		waitUntil(() -> true);
		box.setChecked(false);
		int paused = play.getProgress();
		Thread.sleep(1500);
		waitUntil(() -> true);
		// Paused at progress 0 or 1, the position must not move during the 1.5-second wait.
		assertTrue(paused <= 1);
		assertEquals(paused, play.getProgress());

		history.findViewById(R.id.btn_right).performClick();
		List<CheckBox> filters = find(dialog().getWindow().getDecorView(), CheckBox.class);
		filters.get(0).setChecked(true);
		filters.get(1).setChecked(true);
		confirm(dialog());
		waitUntil(() -> play.getMax() == 7);
		// The false passed in is the value used when nothing is stored.
		assertTrue(AppData.GetInstance(app).IsShowLBS(false) && AppData.GetInstance(app).IsShowWifi(false));

		// Dragging to the stop while the earlier day loads shows no point of the day left.
		history.findViewById(R.id.btn_last).performClick();
		// Seeking before the earlier day's load finishes must not redraw a point from the day
		// left. The load then reports no records and hides the bottom bar.
		play.setProgress(3);
		waitUntil(() -> "No records".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.GONE, history.findViewById(R.id.linearLayout_bottom).getVisibility());
		// Next returns to the day with seven points.
		history.findViewById(R.id.btn_next).performClick();
		waitUntil(() -> play.getMax() == 7);

		// The date picker goes to any day: today again.
		history.findViewById(R.id.btn_date).performClick();
		java.util.Calendar now = java.util.Calendar.getInstance();
		((android.app.DatePickerDialog) dialog()).updateDate(now.get(java.util.Calendar.YEAR),
				now.get(java.util.Calendar.MONTH), now.get(java.util.Calendar.DAY_OF_MONTH));
		confirm(dialog());
		assertEquals(today, ((TextView) history.findViewById(R.id.btn_date)).getText().toString());
	}
}
