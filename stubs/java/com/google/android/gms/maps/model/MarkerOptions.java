/*
 * Stand-in for Google Maps' marker options (the Play services SDK cannot be had). flat changes how
 * the SDK tilts a marker; the stand-in map is never tilted.
 */
package com.google.android.gms.maps.model;

public class MarkerOptions {
	LatLng position;
	String title;
	BitmapDescriptor icon;
	float anchorU = 0.5f, anchorV = 1f, infoU = 0.5f, infoV = 0f;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	/** The point of the image, as fractions of its width and height, that sits on the position. */
	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	/** The point of the image, as fractions, where the info window's bottom centre sits. */
	public MarkerOptions infoWindowAnchor(float u, float v) {
		infoU = u;
		infoV = v;
		return this;
	}

	public MarkerOptions flat(boolean flat) {
		return this;
	}
}
