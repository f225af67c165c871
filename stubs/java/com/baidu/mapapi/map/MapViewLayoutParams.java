/*
 * Stand-in for the Baidu map SDK's layout parameters of a view on the map (the SDK cannot be had):
 * in mapMode the view is anchored at a coordinate and moves with the map, in absoluteMode at a
 * screen point. align takes a horizontal and a vertical anchor.
 */
package com.baidu.mapapi.map;

import android.graphics.Point;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

public class MapViewLayoutParams extends ViewGroup.LayoutParams {
	public static final int ALIGN_LEFT = 1;
	public static final int ALIGN_RIGHT = 2;
	public static final int ALIGN_CENTER_HORIZONTAL = 4;
	public static final int ALIGN_TOP = 8;
	public static final int ALIGN_BOTTOM = 16;
	public static final int ALIGN_CENTER_VERTICAL = 32;

	public enum ELayoutMode {
		mapMode, absoluteMode
	}

	final LatLng position;
	final Point point;
	final int alignX, alignY, xOffset, yOffset;
	final ELayoutMode layoutMode;

	MapViewLayoutParams(Builder b) {
		super(b.width, b.height);
		position = b.position;
		point = b.point;
		alignX = b.alignX;
		alignY = b.alignY;
		xOffset = b.xOffset;
		yOffset = b.yOffset;
		layoutMode = b.layoutMode;
	}

	public static class Builder {
		private LatLng position;
		private Point point;
		private int width = WRAP_CONTENT, height = WRAP_CONTENT;
		private int alignX = ALIGN_CENTER_HORIZONTAL, alignY = ALIGN_BOTTOM, xOffset, yOffset;
		private ELayoutMode layoutMode = ELayoutMode.absoluteMode;

		public Builder position(LatLng position) {
			this.position = position;
			return this;
		}

		public Builder point(Point point) {
			this.point = point;
			return this;
		}

		public Builder width(int width) {
			this.width = width;
			return this;
		}

		public Builder align(int alignX, int alignY) {
			this.alignX = alignX;
			this.alignY = alignY;
			return this;
		}

		public Builder yOffset(int yOffset) {
			this.yOffset = yOffset;
			return this;
		}

		public Builder layoutMode(ELayoutMode layoutMode) {
			this.layoutMode = layoutMode;
			return this;
		}

		public MapViewLayoutParams build() {
			return new MapViewLayoutParams(this);
		}
	}
}
