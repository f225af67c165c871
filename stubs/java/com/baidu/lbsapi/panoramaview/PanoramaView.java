/*
 * Stand-in for the Baidu panorama SDK's street view (the SDK cannot be had): a plain view that
 * names the place it was given; it fetches and draws no imagery.
 */
package com.baidu.lbsapi.panoramaview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

public class PanoramaView extends TextView {
	public PanoramaView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setGravity(Gravity.CENTER);
	}

	/** Shows the street view at that place. */
	public void setPanorama(double longitude, double latitude) {
		setText("Street view\n" + latitude + ", " + longitude);
	}
}
