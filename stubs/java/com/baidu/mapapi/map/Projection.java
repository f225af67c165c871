/*
 * Stand-in for the Baidu map SDK's projection (the SDK cannot be had): Web Mercator at the map's
 * zoom, 256 pixels for the whole world at zoom 0, with the map's target at the view's centre.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;

import com.baidu.mapapi.model.LatLng;

public class Projection {
	private final LatLng target;
	private final float zoom;
	private final int width, height;

	Projection(LatLng target, float zoom, int width, int height) {
		this.target = target;
		this.zoom = zoom;
		this.width = width;
		this.height = height;
	}

	private double world() {
		return 256 * Math.pow(2, zoom);
	}

	private static double x(double lng) {
		return (lng + 180) / 360;
	}

	private static double y(double lat) {
		double r = Math.toRadians(Math.max(-85, Math.min(85, lat)));
		return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2;
	}

	Point toScreenLocation(LatLng p) {
		return new Point((int) Math.round((x(p.longitude) - x(target.longitude)) * world() + width / 2.0),
				(int) Math.round((y(p.latitude) - y(target.latitude)) * world() + height / 2.0));
	}

	public LatLng fromScreenLocation(Point p) {
		double mx = x(target.longitude) + (p.x - width / 2.0) / world();
		double my = y(target.latitude) + (p.y - height / 2.0) / world();
		double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * my))));
		return new LatLng(lat, mx * 360 - 180);
	}
}
