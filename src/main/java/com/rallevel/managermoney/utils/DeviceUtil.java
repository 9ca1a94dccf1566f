/*
 * Reads app version, device model, ANDROID_ID, manifest channel and screen size. init caches the
 * version code and name in statics. Until init succeeds, the version getters return 0 and null.
 */
package com.rallevel.managermoney.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

/**
 * 设备与应用版本信息
 */
public class DeviceUtil {

	private static int appVersionCode;
	private static String appVersionName;

	/**
	 * 读取本应用的版本号和版本名称
	 */
	public static void init(Context context) {
		try {
			// Flags 0 fetch only the basic package info, which is enough for the version fields.
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			appVersionCode = info.versionCode;
			appVersionName = info.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// On failure the cached version fields keep their previous values.
			Logutil.e("DeviceUtil", e.toString());
		}
	}

	public static int getAppVersionCode() {
		return appVersionCode;
	}

	public static String getAppVersionName() {
		return appVersionName;
	}

	public static String getDeviceModel() {
		return Build.MODEL;
	}

	public static String getDeviceId(Context context) {
		return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * 渠道：清单中的 UMENG_CHANNEL
	 */
	public static String getChannel(Context context) {
		try {
			ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);
			// Bundle.getString returns null when the manifest has no such meta-data key; an empty
			// string comes only from a failed package lookup.
			return info.metaData.getString("UMENG_CHANNEL");
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	/**
	 * 屏幕分辨率，如 1080*1920
	 */
	public static String getResolution(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		// The pixel counts follow the current orientation, so a 720-wide, 1280-high portrait
		// screen gives 720*1280, and landscape gives 1280*720.
		return dm.widthPixels + "*" + dm.heightPixels;
	}
}
