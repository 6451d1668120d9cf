/*
 * Stand-in for the Google Analytics Tracker (not served by any registry here). There is no
 * analytics service, so hits go nowhere.
 */
package com.google.android.gms.analytics;

import java.util.Map;

public class Tracker {

	Tracker(String trackingId) {
	}

	public void setScreenName(String screenName) {
	}

	public void send(Map<String, String> params) {
	}
}
