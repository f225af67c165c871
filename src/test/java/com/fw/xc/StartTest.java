/*
 * Checks how the app starts and logs in: the toast and crash handler installed at startup, account
 * logins that land on Main, refused or empty logins that stay on Login, and the user-info screen.
 * Logins go through Harness to its server. An extra account is added to the server's data inside
 * the test that needs it.
 */
package com.fw.xc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.fw.gps.util.AppData;
import com.fw.gps.util.CrashHandler;
import com.fw.xc.activity.DeviceList;
import com.fw.xc.activity.Login;
import com.fw.xc.activity.Main;
import com.fw.xc.activity.UserInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest extends Harness {
	@Test
	public void appBootsIntoLogin() {
		// The map SDK's key check refuses; the app shows its own toast and goes on.
		assertTrue(ShadowToast.getTextOfLatestToast().contains("Key"));
		// The app installs CrashHandler as the default handler for uncaught exceptions at start.
		assertTrue(Thread.getDefaultUncaughtExceptionHandler() instanceof CrashHandler);
		Activity login = Robolectric.buildActivity(Login.class).setup().get();
		assertTrue(texts(login.getWindow().getDecorView()).contains("Login"));
	}

	@Test
	public void accountLoginOpensMainWithTheDeviceList() throws Exception {
		Main main = loginAndOpen("demo", "123456", false);
		// The demo account has id 1, and its first device, 101, is selected.
		assertEquals(1, AppData.GetInstance(main).getOUserId());
		assertEquals(101, AppData.GetInstance(main).getSelectedDevice());
		main.getTabHost().setCurrentTabByTag("devicelist");
		assertTrue(main.getLocalActivityManager().getActivity("devicelist") instanceof DeviceList);

		// An account with no devices shows none of the last login's.
		server.data().add("account", "id=5", "parent=0", "login=empty", "password=123456", "name=Empty");
		main = loginAndOpen("empty", "123456", false);
		// The empty account leaves no device selected, and Home's title is blank.
		assertEquals(0, AppData.GetInstance(main).getSelectedDevice());
		main.getTabHost().setCurrentTabByTag("home");
		assertEquals("", ((TextView) main.getLocalActivityManager().getActivity("home").findViewById(R.id.textView_Title)).getText().toString());
	}

	@Test
	public void refusedOrEmptyLoginStaysWithAMessage() {
		// A wrong password gets a server refusal toast and opens nothing.
		Login login = login("demo", "wrong", false);
		waitUntil(() -> "Wrong name or password".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(login).getNextStartedActivity());

		// An empty password is refused before any request: the toast is checked at once, without
		// waitUntil.
		login = login("demo", "", false);
		assertEquals("Enter the name and the password", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void userInfoShowsTheAccount() throws Exception {
		Main main = loginAndOpen("demo", "123456", false);
		main.findViewById(R.id.button_userinfo).performClick();
		// The button starts UserInfo, which fills in the account's details asynchronously.
		UserInfo info = (UserInfo) open(main);
		waitUntil(() -> texts(info.getWindow().getDecorView()).contains("Demo Fleet"));
		String shown = texts(info.getWindow().getDecorView());
		for (String value : new String[] { "Login name\ndemo", "Ann Lee", "555-0100", "ann@example.com", "1 Harbour Road" })
			assertTrue(value, shown.contains(value));
	}
}
