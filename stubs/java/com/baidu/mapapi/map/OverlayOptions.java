/*
 * Stand-in for the Baidu map SDK's overlay options (the SDK cannot be had): what an overlay is made
 * from when it is added to a map.
 */
package com.baidu.mapapi.map;

public abstract class OverlayOptions {
	abstract Overlay create(BaiduMap map);
}
