/*
 * Robolectric tests for the Alert service, which polls for device warnings and posts
 * notifications, and for the DeviceMessage screen it opens. The tests use the Harness helpers to
 * log in, seed the fake server's data and wait. Notifications are looked up by id 100000 plus the
 * warning id. The cases check four things: each warning is notified once; a device login's
 * notification opens DeviceMessage; messages load in pages of 30; and destroying the service
 * leaves no alarms or polling threads.
 */
package com.fw.xc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.widget.AbsListView;
import android.widget.ListView;

import com.fw.gps.util.AppData;
import com.fw.xc.activity.DeviceMessage;
import com.fw.xc.activity.Main;
import com.fw.xc.service.Alert;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

@RunWith(RobolectricTestRunner.class)
public class AlertTest extends Harness {
	private final Context app = RuntimeEnvironment.getApplication();

	/**
	 * Warning 5 is found under notification id 100000 + 5 = 100005.
	 */
	private Notification notification(int warnId) {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getNotification(100000 + warnId);
	}

	/** Starts the Alert service that the screen started. */
	private ServiceController<Alert> startAlert() {
		// Takes the start intent that logging in queued, checks that it targets Alert, and starts
		// the service with that exact intent.
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(Alert.class.getName(), started.getComponent().getClassName());
		return Robolectric.buildService(Alert.class, started).create().startCommand(0, 1);
	}

	@Test
	public void aNewWarningBecomesOneNotification() throws Exception {
		Main main = loginAndOpen("demo", "123456", false);
		ServiceController<Alert> alert = startAlert();
		waitUntil(() -> notification(5) != null);
		Notification n = notification(5);
		// The title joins the device name and the warning text with no separator: "Truck 1" + "SOS
		// alarm".
		assertEquals("Truck 1SOS alarm", n.extras.getString(Notification.EXTRA_TITLE));
		// The body must be a timestamp shaped like 2024-01-31 08:05:00.
		assertTrue(n.extras.getString(Notification.EXTRA_TEXT).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals(Main.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		// A tap reaches the running Main, which clears what is above it and keeps the service.
		assertEquals(ActivityInfo.LAUNCH_SINGLE_TOP, app.getPackageManager().getActivityInfo(new ComponentName(app, Main.class), 0).launchMode);

		// The next polls bring the next warning only, never this one again.
		app.sendBroadcast(new Intent(app.getPackageName() + ".MService"));
		server.data().add("warning", "device=103", "type=2", "text=Low battery alarm");
		waitUntil(() -> notification(6) != null);
		app.sendBroadcast(new Intent(app.getPackageName() + ".MService"));
		// The sleep gives any late poll time to repost warning 5 before the identity check.
		Thread.sleep(300);
		waitUntil(() -> true);
		// assertSame holds only if notification 100005 was never posted again, since a repost
		// would store a new object.
		assertSame(n, notification(5));
		assertEquals("Car 3Low battery alarm", notification(6).extras.getString(Notification.EXTRA_TITLE));
		alert.destroy();
		controller(main).destroy();
	}

	@Test
	public void deviceLoginWarningOpensDeviceMessage() throws Exception {
		// The third argument makes this a device login with the device's own number, so the
		// selected device must become 102.
		login("358899000000102", "123456", true);
		waitUntil(() -> AppData.GetInstance(app).getSelectedDevice() == 102);
		assertEquals("Van 2", AppData.GetInstance(app).getSelectedDeviceName());
		assertEquals(71, AppData.GetInstance(app).getSelectedDeviceModel());

		server.data().add("warning", "device=102", "type=1", "text=SOS alarm");
		// Built without a start intent, unlike startAlert, because this login path is not checked
		// for one.
		ServiceController<Alert> alert = Robolectric.buildService(Alert.class).create().startCommand(0, 1);
		waitUntil(() -> notification(6) != null);
		// The notification's saved intent is fed to DeviceMessage unchanged, as a tap would
		// deliver it.
		Intent open = shadowOf(notification(6).contentIntent).getSavedIntent();
		alert.destroy();
		DeviceMessage messages = start(DeviceMessage.class, open);
		ListView lv = (ListView) messages.findViewById(R.id.listView);
		// Device 102 has three warnings: the SOS just added comes first and Low battery comes
		// last.
		waitUntil(() -> lv.getAdapter().getCount() == 3);
		assertTrue(texts(lv.getAdapter().getView(0, null, lv)).startsWith("SOS alarm\n"));
		assertTrue(texts(lv.getAdapter().getView(2, null, lv)).startsWith("Low battery alarm\n"));
	}

	@Test
	public void deviceMessagePagesThirtyAtATime() throws Exception {
		AppData.GetInstance(app).setSelectedDevice(102);
		// 31 vibration warnings aged 0 to 30, one more than a page holds.
		for (int i = 0; i < 31; i++)
			server.data().add("warning", "device=102", "ago=" + i, "type=4", "text=Vibration alarm");
		DeviceMessage messages = start(DeviceMessage.class, null);
		ListView lv = (ListView) messages.findViewById(R.id.listView);
		waitUntil(() -> lv.getAdapter().getCount() == 30);
		AbsListView.OnScrollListener scroll = shadowOf(lv).getOnScrollListener();
		// Reports the last of 30 rows as visible, then reports the scroll as idle, which asks for
		// the next page.
		scroll.onScroll(lv, 0, 30, 30);
		scroll.onScrollStateChanged(lv, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// The one remaining vibration warning plus the two others held for device 102 take the
		// count from 30 to 33.
		waitUntil(() -> lv.getAdapter().getCount() == 33);
		assertTrue(texts(lv.getAdapter().getView(32, null, lv)).startsWith("Low battery alarm\n"));
	}

	@Test
	public void stoppingTheServiceStopsEveryPollThread() throws Exception {
		ServiceController<Alert> alert = Robolectric.buildService(Alert.class).create();
		// Two start commands before destroy check that every poll started is stopped, not just the
		// last one.
		alert.startCommand(0, 1).startCommand(0, 2).destroy();
		assertTrue(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());
		Thread.sleep(200);
		// After the pause, no live thread may still have any frame of Alert or its inner classes
		// on its stack.
		for (StackTraceElement[] stack : Thread.getAllStackTraces().values())
			for (StackTraceElement frame : stack)
				assertFalse(frame.getClassName().startsWith(Alert.class.getName()));
	}
}
