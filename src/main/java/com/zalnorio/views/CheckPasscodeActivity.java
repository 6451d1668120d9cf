/*
 * Builds on PasscodeEntryActivity: once its own layout is set it wires the four digit fields and
 * sets the texts, and every full entry is compared with the stored passcode.
 */
package com.zalnorio.views;

import android.content.Intent;
import android.os.Bundle;

import com.zalnorio.R;
import com.zalnorio.utils.PreferencesConstants;

/**
 * The lock screen SessionFragmentActivity starts for result (LOGIN_REQUEST_CODE) when the passcode
 * lock is on. It finishes with RESULT_OK only for the passcode stored under passcodeLockValue.
 */
public class CheckPasscodeActivity extends PasscodeEntryActivity {

	public CheckPasscodeActivity() {
		super();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_passcode_activity);
		setUpPasscodeViews();
		passcodeTitle.setText(R.string.enter_passcode);
		description.setText(R.string.passcode_description);
	}

	@Override
	protected void onPasscodeEntered(String passcode) {
		// When no passcode is stored, getString returns null and equals gives false, so no entry
		// unlocks.
		if (passcode.equals(prefs.getString(PreferencesConstants.PASSCODE_LOCK_VALUE_PREFRENCES_NAME, null))) {
			setResult(RESULT_OK);
			finish();
		} else {
			showError(R.string.passcode_incorrect);
			// A wrong code shows the message and empties the fields for a new try, with focus back
			// on the first.
			clearDigits();
		}
	}

	// Back leaves the app for the home screen and keeps this screen on top of the app, still
	// locked.
	@Override
	public void onBackPressed() {
		Intent homeIntent = new Intent(Intent.ACTION_MAIN);
		homeIntent.addCategory(Intent.CATEGORY_HOME);
		homeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(homeIntent);
	}
}
