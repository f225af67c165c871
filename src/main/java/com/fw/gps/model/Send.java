package com.fw.gps.model;

/**
 * A command sent by SMS, as kept in the send log.
 */
public class Send {
	public String imei;
	public String time;
	public int sendtype;
	public String command;
	public String description;
}
