/*
 * Reads and writes booleans in the app's preferences. Each check box writes its key the moment it
 * changes, while the passcode switch turns on only through PasscodeSetterActivity and its result
 * in onActivityResult, and turning it off deletes the stored passcode at once. The cookie button
 * clears the cookie store and sends a broadcast.
 */
package com.zalnorio.views;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.zalnorio.R;
import com.zalnorio.utils.PreferencesConstants;
import com.zalnorio.utils.SessionFragmentActivity;
import com.zalnorio.utils.ToastUtils;

/**
 * The settings the app reads from "dm_preferences": portrait lock, private mode, large files on
 * Wi-Fi and the passcode lock, plus clearing the cookies.
 */
public class SettingsActivity extends SessionFragmentActivity {

	/**
	 * Used only to tell the setter's result apart in onActivityResult.
	 */
	private static final int SET_PASSCODE_REQUEST_CODE = 1;

	private SharedPreferences prefs;
	private Switch passcodeLockSwitch;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);
		prefs = getSharedPreferences(PreferencesConstants.PREFRENCES_NAME, MODE_PRIVATE);

		bindCheckBox((CheckBox) findViewById(R.id.portraitLockCheckBox),
				PreferencesConstants.PORTRAIT_LOCK_PREFRENCES_NAME);
		bindCheckBox((CheckBox) findViewById(R.id.privateModeCheckBox),
				PreferencesConstants.PRIVATE_MODE_PREFRENCES_NAME);
		bindCheckBox((CheckBox) findViewById(R.id.largeFilesOnWifiCheckBox),
				PreferencesConstants.LARGE_FILES_ON_WIFI_PREFRENCES_NAME);

		passcodeLockSwitch = (Switch) findViewById(R.id.passcodeLockSwitch);
		passcodeLockSwitch.setChecked(prefs.getBoolean(PreferencesConstants.PASSCODE_LOCK_PREFRENCES_NAME, false));
		// A tap or a swipe; the code's own changes match the stored state and are passed over.
		passcodeLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// E.g. with the lock off, a tap to on calls setChecked(false) below, which comes
				// back here with false, equal to the stored false, and returns.
				if (isChecked == prefs.getBoolean(PreferencesConstants.PASSCODE_LOCK_PREFRENCES_NAME, false)) {
					return;
				}
				if (isChecked) {
					// On only once the setter has stored a passcode (see onActivityResult).
					passcodeLockSwitch.setChecked(false);
					// The setter is part of the app: coming back from it asks nothing.
					lock = false;
					startActivityForResult(new Intent(SettingsActivity.this, PasscodeSetterActivity.class),
							SET_PASSCODE_REQUEST_CODE);
				} else {
					// Turning the lock off removes the stored value too, so no old passcode is
					// left behind.
					SharedPreferences.Editor editor = prefs.edit();
					editor.putBoolean(PreferencesConstants.PASSCODE_LOCK_PREFRENCES_NAME, false);
					editor.remove(PreferencesConstants.PASSCODE_LOCK_VALUE_PREFRENCES_NAME);
					editor.commit();
				}
			}
		});

		findViewById(R.id.clearCookiesButton).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null callback means the outcome of the removal is not reported.
				CookieManager.getInstance().removeAllCookies(null);
				// FragmentBrowser clears the web views' local storage on this broadcast.
				sendBroadcast(new Intent("clearWebViewsCookies"));
				ToastUtils.displayShort(SettingsActivity.this, R.string.settings_cookies_cleared);
			}
		});
	}

	private void bindCheckBox(CheckBox checkBox, final String key) {
		// Every check box is off when its key was never written.
		checkBox.setChecked(prefs.getBoolean(key, false));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putBoolean(key, isChecked);
				// commit writes synchronously, so the setting is stored before the listener
				// returns.
				editor.commit();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SET_PASSCODE_REQUEST_CODE) {
			// On only when the setter finished with RESULT_OK and both the flag and the value are
			// stored; a cancelled setter leaves the switch off. Any change this makes reaches the
			// listener, which returns because it matches the stored flag.
			passcodeLockSwitch.setChecked(resultCode == RESULT_OK
					&& prefs.getBoolean(PreferencesConstants.PASSCODE_LOCK_PREFRENCES_NAME, false)
					&& prefs.getString(PreferencesConstants.PASSCODE_LOCK_VALUE_PREFRENCES_NAME, null) != null);
		}
	}
}
