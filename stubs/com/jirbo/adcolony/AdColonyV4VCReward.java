/*
 * Stand-in for the AdColony reward (not served by any registry here): never a success.
 */
package com.jirbo.adcolony;

public class AdColonyV4VCReward {

	public boolean success() {
		return false;
	}
}
