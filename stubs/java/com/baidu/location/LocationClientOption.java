/*
 * Stand-in for the Baidu location SDK's options (the SDK cannot be had). The stand-in reads the
 * phone's own fixes, so the GPS switch and the coordinate type change nothing.
 */
package com.baidu.location;

public class LocationClientOption {
	int scanSpan;

	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	/** Milliseconds between fixes; under 1000 gives one fix a start. */
	public void setScanSpan(int scanSpan) {
		this.scanSpan = scanSpan;
	}
}
