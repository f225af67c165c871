package com.fw.gps.model;

import java.io.Serializable;

/**
 * The device handed to the setting, tracking and audio screens as the "device" extra.
 */
public class Device implements Serializable {
	private static final long serialVersionUID = 1L;
	public String name;
	public String model;
	public String mobile;
	public String imei;
	public int deviceId;
	public int devicetype;
	/** 1 sends commands through the web service, anything else by SMS to the device's number. */
	public int sendtype;
}
