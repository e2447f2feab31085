/*
 * Stand-in for the SmartAdServer banner view, written from this app's layouts and calls; not the
 * vendor's SDK. A plain SmartAdServerAdView.
 */
package com.smartadserver.library;

import android.content.Context;
import android.util.AttributeSet;

public class SmartAdServerAdBannerView extends SmartAdServerAdView {
	public SmartAdServerAdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
