/*
 * Stand-in for the Baidu location SDK's listener (the SDK cannot be had): told each fix.
 */
package com.baidu.location;

public interface BDLocationListener {
	void onReceiveLocation(BDLocation location);
}
