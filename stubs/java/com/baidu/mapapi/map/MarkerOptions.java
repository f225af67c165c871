/*
 * Stand-in for the Baidu map SDK's marker options (the SDK cannot be had). flat and perspective
 * change how the SDK tilts a marker; the stand-in map is never tilted.
 */
package com.baidu.mapapi.map;

import android.view.View;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class MarkerOptions extends OverlayOptions {
	private LatLng position;
	private BitmapDescriptor icon;
	private String title;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions flat(boolean flat) {
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		return this;
	}

	@Override
	Overlay create(final BaiduMap map) {
		ImageView view = new ImageView(map.mapView.getContext());
		if (icon != null)
			view.setImageResource(icon.resourceId);
		final Marker marker = new Marker(map, view, position, title);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				map.markerClicked(marker);
			}
		});
		view.setLayoutParams(new MapViewLayoutParams.Builder().position(position)
				.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).build());
		return marker;
	}
}
