/*
 * Stand-in for the AdColony ad (not served by any registry here): an ad is never shown.
 */
package com.jirbo.adcolony;

public class AdColonyAd {

	public boolean shown() {
		return false;
	}
}
