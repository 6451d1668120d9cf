/*
 * Stand-in for Google Play in-app billing (an IabHelper-style helper; Play billing is not served
 * by any registry here and there is no store on this machine). A purchase flow is answered on the
 * main thread through handleActivityResult, as the store's result would be, and the answer is
 * always "not purchased", unless a test has called setTestPurchaseApproved(true): then the flow
 * ends in a purchase of the item asked for.
 */
package com.android.vending.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class IabHelper {

	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	private static boolean testPurchaseApproved;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private int requestCode = -1;
	private String sku;
	private OnIabPurchaseFinishedListener purchaseListener;

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	/**
	 * The context and key are ignored here, whereas the public IabHelper keeps them and uses the
	 * key to check purchase signatures.
	 */
	public IabHelper(Context context, String base64PublicKey) {
	}

	/**
	 * No setup check here, unlike the public IabHelper, which throws IllegalStateException when
	 * startSetup has not completed.
	 */
	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		launchFlow(sku, requestCode, listener);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		launchFlow(sku, requestCode, listener);
	}

	private void launchFlow(String sku, final int requestCode, OnIabPurchaseFinishedListener listener) {
		this.sku = sku;
		this.requestCode = requestCode;
		this.purchaseListener = listener;
		// No store activity to start: its answer comes back at once.
		final int resultCode = testPurchaseApproved ? Activity.RESULT_OK : Activity.RESULT_CANCELED;
		handler.post(new Runnable() {
			@Override
			public void run() {
				handleActivityResult(requestCode, resultCode, null);
			}
		});
	}

	/**
	 * Takes the result of a purchase flow this helper started; false for any other request.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != this.requestCode)
			return false;
		OnIabPurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;
		this.requestCode = -1;
		if (resultCode == Activity.RESULT_OK && testPurchaseApproved) {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"),
					new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Not purchased"), null);
		}
		return true;
	}

	/** Test hook: with true, purchase flows started from now on end in a purchase. */
	public static void setTestPurchaseApproved(boolean approved) {
		testPurchaseApproved = approved;
	}
}
