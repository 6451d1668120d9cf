/*
 * Stand-in for the Vungle ad settings (not served by any registry here).
 */
package com.vungle.publisher;

public class AdConfig {

	public void setIncentivized(boolean incentivized) {
	}
}
