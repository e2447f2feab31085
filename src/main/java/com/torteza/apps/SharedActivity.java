/*
 * Shares the film passed as the "item" extra through the system chooser, sending its title as the
 * subject and "title url" as the text. The activity finishes right away, so it does not stay
 * behind the chooser.
 */
package com.torteza.apps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.torteza.apps.core.Item;

/**
 * Shares a film (the "item" extra) through Android's chooser, then closes.
 */
public class SharedActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getExtras() and the "item" extra must both be present, or the cast and the getTitle
		// calls below fail.
		Item item = (Item) getIntent().getExtras().get("item");
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, item.getTitle());
		intent.putExtra(Intent.EXTRA_TEXT, item.getTitle() + " " + item.getUrl());
		startActivity(Intent.createChooser(intent, "Share"));
		finish();
	}
}
