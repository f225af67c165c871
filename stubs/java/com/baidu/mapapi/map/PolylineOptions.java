/*
 * Stand-in for the Baidu map SDK's polyline options (the SDK cannot be had): a line through the
 * points, drawn over the whole map view in the map's projection.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class PolylineOptions extends OverlayOptions {
	private final List<LatLng> points = new ArrayList<LatLng>();
	private int color = 0xff000000;
	private int width = 5;

	public PolylineOptions points(List<LatLng> points) {
		this.points.addAll(points);
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}

	public PolylineOptions width(int width) {
		this.width = width;
		return this;
	}

	@Override
	Overlay create(BaiduMap map) {
		View line = new Line(map.mapView.getContext(), map);
		line.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		return new Overlay(map, line);
	}

	private class Line extends View {
		private final BaiduMap map;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		Line(Context context, BaiduMap map) {
			super(context);
			this.map = map;
			paint.setColor(color);
			paint.setStrokeWidth(width);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			Projection projection = map.getProjection();
			for (int i = 1; i < points.size(); i++) {
				Point a = projection.toScreenLocation(points.get(i - 1));
				Point b = projection.toScreenLocation(points.get(i));
				canvas.drawLine(a.x, a.y, b.x, b.y, paint);
			}
		}
	}
}
