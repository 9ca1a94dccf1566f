/*
 * String and boolean reads and writes against one private preferences file named managermoney.
 * Each accessor fetches the preferences from the given context.
 */
package com.rallevel.managermoney.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地缓存（SharedPreferences）
 */
public class CacheUtils {

	private static final String CACHE_FILE_NAME = "managermoney";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		// commit() writes synchronously on the calling thread and returns a success flag, which is
		// ignored here.
		getPreferences(context).edit().putString(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getPreferences(context).getBoolean(key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		getPreferences(context).edit().putBoolean(key, value).commit();
	}
}
