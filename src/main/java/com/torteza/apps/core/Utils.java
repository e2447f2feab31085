package com.torteza.apps.core;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.StatFs;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.admob.android.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.smartadserver.library.SmartAdServerAdBannerView;
import com.smartadserver.library.SmartAdServerAdView;
import com.torteza.apps.VideoInfoActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helpers and state shared by every screen: server requests, the favourites and downloads kept
 * on the memory card, the video download, the rating counter, Shake and the ad banner set-up.
 */
public class Utils {

	private static final String FOLDER = "/TorteZa/";
	private static final String FAVOURITES = "favourites.json";
	private static final String DOWNLOADS = "downloads.json";

	/** Filled by Main's start-up task; read by the Featured tab and Shake. */
	public static Playlist playlistFeatured;
	/** The list screen in front, told when a save or restore task ends; null when none is. */
	public static PostExecuteListener postExecute;
	public static List<Item> listFavourites;
	public static List<Item> listDownloads;

	private static DownloadVideo download;

	/**
	 * GET that reads the body as a JSON object; returns null when the answer is not 200.
	 */
	public static JSONObject requestServer(String url) throws ClientProtocolException, IOException, JSONException {
		return requestServerGet(url);
	}

	public static JSONObject requestServerGet(String url) throws ClientProtocolException, IOException, JSONException {
		DefaultHttpClient client = new DefaultHttpClient();
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			String body = EntityUtils.toString(response.getEntity(), "UTF-8");
			if (response.getStatusLine().getStatusCode() != 200)
				return null;
			return new JSONObject(body);
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	public static boolean checkInternet(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Tells the server, on a thread of its own, that the film is being watched.
	 */
	public static void hitServer(final Item item) {
		new Thread() {
			public void run() {
				try {
					requestServerGet("http://api.videos.example/content/" + item.getUrlname() + "/hit");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}

	public static boolean checkFav(String id) {
		return contains(listFavourites, id);
	}

	public static boolean checkDownloads(String id) {
		return contains(listDownloads, id);
	}

	private static boolean contains(List<Item> list, String id) {
		if (list != null)
			for (Item item : list)
				if (item.getId().equals(id))
					return true;
		return false;
	}

	public static boolean checkSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Free space on the memory card in megabytes.
	 */
	public static long checkSpaceSDCard() {
		StatFs stat = new StatFs(Environment.getExternalStorageDirectory().getPath());
		return stat.getAvailableBlocksLong() * stat.getBlockSizeLong() / (1024 * 1024);
	}

	private static File file(String name) {
		return new File(Environment.getExternalStorageDirectory() + FOLDER + name);
	}

	/**
	 * Ends every save and restore: the screen in front, if any, rebinds its list.
	 */
	private static abstract class FileTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected void onPostExecute(Void result) {
			if (postExecute != null)
				postExecute.postExecute();
		}
	}

	/**
	 * Writes the list as it stands when the task starts; nothing without a memory card.
	 */
	private static abstract class SaveTask extends FileTask {
		private final String name;
		private String json;

		SaveTask(String name, List<Item> list) {
			this.name = name;
			JSONArray array = new JSONArray();
			try {
				for (Item item : list)
					array.put(item.getJSON());
				json = array.toString();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			if (json == null || !checkSDCard())
				return null;
			File file = file(name);
			file.getParentFile().mkdirs();
			try {
				OutputStream out = new FileOutputStream(file);
				out.write(json.getBytes("UTF-8"));
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;
		}
	}

	/**
	 * Reads the file back and refills the list with it; a missing file leaves the list as it is.
	 */
	private static abstract class RestoreTask extends FileTask {
		private final String name;
		private List<Item> read;

		RestoreTask(String name) {
			this.name = name;
		}

		protected abstract List<Item> list();

		@Override
		protected Void doInBackground(Void... params) {
			File file = file(name);
			if (!checkSDCard() || !file.exists())
				return null;
			try {
				JSONArray array = new JSONArray(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8"));
				List<Item> items = new LinkedList<Item>();
				for (int i = 0; i < array.length(); i++)
					items.add(new Item(array.getJSONObject(i)));
				read = items;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (read != null) {
				list().clear();
				list().addAll(read);
			}
			super.onPostExecute(result);
		}
	}

	public static class SaveFile extends SaveTask {
		public SaveFile() {
			super(FAVOURITES, listFavourites);
		}
	}

	public static class RestoreFile extends RestoreTask {
		public RestoreFile() {
			super(FAVOURITES);
		}

		protected List<Item> list() {
			return listFavourites;
		}
	}

	public static class SaveFileDownloads extends SaveTask {
		public SaveFileDownloads() {
			super(DOWNLOADS, listDownloads);
		}
	}

	public static class RestoreFileDownloads extends RestoreTask {
		public RestoreFileDownloads() {
			super(DOWNLOADS);
		}

		protected List<Item> list() {
			return listDownloads;
		}
	}

	/**
	 * Downloads the film to <card>/TorteZa/<urlname>.mp4 beside the other tasks; once the file is
	 * complete, its entry in listDownloads is marked downloaded and the list saved.
	 */
	public static void downloadVideo(Activity activity, Item item) {
		download = new DownloadVideo(item);
		download.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	public static void cancelDownload() {
		if (download != null)
			download.cancel(true);
	}

	private static class DownloadVideo extends AsyncTask<Void, Void, Boolean> {
		private final Item item;

		DownloadVideo(Item item) {
			this.item = item;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			File file = file(item.getUrlname() + ".mp4");
			file.getParentFile().mkdirs();
			DefaultHttpClient client = new DefaultHttpClient();
			try {
				HttpResponse response = client.execute(new HttpGet(item.getContent()));
				if (response.getStatusLine().getStatusCode() != 200)
					return false;
				InputStream in = response.getEntity().getContent();
				OutputStream out = new FileOutputStream(file);
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1 && !isCancelled())
					out.write(buffer, 0, n);
				out.close();
				in.close();
				return !isCancelled();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} finally {
				client.getConnectionManager().shutdown();
			}
		}

		@Override
		protected void onPostExecute(Boolean done) {
			if (!done)
				return;
			for (Item i : listDownloads)
				if (i.getId().equals(item.getId()))
					i.setDownloaded(true);
			new SaveFileDownloads().execute();
		}
	}

	/**
	 * Counts launches and allows the rating question on every fifth one.
	 */
	public static boolean requestRating(Context context) {
		SharedPreferences preferences = context.getSharedPreferences("TorteZaPreferences", Context.MODE_PRIVATE);
		int launches = preferences.getInt("launches", 0) + 1;
		preferences.edit().putInt("launches", launches).commit();
		return launches % 5 == 0;
	}

	/**
	 * Plays a film as a list row does: the hit, the info screen, then the player above it.
	 */
	public static void playVideo(Activity activity, Item item) {
		Intent intentVideo = new Intent(Intent.ACTION_VIEW);
		intentVideo.setDataAndType(Uri.parse(item.getContent()), "video/*");
		Intent infoIntent = new Intent(activity, VideoInfoActivity.class);
		infoIntent.putExtra("item", item);
		hitServer(item);
		activity.startActivity(infoIntent);
		GoogleAnalyticsTracker.getInstance().trackEvent("Film", "Play", item.getTitle(), -1);
		activity.startActivity(intentVideo);
	}

	/**
	 * Shake: plays a random featured film, if there is one.
	 */
	public static void Random(Activity activity) {
		if (playlistFeatured != null && playlistFeatured.size() > 0)
			playVideo(activity, playlistFeatured.getItem((int) (Math.random() * playlistFeatured.size())));
	}

	/**
	 * Loads the SmartAdServer banner of that page. A banner that fails is hidden, and once the
	 * AdMob view is hidden too the content frame fills the screen.
	 */
	public static void YOC(Activity activity, final AdView adView, String siteId, String pageId, String formatId,
			final SmartAdServerAdBannerView bannerView, final FrameLayout FLRoot) {
		bannerView.setDelegate(new SmartAdServerAdView.SmartAdServerAdViewDelegate() {

			public void onAdDownloadComplete(SmartAdServerAdView view) {
				Log.e("YOC", "SmartAdServer ad downloaded");
			}

			public void onAdDownloadFailed(SmartAdServerAdView view) {
				hide();
			}

			public void onAdImageDownloadComplete(SmartAdServerAdView view, boolean portrait) {
				Log.e("YOC", "SmartAdServer image shown");
			}

			public void onAdImageDownloadFailed(SmartAdServerAdView view, boolean portrait) {
				hide();
			}

			public void onClick(SmartAdServerAdView view) {
				Log.e("YOC", "SmartAdServer ad clicked");
			}

			private void hide() {
				bannerView.setVisibility(View.GONE);
				if (adView.getVisibility() == View.GONE) {
					FLRoot.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				}
			}
		});
		bannerView.loadAd(activity, siteId, pageId, formatId);
	}
}
