/*
 * Stand-in for the OpenX VAST video interstitial view (not served by any registry here). No video
 * is ever served: LoadInterstitial reports a failure to its listener, posted on the main thread.
 * videoInfo and vastData hold an empty ad.
 */
package com.liquidum.openxlib.lib;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.VideoView;

import java.util.ArrayList;
import java.util.List;

public class OpenXVideoVASTInterstitial extends VideoView {

	public VideoInfo videoInfo = new VideoInfo();
	public VASTData vastData = new VASTData();

	private final Handler handler = new Handler(Looper.getMainLooper());

	public OpenXVideoVASTInterstitial(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void LoadInterstitial(int zoneId, boolean preload, final OpenXVideoInterstitialListener listener) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onVideoInterstitialFailure(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
			}
		});
	}

	public void logImpression() {
	}

	public static class VideoInfo {
		/** Seconds before the video may be skipped. */
		public int durationBeforeSkip;
		public String clickUrl;
	}

	public static class VASTData {
		private final List<String> clickTrackingUrl = new ArrayList<String>();

		public String getClickThroughUrl() {
			return null;
		}

		public List<String> getClickTrackingUrl() {
			return clickTrackingUrl;
		}
	}
}
