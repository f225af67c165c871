/*
 * Tests Setting, the command screen whose rows depend on the device type and on which Home item
 * opened it. Most tests open it from Home, confirm a command's dialog, and check the toast and the
 * newest row in the server's command table. The SMS test builds the opening intent by hand and
 * checks the local send.db log instead. The last test follows a sent command into SettingLog and
 * pages through it.
 */
package com.fw.xc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import com.fw.gps.model.Device;
import com.fw.gps.util.AppData;
import com.fw.xc.activity.Setting;
import com.fw.xc.activity.SettingLog;

import gpsserver.GpsData.Rec;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingTest extends Harness {
	/** Setting as Home opens it: its "Setting" item (type 0) or its vibration-alarm item (type 2). */
	private Setting openSetting(String device, int type) throws Exception {
		// Home passes type 2 for its Vibration alarm item and type 0 for Setting.
		return openFromHome(device, type == 2 ? "Vibration alarm" : "Setting");
	}

	/** Setting for a device whose commands go by SMS, which Home never opens; the same extras. */
	private Setting openSmsSetting() throws Exception {
		// Logs in first so the session and AppData exist. It then selects device 102 and passes a
		// Device built with the same extras Home would send.
		loginAndOpen("demo", "123456", false);
		AppData.GetInstance(RuntimeEnvironment.getApplication()).setSelectedDevice(102);
		Device device = new Device();
		device.deviceId = 102;
		device.name = "Van 2";
		device.model = "71";
		device.imei = "358899000000102";
		device.mobile = "13800000102";
		device.devicetype = 2;
		device.sendtype = 0;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Setting.class);
		intent.putExtra("type", 0);
		intent.putExtra("device", device);
		return start(Setting.class, intent);
	}

	/**
	 * Returns null when no command row exists; otherwise it returns the newest row.
	 */
	private Rec lastCommand() {
		List<Rec> commands = server.data().all("command");
		return commands.isEmpty() ? null : commands.get(commands.size() - 1);
	}

	@Test
	public void listsTheCommandsOfTheDeviceType() throws Exception {
		Setting setting = openSetting("Truck 1", 0);
		assertEquals("[Set overspeed alarm, Disable overspeed alarm, Upload frequency, Shake alarm, Timed on and off, Change password]",
				rows(setting).toString());
		// Van 2 is of another type, with 13 commands.
		setting = openSetting("Van 2", 0);
		assertEquals(13, rows(setting).size());
		assertEquals("Cut oil", rows(setting).get(0));
		assertEquals("Anti-detection mode", rows(setting).get(11));
		// Opened as the vibration alarm (type 2), the screen lists only the fence commands and
		// changes its title.
		setting = openSetting("Truck 1", 2);
		assertEquals("[Arm the fence, Disarm the fence]", rows(setting).toString());
		assertEquals("Vibration alarm", ((android.widget.TextView) setting.findViewById(R.id.textView_Title)).getText());
	}

	@Test
	public void aCommandWithoutParametersIsConfirmedSentAndAnswered() throws Exception {
		Setting setting = openSetting("Truck 1", 0);
		tap(setting, "Disable overspeed alarm");
		assertTrue(texts(dialog().getWindow().getDecorView()).contains("Are you sure to send the command"));
		confirm(dialog());
		waitUntil(() -> "The device answered".equals(ShadowToast.getTextOfLatestToast()));
		// Joins type, parameter and the answered flag: S7111 is sent with parameter 0 and was
		// answered.
		assertEquals("S7111 0 1", lastCommand().s("type") + " " + lastCommand().s("param") + " " + lastCommand().s("answered"));
		// The dialog closes once the answer arrives.
		waitUntil(() -> !dialog().isShowing());
	}

	@Test
	public void parametersOutOfRangeAreRefused() throws Exception {
		Setting setting = openSetting("Truck 1", 0);
		tap(setting, "Upload frequency");
		// An empty value and 3601 are both refused. Each refusal shows a new dialog, so each pass
		// reads the current one, and no command is stored.
		for (String bad : new String[] { "", "3601" }) {
			AlertDialog shown = dialog();
			find(shown.getWindow().getDecorView(), EditText.class).get(0).setText(bad);
			confirm(shown);
			assertNotSame(shown, dialog());
			assertEquals(null, lastCommand());
		}
		find(dialog().getWindow().getDecorView(), EditText.class).get(0).setText("30");
		confirm(dialog());
		waitUntil(() -> "The device answered".equals(ShadowToast.getTextOfLatestToast()));
		// An accepted value is sent as the parameter unchanged.
		assertEquals("S7122:30", lastCommand().s("type") + ":" + lastCommand().s("param"));
	}

	@Test
	public void theVibrationAlarmSendsTheChosenAlarmMode() throws Exception {
		Setting setting = openSetting("Truck 1", 0);
		tap(setting, "Shake alarm");
		List<Spinner> spinners = find(dialog().getWindow().getDecorView(), Spinner.class);
		assertEquals(2, spinners.size());
		// The parameter puts the second spinner's choice first: positions 2 and 4 come out as
		// "2-5".
		spinners.get(0).setSelection(4);
		spinners.get(1).setSelection(2);
		confirm(dialog());
		waitUntil(() -> lastCommand() != null);
		assertEquals("S7109:2-5", lastCommand().s("type") + ":" + lastCommand().s("param"));
	}

	@Test
	public void anAnsweredSettingPrefillsItsDialog() throws Exception {
		Setting setting = openSetting("Van 2", 0);
		tap(setting, "Set master number");
		find(dialog().getWindow().getDecorView(), EditText.class).get(0).setText("13811112222");
		confirm(dialog());
		waitUntil(() -> "The device answered".equals(ShadowToast.getTextOfLatestToast()));
		// The answered value is kept in the server's setting table for device 102. The sleep gives
		// the screen time to fetch it before the dialog is reopened.
		waitUntil(() -> server.data().find("setting", "device", 102) != null);
		Thread.sleep(300);
		waitUntil(() -> true);
		tap(setting, "Set master number");
		// The reopened dialog is prefilled with the stored number.
		assertEquals("13811112222", find(dialog().getWindow().getDecorView(), EditText.class).get(0).getText().toString());
	}

	@Test
	public void anOfflineDeviceTimesOut() throws Exception {
		// Bus 6 is offline: the command is stored unanswered, and the screen reports a timeout.
		Setting setting = openSetting("Bus 6", 0);
		tap(setting, "Disable overspeed alarm");
		confirm(dialog());
		waitUntil(() -> "The device did not answer in time".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", lastCommand().s("answered"));
	}

	@Test
	public void smsCommandsListSosOnceAndLogOneSend() throws Exception {
		Setting setting = openSmsSetting();
		List<String> rows = rows(setting);
		// Equal first and last indexes mean the SOS query row appears only once.
		assertEquals(rows.indexOf("Query SOS numbers"), rows.lastIndexOf("Query SOS numbers"));

		tap(setting, "Disarm");
		confirm(dialog());
		int toasts = ShadowToast.shownToastCount();
		// This ordered broadcast with RESULT_OK acts as the sent-status report for the SMS.
		// Exactly one toast must follow it.
		RuntimeEnvironment.getApplication().sendOrderedBroadcast(new Intent("lab.example.sms.send"), null, null, null,
				Activity.RESULT_OK, null, null);
		waitUntil(() -> true);
		assertEquals(toasts + 1, ShadowToast.shownToastCount());
		assertEquals("SMS sent", ShadowToast.getTextOfLatestToast());
		// The send is logged once in the app's send.db.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(setting.getDatabasePath("send.db").getPath(), null, 0);
		Cursor c = db.rawQuery("SELECT command, description FROM send", null);
		assertTrue(c.moveToFirst());
		assertEquals("000 000", c.getString(0) + " " + c.getString(1));
		assertEquals(1, c.getCount());
		db.close();
	}

	@Test
	public void theCommandLogListsPagesAndRefreshes() throws Exception {
		Setting setting = openSetting("Truck 1", 0);
		// 31 extra rows plus the command sent below make 32 rows for device 101.
		for (int i = 0; i < 31; i++)
			server.data().add("command", "device=101", "type=S7111", "param=0", "sent=1", "answered=0");
		tap(setting, "Disable overspeed alarm");
		confirm(dialog());
		waitUntil(() -> "The device answered".equals(ShadowToast.getTextOfLatestToast()));
		setting.findViewById(R.id.button_list).performClick();
		SettingLog log = (SettingLog) open(setting);
		ListView lv = (ListView) log.findViewById(R.id.listView);
		// The log shows its first page of 30 rows, with the newest, answered command first.
		waitUntil(() -> lv.getAdapter().getCount() == 30);
		String first = texts(lv.getAdapter().getView(0, null, lv));
		assertTrue(first, first.startsWith("S7111 0\nThe device answered\nSent:") && first.contains("Answered:"));
		assertTrue(texts(lv.getAdapter().getView(1, null, lv)).contains("Sent, waiting for the device"));
		// Scrolling to the last visible row loads the next page, bringing the count to all 32.
		shadowOf(lv).getOnScrollListener().onScroll(lv, 0, 30, 30);
		shadowOf(lv).getOnScrollListener().onScrollStateChanged(lv, 0);
		waitUntil(() -> lv.getAdapter().getCount() == 32);
		log.findViewById(R.id.button_refresh).performClick();
		// Right after a refresh, the list's count still matches its adapter's. The refresh then
		// reloads the first page of 30.
		assertEquals(lv.getAdapter().getCount(), lv.getCount());
		waitUntil(() -> lv.getAdapter().getCount() == 30);
	}
}
