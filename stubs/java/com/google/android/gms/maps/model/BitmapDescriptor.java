/*
 * Stand-in for Google Maps' marker image (the Play services SDK cannot be had): a bitmap or a
 * drawable resource.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

public class BitmapDescriptor {
	private final Bitmap bitmap;
	private final int resourceId;

	BitmapDescriptor(Bitmap bitmap, int resourceId) {
		this.bitmap = bitmap;
		this.resourceId = resourceId;
	}

	void showIn(ImageView view) {
		if (bitmap != null)
			view.setImageBitmap(bitmap);
		else
			view.setImageResource(resourceId);
	}
}
