package com.fw.xc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the app as a phone would, with Robolectric as the host and the stub server (which Harness
 * starts, setting gps.service.url to it): the manifest's launcher activity first, then, given
 * -Dlogin=... -Dpassword=... (and -Ddevice=true for an IMEI), the screen the login opens. Prints
 * what each screen shows. Run by the README's start command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class LaunchApp extends Harness {
	@Test
	public void launch() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity screen = start(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch);
		show(screen);
		if (System.getProperty("login") != null) {
			Activity login = login(System.getProperty("login"), System.getProperty("password", ""), Boolean.getBoolean("device"));
			long end = System.currentTimeMillis() + 3000;
			waitUntil(() -> shadowOf(login).peekNextStartedActivity() != null || System.currentTimeMillis() > end);
			show(shadowOf(login).peekNextStartedActivity() != null ? open(login) : login);
		}
	}

	private static int toasts;

	private static void show(Activity screen) throws Exception {
		long end = System.currentTimeMillis() + 2000;
		waitUntil(() -> System.currentTimeMillis() > end);
		System.out.println("=== " + screen.getClass().getSimpleName() + " ===\n" + texts(screen.getWindow().getDecorView()));
		if (ShadowToast.shownToastCount() > toasts)
			System.out.println("(toast: " + ShadowToast.getTextOfLatestToast() + ")");
		toasts = ShadowToast.shownToastCount();
	}
}
