/*
 * Tests Setting2, the command screen that Home opens for some devices. Each test opens it from
 * Home by device name, taps a command row, fills in and confirms the dialog, and then checks the
 * toast and the newest row in the server's command table. A refused input must leave that table
 * unchanged. An expired hire or an offline device ends in an error toast instead of an answer.
 */
package com.fw.xc;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.fw.xc.activity.Setting2;

import gpsserver.GpsData.Rec;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class Setting2Test extends Harness {
	/** Setting2 as Home opens it: its "Setting" item, or its vibration-alarm item (alarm_shock). */
	private Setting2 openSetting2(String device, boolean alarmShock) throws Exception {
		// Both items lead to Setting2. The vibration-alarm item lists only the shake-level
		// command.
		return openFromHome(device, alarmShock ? "Vibration alarm" : "Setting");
	}

	/**
	 * Returns null when no command has been recorded, so tests can assert that nothing was sent.
	 * Otherwise it returns the newest row.
	 */
	private Rec lastCommand() {
		List<Rec> commands = server.data().all("command");
		return commands.isEmpty() ? null : commands.get(commands.size() - 1);
	}

	@Test
	public void model700ListsAndSendsItsCommands() throws Exception {
		Setting2 setting = openSetting2("South Van", false);
		assertEquals("[Shut down (start by hand), Work mode, Clear alarm, Listening, Change password]", rows(setting).toString());
		tap(setting, "Shut down (start by hand)");
		confirm(dialog());
		waitUntil(() -> "The device answered".equals(ShadowToast.getTextOfLatestToast()));
		// The row stores the command type and its parameter separately. They are joined here with
		// a space.
		assertEquals("K5CONTROL 04", lastCommand().s("type") + " " + lastCommand().s("param"));
	}

	@Test
	public void aDeviceWhoseHireExpiredIsRefused() throws Exception {
		// Taxi 5's hire has expired: the send is refused and no command row is stored.
		Setting2 setting = openSetting2("Taxi 5", false);
		tap(setting, "Wake-up interval");
		confirm(dialog());
		waitUntil(() -> "Command could not be sent".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, lastCommand());
	}

	@Test
	public void workModeRefusesBadInput() throws Exception {
		Setting2 setting = openSetting2("South Van", false);
		tap(setting, "Work mode");
		// RadioGroup.check takes a view id, so this selects the radio button whose id is 2. That
		// mode is the one that needs a start time and an hour count.
		find(dialog().getWindow().getDecorView(), RadioGroup.class).get(0).check(2);
		List<EditText> inputs = find(dialog().getWindow().getDecorView(), EditText.class);
		// With both fields empty, the command is refused before anything is sent.
		confirm(dialog());
		assertEquals("Please enter the time", ShadowToast.getTextOfLatestToast());
		// An hour count out of range, or with a sign the phone keypad gives, is refused.
		for (String count : new String[] { "30", "*2" }) {
			tap(setting, "Work mode");
			find(dialog().getWindow().getDecorView(), RadioGroup.class).get(0).check(2);
			inputs = find(dialog().getWindow().getDecorView(), EditText.class);
			inputs.get(0).setText("08:00");
			inputs.get(1).setText(count);
			confirm(dialog());
			assertEquals("Please enter a correct value", ShadowToast.getTextOfLatestToast());
		}
		// None of the refused inputs reached the server.
		assertEquals(null, lastCommand());
		tap(setting, "Work mode");
		find(dialog().getWindow().getDecorView(), RadioGroup.class).get(0).check(2);
		inputs = find(dialog().getWindow().getDecorView(), EditText.class);
		inputs.get(0).setText("08:00");
		inputs.get(1).setText("12");
		confirm(dialog());
		waitUntil(() -> "The device answered".equals(ShadowToast.getTextOfLatestToast()));
		// The parameter joins the mode code, the start time and the hour count: 03, 08:00 and 12
		// give "03,08:00-12".
		assertEquals("K5WORK 03,08:00-12", lastCommand().s("type") + " " + lastCommand().s("param"));
	}

	@Test
	public void alarmShockSetsTheShakeLevelAndShowsItAgain() throws Exception {
		Setting2 setting = openSetting2("South Van", true);
		assertEquals("[Shake level]", rows(setting).toString());
		tap(setting, "Shake level");
		// Spinner position 3 is sent as level 3 after the "02," prefix.
		find(dialog().getWindow().getDecorView(), Spinner.class).get(0).setSelection(3);
		confirm(dialog());
		waitUntil(() -> "The device answered".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("K5SET 02,3", lastCommand().s("type") + " " + lastCommand().s("param"));
		// Reopens the dialog until its spinner comes preselected at 3, because the stored level
		// reaches the screen asynchronously.
		waitUntil(() -> {
			tap(setting, "Shake level");
			return find(dialog().getWindow().getDecorView(), Spinner.class).get(0).getSelectedItemPosition() == 3;
		});
	}

	@Test
	public void anOfflineDeviceTimesOut() throws Exception {
		// Car 3 is offline: the command is stored with answered 0, and the screen reports a
		// timeout.
		Setting2 setting = openSetting2("Car 3", false);
		tap(setting, "Clear alarm");
		confirm(dialog());
		waitUntil(() -> "The device did not answer in time".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("0", lastCommand().s("answered"));
	}
}
