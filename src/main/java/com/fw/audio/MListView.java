package com.fw.audio;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

import com.fw.xc.R;

/**
 * A list with a pull-down-to-refresh header as its one header row: dragging down from the top
 * further than the header's height and letting go asks the listener to refresh.
 */
public class MListView extends ListView {
	public interface OnRefreshListener {
		void toRefresh();
	}

	private final TextView header;
	private OnRefreshListener onRefreshListener;
	private boolean refreshing;
	/** Where a drag from the top began, or -1. */
	private float startY = -1;

	public MListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = (TextView) LayoutInflater.from(context).inflate(R.layout.mlistview_header, this, false);
		addHeaderView(header, null, false);
	}

	public void setOnRefreshListener(OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	/** Ends the refresh the listener was asked for. */
	public void onRefreshFinished() {
		refreshing = false;
		header.setText(R.string.pull_to_refresh);
	}

	private boolean pulledFarEnough(MotionEvent ev) {
		return startY >= 0 && ev.getY() - startY > header.getHeight() * 2;
	}

	/** Notes where a drag begins here, where every touch passes, even one a recording takes. */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN)
			startY = getFirstVisiblePosition() == 0 ? ev.getY() : -1;
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_MOVE:
			if (!refreshing)
				header.setText(pulledFarEnough(ev) ? R.string.release_to_refresh : R.string.pull_to_refresh);
			break;
		case MotionEvent.ACTION_UP:
			if (!refreshing && pulledFarEnough(ev) && onRefreshListener != null) {
				refreshing = true;
				header.setText(R.string.refreshing);
				onRefreshListener.toRefresh();
			}
			startY = -1;
			break;
		}
		return super.onTouchEvent(ev);
	}
}
