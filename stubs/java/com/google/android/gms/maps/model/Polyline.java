/*
 * Stand-in for Google Maps' polyline (the Play services SDK cannot be had): a view of the map that
 * draws the line. Removing or hiding one the map has already cleared does nothing.
 */
package com.google.android.gms.maps.model;

import android.view.View;
import android.view.ViewGroup;

public class Polyline {
	private final View view;

	public Polyline(View view) {
		this.view = view;
	}

	public void remove() {
		if (view.getParent() != null)
			((ViewGroup) view.getParent()).removeView(view);
	}

	public void setVisible(boolean visible) {
		view.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
