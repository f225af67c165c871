/*
 * Stand-in for the Baidu map SDK's projection (the SDK cannot be had): Web Mercator at the map's
 * camera.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

import mapstub.Mercator;

public class Projection {
	private final Mercator mercator;

	Projection(LatLng target, float zoom, int width, int height) {
		mercator = new Mercator(target.latitude, target.longitude, zoom, width, height);
	}

	Point toScreenLocation(LatLng p) {
		return mercator.toScreen(p.latitude, p.longitude);
	}

	public LatLng fromScreenLocation(Point p) {
		double[] ll = mercator.fromScreen(p);
		return new LatLng(ll[0], ll[1]);
	}
}
