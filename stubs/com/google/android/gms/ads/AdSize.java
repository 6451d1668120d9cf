/*
 * Stand-in for the Google Mobile Ads AdSize (not served by any registry here): the banner size.
 */
package com.google.android.gms.ads;

public final class AdSize {

	public static final AdSize BANNER = new AdSize();

	private AdSize() {
	}
}
