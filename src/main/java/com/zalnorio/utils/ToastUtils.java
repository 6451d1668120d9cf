/*
 * Static helpers that show a toast: display uses the long duration and both displayShort overloads
 * the short one, taking either text or a string resource id.
 */
package com.zalnorio.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {

	public static void display(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	public static void displayShort(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void displayShort(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
