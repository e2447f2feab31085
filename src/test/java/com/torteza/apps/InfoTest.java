/*
 * Drives the film info screen through Robolectric. pasta() taps the first featured row, rebuilds
 * the VideoInfoActivity from the first intent that tap started, and waits until its related list
 * and rotate hint are filled; most tests then act on the film's own row at position 0. The
 * Favourites and Downloads tests follow a header button through the JSON file it writes under the
 * TorteZa folder of external storage to the list screen that reads that file back. Each of those
 * tests plays a row and then deletes it with a context-menu item. Tests that stop StandInServer
 * restart it in a finally block so later tests can reach it.
 */
package com.torteza.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.torteza.apps.core.CategoryAndTag;
import com.torteza.apps.core.Item;
import com.torteza.apps.core.Utils;
import com.torteza.apps.core.VideoItemInfo;
import com.torteza.apps.ui.VideoListCell;
import com.torteza.stubs.StandInServer;
import com.torteza.widget.ViewItem;

import java.io.File;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

/**
 * The info screen of a film, its header buttons, and the Favourites and Downloads screens.
 */
public class InfoTest extends AppTest {

	/** The info screen of the first featured film (a recipe with 20 related films), as a tap opens it. */
	private static ActivityController<VideoInfoActivity> pasta() {
		click(featured(startMain()), 0);
		ActivityController<VideoInfoActivity> info = Robolectric.buildActivity(VideoInfoActivity.class, started().get(0)).setup();
		ListView list = (ListView) info.get().findViewById(R.id.ListView);
		// 12 rows here are the film's own row at position 0, the first ten related films and one
		// More footer.
		until(() -> list.getCount() == 12 && ((TextView) info.get().findViewById(R.id.tvRotate)).getText().toString().startsWith("Rotate"));
		return info;
	}

	private static ViewItem header(VideoInfoActivity info) {
		ListView list = (ListView) info.findViewById(R.id.ListView);
		// Position 0 of the adapter is the film's own row, which carries the favourite, download,
		// share and tag buttons the tests tap.
		return (ViewItem) list.getAdapter().getView(0, null, list);
	}

	/** Whether a spinner is left showing anywhere on the screen. */
	private static boolean spinnerShown(View view) {
		// isShown also requires every ancestor to be visible, so a bar inside a hidden parent does
		// not count.
		if (view instanceof ProgressBar && view.isShown())
			return true;
		// Depth-first walk: the first shown bar found under any child ends the search with true.
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				if (spinnerShown(((ViewGroup) view).getChildAt(i)))
					return true;
		return false;
	}

	private static String text(VideoInfoActivity info, int id) {
		return ((TextView) info.findViewById(id)).getText().toString();
	}

	@Test
	public void infoShowsRelatedPagesAndTheTextVersionKeptOnRotation() {
		ActivityController<VideoInfoActivity> controller = pasta();
		VideoInfoActivity info = controller.get();
		ListView list = (ListView) info.findViewById(R.id.ListView);
		// Pending work is drained before the spinner check, so a spinner still showing is one that
		// was never hidden.
		drain();
		assertFalse(spinnerShown(info.getWindow().getDecorView()));
		assertTrue(shown(info.findViewById(R.id.tvMore)));
		assertEquals("How to Make Fresh Pasta", header(info).getTvName().getText().toString());
		assertEquals("01:30", header(info).getTvLenght().getText().toString());
		info.findViewById(R.id.FLMore).performClick();
		// The first More tap takes 12 rows to 22: the film's row, 20 related films and the footer,
		// which is still present.
		assertEquals(22, list.getCount());
		info.findViewById(R.id.FLMore).performClick();
		assertEquals(0, list.getFooterViewsCount());
		// The second tap removes the footer, leaving 21 rows: the film's row plus its 20 related
		// films.
		assertEquals(21, list.getCount());

		assertEquals("Rotate for text version", text(info, R.id.tvRotate));
		assertTrue(text(info, R.id.tvText).contains("Ingredients"));
		assertTrue(text(info, R.id.tvText).contains("Step 4"));
		assertTrue(text(info, R.id.tvServe).contains("Serves:"));
		assertTrue(text(info, R.id.tvServe).contains("350ºf - 180 ºc"));

		// In landscape, the recreated screen must keep the 21 rows while the list is GONE and the
		// text and serving details stay visible.
		RuntimeEnvironment.setQualifiers("+land");
		info = controller.recreate().get();
		list = (ListView) info.findViewById(R.id.ListView);
		// Footers are subtracted so that only the 21 content rows are compared, whether or not the
		// rebuilt list has a footer.
		assertEquals(21, list.getCount() - list.getFooterViewsCount());
		assertEquals(View.GONE, list.getVisibility());
		assertFalse(spinnerShown(info.getWindow().getDecorView()));
		assertTrue(text(info, R.id.tvText).contains("Step 4"));
		assertEquals(View.VISIBLE, info.findViewById(R.id.tvServe).getVisibility());
	}

	@Test
	public void moreTappedBeforeTheFiftyFilmsArriveKeepsTheFooter() {
		click(featured(startMain()), 0);
		// From here on, AsyncTasks are queued on a paused executor, so each background step runs
		// only when the test calls runNext or runAll.
		PausedExecutorService tasks = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(tasks);
		VideoInfoActivity info = open(started().get(0));
		ListView list = (ListView) info.findViewById(R.id.ListView);
		tasks.runNext(); // the first ten related films only
		until(() -> list.getCount() == 12);
		// More is tapped while the remaining tasks are still queued, and the footer must stay
		// because the rest of the related films have not arrived.
		info.findViewById(R.id.FLMore).performClick();
		assertEquals(1, list.getFooterViewsCount());
		// Running the queued tasks and idling the main looper delivers their results; a second
		// More tap then shows 22 rows, as in the unpaused case.
		tasks.runAll();
		shadowOf(Looper.getMainLooper()).idle();
		info.findViewById(R.id.FLMore).performClick();
		assertEquals(22, list.getCount());
	}

	@Test
	public void recipeOpenedInLandscapeShowsItsDetailsWithoutAnOvenTemperature() {
		VideoInfoActivity pasta = pasta().get();
		// Position 2 of the pasta list opens a different recipe, and the qualifier is set before
		// that screen is built so that it opens directly in landscape.
		click((ListView) pasta.findViewById(R.id.ListView), 2);
		RuntimeEnvironment.setQualifiers("+land");
		VideoInfoActivity info = open(started().get(0));
		until(() -> text(info, R.id.tvText).contains("Step 2"));
		assertEquals("Perfect Spaghetti Carbonara", text(info, R.id.tvName));
		assertTrue(shown(info.findViewById(R.id.tvServe)));
		assertTrue(text(info, R.id.tvServe).contains("Serves:"));
		assertFalse(text(info, R.id.tvServe).contains("Oven"));
	}

	@Test
	public void filmWithoutTextStaysInPortrait() {
		VideoInfoActivity pasta = pasta().get();
		// Position 1 is a film with no text version, and its screen must request portrait
		// orientation.
		click((ListView) pasta.findViewById(R.id.ListView), 1);
		VideoInfoActivity info = open(started().get(0));
		until(() -> text(info, R.id.tvRotate).equals("No text version available"));
		assertEquals("Classic Victoria Sponge", text(info, R.id.tvName));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, info.getRequestedOrientation());
	}

	@Test
	public void favouriteSurvivesARestartAndIsDeletedFromFavourites() throws Exception {
		ViewItem header = header(pasta().get());
		header.getIvFavourite().performClick();
		assertEquals("Press Menu to view your Favourites", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.butt_favourite_off, shadowOf(header.getIvFavourite().getBackground()).getCreatedFromResId());
		// The save is awaited, not assumed: the test waits until favourites.json holds the film's
		// url name.
		until(() -> read("favourites.json").contains("how-to-make-fresh-pasta"));

		((Application) RuntimeEnvironment.getApplication()).onCreate();
		// Running Application.onCreate again acts as a restart, and the favourite must come back
		// from favourites.json into Utils.listFavourites.
		until(() -> Utils.listFavourites.size() == 1);
		FavouriteActivity favourites = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
		ListView list = (ListView) favourites.findViewById(R.id.ListView);
		until(() -> list.getCount() == 1);
		click(list, 0);
		// A row tap starts two intents: the info screen first, then the player with the film's
		// URL.
		List<Intent> intents = started();
		assertEquals(VideoInfoActivity.class.getName(), intents.get(0).getComponent().getClassName());
		assertEquals("http://content.vidora.example/films/how-to-make-fresh-pasta.mp4", intents.get(1).getDataString());

		// deleteRow() supplies menu info for position 0, the only row; the list empties at once,
		// and the test then waits for the file write.
		favourites.onContextItemSelected(deleteRow());
		assertEquals(0, list.getCount());
		until(() -> read("favourites.json").equals("[]") && list.getCount() == 0);
	}

	@Test
	public void downloadEndsWithTheFileAndIsPlayedAndDeletedFromDownloads() {
		ViewItem header = header(pasta().get());
		header.getIvDownload().performClick();
		assertEquals("Press Menu to view your Downloads", ShadowToast.getTextOfLatestToast());
		assertFalse(header.getIvDownload().isEnabled());
		File film = new File(Environment.getExternalStorageDirectory() + "/TorteZa", "how-to-make-fresh-pasta.mp4");
		// Both the in-memory entry and downloads.json must report the film as downloaded before
		// the file length is checked.
		until(() -> Utils.listDownloads.get(0).isDownloaded() && read("downloads.json").contains("\"downloaded\":true"));
		assertEquals(4096, film.length());

		DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView list = (ListView) downloads.findViewById(R.id.ListView);
		until(() -> list.getCount() == 1);
		click(list, 0);
		// The second started intent plays the local file path instead of a remote URL.
		assertEquals(film.getPath(), started().get(1).getDataString());
		downloads.onContextItemSelected(deleteRow());
		assertEquals(0, list.getCount());
		until(() -> list.getCount() == 0 && read("downloads.json").equals("[]"));
		// Deleting the row also removes the film's file from storage.
		assertFalse(film.exists());
	}

	@Test
	public void unfinishedDownloadIsNotPlayed() {
		ViewItem header = header(pasta().get());
		// With StandInServer stopped, the download cannot complete, yet the entry is still
		// written; the finally block restarts the server even if the wait fails.
		StandInServer.stop();
		try {
			header.getIvDownload().performClick();
			until(() -> read("downloads.json").contains("how-to-make-fresh-pasta"));
		} finally {
			StandInServer.start();
		}
		DownloadActivity downloads = Robolectric.buildActivity(DownloadActivity.class).setup().get();
		ListView list = (ListView) downloads.findViewById(R.id.ListView);
		until(() -> list.getCount() == 1);
		click(list, 0);
		// Only one intent is started, so no player follows the tap, and a toast reports the
		// unfinished download.
		assertEquals(1, started().size());
		assertEquals("This film has not yet finished downloading. Please wait", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void headerButtonsNeedACardWithSpace() {
		ViewItem header = header(pasta().get());
		// Registers stats for the external directory: 10000 blocks, of which 100 are free and 100
		// available, which the app must treat as a full card.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 100, 100);
		header.getIvDownload().performClick();
		assertEquals("Memory card is full! Please free up some space and try again", ShadowToast.getTextOfLatestToast());
		// Once the card is reported removed, both buttons refuse, and neither list may have gained
		// an entry from any of the three taps.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		header.getIvFavourite().performClick();
		assertEquals("A memory card is required to save Favourites", ShadowToast.getTextOfLatestToast());
		header.getIvDownload().performClick();
		assertEquals("A memory card is required to download content", ShadowToast.getTextOfLatestToast());
		assertTrue(Utils.listFavourites.isEmpty() && Utils.listDownloads.isEmpty());
	}

	@Test
	public void shareAndTagButtons() {
		ViewItem header = header(pasta().get());
		header.getIvShare().performClick();
		// The share tap starts one activity; once that activity is opened, it starts the chooser
		// held in the next intent.
		open(next());
		Intent chooser = next();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("text/plain", send.getType());
		assertEquals("How to Make Fresh Pasta", send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://www.media-host.example/film/how-to-make-fresh-pasta"));

		header.getIvTag().performClick();
		Intent tag = next();
		assertEquals(BrowseVideoListActivity.class.getName(), tag.getComponent().getClassName());
		// The tag button opens the browse list for the film's category, passed as a CategoryAndTag
		// extra named category.
		assertEquals("recipes", ((CategoryAndTag) tag.getExtras().get("category")).getUrl());
	}

	@Test
	public void durationKeepsMinutesPastAnHour() throws Exception {
		// 3700 seconds are 61 minutes and 40 seconds; minutes are not folded into hours, so the
		// result is 61:40 and not 1:01:40.
		assertEquals("61:40", new Item(new org.json.JSONObject("{\"duration\":3700}")).getDurationSt());
	}

	@Test
	public void filmWithoutCategoryOrTagsIsCopiedAndShown() throws Exception {
		Activity activity = Robolectric.buildActivity(FavouriteActivity.class).setup().get();
		// The JSON has only id, title, player, content and thumbnail, with no category or tags,
		// and neither the list cell nor the header may fail on it.
		Item item = new Item(new org.json.JSONObject("{\"id\":\"5099\",\"title\":\"Untitled\",\"player\":{\"master\":\"p\"},"
				+ "\"content\":{\"pho\":\"c\"},\"thumbnail\":{\"widepostit\":\"t\"}}"));
		assertEquals("Untitled", ((VideoListCell) item.getView(null, activity)).getTvName().getText().toString());
		ViewItem header = (ViewItem) new VideoItemInfo(item.getJSON()).getView(null, activity);
		assertEquals("Untitled", header.getTvName().getText().toString());
		header.getIvTag().performClick();
		// Without a category, the tag button starts nothing.
		assertTrue(started().isEmpty());
	}

	private static String read(String name) {
		// Reads one of the app's JSON files from the TorteZa folder of external storage.
		return read(new File(Environment.getExternalStorageDirectory() + "/TorteZa", name));
	}

	private static org.robolectric.fakes.RoboMenuItem deleteRow() {
		// A menu item with id 0 whose menu info names adapter position 0 and id 0 with no target
		// view, that is, the first row of a list.
		return new org.robolectric.fakes.RoboMenuItem(0) {
			public android.view.ContextMenu.ContextMenuInfo getMenuInfo() {
				return new android.widget.AdapterView.AdapterContextMenuInfo(null, 0, 0);
			}
		};
	}
}
