/*
 * Stand-in for the AdMob ad listener, written from this app's calls; not the vendor's SDK.
 */
package com.admob.android.ads;

public interface AdListener {
	void onReceiveAd(AdView adView);
	void onFailedToReceiveAd(AdView adView);
	void onReceiveRefreshedAd(AdView adView);
	void onFailedToReceiveRefreshedAd(AdView adView);
}
