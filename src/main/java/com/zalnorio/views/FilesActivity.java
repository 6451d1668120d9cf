/*
 * Hosts a FragmentFiles under a fixed tag so it can be found again after a restart, and gives the
 * fragment the first say on back. showPaymentOptionsDialog hands a result code back to the caller
 * and closes.
 */
package com.zalnorio.views;

import android.os.Bundle;

import com.zalnorio.R;
import com.zalnorio.utils.SessionFragmentActivity;

/**
 * Hosts FragmentFiles, the top of the file manager.
 */
public class FilesActivity extends SessionFragmentActivity {

	private static final String FILES_TAG = "files";

	private FragmentFiles fragmentFiles;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.files_activity);

		// A fresh fragment for every new screen; after a restart the restored one is kept.
		fragmentFiles = (FragmentFiles) getSupportFragmentManager().findFragmentByTag(FILES_TAG);
		if (fragmentFiles == null) {
			fragmentFiles = new FragmentFiles();
			getSupportFragmentManager().beginTransaction()
					.add(R.id.files_container, fragmentFiles, FILES_TAG).commit();
		}
	}

	@Override
	public void onBackPressed() {
		// The fragment returns true when it used the back press itself; only otherwise does the
		// screen close.
		if (!fragmentFiles.onBackPressed()) {
			super.onBackPressed();
		}
	}

	/**
	 * MainActivity opens the payment options when this screen finishes with this result.
	 */
	public void showPaymentOptionsDialog() {
		setResult(MainActivity.SHOW_PAYMENT_OPTIONS_DIALOG);
		finish();
	}
}
