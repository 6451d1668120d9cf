/*
 * Stand-in for the Vungle event callbacks (not served by any registry here).
 */
package com.vungle.publisher;

public interface EventListener {

	void onAdEnd();

	void onAdStart();

	void onVideoView(boolean isCompletedView, int watchedMillis, int videoDurationMillis);

	void onCachedAdAvailable();

	void onAdUnavailable(String reason);
}
