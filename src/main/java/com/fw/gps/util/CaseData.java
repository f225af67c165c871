package com.fw.gps.util;

import com.fw.xc.R;

/**
 * Picks a device's map marker.
 */
public class CaseData {
	private static final int[] MOVING = { R.drawable.car_moving_0, R.drawable.car_moving_1,
			R.drawable.car_moving_2, R.drawable.car_moving_3, R.drawable.car_moving_4,
			R.drawable.car_moving_5, R.drawable.car_moving_6, R.drawable.car_moving_7 };
	private static final int[] STOPPED = { R.drawable.car_stopped_0, R.drawable.car_stopped_1,
			R.drawable.car_stopped_2, R.drawable.car_stopped_3, R.drawable.car_stopped_4,
			R.drawable.car_stopped_5, R.drawable.car_stopped_6, R.drawable.car_stopped_7 };
	private static final int[] OFFLINE = { R.drawable.car_offline_0, R.drawable.car_offline_1,
			R.drawable.car_offline_2, R.drawable.car_offline_3, R.drawable.car_offline_4,
			R.drawable.car_offline_5, R.drawable.car_offline_6, R.drawable.car_offline_7 };

	/**
	 * The marker pointing the nearest of eight headings to course (degrees clockwise from north),
	 * green while moving (status 1), blue when stationary (2), grey for any other status.
	 */
	public static int returnIconInt(int course, int status) {
		int[] icons = status == 1 ? MOVING : status == 2 ? STOPPED : OFFLINE;
		return icons[((course % 360 + 360 + 22) % 360) / 45];
	}
}
