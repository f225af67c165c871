/*
 * Stand-in for the Baidu map SDK's overlay (the SDK cannot be had): something drawn on the map, as
 * a view of the MapView. Removing it twice, or after the map was cleared, does nothing.
 */
package com.baidu.mapapi.map;

import android.view.View;

public class Overlay {
	final BaiduMap map;
	final View view;

	Overlay(BaiduMap map, View view) {
		this.map = map;
		this.view = view;
	}

	public void remove() {
		map.removeOverlay(this);
	}
}
