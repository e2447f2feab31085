/*
 * Stand-in for the SmartAdServer ad model, written from its callers (SmartAdServerAPI and the
 * ad view); not the vendor's SDK. Holds the parsed ad and passes API callbacks to its view.
 */
package com.smartadserver.library;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class SmartAdServerAd implements SmartAdServerAPI.SmartAdServerAPIDelegate {
	public enum SmartAdServerAdType {
		AUDIO(1), VIDEO(2), HTML5(3);

		private final int value;

		SmartAdServerAdType(int value) {
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	private SmartAdServerAdView view;
	private int creativeType, creativeHeight, textColor, backgroundColor, transitionType;
	private String creativePortraitUrl, creativeLandscapeUrl, portraitClickUrl, portraitCountClickUrl;
	private String landscapeClickUrl, landscapeCountClickUrl, creativeScript, text;
	private float duration;
	private boolean expandable, expandableFromTop, expanded, skip;
	private Rect skipPortraitRect, skipLandscapeRect;

	public SmartAdServerAd(SmartAdServerAdView view) {
		this.view = view;
	}

	public void setCreativeType(int v) { creativeType = v; }
	public int getCreativeType() { return creativeType; }
	public void setCreativePortraitUrl(String v) { creativePortraitUrl = v; }
	public String getCreativePortraitUrl() { return creativePortraitUrl; }
	public void setCreativeLandscapeUrl(String v) { creativeLandscapeUrl = v; }
	public void setPortraitClickUrl(String v) { portraitClickUrl = v; }
	public String getPortraitClickUrl() { return portraitClickUrl; }
	public void setPortraitCountClickUrl(String v) { portraitCountClickUrl = v; }
	public String getPortraitCountClickUrl() { return portraitCountClickUrl; }
	public void setLandscapeClickUrl(String v) { landscapeClickUrl = v; }
	public void setLandscapeCountClickUrl(String v) { landscapeCountClickUrl = v; }
	public void setCreativeHeight(int v) { creativeHeight = v; }
	public void setCreativeScript(String v) { creativeScript = v; }
	public void setDuration(float v) { duration = v; }
	public void setText(String v) { text = v; }
	public void setTextColor(int v) { textColor = v; }
	public void setBackgroundColor(int v) { backgroundColor = v; }
	public void setExpandable(boolean v) { expandable = v; }
	public void setExpandableFromTop(boolean v) { expandableFromTop = v; }
	public void setExpanded(boolean v) { expanded = v; }
	public void setSkip(boolean v) { skip = v; }
	public boolean hasSkip() { return skip; }
	public void setSkipPortraitRect(Rect v) { skipPortraitRect = v; }
	public void setSkipLandscapeRect(Rect v) { skipLandscapeRect = v; }
	public void setTransitionType(int v) { transitionType = v; }

	public void onAdDownloadComplete() {
		view.onAdDownloadComplete(this);
	}

	public void onAdDownloadFailed(SmartAdServerAd defaultAd) {
		view.onAdDownloadFailed();
	}

	public void onAdImageDownloadComplete(Bitmap creativeBitmap, boolean portrait) {
		view.onAdImageDownloadComplete(creativeBitmap, portrait);
	}

	public void onAdImageDownloadFailed(boolean portrait) {
		view.onAdImageDownloadFailed(portrait);
	}
}
