/*
 * Searches for films by the typed words and lists what the server returns. The search button and
 * the keyboard's search action both call search(). It rejects a blank query, logs the event, shows
 * the progress bar and starts doBackground. That task fetches and parses the result off the main
 * thread. Its onPostExecute hides the bar, stores the Playlist in the shared playlist field and
 * binds it to the list. Row taps read that field by position and play the film through
 * Utils.playVideo.
 */
package com.torteza.apps;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.torteza.apps.core.Playlist;
import com.torteza.apps.core.Utils;
import com.torteza.apps.ui.VideoCellAdapter;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Search tab: sends the typed words to the server and lists the films found.
 */
public class SearchActivity extends Activity {

	private EditText etSearch;
	private ListView listView;
	private ProgressBar progressBar;
	/**
	 * The last finished search's result, read by the row-click handler; each finished search
	 * replaces it, and a failed one sets it to null.
	 */
	private Playlist playlist;
	private GoogleAnalyticsTracker tracker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.search);

		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-XXXXXXXX-X", 20, getApplicationContext());
		tracker.trackPageView("Search");

		etSearch = (EditText) findViewById(R.id.etSearch);
		progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
		listView = (ListView) findViewById(R.id.ListView);
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Utils.playVideo(SearchActivity.this, playlist.getItem(position));
			}
		});
		findViewById(R.id.btSearch).setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				search();
			}
		});
		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Other editor actions return false so the field handles them as usual; only the
				// search key is consumed.
				if (actionId != EditorInfo.IME_ACTION_SEARCH)
					return false;
				search();
				return true;
			}
		});
	}

	private void search() {
		// Trimming makes a query of only spaces count as empty, and sends "  pasta " as "pasta".
		String query = etSearch.getText().toString().trim();
		if (query.length() == 0) {
			Toast.makeText(this, "Please type something to search for", Toast.LENGTH_SHORT).show();
			return;
		}
		tracker.trackEvent("Search", "Query", query, -1);
		progressBar.setVisibility(View.VISIBLE);
		// Each call starts a new task, so the request runs off the main thread and its result
		// comes back through onPostExecute.
		new doBackground().execute(query);
	}

	public class doBackground extends AsyncTask<String, Void, Playlist> {

		protected Playlist doInBackground(String... query) {
			try {
				// URLEncoder keeps spaces and "&" in the query from breaking the parameter, for
				// example "fresh pasta" is sent as "fresh+pasta". The filter and edition values
				// are always the same.
				JSONObject json = Utils.requestServer("http://api.videos.example/search?query="
						+ URLEncoder.encode(query[0], "UTF-8") + "&filter=film&edition=2");
				// requestServer returns null for a non-200 answer; that case and any caught
				// exception all end in the null at the bottom.
				if (json != null)
					return new Playlist(json);
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		protected void onPostExecute(Playlist result) {
			progressBar.setVisibility(View.GONE);
			// A null result also replaces the earlier list, so the previous search's rows go away.
			playlist = result;
			listView.setAdapter(new VideoCellAdapter(SearchActivity.this, playlist));
			// A failed request and an empty answer show the same message.
			if (playlist == null || playlist.size() == 0)
				Toast.makeText(SearchActivity.this, "No films found", Toast.LENGTH_SHORT).show();
		}
	}
}
