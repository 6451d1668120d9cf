/*
 * Holds the four fields and the shared views that subclasses reach directly, plus the preferences
 * the passcode lives in. setUpPasscodeViews must run after setContentView and before any other
 * helper, since it fills every field. Each field's watcher rebuilds the code with getPasscode
 * after every change and either hands it on or moves focus, and clearDigits and the error helpers
 * let a subclass restart the entry.
 */
package com.zalnorio.views;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.zalnorio.R;
import com.zalnorio.utils.PreferencesConstants;

/**
 * The four digit fields shared by CheckPasscodeActivity and PasscodeSetterActivity: one digit per
 * field, focus moves on as each digit is typed, and a full code goes to onPasscodeEntered.
 * A subclass sets its layout (with editText1..4, passcodeTitle, error and description) and then
 * calls setUpPasscodeViews().
 */
public abstract class PasscodeEntryActivity extends Activity {

	protected EditText[] digits;
	protected TextView passcodeTitle;
	protected TextView error;
	protected TextView description;
	protected SharedPreferences prefs;

	/** Called once all four fields hold a digit, with the four digits in order. */
	protected abstract void onPasscodeEntered(String passcode);

	protected void setUpPasscodeViews() {
		prefs = getSharedPreferences(PreferencesConstants.PREFRENCES_NAME, MODE_PRIVATE);
		passcodeTitle = (TextView) findViewById(R.id.passcodeTitle);
		error = (TextView) findViewById(R.id.error);
		description = (TextView) findViewById(R.id.description);
		digits = new EditText[] { (EditText) findViewById(R.id.editText1),
				(EditText) findViewById(R.id.editText2),
				(EditText) findViewById(R.id.editText3),
				(EditText) findViewById(R.id.editText4) };

		for (int i = 0; i < digits.length; i++) {
			final int index = i;
			digits[i].addTextChangedListener(new TextWatcher() {
				public void afterTextChanged(Editable s) {
					// Clearing a field also fires the watcher; an empty field neither submits nor
					// moves focus, so clearDigits does not cascade.
					if (s.length() == 0) {
						return;
					}
					// Checks all four fields, not just this one, so digits typed out of order
					// still complete the code; e.g. with fields 1, 2 and 4 filled, typing into 3
					// submits.
					String passcode = getPasscode();
					if (passcode != null) {
						onPasscodeEntered(passcode);
					} else if (index < digits.length - 1) {
						digits[index + 1].requestFocus();
					}
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}
			});
		}
		digits[0].requestFocus();
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
	}

	/** The four digits, or null while a field is still empty. */
	protected String getPasscode() {
		StringBuilder passcode = new StringBuilder();
		for (EditText digit : digits) {
			// A field with more than one character also counts as incomplete.
			if (digit.getText().length() != 1) {
				return null;
			}
			passcode.append(digit.getText());
		}
		return passcode.toString();
	}

	protected void clearDigits() {
		for (EditText digit : digits) {
			digit.setText("");
		}
		digits[0].requestFocus();
	}

	protected void showError(int resId) {
		error.setText(resId);
		error.setVisibility(View.VISIBLE);
	}

	protected void hideError() {
		error.setVisibility(View.INVISIBLE);
	}
}
