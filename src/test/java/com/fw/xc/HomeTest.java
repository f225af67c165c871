/*
 * Drives the Home screen through Robolectric against the server that Harness provides. Each test
 * logs in as a device or an account, waits with waitUntil for Home's asynchronous loads, and then
 * reads the grid, flings between its pages or taps items. A tapped item is checked by the intent
 * it would start and that intent's extras, not by running the next screen. The alarm test also
 * runs the Alert service and reads the notifications it posts. State carries between steps only
 * through the server's data, AppData and the app's system services.
 */
package com.fw.xc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.fw.gps.model.Device;
import com.fw.gps.util.AppData;
import com.fw.xc.activity.AlarmSet;
import com.fw.xc.activity.DeviceList;
import com.fw.xc.activity.DeviceZone;
import com.fw.xc.activity.Home;
import com.fw.xc.activity.Login;
import com.fw.xc.activity.Main;
import com.fw.xc.service.Alert;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric runs each test on a fresh application, so AppData settings from one test do not
 * reach the next.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest extends Harness {
	/**
	 * Application context used to read AppData and the notification manager, and to send the
	 * broadcast that prompts the Alert service.
	 */
	private final Context app = RuntimeEnvironment.getApplication();

	/** The grid's item titles, page by page. */
	private static List<String> items(Home home) {
		// Button extends TextView, so buttons must be skipped explicitly. Empty texts are dropped
		// so that unlabelled views add nothing.
		List<String> titles = new ArrayList<String>();
		for (TextView t : find(home.findViewById(R.id.viewFlipper), TextView.class))
			if (!(t instanceof Button) && t.getText().length() > 0)
				titles.add(t.getText().toString());
		return titles;
	}

	/**
	 * Sends one touch gesture at y=200: down, a midpoint move 30 ms later and up at 60 ms, all
	 * sharing the down time t so they read as one gesture. From 300 to 50 is a leftward swipe,
	 * which the test expects to show the next page.
	 */
	private static void fling(Activity screen, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, 200, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 200, 0));
		screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, 200, 0));
	}

	/**
	 * Logs in by IMEI with the device flag set. It returns only once the title shows this device's
	 * name, status and speed, so callers start from loaded data.
	 */
	private Home deviceLogin() throws Exception {
		Home home = loginAndOpen("358899000000101", "123456", true);
		waitUntil(() -> ((TextView) home.findViewById(R.id.textView_Title)).getText().toString().equals("Truck 1 Moving 45km/h"));
		return home;
	}

	@Test
	public void deviceLoginOpensHomeWithItsGridStatusAndAlarmBar() throws Exception {
		Home home = deviceLogin();
		// Ten items take two flipper pages.
		assertEquals("[Tracking, History, Vibration alarm, Geo-fence, Device details, Alarm settings, Record, "
				+ "Alarm messages, Setting, Log out]", items(home).toString());
		ViewFlipper flipper = (ViewFlipper) home.findViewById(R.id.viewFlipper);
		assertEquals(2, flipper.getChildCount());
		// A leftward fling shows page 1, and the rightward one returns to page 0.
		fling(home, 300, 50);
		assertEquals(1, flipper.getDisplayedChild());
		fling(home, 50, 300);
		assertEquals(0, flipper.getDisplayedChild());

		// The alarm bar becomes visible only after the device's alarms have loaded.
		waitUntil(() -> home.findViewById(R.id.linearlayout_alarm).getVisibility() == View.VISIBLE);
		assertTrue(((TextView) home.findViewById(R.id.textView_alarm)).getText().toString().endsWith(" SOS alarm"));
		home.findViewById(R.id.linearlayout_alarm).performClick();
		assertEquals("com.fw.xc.activity.DeviceMessage", shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		// Pairs of item title and the activity class name it should start. tapItem yields the
		// started intent.
		String[][] opens = { { "Tracking", "DeviceTrackingG" }, { "History", "DeviceHistoryViewG" },
				{ "Geo-fence", "DeviceZone" }, { "Device details", "DeviceInfo" }, { "Alarm settings", "AlarmSet" },
				{ "Record", "Audio" }, { "Alarm messages", "DeviceMessage" } };
		for (String[] open : opens)
			assertEquals(open[0], "com.fw.xc.activity." + open[1], tapItem(home, open[0]).getComponent().getClassName());
		// Setting and Vibration alarm both open with a type extra (0 and 2 respectively). Setting
		// also carries the selected device, here of devicetype 1.
		Intent setting = tapItem(home, "Setting");
		assertEquals(0, setting.getIntExtra("type", -1));
		assertEquals(1, ((Device) setting.getSerializableExtra("device")).devicetype);
		assertEquals(2, tapItem(home, "Vibration alarm").getIntExtra("type", -1));

		// Log out asks for confirmation first. Only after confirming does Home start Login and
		// finish.
		tapItem(home, "Log out");
		confirm(dialog());
		assertEquals(Login.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		assertTrue(home.isFinishing());
	}

	@Test
	public void detailsThatFailToComeAreAskedForAgain() throws Exception {
		// Waiting for Login to start its next activity means the login itself used the working
		// server. Only Home's own requests then go to the dead address.
		Login login = login("358899000000101", "123456", true);
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		// Nothing listens on port 1, so Home's details request fails.
		System.setProperty("gps.service.url", "http://127.0.0.1:1/");
		Home home = (Home) open(login);
		// The sleep gives the failing request time to end. A null intent from tapItem means the
		// Setting item starts nothing while the details are missing.
		Thread.sleep(500);
		waitUntil(() -> true);
		assertNull(tapItem(home, "Setting"));
		System.setProperty("gps.service.url", server.url());
		// With the server address restored, a pause and resume makes Home ask for the details
		// again, and the Setting item then starts its screen.
		controller(home).pause().resume();
		waitUntil(() -> tapItem(home, "Setting") != null);
	}

	@Test
	public void alarmSettingsFilterTheBarAndSwitchNotificationsOff() throws Exception {
		Home home = deviceLogin();
		// Waits for the SOS alarm to be on the bar before the filter is changed, so the later
		// switch to overspeed is caused by the filter.
		waitUntil(() -> ((TextView) home.findViewById(R.id.textView_alarm)).getText().toString().endsWith(" SOS alarm"));
		AlarmSet set = start(AlarmSet.class, tapItem(home, "Alarm settings"));
		CheckBox sos = find(set.findViewById(R.id.linearLayout_types), CheckBox.class).get(0);
		assertEquals("SOS alarm", sos.getText().toString());
		// Unchecking the first box (SOS) saves at once: the stored set lists the types that stay
		// checked.
		sos.setChecked(false);
		assertEquals("2,3,4,5,6,7,8", AppData.GetInstance(app).getAlarmSet());
		((CheckBox) set.findViewById(R.id.checkBox_sound)).setChecked(false);
		// Pause and resume reloads the bar, which now skips SOS and shows the next alarm.
		controller(home).pause().resume();
		waitUntil(() -> ((TextView) home.findViewById(R.id.textView_alarm)).getText().toString().endsWith(" Overspeed alarm"));

		// Without sound the notification is silent; with push off no new one comes.
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Robolectric records service starts without running them. The Alert service is built from
		// the intent the app used, so it runs with the same extras.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		ServiceController<Alert> alert = Robolectric.buildService(Alert.class, started).create().startCommand(0, 1);
		server.data().add("warning", "device=101", "type=2", "text=Low battery alarm");
		// Waits for the new warning's notification under the id 100006 that the app is expected to
		// give it.
		waitUntil(() -> shadowOf(nm).getNotification(100006) != null);
		Notification n = shadowOf(nm).getNotification(100006);
		// With sound unchecked there is no sound, but vibration stays in the defaults. The
		// notification opens DeviceMessage.
		assertNull(n.sound);
		assertEquals(Notification.DEFAULT_VIBRATE, n.defaults & Notification.DEFAULT_VIBRATE);
		assertEquals("com.fw.xc.activity.DeviceMessage", shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());

		((CheckBox) set.findViewById(R.id.checkBox_push)).setChecked(false);
		server.data().add("warning", "device=101", "type=2", "text=Low battery alarm");
		// This broadcast to the package's MService action prompts an immediate poll instead of
		// waiting for the next one.
		app.sendBroadcast(new Intent(app.getPackageName() + ".MService"));
		Thread.sleep(500);
		waitUntil(() -> true);
		// With push unchecked, the second warning must not post a notification under the next id.
		assertNull(shadowOf(nm).getNotification(100007));
		// Destroying the service stops its polling after the test.
		alert.destroy();
	}

	@Test
	public void deviceZoneSetsShowsAndDeletesTheFence() throws Exception {
		Home home = deviceLogin();
		DeviceZone zone = start(DeviceZone.class, tapItem(home, "Geo-fence"));
		TextView fence = (TextView) zone.findViewById(R.id.textView_fence);
		waitUntil(() -> fence.getText().toString().equals("No geo-fence is set"));
		// An empty or non-numeric radius is refused with the same toast.
		for (String bad : new String[] { "", "abc" }) {
			((EditText) zone.findViewById(R.id.editText_radius)).setText(bad);
			zone.findViewById(R.id.button_save).performClick();
			assertEquals("Enter the radius in metres", ShadowToast.getTextOfLatestToast());
		}
		((EditText) zone.findViewById(R.id.editText_radius)).setText("500");
		zone.findViewById(R.id.button_save).performClick();
		// The saved fence is shown with its radius and the device's coordinates.
		waitUntil(() -> fence.getText().toString().equals("Geo-fence: 500 m around 22.5431, 114.0579"));
		// A second DeviceZone, started without an intent, reads the fence back from the server,
		// showing that it was stored there.
		DeviceZone again = start(DeviceZone.class, null);
		waitUntil(() -> ((TextView) again.findViewById(R.id.textView_fence)).getText().toString().startsWith("Geo-fence: 500 m"));
		again.findViewById(R.id.button_delete).performClick();
		waitUntil(() -> "Geo-fence deleted".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("No geo-fence is set", ((TextView) again.findViewById(R.id.textView_fence)).getText().toString());
	}

	@Test
	public void pickingADeviceInTheListShowsItsHomeTab() throws Exception {
		// Logs in with an account rather than a device, so the app lands on Main with its tabs.
		Main main = loginAndOpen("demo", "123456", false);
		main.getTabHost().setCurrentTabByTag("devicelist");
		DeviceList list = (DeviceList) main.getLocalActivityManager().getActivity("devicelist");
		ListView lv = (ListView) list.findViewById(R.id.listView);
		waitUntil(() -> lv.getAdapter().getCount() == 10);
		// Position 1 is the list's second device. Picking it switches Main to the home tab.
		lv.performItemClick(null, 1, 1);
		waitUntil(() -> "home".equals(main.getTabHost().getCurrentTabTag()));
		Home home = (Home) main.getLocalActivityManager().getActivity("home");
		waitUntil(() -> ((TextView) home.findViewById(R.id.textView_Title)).getText().toString().startsWith("Van 2 Stationary"));
		// This device shows nine items, which fit on a single flipper page.
		assertEquals(9, items(home).size());
		assertEquals(1, ((ViewFlipper) home.findViewById(R.id.viewFlipper)).getChildCount());
	}
}
