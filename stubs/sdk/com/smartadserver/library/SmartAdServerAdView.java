/*
 * Stand-in for the SmartAdServer ad view, written from its callers in this app; not the vendor's
 * SDK. Loads an ad through SmartAdServerAPI, shows its portrait image and opens its click URL.
 */
package com.smartadserver.library;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class SmartAdServerAdView extends ImageView {
	public enum SmartAdServerAdViewTransition {
		NONE(0), FADE(1);

		private final int value;

		SmartAdServerAdViewTransition(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}

		@Override
		public String toString() {
			return String.valueOf(value);
		}
	}

	public interface SmartAdServerAdViewDelegate {
		void onAdDownloadComplete(SmartAdServerAdView v);
		void onAdDownloadFailed(SmartAdServerAdView v);
		void onAdImageDownloadComplete(SmartAdServerAdView v, boolean portrait);
		void onAdImageDownloadFailed(SmartAdServerAdView v, boolean portrait);
		void onClick(SmartAdServerAdView v);
	}

	private final Handler handler = new Handler(Looper.getMainLooper());
	private SmartAdServerAdViewDelegate delegate;
	private SmartAdServerAd ad;
	private boolean shown;

	public SmartAdServerAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setClickable(true);
		setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (!shown || ad == null) return;
				String url = ad.getPortraitClickUrl();
				if (url != null && url.length() > 0) {
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					if (!(getContext() instanceof Activity)) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					getContext().startActivity(intent);
				}
				SmartAdServerAPI.getInstance().sendCountClickRequest(ad.getPortraitCountClickUrl());
				if (delegate != null) delegate.onClick(SmartAdServerAdView.this);
			}
		});
	}

	public void setDelegate(SmartAdServerAdViewDelegate delegate) {
		this.delegate = delegate;
	}

	public void loadAd(Activity activity, String siteId, String pageId, String formatId) {
		SmartAdServerAPI.getInstance(activity).downloadAd(new SmartAdServerAd(this), siteId, pageId, formatId,
				String.valueOf(System.currentTimeMillis()), null, null);
	}

	void onAdDownloadComplete(final SmartAdServerAd ad) {
		handler.post(new Runnable() {
			public void run() {
				SmartAdServerAdView.this.ad = ad;
				if (delegate != null) delegate.onAdDownloadComplete(SmartAdServerAdView.this);
				SmartAdServerAPI.getInstance().downloadAdImage(ad, ad.getCreativePortraitUrl(), true);
			}
		});
	}

	void onAdDownloadFailed() {
		handler.post(new Runnable() {
			public void run() {
				if (delegate != null) delegate.onAdDownloadFailed(SmartAdServerAdView.this);
			}
		});
	}

	void onAdImageDownloadComplete(final Bitmap bitmap, final boolean portrait) {
		handler.post(new Runnable() {
			public void run() {
				setImageBitmap(bitmap);
				setVisibility(VISIBLE);
				shown = true;
				if (delegate != null) delegate.onAdImageDownloadComplete(SmartAdServerAdView.this, portrait);
			}
		});
	}

	void onAdImageDownloadFailed(final boolean portrait) {
		handler.post(new Runnable() {
			public void run() {
				if (delegate != null) delegate.onAdImageDownloadFailed(SmartAdServerAdView.this, portrait);
			}
		});
	}
}
