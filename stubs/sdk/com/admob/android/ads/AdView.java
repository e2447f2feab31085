/*
 * Stand-in for the AdMob ad view, written from this app's calls; not the vendor's SDK.
 * There is no ad network: each request fails on the main thread, heard only while visible.
 */
package com.admob.android.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {
	private AdListener listener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdListener(AdListener listener) {
		this.listener = listener;
	}

	public void requestFreshAd() {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (listener != null && getVisibility() == VISIBLE) listener.onFailedToReceiveAd(AdView.this);
			}
		});
	}
}
