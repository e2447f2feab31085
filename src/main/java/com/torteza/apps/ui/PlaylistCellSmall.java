/*
 * Builds a row view from the playlistcellsmall layout and exposes its name label through getTvName
 * for callers to fill.
 */
package com.torteza.apps.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.torteza.apps.R;

public class PlaylistCellSmall extends FrameLayout {
	private LayoutInflater li = null;
	private TextView tvName = null;
		
	public PlaylistCellSmall(Context context) {
		super(context);
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.playlistcellsmall, this, true);
		// The lookup runs after inflation, because before it the cell has no children and tvName
		// would stay null.
		tvName = (TextView) findViewById(R.id.tvName);
	}

	public TextView getTvName() {
		return tvName;
	}
}
