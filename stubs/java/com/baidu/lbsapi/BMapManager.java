/*
 * Stand-in for the Baidu map SDK's engine manager (the SDK cannot be had). Its key check cannot
 * reach the SDK's key server, so it answers an error to the listener, as the SDK does without a
 * valid key.
 */
package com.baidu.lbsapi;

import android.content.Context;

public class BMapManager {
	/** The error the key check reports: no key could be verified. */
	private static final int PERMISSION_CHECK_ERROR = 1;

	public BMapManager(Context context) {
	}

	/** Starts the engine and reports the key check; true as the engine itself has started. */
	public boolean init(MKGeneralListener listener) {
		if (listener != null)
			listener.onGetPermissionState(PERMISSION_CHECK_ERROR);
		return true;
	}
}
