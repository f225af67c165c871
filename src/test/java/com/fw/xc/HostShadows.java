package com.fw.xc;

import android.content.Context;
import android.content.Intent;
import android.location.Address;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part for TabActivity: Robolectric's own shadows of TabHost and TabActivity keep tabs
 * as records and never start a tab's activity. These shadows let the framework's own code run, so
 * Main's tabs start their activities through LocalActivityManager as on a device. Below, the
 * host's geocoder.
 */
public class HostShadows {
	@Implements(android.widget.TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(android.widget.TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(android.app.TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	@Implements(android.app.ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	/**
	 * The host's geocoder: Robolectric has no geocoding service. It names a place by its
	 * coordinates, as "Near lat, lng" to four decimals.
	 */
	@Implements(android.location.Geocoder.class)
	public static class HostGeocoder {
		/** With no backend service, the geocoder answers null. */
		public static boolean noBackend;

		@Implementation
		protected static boolean isPresent() {
			return true;
		}

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			if (noBackend)
				return null;
			Address address = new Address(Locale.getDefault());
			address.setAddressLine(0, String.format(Locale.US, "Near %.4f, %.4f", latitude, longitude));
			return Collections.singletonList(address);
		}
	}

	/** No activity of this app is an SDK sandbox activity (the check needs a system service). */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSandboxActivities {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
