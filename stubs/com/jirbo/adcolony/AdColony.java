/*
 * Stand-in for the AdColony SDK (not served by any registry here). No video is ever available,
 * so the availability listeners are never told of one and no reward is ever given.
 */
package com.jirbo.adcolony;

import android.app.Activity;

public class AdColony {

	private AdColony() {
	}

	public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
	}

	/**
	 * Always false here; the real SDK checks the device's screen.
	 */
	public static boolean isTablet() {
		return false;
	}

	public static void addV4VCListener(AdColonyV4VCListener listener) {
	}

	public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
	}

	public static void pause() {
	}

	public static void resume(Activity activity) {
	}
}
