/*
 * Stand-in for the Baidu map SDK's marker image (the SDK cannot be had): a drawable resource.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int resourceId;

	BitmapDescriptor(int resourceId) {
		this.resourceId = resourceId;
	}
}
