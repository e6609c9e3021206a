/*
 * Stand-in for RevMob's fullscreen ad (the SDK is not served here): show() reports it displayed
 * on the main thread, from any thread it is called on.
 */
package com.revmob.ads.interstitial;

import android.os.Handler;
import android.os.Looper;

import com.revmob.RevMobAdsListener;

public class RevMobFullscreen {

	private final RevMobAdsListener listener;

	public RevMobFullscreen(RevMobAdsListener listener) {
		this.listener = listener;
	}

	public void show() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onRevMobAdDisplayed();
			}
		});
	}
}
