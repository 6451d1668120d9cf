/*
 * Stand-in for the OpenX video interstitial callbacks (not served by any registry here).
 */
package com.liquidum.openxlib.lib;

import android.view.MotionEvent;
import android.view.View;

public interface OpenXVideoInterstitialListener {

	void onVideoInterstitialCompletion();

	boolean onVideoInterstitialFailure(int what, int extra);

	void onVideoInterstitialPrepared();

	boolean onVideoInterstitialTouch(View view, MotionEvent event);
}
