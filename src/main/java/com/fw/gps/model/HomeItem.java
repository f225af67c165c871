package com.fw.gps.model;

import android.view.View.OnClickListener;

/**
 * One cell of Home's grid. A title of 0 marks an empty padding cell.
 */
public class HomeItem {
	public int icon;
	public int title;
	public OnClickListener listener;
}
