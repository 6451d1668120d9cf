/*
 * Stand-in for the DoubleClick interstitial (not served by any registry here). No ad is ever
 * served: a load reports "no fill", posted on the main thread; isLoaded() stays false.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;

public class PublisherInterstitialAd {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;

	public PublisherInterstitialAd(Context context) {
	}

	/**
	 * Ignored here; the real ad keeps the id and throws at loadAd if it is unset.
	 */
	public void setAdUnitId(String adUnitId) {
	}

	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}

	public void loadAd(PublisherAdRequest request) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (adListener != null)
					adListener.onAdFailedToLoad(PublisherAdRequest.ERROR_CODE_NO_FILL);
			}
		});
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
