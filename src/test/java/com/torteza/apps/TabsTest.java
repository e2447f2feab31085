/*
 * Exercises the Search and Playlist tabs of Main, the ShowPlaylistActivity screen, and a push
 * notification that leads to it. list() and title() read a screen's ListView and the film name
 * drawn for one of its rows. A film tap is checked by the intents it starts or by the hit it adds
 * on StandInServer.
 */
package com.torteza.apps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.torteza.apps.core.Item;
import com.torteza.apps.core.PlaylistItem;
import com.torteza.apps.ui.VideoListCell;
import com.torteza.stubs.StandInServer;
import com.urbanairship.push.AirMail;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

/**
 * The Search and Playlist tabs, the playlist screen and a push that opens it.
 */
public class TabsTest extends AppTest {

	private static ListView list(android.app.Activity activity) {
		return (ListView) activity.findViewById(R.id.ListView);
	}

	private static String title(ListView list, int position) {
		// Builds a fresh row view for the position and reads the film name from it.
		return ((VideoListCell) list.getAdapter().getView(position, null, list)).getTvName().getText().toString();
	}

	@Test
	public void searchListsMatchingFilmsAndPlaysOne() {
		Main main = startMain();
		main.getTabHost().setCurrentTab(2);
		SearchActivity search = (SearchActivity) tab(main);
		EditText field = (EditText) search.findViewById(R.id.etSearch);
		Button button = (Button) search.findViewById(R.id.btSearch);
		// An empty query only shows a toast.
		button.performClick();
		assertEquals("Please type something to search for", ShadowToast.getTextOfLatestToast());

		field.setText("zzz");
		button.performClick();
		// A query with no matches still sets an adapter, with zero rows, and shows a toast.
		until(() -> list(search).getAdapter() != null);
		assertEquals(0, list(search).getCount());
		assertEquals("No films found", ShadowToast.getTextOfLatestToast());

		field.setText("PASTA");
		// The keyboard's search action runs the search just as the button does, and the upper-case
		// PASTA finds three films.
		field.onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
		until(() -> list(search).getCount() == 3);
		assertEquals("How to Make Fresh Pasta", title(list(search), 0));
		assertEquals("Beef Lasagne", title(list(search), 2));
		click(list(search), 0);
		List<Intent> intents = started();
		assertEquals(VideoInfoActivity.class.getName(), intents.get(0).getComponent().getClassName());
		assertEquals("How to Make Fresh Pasta", ((Item) intents.get(0).getExtras().get("item")).getTitle());
		assertEquals(Intent.ACTION_VIEW, intents.get(1).getAction());
	}

	@Test
	public void playlistTabOpensThePlaylistsFilms() {
		Main main = startMain();
		// The playlists are awaited before the tab opens, so its list holds all three.
		until(() -> Application.listPlaylist.size() == 3);
		main.getTabHost().setCurrentTab(3);
		ListView playlists = list(tab(main));
		assertEquals(3, playlists.getCount());
		assertEquals("Weekend Baking", ((PlaylistItem) playlists.getItemAtPosition(1)).getName());
		click(playlists, 1);
		ShowPlaylistActivity playlist = open(next());
		until(() -> list(playlist).getAdapter() != null);
		assertEquals(4, list(playlist).getCount());
		// The hit is counted by the first film's url name, read before the tap.
		int hits = StandInServer.hits(((Item) list(playlist).getItemAtPosition(0)).getUrlname());
		click(list(playlist), 0);
		assertEquals(VideoInfoActivity.class.getName(), started().get(0).getComponent().getClassName());
		until(() -> StandInServer.hits(((Item) list(playlist).getItemAtPosition(0)).getUrlname()) == hits + 1);
	}

	@Test
	public void unknownPlaylistShowsAnEmptyListAndAMessage() {
		// An id with no playlist gives an empty list and a toast.
		ShowPlaylistActivity playlist = open(new Intent(RuntimeEnvironment.getApplication(), ShowPlaylistActivity.class).putExtra("id", "999"));
		until(() -> list(playlist).getAdapter() != null);
		assertEquals(0, list(playlist).getCount());
		assertEquals("This playlist is not available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void pushRegistersAndItsClickOpensThePlaylist() {
		startMain();
		// Main's start registers for push, which logs the apid under the tag push.
		assertTrue(ShadowLog.getLogsForTag("push").stream().anyMatch(l -> l.msg.startsWith("Got apid: ")));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(AirMail.ACTION_NOTIFICATION_OPENED)
				.putExtra(AirMail.EXTRA_MESSAGE, "New playlist").putExtra(AirMail.EXTRA_PAYLOAD, "103"));
		// Idling delivers the broadcast; the opened notification starts Main and then the playlist
		// screen, with the payload 103 as its id.
		org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
		List<Intent> intents = started();
		assertEquals(Main.class.getName(), intents.get(0).getComponent().getClassName());
		assertEquals("103", intents.get(1).getStringExtra("id"));
		ShowPlaylistActivity playlist = open(intents.get(1));
		until(() -> list(playlist).getCount() == 3);
		assertEquals("Speed Up Your Home Wi-Fi", title(list(playlist), 0));
	}
}
