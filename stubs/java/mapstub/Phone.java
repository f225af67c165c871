/*
 * Shared by the map and location SDK stand-ins (Baidu and Google, neither can be had): the phone's
 * own position, as LocationManager last knew it.
 */
package mapstub;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class Phone {
	/** The newest fix any provider has, or null. */
	public static Location lastKnownFix(Context context) {
		LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : lm.getAllProviders()) {
				Location l = lm.getLastKnownLocation(provider);
				if (l != null && (best == null || l.getTime() > best.getTime()))
					best = l;
			}
		} catch (SecurityException e) {
			return null;
		}
		return best;
	}
}
