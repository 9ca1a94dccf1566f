/*
 * Shows the go-to-register or go-to-login prompt through one shared static dialog, so a new prompt
 * first dismisses the old one.
 */
package com.rallevel.managermoney.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * 去注册、去登录提示框
 */
public class DialogUtil {

	private static AlertDialog dialog;

	public static void showGoToRegisterDialog(Activity activity, View.OnClickListener listener) {
		showDialog(activity, "该手机号尚未注册，是否立即注册？", "去注册", listener);
	}

	public static void showGoToLoginDialog(Activity activity, View.OnClickListener listener) {
		showDialog(activity, "该手机号已注册，是否直接登录？", "去登录", listener);
	}

	private static void showDialog(Activity activity, String message, String action, View.OnClickListener listener) {
		dismissDialog();
		dialog = new AlertDialog.Builder(activity).setMessage(message)
				.setPositiveButton(action, null).setNegativeButton("取消", null).create();
		dialog.show();
		// A listener set directly on the button replaces the default handling, so tapping it does
		// not dismiss the dialog; the listener has to call dismissDialog itself.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(listener);
	}

	public static void dismissDialog() {
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
}
