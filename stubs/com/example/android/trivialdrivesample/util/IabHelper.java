// Stand-in for the store's in-app billing helper: no store is reached. A purchase answers unpaid
// unless a test's own call to setPaid has marked its SKU paid.
package com.example.android.trivialdrivesample.util;

import java.util.HashSet;
import java.util.Set;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

public class IabHelper {

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase purchase);
	}

	private static final Set<String> paidSkus = new HashSet<String>();

	/** For tests only: marks a SKU paid or unpaid. */
	public static void setPaid(String sku, boolean paid) {
		if (paid) {
			paidSkus.add(sku);
		} else {
			paidSkus.remove(sku);
		}
	}

	public IabHelper(Context context, String base64PublicKey) {
	}

	public void enableDebugLogging(boolean enable) {
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(true));
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
		if (paidSkus.contains(sku)) {
			listener.onIabPurchaseFinished(new IabResult(true), new Purchase(sku));
		} else {
			listener.onIabPurchaseFinished(new IabResult(false), null);
		}
	}

	/** No store screen is opened, so no activity result is the helper's own. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	public void dispose() {
	}
}
