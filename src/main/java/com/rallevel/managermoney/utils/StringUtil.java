/*
 * True for null or zero-length strings, by delegating to TextUtils.isEmpty.
 */
package com.rallevel.managermoney.utils;

import android.text.TextUtils;

public class StringUtil {

	public static boolean isEmpty(String str) {
		return TextUtils.isEmpty(str);
	}
}
