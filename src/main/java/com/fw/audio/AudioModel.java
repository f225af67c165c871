package com.fw.audio;

/**
 * One recording of the Audio screen.
 */
public class AudioModel {
	private String id;
	private String path;
	private String date;
	/** The length in seconds. */
	private String time;
	private String amrType;
	/** True for a recording sent from this app, false for one the device made. */
	private boolean fromMe;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void setAmrType(String amrType) {
		this.amrType = amrType;
	}

	public boolean isFromMe() {
		return fromMe;
	}

	public void setFromMe(boolean fromMe) {
		this.fromMe = fromMe;
	}
}
