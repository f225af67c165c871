/*
 * Cuts text to a maximum length and adds an ellipsis; with max 5, "abcdef" and "abcde" both become
 * "abcde…".
 */
package com.fw.gps.util;

import android.text.TextUtils;

public class TextUtil {
	
	/**
	 * 该方法返回这样一个字符串，如果参数text的长度不小于maxTextLength，则返回前maxTextLength个字符+"…"，否则返回text。
	 */
	public static String MaxTextLengthChange(int maxTextLength,String text){
		if (!TextUtils.isEmpty(text)&&text.length()>=maxTextLength) {
			text=text.substring(0, maxTextLength)+"…";
		}
		return text;
	}

}
