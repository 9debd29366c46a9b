// Stand-in for the store's in-app billing helper: the outcome of a setup or a purchase.
package com.example.android.trivialdrivesample.util;

public class IabResult {
	private final boolean success;

	public IabResult(boolean success) {
		this.success = success;
	}

	public boolean isSuccess() {
		return success;
	}

	public boolean isFailure() {
		return !success;
	}
}
