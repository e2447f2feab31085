/*
 * Shows the films of one playlist, identified by the "id" extra. onCreate reads the id, logs the
 * page view "playlist/<id>", wires row taps to Utils.playVideo and starts doBackground once. The
 * task fetches the playlist off the main thread and stores it in the playlist field. onPostExecute
 * then warns when nothing arrived and binds the list. The click handler and the task share that
 * field.
 */
package com.torteza.apps;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.torteza.apps.core.Playlist;
import com.torteza.apps.core.Utils;
import com.torteza.apps.ui.VideoCellAdapter;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the films of the playlist whose id comes as the "id" extra (from the Playlist tab or a
 * push click).
 */
public class ShowPlaylistActivity extends Activity {

	private ListView listView;
	/**
	 * Written on the background thread and read on the main thread in onPostExecute and the click
	 * handler; it stays null when the fetch fails.
	 */
	private Playlist playlist;
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favourite);

		// Set by PlaylistsActivity or by a push click; used both for the analytics page name and
		// for the request path.
		id = getIntent().getStringExtra("id");
		GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-XXXXXXXX-X", 20, getApplicationContext());
		tracker.trackPageView("playlist/" + id);

		((TextView) findViewById(R.id.tvName)).setText("Playlist");
		listView = (ListView) findViewById(R.id.ListView);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
				Utils.playVideo(ShowPlaylistActivity.this, playlist.getItem(position));
			}
		});
		// The fetch runs once for each creation of this screen; returning to it does not fetch
		// again.
		new doBackground().execute();
	}

	public class doBackground extends AsyncTask<Void, Void, Void> {

		protected Void doInBackground(Void... params) {
			try {
				// The id is appended as it is, so "42" requests "/playlist/42".
				JSONObject json = Utils.requestServer("http://api.clipshare.example/playlist/" + id);
				if (json != null)
					playlist = new Playlist(json);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Void result) {
			// A null playlist covers both a non-200 answer, where requestServer returned null, and
			// any of the caught exceptions.
			if (playlist == null)
				Toast.makeText(ShowPlaylistActivity.this, "This playlist is not available", Toast.LENGTH_LONG).show();
			listView.setAdapter(new VideoCellAdapter(ShowPlaylistActivity.this, playlist));
		}
	}
}
