/*
 * Holds one static loading dialog: showLoading dismisses any previous one before showing a new
 * one. dismiss ignores its activity argument.
 */
package com.rallevel.managermoney.utils;

import android.app.Activity;
import android.app.ProgressDialog;

/**
 * 网络请求时的加载框，同时只显示一个
 */
public class ProgressDialogUtil {

	private static ProgressDialog dialog;

	public static void showLoading(Activity activity) {
		dismiss(activity);
		dialog = ProgressDialog.show(activity, null, "加载中…");
	}

	public static void dismiss(Activity activity) {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
