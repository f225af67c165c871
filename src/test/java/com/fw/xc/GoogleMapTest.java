/*
 * Tests of the three Google map screens: monitoring in Main's map tab, tracking of one car, and
 * the history replay. The helpers read the map fragment's view directly. Markers are its visible
 * ImageView children. The info window is the parent of the R.id.textcache TextView. Centre and
 * span come from the map's Projection. phoneAt sets the phone's last GPS fix before a screen
 * opens, and waitUntil(() -> true) only runs the main looper once, so a tap's posted work is
 * handled before the next check.
 */
package com.fw.xc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import android.graphics.Point;
import android.os.Looper;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.app.FragmentActivity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.SeekBar;

import com.fw.gps.util.AppData;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.fw.xc.activity.Main;
import com.fw.xc.activity.DeviceHistoryViewG;
import com.fw.xc.activity.DeviceTrackingG;
import com.fw.xc.activity.MonitoringG;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The Google map screens, reached with a locale other than Chinese. */
@RunWith(RobolectricTestRunner.class)
public class GoogleMapTest extends Harness {
	/**
	 * AppData is read against the application context, so the selected device can be checked
	 * without holding a screen.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** The map's marker images. */
	private static List<ImageView> markers(ViewGroup map) {
		List<ImageView> found = new ArrayList<ImageView>();
		// Only direct children count, and hidden images are skipped.
		for (int i = 0; i < map.getChildCount(); i++)
			if (map.getChildAt(i) instanceof ImageView && map.getChildAt(i).getVisibility() == View.VISIBLE)
				found.add((ImageView) map.getChildAt(i));
		return found;
	}

	/** The info window's text, or null when none is shown. */
	private static String window(ViewGroup map) {
		// find searches the whole map tree; the first TextView with that id marks the window, and
		// texts of its parent is the window's text.
		for (TextView t : find(map, TextView.class))
			if (t.getId() == R.id.textcache)
				return texts((View) t.getParent());
		return null;
	}

	private static ViewGroup map(FragmentActivity screen) {
		return (ViewGroup) screen.getSupportFragmentManager().findFragmentById(R.id.map).getView();
	}

	/** The coordinate at the centre of the screen's map. */
	private static LatLng centre(FragmentActivity screen) {
		ViewGroup map = map(screen);
		// Converts the screen point at width/2, height/2 to a coordinate.
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap()
				.getProjection().fromScreenLocation(new Point(map.getWidth() / 2, map.getHeight() / 2));
	}

	/** The longitudes the map's width spans. */
	private static double span(FragmentActivity screen) {
		ViewGroup map = map(screen);
		com.google.android.gms.maps.Projection p = ((SupportMapFragment) screen.getSupportFragmentManager()
				.findFragmentById(R.id.map)).getMap().getProjection();
		// Longitude at the top-right corner minus that at the top-left; each zoom step in halves
		// it.
		return p.fromScreenLocation(new Point(map.getWidth(), 0)).longitude - p.fromScreenLocation(new Point(0, 0)).longitude;
	}

	private MonitoringG openMonitoring() throws Exception {
		// The phone's fix must be set before login, so the map finds it when it opens.
		phoneAt(22.5350, 114.0450);
		Main main = loginAndOpen("demo", "123456", false);
		assertEquals(1, AppData.GetInstance(main).getMapType());
		MonitoringG monitoring = (MonitoringG) main.getLocalActivityManager().getActivity("map");
		// Nine visible markers means every device's position has been drawn.
		waitUntil(() -> markers(map(monitoring)).size() == 9);
		return monitoring;
	}

	/** Taps markers until the one of the named device shows its window, and returns that marker. */
	private static ImageView tapDevice(ViewGroup map, String name) {
		for (ImageView marker : markers(map)) {
			marker.performClick();
			// Lets the marker's click handler run before the window is read.
			waitUntil(() -> true);
			if (window(map) != null && window(map).startsWith(name + "\n"))
				return marker;
		}
		// Reached only when no marker showed the named device's window.
		throw new AssertionError("no marker of " + name);
	}

	@Test
	public void monitoringShowsADevicesWindowAndClosesIt() throws Exception {
		MonitoringG monitoring = openMonitoring();
		ViewGroup map = map(monitoring);
		assertTrue(((TextView) monitoring.findViewById(R.id.textView_timeout)).getText().toString().matches("Refresh in \\d+ s"));
		ImageView van = tapDevice(map, "Van 2");
		assertEquals(102, AppData.GetInstance(app).getSelectedDevice());
		// The address comes later than the window, so it is awaited.
		waitUntil(() -> window(map).contains("Near 22.5470, 114.0660"));
		for (String part : new String[] { "67%", "Stationary", "LBS", "Parked：35min" })
			assertTrue(part + " in " + window(map), window(map).contains(part));
		// Picking a device centres the map on it, 22.5470 here.
		assertEquals(22.5470, centre(monitoring).latitude, 1e-3);

		// A tap on the window closes it, and the next refresh leaves it closed.
		((View) find(map, TextView.class).stream().filter(t -> t.getId() == R.id.textcache).findFirst().get().getParent())
				.performClick();
		assertNull(window(map));
		monitoring.findViewById(R.id.button_refresh).performClick();
		// The refresh reply arrives on the request's thread; the sleep gives it time before the
		// looper runs.
		Thread.sleep(1000);
		waitUntil(() -> true);
		assertNull(window(map));

		// The same car picked again, where it has not moved, keeps its address across a refresh.
		van.performClick();
		monitoring.findViewById(R.id.button_refresh).performClick();
		Thread.sleep(1000);
		waitUntil(() -> true);
		assertTrue(window(map), window(map).contains("Near 22.5470, 114.0660"));
	}

	@Test
	public void monitoringLocatesMeAndStepsThroughTheDevices() throws Exception {
		MonitoringG monitoring = openMonitoring();
		View locate = monitoring.findViewById(R.id.button_location);
		// The first tap centres the map on the phone's fix, 22.5350; the second selects the first
		// device, Truck 1.
		locate.performClick();
		waitUntil(() -> true);
		assertEquals(22.5350, centre(monitoring).latitude, 1e-3);
		locate.performClick();
		waitUntil(() -> true);
		assertEquals(101, AppData.GetInstance(app).getSelectedDevice());
		assertTrue(window(map(monitoring)).startsWith("Truck 1"));
		// Nine more taps, eleven in all, go one past the ninth device, where no window is shown.
		for (int i = 0; i < 9; i++)
			locate.performClick();
		waitUntil(() -> true);
		assertNull(window(map(monitoring)));

		// The map view's background colour changes when the map type box is ticked.
		int normal = ((ColorDrawable) map(monitoring).getBackground()).getColor();
		((CheckBox) monitoring.findViewById(R.id.checkBox_maptype)).setChecked(true);
		assertNotEquals(normal, ((ColorDrawable) map(monitoring).getBackground()).getColor());
		double span = span(monitoring);
		// The "+" zoom button inside the map; afterwards the span must be half, within one
		// percent.
		find(map(monitoring), Button.class).stream().filter(b -> b.getText().toString().equals("+")).findFirst().get().performClick();
		waitUntil(() -> true);
		assertEquals(span / 2, span(monitoring), span / 100);
	}

	@Test
	public void trackingFollowsTheCarAndMeWithTheDistance() throws Exception {
		// The phone is set south of the car, which stands at 22.5431.
		phoneAt(22.5330, 114.0420);
		DeviceTrackingG tracking = openFromHome("Truck 1", "Tracking");
		ViewGroup map = map(tracking);
		waitUntil(() -> window(map) != null && window(map).contains("Near 22.5431, 114.0579"));
		assertTrue(window(map).startsWith("Truck 1\n85%"));
		// The distance between the phone at 22.5330 and the car at 22.5431 is written rounded to
		// whole kilometres.
		waitUntil(() -> "Distance to the car: 1km".equals(((TextView) tracking.findViewById(R.id.textView_distance)).getText().toString()));
		assertEquals(22.5431, centre(tracking).latitude, 1e-3);
		View locate = tracking.findViewById(R.id.button_location);
		// Locate taps cycle the view: both points, centred at their mean (22.5431 + 22.5330) / 2 =
		// 22.53805, then the phone, then the car again.
		locate.performClick();
		waitUntil(() -> true);
		assertEquals((22.5431 + 22.5330) / 2, centre(tracking).latitude, 1e-3);
		locate.performClick();
		waitUntil(() -> true);
		assertEquals(22.5330, centre(tracking).latitude, 1e-3);
		locate.performClick();
		waitUntil(() -> true);
		assertEquals(22.5431, centre(tracking).latitude, 1e-3);

		// The request is sent only after the dialog is confirmed, and it shows up as a stored
		// command of that type in the server's data.
		tracking.findViewById(R.id.btn_request_location).performClick();
		waitUntil(() -> true);
		confirm(dialog());
		waitUntil(() -> server.data().find("command", "type", "S71DM") != null);
	}

	@Test
	public void trackingShowsAModel140CarWithItsBattery() throws Exception {
		// fromHome returns the intent unstarted, so the start below can run inside the lock.
		Intent open = fromHome("Taxi 5", "Tracking");
		DeviceTrackingG tracking;
		// The car's reply is held back until the screen is drawn, as over a phone's network.
		synchronized (server.data()) {
			// Creating the screen and one second of looper time both run inside the lock, so the
			// screen is drawn before the reply is let through.
			tracking = start(DeviceTrackingG.class, open);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// It comes at once, long before the next refresh ten seconds on.
		Thread.sleep(1000);
		waitUntil(() -> true);
		// String.valueOf turns a missing window into "null", so the assertion fails rather than
		// throwing.
		assertTrue(String.valueOf(window(map(tracking))).startsWith("Taxi 5\n3%"));
		ImageView bat = (ImageView) tracking.findViewById(R.id.imageView_bat);
		assertEquals(View.VISIBLE, bat.getVisibility());
		// The 3% battery gives the bat_0 image.
		assertEquals(R.drawable.bat_0, shadowOf(bat.getDrawable()).getCreatedFromResId());
	}

	/**
	 * The markers whose image was created from that drawable resource.
	 */
	private static List<ImageView> icons(ViewGroup map, int drawable) {
		List<ImageView> found = new ArrayList<ImageView>();
		for (ImageView v : markers(map))
			if (v.getDrawable() != null && shadowOf(v.getDrawable()).getCreatedFromResId() == drawable)
				found.add(v);
		return found;
	}

	@Test
	public void historyReplaysADay() throws Exception {
		// Six positions from 08:00 to 08:30; the one at minute 7 has gps 0. A max of 4 means five
		// played points, and the stop at progress 2 is the minute-10 point, so the minute-7 point
		// is left out.
		yesterday(0, 22.5200, 114.0300, 30, 1);
		yesterday(5, 22.5250, 114.0350, 40, 1);
		yesterday(7, 22.5270, 114.0370, 35, 0);
		yesterday(10, 22.5330, 114.0420, 0, 1);
		yesterday(25, 22.5380, 114.0480, 25, 1);
		yesterday(30, 22.5431, 114.0579, 20, 1);
		DeviceHistoryViewG history = openFromHome("Truck 1", "History");
		SeekBar play = (SeekBar) history.findViewById(R.id.seekBar_play);
		// btn_last asks for the earlier day, which holds the positions above.
		history.findViewById(R.id.btn_last).performClick();
		waitUntil(() -> play.getMax() == 4);
		ViewGroup map = map(history);
		// The track draws exactly one start and one end icon.
		assertEquals(1, icons(map, R.drawable.start_point).size());
		assertEquals(1, icons(map, R.drawable.end_point).size());

		play.setProgress(1);
		waitUntil(() -> true);
		// Point 1 is the 08:05 position.
		assertTrue(window(map), window(map).contains("08:05:00") && window(map).contains("Mileage:"));
		play.setProgress(2);
		// With no geocoder service the stop's window waits; the next opening finds the address.
		Throwable[] crash = new Throwable[1];
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		// Any exception thrown on another thread is caught here and checked afterwards; the
		// previous handler is put back in finally.
		Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
		try {
			// A static flag, so it is reset in finally to keep it from leaking into other tests.
			HostShadows.HostGeocoder.noBackend = true;
			icons(map, R.drawable.midd_point).get(0).performClick();
			Thread.sleep(300);
			waitUntil(() -> true);
		} finally {
			HostShadows.HostGeocoder.noBackend = false;
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
		assertNull(crash[0]);
		// With no geocoder answer, the window shows Loading.
		assertTrue(window(map).contains("Loading"));
		icons(map, R.drawable.midd_point).get(0).performClick();
		waitUntil(() -> window(map).contains("Near 22.5330, 114.0420"));
		// The stop lasts from 08:10 until the next move at 08:25, so 15 minutes.
		assertTrue(window(map).contains("Parked:15min"));

		play.setProgress(0);
		((SeekBar) history.findViewById(R.id.seekBar_Speed)).setProgress(100);
		CheckBox box = (CheckBox) history.findViewById(R.id.checkBox_play);
		box.setChecked(true);
		waitUntil(() -> !box.isChecked());
		assertEquals(4, play.getProgress());
		// The car moved on at each step, and no hidden car marker is left behind.
		for (ImageView v : find(map, ImageView.class))
			assertEquals(View.VISIBLE, v.getVisibility());

		history.findViewById(R.id.btn_right).performClick();
		// Ticking the dialog's first option and confirming reloads the track with one point more,
		// so the max is 5.
		find(dialog().getWindow().getDecorView(), CheckBox.class).get(0).setChecked(true);
		confirm(dialog());
		waitUntil(() -> play.getMax() == 5);

		history.findViewById(R.id.btn_last).performClick();
		play.setProgress(3);
		// Going back another day with btn_last finds nothing, and the screen shows "No records".
		waitUntil(() -> "No records".equals(ShadowToast.getTextOfLatestToast()));
		// btn_next returns to the day with data, again with six points.
		history.findViewById(R.id.btn_next).performClick();
		waitUntil(() -> play.getMax() == 5);
	}
}
