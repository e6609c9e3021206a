/*
 * Stand-in for RevMob (the SDK is not served here). Each request is answered through the listener
 * it was given, on the main thread after the call returns, as the network would: the session
 * starts, every ad is received and a fullscreen is displayed when shown. No ad is fetched.
 */
package com.revmob;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.revmob.ads.banner.RevMobBanner;
import com.revmob.ads.interstitial.RevMobFullscreen;
import com.revmob.ads.link.RevMobLink;

public class RevMob {

	public static RevMob startWithListener(Activity activity, final RevMobAdsListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onRevMobSessionIsStarted();
			}
		});
		return new RevMob();
	}

	private static void received(final RevMobAdsListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onRevMobAdReceived();
			}
		});
	}

	public RevMobFullscreen createFullscreen(Activity activity, RevMobAdsListener listener) {
		received(listener);
		return new RevMobFullscreen(listener);
	}

	public RevMobLink createLink(Activity activity, RevMobAdsListener listener) {
		received(listener);
		return new RevMobLink();
	}

	public RevMobBanner createBanner(Activity activity, RevMobAdsListener listener) {
		received(listener);
		return new RevMobBanner(activity);
	}
}
