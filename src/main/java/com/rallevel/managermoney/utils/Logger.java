/*
 * Debug-only logger with a fixed default tag. The overload taking a tag lets callers override it,
 * and String.valueOf turns a null message into the text null.
 */
package com.rallevel.managermoney.utils;

import android.util.Log;

import com.rallevel.managermoney.BuildConfig;

/**
 * 日志，仅调试包输出
 */
public class Logger {

	private static final Logger defaultLogger = new Logger("managermoney");

	private final String tag;

	private Logger(String tag) {
		this.tag = tag;
	}

	public static Logger getDefaultLogger() {
		return defaultLogger;
	}

	public void d(String msg) {
		d(tag, msg);
	}

	public void d(String tag, String msg) {
		if (BuildConfig.DEBUG) {
			Log.d(tag, String.valueOf(msg));
		}
	}

	public void e(String msg) {
		if (BuildConfig.DEBUG) {
			Log.e(tag, String.valueOf(msg));
		}
	}
}
