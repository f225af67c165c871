/*
 * Robolectric tests that drive the device-details and password screens the way a user would,
 * through the Harness helpers against the local GPS server. Each test logs in again with
 * openFromHome or loginAndOpen, edits fields and taps save. It then checks the toast the screen
 * raises and what the server's data or AppData holds afterwards. Steps that depend on a server
 * reply use waitUntil, which runs the main looper until the reply has been handled; checks made on
 * the device alone are asserted straight away.
 */
package com.fw.xc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.CheckBox;
import android.widget.EditText;

import com.fw.gps.util.AppData;
import com.fw.xc.activity.DeviceInfo;
import com.fw.xc.activity.Main;
import com.fw.xc.activity.Password;
import com.fw.xc.activity.Setting;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest extends Harness {
	@Test
	public void showsEditsAndSavesTheDevice() throws Exception {
		DeviceInfo info = openFromHome("Truck 1", "Device details");
		// The details come in a server reply, so the window's texts are only complete once the
		// looper has handled it.
		waitUntil(() -> texts(info.getWindow().getDecorView()).contains("Truck 1"));
		String shown = texts(info.getWindow().getDecorView());
		// Each value is also the assertion's message, so a failure names the value the screen
		// lacks.
		for (String value : new String[] { "358899000000101", "B-1001", "LVIN0000000000101", "GT63", "13800000101", "555-0101", "50" })
			assertTrue(value, shown.contains(value));
		assertTrue(((CheckBox) info.findViewById(R.id.cb_LBS)).isChecked());

		info.findViewById(R.id.button_save).performClick();
		((EditText) info.findViewById(R.id.editText_devicecarno)).setText("B-1002");
		info.findViewById(R.id.button_save).performClick();
		// The server's data already gives B-1002 to another device, so this save is refused and
		// the toast says so.
		waitUntil(() -> "This car number is already taken".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) info.findViewById(R.id.editText_devicecarno)).setText("B-7777");
		((EditText) info.findViewById(R.id.editText_devicename)).setText("Truck One");
		info.findViewById(R.id.button_save).performClick();
		waitUntil(() -> "Saved".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(texts(info.getWindow().getDecorView()).contains("Truck One"));
		// Reads device 101 from the server's data as well, so the check covers the saved record
		// and not only what the screen shows.
		assertEquals("B-7777", server.data().find("device", "id", 101).s("carNum"));
	}

	@Test
	public void passwordChangesAndTheNewOneLogsIn() throws Exception {
		Setting setting = openFromHome("Truck 1", "Setting");
		((android.widget.ListView) setting.findViewById(R.id.listView)).performItemClick(null,
				((android.widget.ListView) setting.findViewById(R.id.listView)).getAdapter().getCount() - 1, 0);
		// The last row of the settings list opens the password screen; open starts the intent that
		// row's click recorded.
		Password password = (Password) open(setting);
		((EditText) password.findViewById(R.id.editText_oldPassword)).setText("000000");
		((EditText) password.findViewById(R.id.editText_newPassword)).setText("654321");
		((EditText) password.findViewById(R.id.editText_repeatPassword)).setText("654322");
		password.findViewById(R.id.button_save).performClick();
		// No waitUntil here: the mismatch of new and repeated password is caught on the screen
		// before any request is made.
		assertEquals("The new passwords differ", ShadowToast.getTextOfLatestToast());
		((EditText) password.findViewById(R.id.editText_repeatPassword)).setText("654321");
		password.findViewById(R.id.button_save).performClick();
		// With the two new passwords equal, the request is sent, and the server rejects 000000 as
		// the old password.
		waitUntil(() -> "The old password is wrong".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) password.findViewById(R.id.editText_oldPassword)).setText("123456");
		password.findViewById(R.id.button_save).performClick();
		waitUntil(() -> "Password changed".equals(ShadowToast.getTextOfLatestToast()));
		// After the change, AppData's stored password holds the new value.
		assertEquals("654321", AppData.GetInstance(password).getSMSPass());
		assertTrue(password.isFinishing());
		// A fresh login with the new password reaching Main shows the server stored it.
		assertTrue(loginAndOpen("demo", "654321", false) instanceof Main);
	}
}
