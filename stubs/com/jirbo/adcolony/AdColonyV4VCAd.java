/*
 * Stand-in for the AdColony rewarded video (not served by any registry here). No video is ever
 * available: show() only reports a finished attempt in which nothing was shown, and no view ever
 * counts towards a reward.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd {

	private AdColonyAdListener listener;

	public AdColonyV4VCAd(String zoneId) {
	}

	public AdColonyV4VCAd withListener(AdColonyAdListener listener) {
		this.listener = listener;
		return this;
	}

	public void show() {
		if (listener != null)
			listener.onAdColonyAdAttemptFinished(this);
	}

	public int getRemainingViewsUntilReward() {
		return 0;
	}
}
