/*
 * Holds one key and value pair plus a display title, in public fields.
 */
package com.fw.gps.model;

public class OBDP {
	public String key;
	public String value;
	public String title;
}
