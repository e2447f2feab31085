/*
 * Builds a cell from the summarycell layout and exposes its title ImageView so a caller can set
 * the picture.
 */
package com.torteza.apps.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.torteza.apps.R;

public class SummaryCell extends FrameLayout {
	private LayoutInflater li = null;
	private ImageView ivTitle = null;

	public SummaryCell(Context context) {
		super(context);
		li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		li.inflate(R.layout.summarycell, this, true);
		// This lookup only works after the inflate call above has attached the layout to this
		// cell.
		ivTitle = (ImageView) findViewById(R.id.ivTitle);
	}

	public ImageView getIvTitle() {
		return ivTitle;
	}
}
