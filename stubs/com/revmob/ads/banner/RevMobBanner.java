/*
 * Stand-in for RevMob's banner (the SDK is not served here): a plain view that says "Ad".
 */
package com.revmob.ads.banner;

import android.content.Context;
import android.widget.TextView;

public class RevMobBanner extends TextView {

	public RevMobBanner(Context context) {
		super(context);
		setText("Ad");
	}
}
