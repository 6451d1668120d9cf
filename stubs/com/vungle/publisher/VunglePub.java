/*
 * Stand-in for the Vungle SDK (not served by any registry here). Nothing is ever cached, so no
 * ad plays and no view is ever reported.
 */
package com.vungle.publisher;

import android.content.Context;

public class VunglePub {

	private static final VunglePub instance = new VunglePub();
	private final AdConfig globalAdConfig = new AdConfig();
	private EventListener eventListener;

	private VunglePub() {
	}

	public static VunglePub getInstance() {
		return instance;
	}

	public void init(Context context, String appId) {
	}

	public AdConfig getGlobalAdConfig() {
		return globalAdConfig;
	}

	public void setEventListener(EventListener eventListener) {
		this.eventListener = eventListener;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	public boolean isCachedAdAvailable() {
		return false;
	}

	public void playAd() {
		if (eventListener != null)
			eventListener.onAdUnavailable("No cached ad");
	}
}
