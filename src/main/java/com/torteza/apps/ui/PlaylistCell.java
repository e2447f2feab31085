/*
 * Builds a row view from the playlistcell layout and hands out its name label for callers to fill.
 */
package com.torteza.apps.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torteza.apps.R;

public class PlaylistCell extends FrameLayout {
	private LayoutInflater li = null;
	private TextView tvName = null;
		
	public PlaylistCell(Context context) {
		super(context);
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Attaching to this lets findViewById below locate tvName.
		li.inflate(R.layout.playlistcell, this, true);
		tvName = (TextView) findViewById(R.id.tvName);
	}

	public TextView getTvName() {
		return tvName;
	}
}
