/*
 * Stand-in for Google Maps' map controller (the Play services SDK cannot be had). The camera lands
 * exactly where it is sent and reports each move to the camera listener after the call returns. A
 * marker tap goes to the marker listener; unless it returns true, the map centres on the marker and
 * shows its info window, which the adapter renders afresh each time it is shown. While my-location
 * is on, the phone's last known fix from LocationManager is checked every second and each new one
 * is reported and drawn as a blue dot.
 */
package com.google.android.gms.maps;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

import mapstub.Mercator;
import mapstub.Phone;

public class GoogleMap implements Marker.Host {
	public static final int MAP_TYPE_NORMAL = 1;
	public static final int MAP_TYPE_SATELLITE = 2;
	private static final float MIN_ZOOM = 2, MAX_ZOOM = 21;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener {
		void onInfoWindowClick(Marker marker);
	}

	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface InfoWindowAdapter {
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}

	private final MapView view;
	final UiSettings ui;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<View> lines = new ArrayList<View>();
	private LatLng target = new LatLng(0, 0);
	private float zoom = MIN_ZOOM;
	private OnMarkerClickListener markerListener;
	private OnInfoWindowClickListener infoWindowListener;
	private OnMyLocationChangeListener myLocationListener;
	private OnCameraChangeListener cameraListener;
	private InfoWindowAdapter adapter;
	private Marker infoMarker;
	private View infoView;
	private boolean myLocationEnabled;
	private Location lastFix;
	private View myLocation;

	private final Runnable myLocationCheck = new Runnable() {
		@Override
		public void run() {
			if (!myLocationEnabled)
				return;
			Location fix = Phone.lastKnownFix(view.getContext());
			if (fix != null && (lastFix == null || fix.getTime() != lastFix.getTime()
					|| fix.getLatitude() != lastFix.getLatitude() || fix.getLongitude() != lastFix.getLongitude())) {
				lastFix = fix;
				view.requestLayout();
				if (myLocationListener != null)
					myLocationListener.onMyLocationChange(fix);
			}
			handler.postDelayed(this, 1000);
		}
	};

	GoogleMap(MapView view) {
		this.view = view;
		ui = new UiSettings(view);
		setMapType(MAP_TYPE_NORMAL);
	}

	public Projection getProjection() {
		return new Projection(target, zoom, view.width(), view.height());
	}

	public UiSettings getUiSettings() {
		return ui;
	}

	public void moveCamera(CameraUpdate update) {
		if (update.bounds != null) {
			LatLngBounds b = update.bounds;
			target = new LatLng((b.northeast.latitude + b.southwest.latitude) / 2,
					(b.northeast.longitude + b.southwest.longitude) / 2);
			zoom = Mercator.fit(b.northeast.latitude, b.northeast.longitude, b.southwest.latitude,
					b.southwest.longitude, view.width(), view.height(), update.padding);
		}
		if (update.target != null)
			target = update.target;
		if (!Float.isNaN(update.zoom))
			zoom = update.zoom;
		zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		view.requestLayout();
		for (View line : lines)
			line.invalidate();
		final CameraPosition position = new CameraPosition(target, zoom);
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (cameraListener != null)
					cameraListener.onCameraChange(position);
			}
		});
	}

	void zoomBy(int step) {
		moveCamera(CameraUpdateFactory.newLatLngZoom(target, zoom + step));
	}

	/** Normal maps are drawn light, satellite maps dark. */
	public void setMapType(int mapType) {
		view.setBackgroundColor(mapType == MAP_TYPE_SATELLITE ? Color.rgb(46, 74, 46) : Color.rgb(233, 229, 220));
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
		this.adapter = adapter;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerListener = listener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
		infoWindowListener = listener;
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationListener = listener;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		cameraListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		myLocationEnabled = enabled;
		handler.removeCallbacks(myLocationCheck);
		if (enabled) {
			handler.post(myLocationCheck);
		} else if (myLocation != null) {
			view.removeView(myLocation);
			myLocation = null;
		}
	}

	public Marker addMarker(MarkerOptions options) {
		ImageView image = new ImageView(view.getContext());
		final Marker marker = new Marker(this, image, options);
		image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (markerListener == null || !markerListener.onMarkerClick(marker)) {
					moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
					marker.showInfoWindow();
				}
			}
		});
		markers.add(marker);
		view.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		return marker;
	}

	public Polyline addPolyline(final PolylineOptions options) {
		View line = new View(view.getContext()) {
			private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

			@Override
			protected void onDraw(Canvas canvas) {
				paint.setColor(options.getColor());
				paint.setStrokeWidth(options.getWidth());
				Projection projection = getProjection();
				List<LatLng> points = options.getPoints();
				for (int i = 1; i < points.size(); i++) {
					Point a = projection.toScreenLocation(points.get(i - 1));
					Point b = projection.toScreenLocation(points.get(i));
					canvas.drawLine(a.x, a.y, b.x, b.y, paint);
				}
			}
		};
		lines.add(line);
		view.addView(line, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		return new Polyline(line);
	}

	/** Removes every marker, line and the info window. */
	public void clear() {
		for (Marker m : new ArrayList<Marker>(markers))
			removeMarker(m);
		for (View line : lines)
			view.removeView(line);
		lines.clear();
	}

	@Override
	public void markerChanged(Marker marker) {
		view.requestLayout();
	}

	@Override
	public void removeMarker(Marker marker) {
		hideInfoWindow(marker);
		if (markers.remove(marker))
			view.removeView(marker.getView());
	}

	@Override
	public void showInfoWindow(final Marker marker) {
		if (!markers.contains(marker))
			return;
		View window = adapter != null ? adapter.getInfoWindow(marker) : null;
		if (window == null && adapter != null)
			window = adapter.getInfoContents(marker);
		if (window == null) {
			TextView text = new TextView(view.getContext());
			text.setBackgroundColor(Color.WHITE);
			text.setText(marker.getTitle() + (marker.getSnippet() != null ? "\n" + marker.getSnippet() : ""));
			window = text;
		}
		if (infoView != null)
			view.removeView(infoView);
		if (window.getParent() != null)
			((ViewGroup) window.getParent()).removeView(window);
		infoView = window;
		infoMarker = marker;
		window.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (infoWindowListener != null)
					infoWindowListener.onInfoWindowClick(marker);
			}
		});
		view.addView(window, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	@Override
	public void hideInfoWindow(Marker marker) {
		if (infoMarker == marker && infoView != null) {
			view.removeView(infoView);
			infoView = null;
			infoMarker = null;
		}
	}

	@Override
	public boolean isInfoWindowShown(Marker marker) {
		return infoMarker == marker;
	}

	/** Places markers, the info window and the my-location dot by the projection. */
	void placeViews() {
		Projection projection = getProjection();
		for (Marker m : markers) {
			View v = m.getView();
			float[] a = m.anchors();
			Point p = projection.toScreenLocation(m.getPosition());
			view.place(v, new Point(p.x - (int) (a[0] * v.getMeasuredWidth()), p.y - (int) (a[1] * v.getMeasuredHeight())));
			if (m == infoMarker && infoView != null)
				view.place(infoView, new Point(v.getLeft() + (int) (a[2] * v.getMeasuredWidth()) - infoView.getMeasuredWidth() / 2,
						v.getTop() + (int) (a[3] * v.getMeasuredHeight()) - infoView.getMeasuredHeight()));
		}
		if (myLocationEnabled && lastFix != null) {
			if (myLocation == null) {
				ShapeDrawable dot = new ShapeDrawable(new OvalShape());
				dot.getPaint().setColor(Color.rgb(30, 90, 168));
				dot.setIntrinsicWidth(16);
				dot.setIntrinsicHeight(16);
				myLocation = new View(view.getContext());
				myLocation.setBackground(dot);
				view.post(new Runnable() {
					@Override
					public void run() {
						view.addView(myLocation, new ViewGroup.LayoutParams(16, 16));
					}
				});
			} else if (myLocation.getParent() != null) {
				Point p = projection.toScreenLocation(new LatLng(lastFix.getLatitude(), lastFix.getLongitude()));
				view.place(myLocation, new Point(p.x - 8, p.y - 8));
			}
		}
	}
}
