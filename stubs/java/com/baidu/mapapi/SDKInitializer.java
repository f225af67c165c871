/*
 * Stand-in for the Baidu map SDK's initializer (the SDK cannot be had). The SDK loads its native
 * engine here; the stand-ins need nothing loaded.
 */
package com.baidu.mapapi;

import android.content.Context;

public class SDKInitializer {
	public static void initialize(Context applicationContext) {
	}
}
