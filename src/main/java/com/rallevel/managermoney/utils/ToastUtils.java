/*
 * Shows short messages in a custom toast layout. Every showToast overload ends in getToast.
 * getToast reuses one static Toast, inflates a fresh view on each call, sets the text, gravity and
 * duration, and returns it. The resource-id overload looks up its string first. Exceptions are
 * caught and printed rather than thrown, so a failure simply shows nothing.
 */
package com.rallevel.managermoney.utils;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.rallevel.managermoney.R;

public class ToastUtils {
	
	private static Toast toast = null;
	
	public static void showToast(Context ctx,int resId){
		try {
			// An unknown resource id throws here, and the catch below swallows it.
			String textString = ctx.getResources().getString(resId);
			showToast(ctx, textString);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static void showToast(Context ctx,String textString){
		try {
			// Messages without an explicit gravity are centred.
			getToast(ctx, textString,Gravity.CENTER).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void showToast(Context ctx,String textString,int gravity){
		try {
			getToast(ctx, textString,gravity).show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public static Toast getToast(Context ctx, String textString, int gravity) {
		try {
			// The shared toast and its view hold the application, not the calling activity.
			ctx = ctx.getApplicationContext();
			if (toast == null) {
				// Created on the first call and kept for later calls.
				toast = new Toast(ctx);
			}
			LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.toast_view, null);
			TextView textView = (TextView) view.findViewById(R.id.toast_tips);
			// Null or empty text leaves the layout's own text in place.
			if(!TextUtils.isEmpty(textString)){
				textView.setText(textString);
			}
			// The view replaces the one from the previous call, so the reused toast always shows
			// the newest text.
			toast.setView(view);
			toast.setGravity(gravity,0, 0);
			toast.setDuration(300);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return toast;
	}
}
