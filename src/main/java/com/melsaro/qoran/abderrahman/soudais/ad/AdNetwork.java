/*
 * Identifies the two interstitial sources that AdsManager alternates between.
 */
package com.melsaro.qoran.abderrahman.soudais.ad;

public enum AdNetwork {
	ADMOB,REVMOB
}
