/*
 * Stand-in for RevMob's listener (the SDK is not served here): callbacks that do nothing.
 */
package com.revmob;

public abstract class RevMobAdsListener {

	public void onRevMobAdReceived() {
	}

	public void onRevMobAdNotReceived(String message) {
	}

	public void onRevMobAdDisplayed() {
	}

	public void onRevMobAdDismissed() {
	}

	public void onRevMobAdClicked() {
	}

	public void onRevMobSessionIsStarted() {
	}

	public void onRevMobSessionNotStarted(String message) {
	}
}
