/*
 * Helper holding one view animation, which slides a view down out of its place.
 */
package com.zalnorio.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

public class Animations {

	/**
	 * Slides the view down by its own height over the given milliseconds.
	 */
	public static void slideOutToBottom(View view, Animation.AnimationListener listener, int ms) {
		// The Y end value 1 is relative to the view's own height, so a 200 px view moves 200 px
		// down.
		TranslateAnimation animation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		animation.setDuration(ms);
		animation.setAnimationListener(listener);
		view.startAnimation(animation);
	}
}
