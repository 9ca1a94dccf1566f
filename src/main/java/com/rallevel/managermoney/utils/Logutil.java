/*
 * Static error logging with a caller-given tag, printed only in debug builds.
 */
package com.rallevel.managermoney.utils;

import android.util.Log;

import com.rallevel.managermoney.BuildConfig;

public class Logutil {

	public static void e(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
