package com.fw.xc;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.fw.xc.activity.Home;
import com.fw.xc.activity.Login;
import com.fw.xc.activity.Main;

import gpsserver.GpsServer;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

/** Starts the GPS service stand-in for each test and drives the app as a user would. */
public abstract class Harness {
	protected GpsServer server;

	@Before
	public void startServer() throws Exception {
		server = GpsServer.start(0, "stubs/server/gps-data.txt");
		System.setProperty("gps.service.url", server.url());
		// Robolectric decodes no media: every recording plays as ten seconds of sound.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(10000, 0));
	}

	@After
	public void stopServer() {
		controllers.clear();
		server.stop();
	}

	/** Runs the main looper, where the replies of the web service land, until the condition holds. */
	public static void waitUntil(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end)
					fail("timed out");
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(10);
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the launcher and logs in, returning the Login screen. */
	public static Login login(String name, String password, boolean device) {
		Login login = start(Login.class, null);
		((EditText) login.findViewById(R.id.editText_name)).setText(name);
		((EditText) login.findViewById(R.id.editText_password)).setText(password);
		((RadioButton) login.findViewById(device ? R.id.radio_device : R.id.radio_account)).setChecked(true);
		login.findViewById(R.id.button_login).performClick();
		return login;
	}

	/** Logs in and starts the screen the launcher opens. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T loginAndOpen(String name, String password, boolean device) throws Exception {
		Activity login = login(name, password, device);
		waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null);
		return (T) open(login);
	}

	/** Starts the screen the given one has started. */
	public static Activity open(Activity from) throws Exception {
		Intent intent = shadowOf(from).getNextStartedActivity();
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		return start(cls, intent);
	}

	/** Taps Home's grid item with that title and returns what it starts, or null. */
	public static Intent tapItem(Home home, String title) {
		for (TextView t : find(home.findViewById(R.id.viewFlipper), TextView.class))
			if (!(t instanceof Button) && t.getText().toString().equals(title))
				t.performClick();
		return shadowOf(home).getNextStartedActivity();
	}

	/**
	 * Logs in to the demo account, picks the device in DeviceList, which shows its Home tab, and
	 * taps Home's item, as a user does. Returns the screen the item opens; an item that needs the
	 * device's details opens once they have come.
	 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T openFromHome(String device, String item) throws Exception {
		Intent started = fromHome(device, item);
		Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
		return (T) start(cls, started);
	}

	/** What openFromHome's tap starts, not yet started. */
	public static Intent fromHome(String device, String item) throws Exception {
		Main main = loginAndOpen("demo", "123456", false);
		main.getTabHost().setCurrentTabByTag("devicelist");
		ListView lv = (ListView) main.getLocalActivityManager().getActivity("devicelist").findViewById(R.id.listView);
		waitUntil(() -> lv.getAdapter().getCount() > 0);
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			if (texts(lv.getAdapter().getView(i, null, lv)).startsWith(device + "\n"))
				lv.performItemClick(null, i, i);
		waitUntil(() -> "home".equals(main.getTabHost().getCurrentTabTag()));
		Home home = (Home) main.getLocalActivityManager().getActivity("home");
		Intent[] started = new Intent[1];
		waitUntil(() -> (started[0] = tapItem(home, item)) != null
				&& (!started[0].hasExtra("device") || started[0].getSerializableExtra("device") != null));
		return started[0];
	}

	private static final Map<Activity, ActivityController<?>> controllers = new HashMap<Activity, ActivityController<?>>();

	/** Starts a screen as the system does for the intent. */
	public static <T extends Activity> T start(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent).setup();
		controllers.put(controller.get(), controller);
		return controller.get();
	}

	/** The lifecycle of a screen started by start or open. */
	public static ActivityController<?> controller(Activity activity) {
		return controllers.get(activity);
	}

	/** The views of that class under root, in layout order. */
	public static <T extends View> List<T> find(View root, Class<T> cls) {
		List<T> found = new ArrayList<T>();
		if (cls.isInstance(root))
			found.add(cls.cast(root));
		if (root instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++)
				found.addAll(find(((ViewGroup) root).getChildAt(i), cls));
		return found;
	}

	/** The dialog shown last. */
	public static AlertDialog dialog() {
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	/** Taps the dialog's OK button. */
	public static void confirm(AlertDialog dialog) {
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The phone's own fix, which the location stand-ins report. */
	public static void phoneAt(double lat, double lng) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
	}

	/** Adds a position of Truck 1 yesterday at the minute given after 08:00. */
	public void yesterday(int minute, double lat, double lng, int speed, int gps) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -1);
		c.set(Calendar.HOUR_OF_DAY, 8);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);
		server.data().add("position", "device=101", "time=" + c.getTimeInMillis(), "lat=" + lat, "lng=" + lng,
				"speed=" + speed, "course=90", "gps=" + gps, "battery=70");
	}

	/** The texts of a screen's list rows (R.id.listView). */
	public static List<String> rows(Activity screen) {
		ListView lv = (ListView) screen.findViewById(R.id.listView);
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < lv.getAdapter().getCount(); i++)
			rows.add(texts(lv.getAdapter().getView(i, null, lv)).trim());
		return rows;
	}

	/** Taps the row of a screen's list that shows the text. */
	public static void tap(Activity screen, String row) {
		((ListView) screen.findViewById(R.id.listView)).performItemClick(null, rows(screen).indexOf(row), 0);
	}

	/** Every text the view shows, one per line. */
	public static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		if (v.getVisibility() != View.VISIBLE)
			return "";
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			sb.append(((TextView) v).getText()).append('\n');
		else if (v instanceof TextView && ((TextView) v).getHint() != null)
			sb.append('[').append(((TextView) v).getHint()).append("]\n");
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				sb.append(texts(((ViewGroup) v).getChildAt(i)));
		return sb.toString();
	}
}
