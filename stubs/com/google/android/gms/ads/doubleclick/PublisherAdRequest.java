/*
 * Stand-in for the DoubleClick PublisherAdRequest (not served by any registry here).
 */
package com.google.android.gms.ads.doubleclick;

public final class PublisherAdRequest {

	/** The error code a load reports when no ad is served. */
	public static final int ERROR_CODE_NO_FILL = 3;

	private PublisherAdRequest() {
	}

	public static final class Builder {

		/**
		 * Device id ignored, unlike the real builder.
		 */
		public Builder addTestDevice(String deviceId) {
			return this;
		}

		public PublisherAdRequest build() {
			return new PublisherAdRequest();
		}
	}
}
