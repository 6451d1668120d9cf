/*
 * Static holder for the Tag Manager ContainerHolder: one part of the app stores it with
 * setContainerHolder and other code reads it back. It returns null until set.
 */
package com.zalnorio.utils;

import com.google.android.gms.tagmanager.ContainerHolder;

/**
 * Holds the tag manager container loaded when the app starts, for every screen to read.
 */
public class ContainerHolderSingleton {

	private static ContainerHolder containerHolder;

	private ContainerHolderSingleton() {
	}

	public static ContainerHolder getContainerHolder() {
		return containerHolder;
	}

	public static void setContainerHolder(ContainerHolder holder) {
		containerHolder = holder;
	}
}
