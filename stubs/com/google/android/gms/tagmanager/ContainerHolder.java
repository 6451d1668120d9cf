/*
 * Stand-in for the Google Tag Manager ContainerHolder (not served by any registry here).
 */
package com.google.android.gms.tagmanager;

public class ContainerHolder {

	private final Container container;

	ContainerHolder(Container container) {
		this.container = container;
	}

	public Container getContainer() {
		return container;
	}
}
