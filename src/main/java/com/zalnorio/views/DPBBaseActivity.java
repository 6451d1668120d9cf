/*
 * Wraps an IabHelper created in onCreate. Each button click starts a purchase flow with a request
 * code taken from MainActivity. The store's result comes back through onActivityResult to the
 * helper, and the helper reports to purchaseFinishedListener, which on success marks the
 * application premium and calls switchToPremium for a subclass to override.
 */
package com.zalnorio.views;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;
import com.zalnorio.DMApplication;
import com.zalnorio.utils.SessionFragmentActivity;

/**
 * Base of the home screen: the in-app purchase of premium, once or as a subscription. A purchase
 * makes the app premium and switches the screen to premium.
 */
public class DPBBaseActivity extends SessionFragmentActivity {

	private static final String TAG = DPBBaseActivity.class.getSimpleName();

	/** Store product ids */
	private static final String SKU_PREMIUM = "premium";
	private static final String SKU_SUBSCRIPTION = "premium_subscription";
	private static final String BASE64_PUBLIC_KEY = "";

	private IabHelper billingHelper;

	/**
	 * Shared by both flows; on failure it only logs, so nothing changes and the user can try
	 * again.
	 */
	private final IabHelper.OnIabPurchaseFinishedListener purchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			if (result.isFailure()) {
				Log.i(TAG, "Purchase not made: " + result.getMessage());
				return;
			}
			Log.i(TAG, "Purchased " + purchase.getSku());
			// The one-time product and the subscription set the same premium flag.
			DMApplication.setPremium(true);
			switchToPremium();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		billingHelper = new IabHelper(this, BASE64_PUBLIC_KEY);
	}

	/** One-time purchase of premium */
	public void onUpgradeAppButtonClicked(View view) {
		billingHelper.launchPurchaseFlow(this, SKU_PREMIUM, MainActivity.BUY_PREMIUM_REQ_CODE, purchaseFinishedListener);
	}

	/** Subscription to premium */
	public void onInfiniteGasButtonClicked(View view) {
		billingHelper.launchSubscriptionPurchaseFlow(this, SKU_SUBSCRIPTION, MainActivity.SUBSCRIBE_TO_PREMIUM_REQ_CODE, purchaseFinishedListener);
	}

	/** Hides what only non-premium users get; MainActivity does it. */
	public void switchToPremium() {
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The helper takes the results of its own purchase flows; any other request code goes on
		// to the usual handling.
		if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
}
