/*
 * Stand-in for the Baidu map SDK's engine listener (the SDK cannot be had): told the result of the
 * SDK's key check.
 */
package com.baidu.lbsapi;

public interface MKGeneralListener {
	void onGetPermissionState(int iError);
}
