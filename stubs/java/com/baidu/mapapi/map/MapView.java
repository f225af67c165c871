/*
 * Stand-in for the Baidu map SDK's map view (the SDK cannot be had): a view group with no map
 * tiles. Views added with MapViewLayoutParams sit at their coordinate in the map's projection and
 * follow the camera; other views cover the whole map. A tap on the map itself goes to the map's
 * click listener.
 */
package com.baidu.mapapi.map;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class MapView extends ViewGroup {
	private static final int DEFAULT_WIDTH = 320, DEFAULT_HEIGHT = 480;
	private final BaiduMap map;

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		map = new BaiduMap(this);
	}

	public BaiduMap getMap() {
		return map;
	}

	/** The SDK draws a scale bar; the stand-in draws none. */
	public void showScaleControl(boolean show) {
	}

	/** The SDK draws zoom buttons; the stand-in draws none. */
	public void showZoomControls(boolean show) {
	}

	/** The SDK's render engine follows the activity; the stand-in has none to pause. */
	public void onResume() {
	}

	public void onPause() {
	}

	public void onDestroy() {
	}

	int width() {
		return getWidth() > 0 ? getWidth() : DEFAULT_WIDTH;
	}

	int height() {
		return getHeight() > 0 ? getHeight() : DEFAULT_HEIGHT;
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p != null;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = resolveSize(DEFAULT_WIDTH, widthMeasureSpec), h = resolveSize(DEFAULT_HEIGHT, heightMeasureSpec);
		setMeasuredDimension(w, h);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			ViewGroup.LayoutParams lp = child.getLayoutParams();
			if (lp instanceof MapViewLayoutParams)
				child.measure(lp.width >= 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
						: MeasureSpec.makeMeasureSpec(w, MeasureSpec.AT_MOST), MeasureSpec.makeMeasureSpec(h, MeasureSpec.AT_MOST));
			else
				child.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Projection projection = map.getProjection();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (!(child.getLayoutParams() instanceof MapViewLayoutParams)) {
				child.layout(0, 0, r - l, b - t);
				continue;
			}
			MapViewLayoutParams lp = (MapViewLayoutParams) child.getLayoutParams();
			Point p = lp.layoutMode == MapViewLayoutParams.ELayoutMode.mapMode && lp.position != null
					? projection.toScreenLocation(lp.position) : lp.point != null ? lp.point : new Point(0, 0);
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			int x = p.x - (lp.alignX == MapViewLayoutParams.ALIGN_LEFT ? 0 : lp.alignX == MapViewLayoutParams.ALIGN_RIGHT ? w : w / 2);
			int y = p.y - (lp.alignY == MapViewLayoutParams.ALIGN_TOP ? 0 : lp.alignY == MapViewLayoutParams.ALIGN_BOTTOM ? h : h / 2);
			x += lp.xOffset;
			y += lp.yOffset;
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP)
			map.mapClicked(new Point((int) event.getX(), (int) event.getY()));
		return true;
	}
}
