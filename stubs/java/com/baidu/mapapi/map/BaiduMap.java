/*
 * Stand-in for the Baidu map SDK's map controller (the SDK cannot be had). Its camera lands exactly
 * where it is sent, then reports the change to the status listener as the SDK does, after the call
 * returns. Overlays, the info window and the my-location dot are views of the MapView.
 */
package com.baidu.mapapi.map;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import mapstub.Mercator;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	private static final float MIN_ZOOM = 3, MAX_ZOOM = 21;

	public interface OnMapStatusChangeListener {
		void onMapStatusChangeStart(MapStatus status);

		void onMapStatusChangeStart(MapStatus status, int reason);

		void onMapStatusChange(MapStatus status);

		void onMapStatusChangeFinish(MapStatus status);
	}

	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	final MapView mapView;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Overlay> overlays = new ArrayList<Overlay>();
	private LatLng target = new LatLng(0, 0);
	private float zoom = 12;
	private int mapType = MAP_TYPE_NORMAL;
	private OnMapStatusChangeListener statusListener;
	private OnMapClickListener clickListener;
	private OnMarkerClickListener markerListener;
	private View infoWindow;
	private boolean myLocationEnabled;
	private View myLocation;

	BaiduMap(MapView mapView) {
		this.mapView = mapView;
		mapView.setBackgroundColor(Color.rgb(242, 239, 233));
	}

	public Projection getProjection() {
		return new Projection(target, zoom, mapView.width(), mapView.height());
	}

	public MapStatus getMapStatus() {
		return new MapStatus(target, zoom);
	}

	public float getMaxZoomLevel() {
		return MAX_ZOOM;
	}

	public float getMinZoomLevel() {
		return MIN_ZOOM;
	}

	public void setMapStatus(MapStatusUpdate update) {
		if (update.bounds != null) {
			LatLngBounds b = update.bounds;
			target = new LatLng((b.northeast.latitude + b.southwest.latitude) / 2,
					(b.northeast.longitude + b.southwest.longitude) / 2);
			zoom = Mercator.fit(b.northeast.latitude, b.northeast.longitude, b.southwest.latitude,
					b.southwest.longitude, mapView.width(), mapView.height(), mapView.width() / 20);
		} else if (update.target == null && Float.isNaN(update.zoom)) {
			return;
		}
		if (update.target != null)
			target = update.target;
		if (!Float.isNaN(update.zoom))
			zoom = update.zoom;
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		mapView.requestLayout();
		mapView.invalidate();
		for (Overlay o : overlays)
			o.view.invalidate();
		final MapStatus status = getMapStatus();
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (statusListener != null) {
					statusListener.onMapStatusChangeStart(status);
					statusListener.onMapStatusChange(status);
					statusListener.onMapStatusChangeFinish(status);
				}
			}
		});
	}

	public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
		statusListener = listener;
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		clickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	void mapClicked(Point p) {
		if (clickListener != null)
			clickListener.onMapClick(getProjection().fromScreenLocation(p));
	}

	void markerClicked(Marker marker) {
		if (markerListener != null)
			markerListener.onMarkerClick(marker);
	}

	/** Normal maps are drawn light, satellite maps dark. */
	public void setMapType(int mapType) {
		this.mapType = mapType;
		mapView.setBackgroundColor(mapType == MAP_TYPE_SATELLITE ? Color.rgb(46, 74, 46) : Color.rgb(242, 239, 233));
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		if (!enabled && myLocation != null) {
			mapView.removeView(myLocation);
			myLocation = null;
		}
	}

	/** Shows the phone's position as a blue dot while my-location is enabled. */
	public void setMyLocationData(MyLocationData data) {
		if (!myLocationEnabled)
			return;
		if (myLocation == null) {
			ShapeDrawable dot = new ShapeDrawable(new OvalShape());
			dot.getPaint().setColor(Color.rgb(30, 90, 168));
			dot.setIntrinsicWidth(16);
			dot.setIntrinsicHeight(16);
			myLocation = new View(mapView.getContext());
			myLocation.setBackground(dot);
		} else {
			mapView.removeView(myLocation);
		}
		mapView.addView(myLocation, new MapViewLayoutParams.Builder().position(new LatLng(data.latitude, data.longitude))
				.align(MapViewLayoutParams.ALIGN_CENTER_HORIZONTAL, MapViewLayoutParams.ALIGN_CENTER_VERTICAL)
				.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).build());
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.create(this);
		overlays.add(overlay);
		mapView.addView(overlay.view);
		return overlay;
	}

	void removeOverlay(Overlay overlay) {
		if (overlays.remove(overlay))
			mapView.removeView(overlay.view);
	}

	public void showInfoWindow(InfoWindow window) {
		hideInfoWindow();
		infoWindow = window.view;
		mapView.addView(infoWindow, new MapViewLayoutParams.Builder().position(window.position).yOffset(window.yOffset)
				.layoutMode(MapViewLayoutParams.ELayoutMode.mapMode).build());
	}

	public void hideInfoWindow() {
		if (infoWindow != null)
			mapView.removeView(infoWindow);
		infoWindow = null;
	}

	/** Removes every overlay and the info window. */
	public void clear() {
		for (Overlay o : new ArrayList<Overlay>(overlays))
			removeOverlay(o);
		hideInfoWindow();
	}
}
