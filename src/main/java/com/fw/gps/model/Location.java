/*
 * Plain data holder for one reported position, with public fields for coordinates, address, times,
 * speed, course, status flags and device id.
 */
package com.fw.gps.model;

public class Location {
	public String name;
	public double lat;
	public double lng;
	public String address;
	public String time ;
	public String StopTime ;
	public double speed;
	public String course;
	public String strStatus;
	public int intStatus;
	public boolean isStop ;
	public int isGPS ;
	public int bt;
	public int batarry;
	public String serverTime;  
	public int deviceid;
}
