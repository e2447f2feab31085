/*
 * Shows the playlists held in Application.listPlaylist and opens ShowPlaylistActivity for the one
 * tapped, passing its id as the "id" extra. onCreate sets up the views and the row-click listener.
 * onResume takes a fresh copy of the shared list and binds an adapter to it. The click listener
 * reads the same copy, so a row position always points at the entry that row shows.
 */
package com.torteza.apps;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.torteza.apps.core.PlaylistItem;
import com.torteza.widget.AdapterListItem;

import java.util.LinkedList;
import java.util.List;

/**
 * Playlist tab: lists the playlists that Application fetched; a tap opens that playlist.
 */
public class PlaylistsActivity extends Activity {

	private ListView listView;
	/**
	 * Replaced on every resume; the adapter and the click handler both use this copy, never
	 * Application's list directly.
	 */
	private List<PlaylistItem> list;
	private GoogleAnalyticsTracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favourite);

		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-XXXXXXXX-X", 20, getApplicationContext());
		tracker.trackPageView("Playlists");

		((TextView) findViewById(R.id.tvName)).setText("Playlists");
		listView = (ListView) findViewById(R.id.ListView);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes the copy made in onResume, which is what the adapter shows,
				// so entries added to Application's list since then cannot shift it.
				PlaylistItem playlist = list.get(position);
				tracker.trackEvent("Playlist", "Open", playlist.getName(), -1);
				Intent intent = new Intent(PlaylistsActivity.this, ShowPlaylistActivity.class);
				// ShowPlaylistActivity builds its request from this "id" extra.
				intent.putExtra("id", playlist.getId());
				startActivity(intent);
			}
		});
	}

	/**
	 * Application may still be filling the list, so each return to the front shows what is there.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Copying fixes the contents until the next resume, so rows and click positions stay in
		// step while Application's list grows.
		list = new LinkedList<PlaylistItem>(Application.listPlaylist);
		listView.setAdapter(new AdapterListItem(this, list));
	}
}
