/*
 * Builds a video details panel from the videoinfoframe layout and keeps references to its text
 * fields, thumbnail and action icons, so callers can fill or configure them without repeated
 * lookups. There are only getters, so the stored references always point at the views found in the
 * constructor.
 */
package com.torteza.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.torteza.apps.R;
import com.torteza.apps.core.RemoteImageView;

public class ViewItem extends FrameLayout{
	
	private LayoutInflater li = null;
	private RemoteImageView ivVideo = null;
	private TextView tvName = null;
	private TextView tvViews = null;
	private TextView tvCategory = null;
	private TextView tvDescription = null;
	private TextView tvTag = null;
	private TextView tvLenght = null;
	private ImageView ivFavourite = null;
	private ImageView ivDownload = null;
	private ImageView ivShare = null;
	private ImageView ivTag = null;

	
	public ViewItem(Context context) {
		super(context);
		
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflation must come before the findViewById calls below, because they search this
		// frame's children.
		li.inflate(R.layout.videoinfoframe, this, true);		
		
		tvName = (TextView) findViewById(R.id.tvName);
		tvLenght = (TextView) findViewById(R.id.tvLenght);
		tvViews = (TextView) findViewById(R.id.tvViews);
		tvCategory = (TextView) findViewById(R.id.tvCategory);
		tvDescription = (TextView) findViewById(R.id.tvDescription);
		ivVideo = (RemoteImageView) findViewById(R.id.ivVideo);
		// Here the field names differ from the layout ids: the favourite, download and share icons
		// come from ib-prefixed ids.
		ivFavourite = (ImageView) findViewById(R.id.ibFavourite);
		ivDownload = (ImageView) findViewById(R.id.ibDownload);
		ivShare = (ImageView) findViewById(R.id.ibShare);
		tvTag = (TextView) findViewById(R.id.tvTag);
		// ivTag is bound to the ibPlaylist id, not to an id named after the tag.
		ivTag = (ImageView) findViewById(R.id.ibPlaylist);
	}

	public TextView getTvName() {
		return tvName;
	}

	public TextView getTvLenght() {
		return tvLenght;
	}

	public TextView getTvViews() {
		return tvViews;
	}

	public TextView getTvCategory() {
		return tvCategory;
	}

	public TextView getTvDescription() {
		return tvDescription;
	}

	public RemoteImageView getIvVideo() {
		return ivVideo;
	}

	public TextView getTvTag(){
		return tvTag;
	}

	public ImageView getIvFavourite() {
		return ivFavourite;
	}

	public ImageView getIvDownload() {
		return ivDownload;
	}

	public ImageView getIvShare() {
		return ivShare;
	}
	
	public ImageView getIvTag(){
		return ivTag;
	}
}
