/*
 * Two view animations: a half-second fade-in and a half-second sideways shake for bad input.
 */
package com.rallevel.managermoney.utils;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;

public class AnimationUtil {

	/**
	 * 页面内容淡入
	 */
	public static void hideshowAnimator(View view) {
		AlphaAnimation animation = new AlphaAnimation(0f, 1f);
		animation.setDuration(500);
		view.startAnimation(animation);
	}

	/**
	 * 输入有误时左右抖动提示
	 */
	public static void showAnimation(View view) {
		// Moves the view from 0 to 10 px along X only.
		TranslateAnimation animation = new TranslateAnimation(0, 10, 0, 0);
		// A CycleInterpolator(5) repeats a sine wave five times, so across 500 ms the view swings
		// between -10 and +10 px, 100 ms per cycle.
		animation.setInterpolator(new CycleInterpolator(5));
		animation.setDuration(500);
		view.startAnimation(animation);
	}
}
