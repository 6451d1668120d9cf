/*
 * onCreate stores the app-wide figures in statics: screen size, density, and the ad and
 * bottom-menu heights converted from dp to pixels. It also stores a static reference to the
 * application, which the premium helpers read and write through shared preferences. The tracker
 * and the file manager's index are built on first request and kept for the life of the process.
 * Until onCreate has run, the static getters return 0 and isPremium and setPremium have no
 * instance to use.
 */
package com.zalnorio;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.tagmanager.TagManager;
import com.zalnorio.utils.ContainerHolderSingleton;
import com.zalnorio.utils.InvertedIndex;
import com.zalnorio.utils.PreferencesConstants;

/**
 * The application: premium state, screen figures, the analytics tracker, the tag manager
 * container and the file manager's search index, shared by every screen.
 */
public class DMApplication extends Application {

	/**
	 * Set in onCreate; isPremium and setPremium dereference it.
	 */
	private static DMApplication instance;

	/** When the buy premium dialog was last due; 0 until read from preferences. */
	public static long timeBuyPremiumDialog;

	private static int screenWidth;
	private static int screenHeight;
	private static int screenDensity;
	private static int intScreenDensityRatio;
	private static int adMargin;
	private static int bottomMenuMargin;

	private Tracker tracker;
	private InvertedIndex fileManagerIndex;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;

		DisplayMetrics metrics = new DisplayMetrics();
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metrics);
		screenWidth = metrics.widthPixels;
		screenHeight = metrics.heightPixels;
		screenDensity = metrics.densityDpi;
		// Rounded to an int, so a density of 1.5 gives 2 and 0.75 gives 1.
		intScreenDensityRatio = Math.round(metrics.density);
		// The banner is 50 dp high; the bottom menu 40 dp.
		adMargin = (int) (50 * metrics.density + 0.5f);
		// Adding 0.5 before the cast rounds to the nearest pixel. At density 1.5, 40 dp is 60.5
		// before the cast and becomes 60 px, and 50 dp becomes 75 px.
		bottomMenuMargin = (int) (40 * metrics.density + 0.5f);

		// Starts loading the tag manager container named by the gtm_container_id resource and
		// hands the result to ContainerHolderSingleton for other code to read.
		ContainerHolderSingleton.setContainerHolder(TagManager.getInstance(this)
				.loadContainerPreferNonDefault(getString(R.string.gtm_container_id)));
	}

	/**
	 * Synchronized, so callers on different threads share one tracker. It is created on first use
	 * from the ga_trackingId resource.
	 */
	public synchronized Tracker getTracker() {
		if (tracker == null) {
			tracker = GoogleAnalytics.getInstance(this).newTracker(getString(R.string.ga_trackingId));
		}
		return tracker;
	}

	/** The search index of the file manager's files, one for the whole app. */
	public synchronized InvertedIndex getFileManagerIndex() {
		// Created empty on first call. Every caller fills and reads this same object.
		if (fileManagerIndex == null) {
			fileManagerIndex = new InvertedIndex();
		}
		return fileManagerIndex;
	}

	public static boolean isPremium() {
		// Reads the flag from the preferences file on each call, so a setPremium is seen at once.
		// Returns false when the flag has never been written.
		SharedPreferences prefs = instance.getSharedPreferences(PreferencesConstants.PREFRENCES_NAME, MODE_PRIVATE);
		return prefs.getBoolean(PreferencesConstants.IS_PREMIUM_PREFS_NAME, false);
	}

	public static void setPremium(boolean premium) {
		SharedPreferences.Editor editor = instance.getSharedPreferences(PreferencesConstants.PREFRENCES_NAME, MODE_PRIVATE).edit();
		editor.putBoolean(PreferencesConstants.IS_PREMIUM_PREFS_NAME, premium);
		// commit writes the change before returning, on the calling thread.
		editor.commit();
	}

	/** Shows the soft keyboard for the view, or hides it. */
	public static void showKeyboard(View view, boolean show) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		if (show) {
			// Focus comes first so the input method has a focused view to attach to.
			view.requestFocus();
			imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
		} else {
			// Hiding goes through the view's window token, so the view does not need focus.
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
		}
	}

	public static int getScreenWidth() {
		return screenWidth;
	}

	public static int getScreenHeight() {
		return screenHeight;
	}

	/** Dots per inch (160 is 1 px per dp). */
	public static int getScreenDensity() {
		return screenDensity;
	}

	/** Pixels per dp, rounded. */
	public static int getIntScreenDensityRatio() {
		return intScreenDensityRatio;
	}

	/** Height of the ad banner, in pixels. */
	public static int getAdMargin() {
		return adMargin;
	}

	/** Height of the bottom menu, in pixels. */
	public static int getBottomMenuMargin() {
		return bottomMenuMargin;
	}
}
