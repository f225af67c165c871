/*
 * Stand-in for the Baidu map SDK's marker (the SDK cannot be had): an image view anchored at its
 * position; a tap on it goes to the map's marker-click listener.
 */
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class Marker extends Overlay {
	private final LatLng position;
	private String title;

	Marker(BaiduMap map, View view, LatLng position, String title) {
		super(map, view);
		this.position = position;
		this.title = title;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
