/*
 * Stand-in for RevMob's ad link (the SDK is not served here): there is no advertised page to open.
 */
package com.revmob.ads.link;

public class RevMobLink {

	public void open() {
	}
}
