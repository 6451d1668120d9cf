/*
 * Serves as a base screen that puts the app back behind a passcode after the user has been away.
 * onStart reads the passcode-lock flag and, when it is set, stores a CheckPasscodeActivity
 * instance as the screen to launch. onPause saves the current time in the session preferences.
 * onResume compares that time with now and starts the passcode screen for a result if more than
 * 2000 ms have passed. onActivityResult, on RESULT_OK, marks the user logged in, clears the shared
 * MainActivity flags and stamps the time again.
 */
package com.zalnorio.utils;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.zalnorio.DMApplication;
import com.zalnorio.views.CheckPasscodeActivity;
import com.zalnorio.views.MainActivity;

import java.util.Date;

public class SessionFragmentActivity extends FragmentActivity {
	protected boolean isLoggedIn;
	/**
	 * Set this to false to skip the check on the next resume only; onResume always sets it back to
	 * true.
	 */
	public boolean lock = true;
	/**
	 * Used only for its getClass() when building the intent. Null means the passcode lock is off.
	 */
	protected Activity loginActivity;
	public static final String SESSION_PREFERENCES_NAME = "session_preferences_name";
	public static final String TIME_PREFERENCES_NAME = "time_name";
	private SharedPreferences prefs;
	public final static int LOGIN_REQUEST_CODE = 12;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Settings.Secure.getInt(getContentResolver(),
				Settings.Secure.ADB_ENABLED, 0);

		prefs = getSharedPreferences(SESSION_PREFERENCES_NAME, MODE_PRIVATE);

	}

	public SessionFragmentActivity() {
		super();
	}

	// Every screen of the app asks for the passcode on return while the lock is on.
	@Override
	protected void onStart() {
		super.onStart();
		// Runs on every start, so a change to the lock setting takes effect the next time the
		// screen starts. The new CheckPasscodeActivity instance only carries its class.
		setLoginActivity(getSharedPreferences(PreferencesConstants.PREFRENCES_NAME, MODE_PRIVATE).getBoolean(
				PreferencesConstants.PASSCODE_LOCK_PREFRENCES_NAME, false) ? new CheckPasscodeActivity() : null);
	}

	// whenever the user leaves the app...
	@Override
	protected void onPause() {
		super.onPause();

		// Set the viewing time
		System.out.println("SessionFragmentActivity onPause");
		// The same moment is stored in three places: a static field, the session time key and the
		// buy-premium key.
		DMApplication.timeBuyPremiumDialog = new Date().getTime();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putLong(TIME_PREFERENCES_NAME, new Date().getTime());
		editor.putLong(PreferencesConstants.SHOW_BUY_PREMIUM_DIALOG,
				new Date().getTime());
		// commit writes the values synchronously, so onResume can read them afterwards.
		editor.commit();
	}

	// whenever the user re-enters the app..
	@Override
	protected void onResume() {
		super.onResume();
		// If no pause has been recorded, the default is the current time, so the gap is about 0
		// and no prompt appears. Example: a pause at 10 000 and a resume at 13 500 gives 3500 >
		// 2000, so the prompt shows; a resume at 11 500 gives 1500, so it does not.
		long time = prefs.getLong(TIME_PREFERENCES_NAME, new Date().getTime());

		long nowDate = new Date().getTime();

		if (loginActivity != null && lock
				&& !MainActivity.adColonyIsShowing && nowDate - time > 2000) {

			System.out.println("SessionFragmentActivity onResume Time:"
					+ (nowDate - time));
			// These MainActivity flags are raised before the passcode screen opens and are cleared
			// only on a successful result.
			MainActivity.isAdShowenNewLogic = true;
			MainActivity.isInterruptionThirdLogic = true;

			isLoggedIn = false;
			Intent loginIntent = new Intent(getApplicationContext(),
					loginActivity.getClass());
			startActivityForResult(loginIntent, LOGIN_REQUEST_CODE);
		}

		// This runs whether or not the prompt was shown.
		lock = true;
	}

	public Activity getLoginActivity() {
		return loginActivity;
	}

	public void setLoginActivity(Activity homeActivity) {
		this.loginActivity = homeActivity;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("SessionFragmentActivity onActivityResult");
		super.onActivityResult(requestCode, resultCode, data);

		// Other request codes go to super only. A result other than OK leaves isLoggedIn false and
		// does not update the time.
		if (loginActivity != null && requestCode == LOGIN_REQUEST_CODE) {
			if (resultCode == Activity.RESULT_OK) {
				System.out
						.println("SessionFragmentActivity onActivityResult Result Code OK");
				isLoggedIn = true;
				MainActivity.isAdShowenNewLogic = false;
				MainActivity.isInterruptionThirdLogic = false;
				MainActivity.adColonyIsShowing = false;
				SharedPreferences.Editor editor = prefs.edit();
				// Android calls onActivityResult before onResume. The pause that opened the
				// passcode screen saved an older time, so without this stamp a user who took
				// longer than 2 s to enter the code would be asked again at once.
				editor.putLong(TIME_PREFERENCES_NAME, new Date().getTime());
				editor.commit();
			}
		}
		System.out.println("isLoggedIn1=" + isLoggedIn);
	}

}
