/*
 * Stand-in for Google Maps' coordinate bounds (the Play services SDK cannot be had): the smallest
 * box holding the points it was built from. Building it from no point throws, as in the SDK.
 */
package com.google.android.gms.maps.model;

public class LatLngBounds {
	public final LatLng northeast;
	public final LatLng southwest;

	LatLngBounds(LatLng southwest, LatLng northeast) {
		this.southwest = southwest;
		this.northeast = northeast;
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

		public LatLngBounds build() {
			if (empty)
				throw new IllegalStateException("no included points");
			return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
		}
	}
}
