/*
 * Stand-in for the Crittercism crash-report SDK (not served by any registry here): reports nothing.
 */
package com.crittercism.app;

import android.content.Context;

public class Crittercism {

	private Crittercism() {
	}

	public static void initialize(Context context, String appId) {
	}
}
