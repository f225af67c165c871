/*
 * Stand-in for the Baidu map SDK's coordinate (the SDK cannot be had): a latitude and longitude in
 * degrees. The stand-ins keep every coordinate in one system, with no conversion between them.
 */
package com.baidu.mapapi.model;

public class LatLng {
	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	@Override
	public String toString() {
		return latitude + "," + longitude;
	}
}
