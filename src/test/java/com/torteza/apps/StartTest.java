/*
 * Checks how the app starts under Robolectric: the Application's first run and playlist fetch,
 * Main's tabs, splash and Featured list, what a featured row or a menu item starts, the no-network
 * dialog and the rating question. Several tests stop StandInServer or pause AsyncTasks with a
 * PausedExecutorService to hold back answers, and they restart the server in a finally block. The
 * shared preferences named TorteZaPreferences carry the first-run flag, the launch count and the
 * rating answer from one launch to the next.
 */
package com.torteza.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.torteza.apps.core.PlaylistItem;
import com.torteza.apps.core.RemoteImageView;
import com.torteza.apps.core.Utils;
import com.torteza.apps.ui.VideoCellAdapter;
import com.torteza.apps.ui.VideoListCell;
import com.torteza.stubs.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The app's start (Application), Main and its Featured tab.
 */
public class StartTest extends AppTest {

	@Test
	public void firstRunSavesEmptyListsAndFetchesPlaylists() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		drain(); // the start Robolectric made has fetched its playlists
		// Clearing the preferences removes firstTime, so the repeated onCreate takes the first-run
		// path again.
		app.getSharedPreferences("TorteZaPreferences", 0).edit().clear().commit();
		((Application) app).onCreate();
		File dir = new File(Environment.getExternalStorageDirectory(), "TorteZa");
		// Waits for both results, three playlists fetched and downloads.json written; each list
		// file must then hold an empty JSON array.
		until(() -> Application.listPlaylist.size() == 3 && new File(dir, "downloads.json").exists());
		assertEquals("[]", Files.readString(new File(dir, "favourites.json").toPath()));
		assertEquals("[]", Files.readString(new File(dir, "downloads.json").toPath()));
		assertEquals("Editor's Picks", Application.listPlaylist.get(0).getName());
		// The first run must store firstTime as false, so the default of true is not returned.
		assertFalse(app.getSharedPreferences("TorteZaPreferences", 0).getBoolean("firstTime", true));
	}

	@Test
	public void mainShowsTabsSplashAndFeaturedWithThumbnails() {
		Main main = startMain();
		assertEquals(4, main.getTabWidget().getTabCount());
		assertEquals("Playlist", ((TextView) main.getTabWidget().getChildTabViewAt(3).findViewById(android.R.id.title)).getText());
		ListView list = featured(main);
		assertEquals(6, list.getCount());
		VideoListCell row = (VideoListCell) list.getAdapter().getView(0, null, list);
		assertEquals("How to Make Fresh Pasta", row.getTvName().getText().toString());
		// rows asked for out of order still show their own films
		VideoCellAdapter rows = new VideoCellAdapter(main, Utils.playlistFeatured);
		rows.getView(3, null, list);
		assertEquals("How to Make Fresh Pasta", ((VideoListCell) rows.getView(0, null, list)).getTvName().getText().toString());
		RemoteImageView splash = (RemoteImageView) main.findViewById(R.id.ivSplash);
		// Waits until both the row thumbnail and the splash image have loaded as bitmaps before
		// the clock is advanced.
		until(() -> row.getIvVideo().getDrawable() instanceof BitmapDrawable && splash.getDrawable() instanceof BitmapDrawable);
		// After three seconds of main-looper time pass, the splash and the progress bar must both
		// be GONE.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertEquals(View.GONE, splash.getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.pBar).getVisibility());
	}

	@Test
	public void featuredRowOpensInfoThenPlayerAndCountsTheHit() {
		Main main = startMain();
		// The hit count is read before the tap, so the wait below needs exactly one more hit for
		// this film.
		int hits = StandInServer.hits("how-to-make-fresh-pasta");
		click(featured(main), 0);
		List<Intent> intents = started();
		assertEquals(VideoInfoActivity.class.getName(), intents.get(0).getComponent().getClassName());
		Intent player = intents.get(1);
		assertEquals(Intent.ACTION_VIEW, player.getAction());
		assertEquals("video/*", player.getType());
		assertEquals("http://content.vidora.example/films/how-to-make-fresh-pasta.mp4", player.getDataString());
		until(() -> StandInServer.hits("how-to-make-fresh-pasta") == hits + 1);
	}

	@Test
	public void noNetworkShowsTheDialogAndTheAppRuns() {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes the device look offline, yet Main must still build its four
		// tabs under the dialog.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		assertEquals("No Internet Connection", shadowOf(ShadowDialog.getLatestDialog()).getTitle());
		assertEquals(4, main.getTabWidget().getTabCount());
	}

	@Test
	public void failedFeaturedRequestLeavesTheDialogOverAnEmptyList() {
		// Clearing playlistFeatured makes Main fetch the list again, and the stopped server makes
		// that fetch fail.
		Utils.playlistFeatured = null;
		StandInServer.stop();
		try {
			Main main = Robolectric.buildActivity(Main.class).setup().get();
			// The adapter is set even after the failure, with zero rows, and the dialog stays
			// showing.
			until(() -> featured(main).getAdapter() != null);
			assertEquals(0, featured(main).getCount());
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("No Internet Connection", shadowOf(dialog).getTitle());
		} finally {
			StandInServer.start();
		}
	}

	@Test
	public void mainGoneBeforeTheFeaturedAnswerShowsNoDialog() {
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		StandInServer.stop();
		try {
			// Main is paused, stopped and destroyed before any queued task runs, so the failed
			// answer arrives after the screen is gone and must not open a dialog.
			Robolectric.buildActivity(Main.class).setup().pause().stop().destroy();
			tasks.runAll();
			shadowOf(Looper.getMainLooper()).idle();
			assertNull(ShadowDialog.getLatestDialog());
		} finally {
			StandInServer.start();
		}
	}

	@Test
	public void ratingQuestionEveryFifthLaunchUntilAnswered() {
		// The stored counts 0, 4, 9, 14, 19 and 24 are checked in turn. A count of 4 asks, and a
		// neutral answer means the question comes back at 9. A negative answer keeps it off at 14
		// until requestrating is removed. The count of 19 then asks again, a positive answer opens
		// the store page, and 24 stays silent.
		assertNull(rating(0));
		answer(rating(4), AlertDialog.BUTTON_NEUTRAL);
		answer(rating(9), AlertDialog.BUTTON_NEGATIVE);
		assertNull(rating(14));
		RuntimeEnvironment.getApplication().getSharedPreferences("TorteZaPreferences", 0).edit().remove("requestrating").commit();
		answer(rating(19), AlertDialog.BUTTON_POSITIVE);
		assertEquals("market://details?id=com.torteza.apps", next().getDataString());
		assertNull(rating(24));
	}

	private static void answer(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// Idling lets the work posted by the click run before the next launch.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Launches Main after that many launches; the rating question it asks, if any. */
	private static AlertDialog rating(int launches) {
		RuntimeEnvironment.getApplication().getSharedPreferences("TorteZaPreferences", 0).edit().putInt("launches", launches).commit();
		// Resetting ShadowDialog leaves only dialogs from this launch, and any dialog other than
		// the rating question counts as no question.
		ShadowDialog.reset();
		Robolectric.buildActivity(Main.class).setup();
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && "Like Vidora?".equals(shadowOf(dialog).getTitle().toString()) ? (AlertDialog) dialog : null;
	}

	@Test
	public void menuOpensFavouritesShakeAndDownloads() {
		Main main = startMain();
		// The featured film URLs are collected first, because the random item must start one of
		// them.
		List<String> films = Utils.playlistFeatured.getListPlaylistItems().stream().map(i -> i.getContent()).collect(Collectors.toList());
		shadowOf((android.app.Activity) main).clickMenuItem(R.id.itFavourite);
		assertEquals(FavouriteActivity.class.getName(), next().getComponent().getClassName());
		shadowOf((android.app.Activity) main).clickMenuItem(R.id.itDownload);
		assertEquals(DownloadActivity.class.getName(), next().getComponent().getClassName());
		shadowOf((android.app.Activity) main).clickMenuItem(R.id.itRandom);
		List<Intent> intents = started();
		assertEquals(VideoInfoActivity.class.getName(), intents.get(0).getComponent().getClassName());
		assertTrue(films.contains(intents.get(1).getDataString()));
	}
}
