/*
 * Stand-in for the Google Tag Manager SDK (not served by any registry here): loads the app's
 * remote-config container. There is no server, so the container is empty unless a test fills it
 * with setTestValue(key, value) once the app has loaded it: each load (a new app process, as
 * Robolectric gives each test) starts empty again.
 */
package com.google.android.gms.tagmanager;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class TagManager {

	private static TagManager instance;
	private static final Map<String, String> values = new HashMap<String, String>();

	private TagManager() {
	}

	public static synchronized TagManager getInstance(Context context) {
		if (instance == null)
			instance = new TagManager();
		return instance;
	}

	public ContainerHolder loadContainerPreferNonDefault(String containerId) {
		synchronized (values) {
			// All containers share this map, so a later load empties ones handed out before.
			values.clear();
		}
		return new ContainerHolder(new Container(values));
	}

	/** Test hook: puts a key/value into every container, loaded or not. */
	public static void setTestValue(String key, String value) {
		synchronized (values) {
			values.put(key, value);
		}
	}
}
