/*
 * Stand-in for the Baidu map SDK's camera state (the SDK cannot be had). A Builder may leave the
 * target or the zoom unset; the map then keeps its own.
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatus {
	public final LatLng target;
	public final float zoom;
	public final float rotate;
	public final float overlook;

	MapStatus(LatLng target, float zoom) {
		this.target = target;
		this.zoom = zoom;
		this.rotate = 0;
		this.overlook = 0;
	}

	public static class Builder {
		private LatLng target;
		private float zoom = Float.NaN;

		public Builder target(LatLng target) {
			this.target = target;
			return this;
		}

		public Builder zoom(float zoom) {
			this.zoom = zoom;
			return this;
		}

		public MapStatus build() {
			return new MapStatus(target, zoom);
		}
	}
}
