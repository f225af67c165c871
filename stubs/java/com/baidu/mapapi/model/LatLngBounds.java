/*
 * Stand-in for the Baidu map SDK's coordinate bounds (the SDK cannot be had): the smallest box
 * holding the points it was built from.
 */
package com.baidu.mapapi.model;

public class LatLngBounds {
	public final LatLng northeast;
	public final LatLng southwest;

	LatLngBounds(LatLng northeast, LatLng southwest) {
		this.northeast = northeast;
		this.southwest = southwest;
	}

	public static class Builder {
		private double north = -90, south = 90, east = -180, west = 180;
		private boolean empty = true;

		public Builder include(LatLng point) {
			north = Math.max(north, point.latitude);
			south = Math.min(south, point.latitude);
			east = Math.max(east, point.longitude);
			west = Math.min(west, point.longitude);
			empty = false;
			return this;
		}

		/** An empty builder gives null bounds, which a map update then ignores. */
		public LatLngBounds build() {
			return empty ? null : new LatLngBounds(new LatLng(north, east), new LatLng(south, west));
		}
	}
}
