/*
 * Stand-in for the DoubleClick banner view (not served by any registry here). No ad is ever
 * served: a load reports "no fill", posted on the main thread, to the listener set at that time.
 * The view stays empty.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;

public class PublisherAdView extends View {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private AdListener adListener;

	public PublisherAdView(Context context) {
		super(context);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An unfilled banner takes no room.
		setMeasuredDimension(0, 0);
	}

	/**
	 * Ignored here, as is setAdUnitId; the real view keeps both and throws at loadAd if either is
	 * unset.
	 */
	public void setAdSizes(AdSize... adSizes) {
	}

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

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
		handler.removeCallbacksAndMessages(null);
		adListener = null;
	}
}
