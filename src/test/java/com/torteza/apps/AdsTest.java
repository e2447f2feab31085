/*
 * Tests, against StandInServer, the ad banners on the list screens and the SmartAdServerAPI calls.
 * They check that the Browse tab's banner loads its image, that a tap opens a view intent and is
 * counted by the server, and that a featured tab with no ads gives the content the whole screen.
 * They also check that a targeting string with a space still downloads an ad. The last test checks
 * that a click count kept in pendingrequests.txt is sent once when the API is next created.
 */
package com.torteza.apps;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.FrameLayout;

import com.smartadserver.library.SmartAdServerAPI;
import com.smartadserver.library.SmartAdServerAd;
import com.torteza.stubs.StandInServer;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/**
 * The two banners of each list screen, and SmartAdServerAPI's ad, image and click calls.
 */
public class AdsTest extends AppTest {

	@Test
	public void browseShowsItsAdAndCountsTheClick() {
		Main main = startMain();
		// Tab 1 is the Browse tab.
		main.getTabHost().setCurrentTab(1);
		View banner = tab(main).findViewById(R.id.banner);
		// The image counts as shown once the banner holds a BitmapDrawable.
		until(() -> ((android.widget.ImageView) banner).getDrawable() instanceof BitmapDrawable);
		assertEquals(View.VISIBLE, banner.getVisibility());
		// The click count is read before the tap, so the check compares against it and ignores
		// clicks from other tests.
		int clicks = StandInServer.countClicks("7001");
		banner.performClick();
		assertEquals(Intent.ACTION_VIEW, next().getAction());
		until(() -> StandInServer.countClicks("7001") == clicks + 1);
	}

	@Test
	public void featuredWithoutAdsFillsTheScreen() {
		Activity featured = tab(startMain());
		View banner = featured.findViewById(R.id.banner);
		// When the ad fails, Utils.YOC hides the banner. The AdMob view is hidden as well, so
		// FLRoot then gets MATCH_PARENT in both directions.
		until(() -> banner.getVisibility() == View.GONE);
		assertEquals(View.GONE, featured.findViewById(R.id.ad).getVisibility());
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) featured.findViewById(R.id.FLRoot).getLayoutParams();
		assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.height);
		// The new layout params carry no margin, so the space the banners used goes to the
		// content.
		assertEquals(0, params.bottomMargin);
	}

	@Test
	public void targetingWithASpaceStillLoadsTheAd() {
		startMain();
		boolean[] loaded = new boolean[1];
		SmartAdServerAd ad = new SmartAdServerAd(null) {
			public void onAdDownloadComplete() {
				loaded[0] = true;
			}
		};
		// The targeting value "dish=fresh pasta" contains a space; the test passes only if the ad
		// still arrives with its click URL.
		SmartAdServerAPI.getInstance().downloadAd(ad, "23250", "163325", "8878", "1", "dish=fresh pasta", null);
		until(() -> loaded[0]);
		assertEquals("http://mobile.smartadserver.com/countclick/7001", ad.getPortraitCountClickUrl());
	}

	@Test
	public void unsentClickCountIsKeptUntilTheNextStartSendsIt() throws Exception {
		Main main = startMain();
		String url = "http://mobile.smartadserver.com/countclick/0000";
		// The test then waits until this URL is written to pendingrequests.txt.
		SmartAdServerAPI.getInstance().sendCountClickRequest(url);
		File pending = RuntimeEnvironment.getApplication().getFileStreamPath("pendingrequests.txt");
		until(() -> read(pending).contains(url));

		// a count that the last run could not send goes at the next start, and only once
		String later = "http://mobile.smartadserver.com/countclick/7002";
		// Replaces the file with one unsent count, as if the last run had left it.
		Files.writeString(pending.toPath(), later + "\n");
		int clicks = StandInServer.countClicks("7002");
		// Clearing the singleton makes the next getInstance build the API again, as a new process
		// would, and that is when it reads the pending file.
		ReflectionHelpers.setStaticField(SmartAdServerAPI.class, "mInstance", null);
		SmartAdServerAPI.getInstance(tab(main));
		// Both must hold: the server saw exactly one more click and the line has left the file, so
		// the count is sent once and not kept.
		until(() -> StandInServer.countClicks("7002") == clicks + 1 && !read(pending).contains(later));
	}
}
