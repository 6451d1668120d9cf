/*
 * Stand-in for the AdColony reward callback (not served by any registry here); never called.
 */
package com.jirbo.adcolony;

public interface AdColonyV4VCListener {

	void onAdColonyV4VCReward(AdColonyV4VCReward reward);
}
