/*
 * Stand-in for the Google Tag Manager Container (not served by any registry here): getString
 * gives "" for a key it does not hold, as the real one does. Filled only by TagManager's test hook.
 */
package com.google.android.gms.tagmanager;

import java.util.Map;

public class Container {

	private final Map<String, String> values;

	Container(Map<String, String> values) {
		this.values = values;
	}

	public String getString(String key) {
		synchronized (values) {
			String value = values.get(key);
			return value != null ? value : "";
		}
	}
}
