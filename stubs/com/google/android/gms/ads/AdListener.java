/*
 * Stand-in for Google Mobile Ads' AdListener (the SDK is not served here): callbacks that do nothing.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public void onAdClosed() {
	}

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}
}
