/*
 * Stand-in for Google Maps' map view (the Play services SDK cannot be had): a frame with no map
 * tiles, drawn light, or dark as a satellite map. Markers and the info window are its views,
 * placed by the map's projection; lines cover it; the zoom buttons sit at its bottom right. A drag
 * pans the map while scroll gestures are on.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;

public class MapView extends FrameLayout {
	final GoogleMap map;
	private LinearLayout zoomControls;
	private float lastX, lastY;

	public MapView(Context context) {
		super(context);
		map = new GoogleMap(this);
	}

	int width() {
		return getWidth() > 0 ? getWidth() : 320;
	}

	int height() {
		return getHeight() > 0 ? getHeight() : 480;
	}

	void showZoomControls(boolean show) {
		if (show && zoomControls == null) {
			zoomControls = new LinearLayout(getContext());
			zoomControls.setOrientation(LinearLayout.VERTICAL);
			zoomControls.addView(zoomButton("+", 1));
			zoomControls.addView(zoomButton("-", -1));
			addView(zoomControls, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
					Gravity.BOTTOM | Gravity.RIGHT));
		} else if (!show && zoomControls != null) {
			removeView(zoomControls);
			zoomControls = null;
		}
	}

	private Button zoomButton(String text, final int step) {
		Button b = new Button(getContext());
		b.setText(text);
		b.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				map.zoomBy(step);
			}
		});
		return b;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		map.placeViews();
	}

	void place(View child, Point p) {
		child.layout(p.x, p.y, p.x + child.getMeasuredWidth(), p.y + child.getMeasuredHeight());
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_MOVE && map.ui.scrollGestures) {
			LatLng to = map.getProjection().fromScreenLocation(
					new Point((int) (width() / 2 - (event.getX() - lastX)), (int) (height() / 2 - (event.getY() - lastY))));
			map.moveCamera(CameraUpdateFactory.newLatLng(to));
		}
		lastX = event.getX();
		lastY = event.getY();
		return true;
	}
}
