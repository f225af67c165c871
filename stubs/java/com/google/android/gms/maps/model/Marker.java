/*
 * Stand-in for Google Maps' marker (the Play services SDK cannot be had): an image view of the map
 * anchored at its position. Its info window belongs to the map, which shows one at a time.
 * Removing or hiding a marker that the map has already cleared does nothing.
 */
package com.google.android.gms.maps.model;

import android.view.View;
import android.widget.ImageView;

public class Marker {
	/** What the marker asks of the map that holds it. */
	public interface Host {
		void markerChanged(Marker marker);

		void removeMarker(Marker marker);

		void showInfoWindow(Marker marker);

		void hideInfoWindow(Marker marker);

		boolean isInfoWindowShown(Marker marker);
	}

	private final Host host;
	private final ImageView view;
	private LatLng position;
	private String title;
	private String snippet;
	private final float anchorU, anchorV, infoU, infoV;

	public Marker(Host host, ImageView view, MarkerOptions options) {
		this.host = host;
		this.view = view;
		position = options.position;
		title = options.title;
		anchorU = options.anchorU;
		anchorV = options.anchorV;
		infoU = options.infoU;
		infoV = options.infoV;
		if (options.icon != null)
			options.icon.showIn(view);
	}

	public View getView() {
		return view;
	}

	public float[] anchors() {
		return new float[] { anchorU, anchorV, infoU, infoV };
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		host.markerChanged(this);
	}

	public void setIcon(BitmapDescriptor icon) {
		icon.showIn(view);
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public void setVisible(boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
		if (!visible)
			hideInfoWindow();
	}

	public void showInfoWindow() {
		host.showInfoWindow(this);
	}

	public void hideInfoWindow() {
		host.hideInfoWindow(this);
	}

	public boolean isInfoWindowShown() {
		return host.isInfoWindowShown(this);
	}

	public void remove() {
		host.removeMarker(this);
	}
}
