/*
 * Shows one video item passed in the launching intent: its title, description, thumbnail and an
 * info row, followed by related films, HTML text and recipe details. onCreate restores or
 * initializes the shared state, wires the list and footer, and on a fresh start launches three
 * AsyncTasks. One task fetches ten related films into playlist and listInfo, one fetches up to
 * fifty into listMore for footer paging, and one fetches the text and recipe details. Each task
 * does network work in doInBackground and touches views and lists only in onPostExecute.
 * onSaveInstanceState stores the keys onCreate reads back, so a recreated screen needs no new
 * requests.
 */
package com.torteza.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.Surface;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.torteza.apps.core.Item;
import com.torteza.apps.core.ItemStep;
import com.torteza.apps.core.Playlist;
import com.torteza.apps.core.RemoteImageView;
import com.torteza.apps.core.Utils;
import com.torteza.apps.core.VideoItemInfo;
import com.torteza.widget.AdapterListItem;
import com.torteza.widget.ListItem;

import java.io.IOException;
import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps one screen's state in fields shared by onCreate, the listeners and the three inner tasks;
 * the tasks read item and write playlist, listInfo, listMore, text, serve and isrecipe.
 */
public class VideoInfoActivity extends Activity {
	private Animation animSplash;
	private FrameLayout FLRotate;
	private TextView tvRotate;
	private Playlist playlist;
	private LayoutInflater li;
	private View view;
	private TextView tvMore;
	private TextView tvText, tvServe;
	/**
	 * HTML built by doBackgroundText and rendered with Html.fromHtml; both are saved in the bundle
	 * so a recreated screen shows them again.
	 */
	private String text, serve;
	private ProgressBar progressBar;
	private TextView tvName, tvDescription;
	private RemoteImageView ivVideo;
	private GoogleAnalyticsTracker tracker;

	/**
	 * Every request URL and tracking call is built from this item, so onCreate needs the intent
	 * extra "item".
	 */
	private Item item;
	private AdapterListItem adapter;
	/**
	 * Row 0 of listInfo is the info row and later rows are the playlist's films, so list position
	 * p maps to playlist index p - 1. listMore is only a source for footer paging.
	 */
	private List<ListItem> listInfo, listMore;
	private ListView listView;
	/**
	 * Index into listMore of the next page to copy, advanced by ten after each full page.
	 */
	private int page;
	private FrameLayout FLMore;
	private doBackground dob;
	private doBackgroundText dobText;
	private doBackgroundMore dobMore;
	private boolean isrecipe;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.videoinfo);
		// get the singleton.
		tracker = GoogleAnalyticsTracker.getInstance();
		// start the tracker, dispatching every 20 seconds
		tracker.start("UA-XXXXXXXX-X", 20, getApplicationContext());
		// A restored screen skips the three network tasks below, so everything they produce must
		// come back from the bundle.
		if (savedInstanceState != null) {
			listInfo = (List<ListItem>) savedInstanceState
					.getSerializable("list");
			text = savedInstanceState.getString("text");
			serve = savedInstanceState.getString("serve");
			listMore = (List<ListItem>) savedInstanceState
					.getSerializable("listMore");
			isrecipe = savedInstanceState.getBoolean("isrecipe");
			playlist = (Playlist) savedInstanceState
					.getSerializable("playlist");
		} else {
			// text starts empty rather than null, so step HTML appended to it later does not begin
			// with the word null.
			text = "";
			listInfo = new LinkedList<ListItem>();
			listMore = new LinkedList<ListItem>();
		}
		Intent intent = getIntent();
		Bundle extras = null;
		item = null;
		if (intent != null) {

			extras = intent.getExtras();
		}
		if (extras != null) {

			item = (Item) extras.get("item");
		}

		tracker.trackPageView("film-info/" + item.getUrl());
		tracker.trackEvent("Film Info", // Category
				item.getTitle(), // Action
				item.getUrl(), // Label
				-1); // Value

		// vItem stays null when item's JSON fails to parse.
		VideoItemInfo vItem = null;
		try {

			vItem = new VideoItemInfo(item.getJSON());
		} catch (JSONException e1) {

			e1.printStackTrace();
		}

		tvName = (TextView) findViewById(R.id.tvName);
		tvName.setText(item.getTitle());
		tvText = (TextView) findViewById(R.id.tvText);
		tvServe = (TextView) findViewById(R.id.tvServe);
		if (isrecipe) {
			tvServe.setVisibility(View.VISIBLE);
		} else {
			tvServe.setVisibility(View.GONE);
		}
		if (text != null) {
			tvText.setText(Html.fromHtml(text));
		}
		// serve stays null until a recipe block arrives, so on a fresh start the view is left
		// empty.
		if (serve != null) {
			tvServe.setText(Html.fromHtml(serve));
		}
		// Only a fresh start adds the info row; a restored listInfo already holds it at index 0.
		if (savedInstanceState == null)
			listInfo.add(vItem);
		listView = (ListView) findViewById(R.id.ListView);

		li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The footer holds the more-films control; it is removed once no more films remain.
		view = li.inflate(R.layout.cellfooter, null);
		listView.addFooterView(view);

		adapter = new AdapterListItem(this, listInfo);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		listView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View clickedView,
					int position, long id) {

				// Position 0 is the info row and has no film. Other rows open a new info screen
				// for that film and then the video player, started second so it opens above that
				// screen.
				if (position != 0) {
					Intent intentVideo = new Intent(Intent.ACTION_VIEW);
					Item item = playlist.getItem(position - 1);
					intentVideo.setDataAndType(Uri.parse(item.getContent()),
							"video/*");

					Intent detailIntent = new Intent(VideoInfoActivity.this,
							VideoInfoActivity.class);
					detailIntent.putExtra("item", item);
					tracker.trackPageView("videoplayer/" + item.getUrl());

					startActivity(detailIntent);

					startActivity(intentVideo);
				}
			}
		});
		ivVideo = (RemoteImageView) findViewById(R.id.ivVideo);
		ivVideo.setRemoteURI(item.getThumbnailPosit());
		ivVideo.loadImage();

		tvDescription = (TextView) findViewById(R.id.tvDescription);
		tvDescription.setText(item.getDescription());
		tvRotate = (TextView) findViewById(R.id.tvRotate);
		FLRotate = (FrameLayout) findViewById(R.id.FLRotate);
		FLRotate.setVisibility(View.GONE);
		// The fade's end listener hides the rotate banner that doBackgroundText shows while
		// loading.
		animSplash = AnimationUtils.loadAnimation(this, R.anim.main_alpha);

		animSplash.setAnimationListener(new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				FLRotate.setVisibility(View.GONE);

			}
		});

		// On a restored screen the tasks are not started, so dobMore stays null and the footer
		// click treats that as finished.
		if (savedInstanceState == null) {
			// do all jobs in background
			dob = (doBackground) new doBackground().execute();

			dobText = (doBackgroundText) new doBackgroundText().execute();

			dobMore = (doBackgroundMore) new doBackgroundMore().execute();
		}

		// page starts past the ten films the first related request asks for, so footer paging
		// copies listMore from index 10.
		page = 10;
		tvMore = (TextView) view.findViewById(R.id.tvMore);

		progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
		tvMore.setVisibility(View.GONE);
		// While the first related list loads, the spinner shows and the more-films label is
		// hidden; a restored screen already has its rows, so the label shows at once.
		if (savedInstanceState == null) {
			progressBar.setVisibility(View.VISIBLE);
		} else {
			tvMore.setVisibility(View.VISIBLE);
		}

		FLMore = (FrameLayout) view.findViewById(R.id.FLMore);
		FLMore.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// Only whole pages of ten are copied from listMore, starting at index page. With
				// 50 entries and page at 10, four clicks add indexes 10 to 49; the next click
				// removes the footer. While listMore is still loading, a click does nothing.
				if ((page + 10) <= listMore.size()) {
					for (int i = page; i < page + 10; i++) {
						listInfo.add(listMore.get(i));
						playlist.add((Item) listMore.get(i));

					}
					page += 10;
					adapter.notifyDataSetChanged();
				} else if (dobMore == null || dobMore.getStatus() == AsyncTask.Status.FINISHED) {
					listView.removeFooterView(view);
				}

			}
		});

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true only for the three menu entries handled here; any other id is left
		// unhandled.
		boolean result = false;

		// See which item has been selected
		switch (item.getItemId()) {
		case R.id.itFavourite:
			startActivity(new Intent(this, FavouriteActivity.class));
			result = true;
			break;
		case R.id.itRandom:
			Utils.Random(this);
			result = true;
			break;
		case R.id.itDownload:
			startActivity(new Intent(this, DownloadActivity.class));
			result = true;

			break;
		}
		return result;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Get the MenuInflater to instantiate the Menu widget
		MenuInflater inflater = getMenuInflater();

		// Inflate the menubar
		inflater.inflate(R.menu.menufeatured, menu);

		return true;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		// Keys match those read in onCreate; only the row lists are stored, and onCreate builds a
		// new adapter over them.
		outState.putSerializable("list", (Serializable) listInfo);
		outState.putSerializable("playlist", playlist);
		outState.putSerializable("listMore", (Serializable) listMore);
		outState.putString("text", text);
		outState.putString("serve", serve);
		outState.putBoolean("isrecipe", isrecipe);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Only logs an analytics event with item's title and id; the views are left as they are.
		tracker.trackEvent("Film Text Version", // Category
				item.getTitle(), // Action
				item.getId(), // Label
				-1); // Value

	}

	public class doBackgroundText extends AsyncTask<Void, Void, Void> {
		JSONObject resources;
		JSONObject recipe;
		JSONArray array;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The banner shows while the text loads; onPostExecute changes its message and
			// attaches the fade that hides it.
			tvRotate.setText("Loading related Text");
			FLRotate.setVisibility(View.VISIBLE);
		}

		@Override
		protected Void doInBackground(Void... params) {
			String uri = "http://api.videos.example/content/"
					+ item.getUrlname() + "/text?unit=ukimperial";
			Log.e("Video", "Content:" + uri);
			JSONObject jsonText;

			try {
				JSONObject json = (JSONObject) Utils.requestServer(uri).get(
						"data");
				// Blocks are read in order, so if steps is missing the JSONException leaves array
				// null while resources, recipe and isrecipe already read are kept.
				try {
					if (!json.isNull("text")) {
						jsonText = (JSONObject) json.get("text");

						if (jsonText instanceof JSONObject) {

							if (!jsonText.isNull("resources"))
								resources = jsonText.getJSONObject("resources");
							if (!jsonText.isNull("recipedetails"))
								recipe = jsonText.getJSONObject("recipedetails");
							// isrecipe decides whether the serves panel is shown (in onPostExecute),
							// and it is saved so a restored screen shows the same choice.
							if (!jsonText.isNull("isrecipe")) {
								isrecipe = jsonText.getBoolean("isrecipe");
								Log.e("VideoInfo", "is recipe: " + isrecipe);
							}
							array = jsonText.getJSONArray("steps");

						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// resources replaces text with a bold title and one indented paragraph per entry of
			// its text array; steps are appended after it.
			if (resources != null) {
				try {
					text = "<br><b>" + resources.getString("title") + "</b><br>";
					JSONArray textArray = resources.getJSONArray("text");
					for (int i = 0; i < textArray.length(); i++) {
						String desc = textArray.getString(i);
						text += "<p style='margin-left: 5em'>" + desc
								+ "</p>";
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// A JSON null comes back from getString as the text null, so the compareTo checks skip
			// such fields. If any of the three keys is absent, getString throws and serve keeps
			// its earlier value. Example: serves 4, preparationtime null, cookingtime 20 mins give
			// <b>Serves:</b><br>4<br><br><b>Cooking Time:</b><br>20 mins<br><br>.
			if (recipe != null) {
				tvServe.setVisibility(isrecipe ? View.VISIBLE : View.GONE);
				try {

					String serves = recipe.getString("serves");
					String preparationTime = recipe
							.getString("preparationtime");
					String cookingTime = recipe.getString("cookingtime");
					JSONObject oventemperature = recipe
							.optJSONObject("oventemperature");

					serve = "";
					if (serves.compareTo("null") != 0) {
						serve += "<b>Serves:</b><br>";
						serve += serves + "<br><br>";
					}
					if (preparationTime.compareTo("null") != 0) {
						serve += "<b>Preparation Time:</b><br>";
						serve += preparationTime + "<br><br>";
					}
					if (cookingTime.compareTo("null") != 0) {
						serve += "<b>Cooking Time:</b><br>";
						serve += cookingTime + "<br><br>";

					}
					// optJSONObject gives null when the key is absent or not an object, so the
					// oven line is optional; fahrenheit 350 and celsius 180 become 350ºf - 180 ºc.
					if (oventemperature != null) {
						String f = oventemperature.getString("fahrenheit")
								+ "ºf ";
						String c = oventemperature.getString("celsius")
								+ " ºc";
						String t = f + "- " + c;
						serve += "<b>Oven Temperature:</b><br>";
						serve += t + "<br><br>";

					}
					tvServe.setText(Html.fromHtml(serve));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				tvServe.setVisibility(View.GONE);
			}

			// Text is shown only when a steps array arrived; each step adds a bold title and its
			// description with newlines turned into <br>. The banner hint depends on whether the
			// display is at rotation 0.
			if (array != null) {

				for (int i = 0; i < array.length(); i++) {
					try {
						ItemStep step = new ItemStep(array.getJSONObject(i));
						String desc = step.getDescription().replaceAll("\n",
								"<br>");
						text = text + "<br><b>" + step.getTitle() + "</b><br>"
								+ desc + "<br>";
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}

				tvText.setText(Html.fromHtml(text));
				if (getWindow().getWindowManager().getDefaultDisplay()
						.getOrientation() == Surface.ROTATION_0)
					tvRotate.setText("Rotate for text version");
				else {
					tvRotate.setText("Rotate To Favourite, Download & Share!");
				}
			} else {
				// Without steps the screen is locked to portrait, and any resources HTML stays in
				// text without being shown.
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

				tvRotate.setText("No text version available");
			}

			// Attaching the fade lets the end listener set in onCreate hide the banner.
			FLRotate.setAnimation(animSplash);

		}
	}

	/**
	 * Loads up to ten related films into playlist and appends them to listInfo after the info row;
	 * go drops to 0 only when a merge reports nothing more.
	 */
	public class doBackground extends AsyncTask<Void, Void, Void> {
		int go;

		public doBackground() {
			super();
			go = 1;
		}

		@Override
		protected Void doInBackground(Void... params) {
			String urlname = item.getUrlname();
			try {
				JSONObject json = Utils.requestServer("http://api.videos.example/content/"
								+ urlname + "/related?maxItems=10&filter=film");
				Log.e("URL","URL: http://api.videos.example/content/"
						+ urlname + "/related?maxItems=10&filter=film");
				// The first response builds the playlist. Later ones are merged at the current
				// page, and add returns 0 when nothing more is to be loaded. The rows reach the
				// adapter's list on the UI thread, in onPostExecute.
				if (playlist == null) {
					playlist = new Playlist(json);
				} else {
					go = playlist.add(json, page);

				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// When the request failed, playlist stays null and only the info row is listed.
			if (playlist != null)
				listInfo.addAll(playlist.getListPlaylistItems());

			if (adapter == null) {
				adapter = new AdapterListItem(VideoInfoActivity.this, listInfo);
				listView.setAdapter(adapter);
				adapter.notifyDataSetChanged();
			} else
				adapter.notifyDataSetChanged();

			// The spinner gives way to the more-films label; a first load never sets go to 0, so
			// its footer stays.
			progressBar.setVisibility(View.GONE);
			tvMore.setVisibility(View.VISIBLE);
			if (go == 0) {
				listView.removeFooterView(view);
			} else {
				view.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * Fetches up to fifty related films for footer paging; they are stored, not shown, until a
	 * click copies a full page of ten.
	 */
	public class doBackgroundMore extends AsyncTask<Void, Void, Void> {
		int go;
		Playlist playlistMore;

		public doBackgroundMore() {
			super();
			go = 1;
		}

		@Override
		protected Void doInBackground(Void... params) {
			String urlname = item.getUrlname();
			try {
				JSONObject json = Utils.requestServer("http://api.videos.example/content/"
								+ urlname + "/related?maxItems=50&filter=film");
				Log.e("URL","URL: http://api.videos.example/content/"
						+ urlname + "/related?maxItems=50&filter=film");
				// Without a response listMore stays empty, so the first footer click simply
				// removes the footer. The films reach listMore on the UI thread, in onPostExecute.
				if (json != null) {
					playlistMore = new Playlist(json);
				}

			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			// listMore is filled in one step on the UI thread, so a footer click sees it either
			// empty or complete.
			if (playlistMore != null)
				listMore.addAll(playlistMore.getListPlaylistItems());
		}

	}

	/**
	 * Each time the screen comes to the front, row 0 is rebuilt from item's JSON and swapped in;
	 * on a parse failure the old row is kept.
	 */
	@Override
	protected void onResume() {
		VideoItemInfo vItem = null;
		try {
			vItem = new VideoItemInfo(item.getJSON());
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (vItem != null) {
			listInfo.remove(0);
			listInfo.add(0, vItem);
		}
		super.onResume();
	}

}
