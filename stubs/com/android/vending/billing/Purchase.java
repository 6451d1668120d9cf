/*
 * Stand-in for the IabHelper purchase record (see IabHelper).
 */
package com.android.vending.billing;

public class Purchase {

	private final String sku;

	Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
