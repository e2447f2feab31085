/*
 * Builds a video row from the videocell layout and keeps references to its child views, so callers
 * can fill them without repeating the lookups. The constructor finds each view once. Later code
 * reads or swaps these views through the getters and setters.
 */
package com.torteza.apps.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteza.apps.R;
import com.torteza.apps.core.RemoteImageView;

public class VideoListCell extends FrameLayout {
	private LayoutInflater li = null;
	private RemoteImageView ivVideo = null;
	private TextView tvName = null;
	private TextView tvViews = null;
	private TextView tvCategory = null;
	private TextView tvTime = null;
	private ImageView ibInfo = null;
	
	public VideoListCell(Context context) {
		super(context);
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.videocell, this, true);
		// The cast requires the ivVideo element in videocell to be a RemoteImageView, or
		// construction throws ClassCastException.
		this.ivVideo = (RemoteImageView) findViewById(R.id.ivVideo);
		this.tvName = (TextView) findViewById(R.id.tvName);
		this.tvViews = (TextView) findViewById(R.id.tvViews);
		this.tvCategory = (TextView) findViewById(R.id.tvCategory);
		this.tvTime = (TextView) findViewById(R.id.tvTime);
		this.ibInfo = (ImageView) findViewById(R.id.ibInfo);
	}

	public RemoteImageView getIvVideo() {
		return ivVideo;
	}

	/**
	 * Only the field is replaced. The new view is not added to this layout, and the one found in
	 * the constructor stays on screen.
	 */
	public void setIvVideo(RemoteImageView ivVideo) {
		this.ivVideo = ivVideo;
	}

	public TextView getTvName() {
		return tvName;
	}

	public void setTvName(TextView tvName) {
		this.tvName = tvName;
	}

	public TextView getTvViews() {
		return tvViews;
	}

	public void setTvViews(TextView tvViews) {
		this.tvViews = tvViews;
	}

	public TextView getTvCategory() {
		return tvCategory;
	}

	public void setTvCategory(TextView tvCategory) {
		this.tvCategory = tvCategory;
	}

	public TextView getTvTime() {
		return tvTime;
	}

	public void setTvTime(TextView tvTime) {
		this.tvTime = tvTime;
	}

	public ImageView getIbInfo() {
		return ibInfo;
	}
}
