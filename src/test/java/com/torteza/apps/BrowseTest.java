/*
 * Tests the Browse screens against StandInServer. The Browse tab lists each channel's summary row,
 * up to five of its tags and a "- More..." row. Tapping a tag opens BrowseVideoListActivity with
 * the right channel, even after a channel with fewer tags. "More" opens BrowseExpandActivity with
 * the channel's full, sectioned tag list. The video list tests cover sorting by three buttons,
 * paged loading through the FLMore footer, and keeping the chosen sort across pause and resume. A
 * tag with no films, or no answer from the server, closes the list.
 */
package com.torteza.apps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;

import com.torteza.apps.core.CategoryAndTag;
import com.torteza.apps.core.Item;
import com.torteza.apps.core.Summary;
import com.torteza.stubs.StandInServer;
import com.torteza.widget.AdapterListItem;

import java.time.Duration;
import java.util.List;
import java.util.function.ToDoubleFunction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

/**
 * The Browse tab, a channel's full tag list and the video list of a tag.
 */
public class BrowseTest extends AppTest {

	/**
	 * Passed as the "summary" extra by videoList, so every video-list test runs inside the Food &
	 * Drink channel.
	 */
	private static final CategoryAndTag FOOD = new CategoryAndTag("Food & Drink", "food-drink");

	@Test
	public void browseListsChannelsWithFivePopularTagsAndMore() {
		Main main = startMain();
		main.getTabHost().setCurrentTab(1);
		ListView list = (ListView) tab(main).findViewById(R.id.ListView);
		until(() -> list.getAdapter() != null);
		// 26 rows in all. For example, Food & Drink takes rows 0 to 6: its summary, five tags and
		// "- More...". The next channel starts at row 7.
		assertEquals(26, list.getCount());
		assertEquals("Food & Drink", ((Summary) list.getItemAtPosition(0)).getName());
		assertEquals("recipes", ((CategoryAndTag) list.getItemAtPosition(1)).getUrl());
		assertEquals("- More...", ((CategoryAndTag) list.getItemAtPosition(6)).getName());
		assertEquals("Technology & Cars", ((Summary) list.getItemAtPosition(7)).getName());

		// Row 8 is the first tag of the channel whose summary is row 7.
		click(list, 8);
		Intent tag = next();
		assertEquals(BrowseVideoListActivity.class.getName(), tag.getComponent().getClassName());
		assertEquals("Technology & Cars", ((CategoryAndTag) tag.getExtras().get("summary")).getName());
		assertEquals("gadgets", ((CategoryAndTag) tag.getExtras().get("category")).getUrl());
		// Lifestyle & Home has three tags: its rows and those after it still find their channel
		click(list, 18);
		// Row 18 is a row of Lifestyle & Home, a channel with only three tags.
		assertEquals("Lifestyle & Home", ((CategoryAndTag) next().getExtras().get("summary")).getName());
		// Row 20 already belongs to the next channel, so the short channel must not shift the rows
		// after it.
		click(list, 20);
		assertEquals("Beauty & Style", ((CategoryAndTag) next().getExtras().get("summary")).getName());

		// Clearing the log first makes the count below see only the event from this "More" tap.
		ShadowLog.clear();
		click(list, 6);
		BrowseExpandActivity expand = open(next());
		ListView tags = (ListView) expand.findViewById(R.id.ListView);
		until(() -> tags.getAdapter() != null);
		// The expand screen shows the picture of the tapped row's channel.
		assertEquals(R.drawable.bar_channel_food, shadowOf(((ImageView) expand.findViewById(R.id.ivCategory)).getDrawable()).getCreatedFromResId());
		assertEquals(8, tags.getCount());
		// Eight tags give eight sections, one letter each, in this order.
		assertArrayEquals(new String[] { "B", "D", "E", "H", "P", "Q", "R", "S" }, ((AdapterListItem) tags.getAdapter()).getSections());
		// The "Load More" event must be logged exactly once for the one tap.
		assertEquals(1, ShadowLog.getLogsForTag("GoogleAnalyticsTracker").stream().filter(l -> l.msg.equals("event Browse/Load More/Food & Drink/-1")).count());
		click(tags, 0);
		Intent intent = next();
		assertEquals(BrowseVideoListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("Food & Drink", ((CategoryAndTag) intent.getExtras().get("summary")).getName());
	}

	private static ActivityController<BrowseVideoListActivity> videoList(String tag) {
		// The tag string serves as both its name and its URL part, so "recipes" selects the same
		// tag shown on the Browse tab.
		Intent intent = new Intent().putExtra("summary", FOOD).putExtra("category", new CategoryAndTag(tag, tag));
		return Robolectric.buildActivity(BrowseVideoListActivity.class, intent).setup();
	}

	@SuppressWarnings("unchecked")
	private static void assertSorted(ListView list, int count, ToDoubleFunction<Item> key) {
		// The list holds one row more than the items, the "more" footer, until the last page has
		// loaded.
		assertEquals(count + 1, list.getCount());
		// Each key must be strictly greater than the next, so equal neighbours fail. Only the
		// first count items are compared.
		for (int i = 1; i < count; i++)
			assertTrue(key.applyAsDouble((Item) list.getItemAtPosition(i - 1)) > key.applyAsDouble((Item) list.getItemAtPosition(i)));
	}

	/** A page that a worker thread fetches reaches the list only through the UI thread. */
	private static void unchangedWhileLoading(ListView list) throws InterruptedException {
		// Polls for up to 25 × 20 ms = 500 ms. If the adapter's count changes without the
		// ListView's count following, the loop stops early and the assertion fails.
		for (int i = 0; i < 25 && list.getAdapter().getCount() == list.getCount(); i++)
			Thread.sleep(20);
		assertEquals(list.getCount(), list.getAdapter().getCount());
	}

	private static void press(Button button) {
		button.performClick();
		// Idling the main looper for 200 ms lets delayed UI work from the button run before the
		// checks.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
	}

	@Test
	public void videoListSortsPagesAndKeepsTheOrderAcrossPause() throws InterruptedException {
		ActivityController<BrowseVideoListActivity> controller = videoList("recipes");
		BrowseVideoListActivity activity = controller.get();
		ListView list = (ListView) activity.findViewById(R.id.ListView);
		until(() -> list.getAdapter() != null);
		// The default order is by view count, with eight items.
		assertSorted(list, 8, Item::getViewCount);
		press((Button) activity.findViewById(R.id.btMostRecent));
		// Most Recent gives four items, newest first; Hot Now gives four by rating.
		assertSorted(list, 4, Item::getPublished);
		press((Button) activity.findViewById(R.id.btHotNow));
		assertSorted(list, 4, Item::getRating);

		activity.findViewById(R.id.FLMore).performClick();
		activity.findViewById(R.id.FLMore).performClick(); // ignored while the page loads
		unchangedWhileLoading(list);
		// 9 rows: the eight items of the new page, still sorted by rating, plus the footer.
		until(() -> list.getCount() == 9);
		assertSorted(list, 8, Item::getRating);
		activity.findViewById(R.id.FLMore).performClick();
		// 10 rows: one more item plus the footer.
		until(() -> list.getCount() == 10);
		activity.findViewById(R.id.FLMore).performClick();
		// The third tap reaches the end: the footer is removed and 9 item rows remain.
		until(() -> list.getFooterViewsCount() == 0);
		assertEquals(9, list.getCount());

		// After pause and resume the Hot Now button stays pressed and Most Viewed does not.
		controller.pause().resume();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		assertTrue(activity.findViewById(R.id.btHotNow).isPressed());
		assertTrue(!activity.findViewById(R.id.btMostView).isPressed());
	}

	@Test
	public void tagWithoutFilmsOrAnAnswerClosesTheList() {
		// The "street-food" tag has no films, so the list closes itself.
		BrowseVideoListActivity activity = videoList("street-food").get();
		until(activity::isFinishing);
		// With the server stopped the request fails. The finally block restarts the server so
		// later tests still have their hosts.
		StandInServer.stop();
		try {
			BrowseVideoListActivity failed = videoList("recipes").get();
			until(failed::isFinishing);
		} finally {
			StandInServer.start();
		}
	}
}
