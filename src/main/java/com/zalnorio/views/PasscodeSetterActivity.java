/*
 * Runs the four fields of PasscodeEntryActivity through two rounds told apart by firstPasscode:
 * the first entry is remembered, and the second is compared with it.
 */
package com.zalnorio.views;

import android.content.SharedPreferences;
import android.os.Bundle;

import com.zalnorio.R;
import com.zalnorio.utils.PreferencesConstants;

/**
 * Sets the passcode lock: four digits, then the same four again. A match stores passcodeLockValue,
 * turns passcodeLock on and finishes with RESULT_OK; a mismatch starts over.
 */
public class PasscodeSetterActivity extends PasscodeEntryActivity {

	/** The first entry, while the confirmation is asked for; null while the first is asked for. */
	private String firstPasscode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.passcode_setter_activity);
		setUpPasscodeViews();
		passcodeTitle.setText(R.string.enter_passcode);
		description.setText(R.string.passcodeDescription);
	}

	@Override
	protected void onPasscodeEntered(String passcode) {
		if (firstPasscode == null) {
			firstPasscode = passcode;
			// Clears any mismatch message left from an earlier round.
			hideError();
			passcodeTitle.setText(R.string.confirm_passcode);
			clearDigits();
		} else if (firstPasscode.equals(passcode)) {
			// The value and the flag go in one commit, so the result check in SettingsActivity
			// sees both.
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(PreferencesConstants.PASSCODE_LOCK_VALUE_PREFRENCES_NAME, passcode);
			editor.putBoolean(PreferencesConstants.PASSCODE_LOCK_PREFRENCES_NAME, true);
			editor.commit();
			setResult(RESULT_OK);
			finish();
		} else {
			// Forgetting the first entry makes the next full code a new first entry rather than a
			// confirmation.
			firstPasscode = null;
			showError(R.string.passcode_and_confimation_not_the_same);
			passcodeTitle.setText(R.string.enter_passcode);
			clearDigits();
		}
	}
}
