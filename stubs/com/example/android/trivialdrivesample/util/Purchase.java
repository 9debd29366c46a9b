// Stand-in for the store's in-app billing helper: a completed purchase of one SKU.
package com.example.android.trivialdrivesample.util;

public class Purchase {
	private final String sku;

	public Purchase(String sku) {
		this.sku = sku;
	}

	public String getSku() {
		return sku;
	}
}
