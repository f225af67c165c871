/*
 * Stand-in for Google Maps' UI settings (the Play services SDK cannot be had): the zoom buttons
 * and whether a drag pans the map. The my-location button is not drawn by the stand-in.
 */
package com.google.android.gms.maps;

public class UiSettings {
	private final MapView view;
	boolean scrollGestures = true;

	UiSettings(MapView view) {
		this.view = view;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		view.showZoomControls(enabled);
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGestures = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}
}
