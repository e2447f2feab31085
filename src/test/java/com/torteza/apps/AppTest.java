package com.torteza.apps;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.smartadserver.library.SmartAdServerAPI;
import com.torteza.apps.core.Utils;
import com.torteza.stubs.StandInServer;

import java.io.File;
import java.nio.file.Files;
import java.util.LinkedList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's part for every test: the stand-in server answers the app's hosts, and the device has
 * a mounted memory card with free space. Robolectric creates Application from the manifest.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@BeforeClass
	public static void hosts() {
		StandInServer.start();
	}

	@Before
	public void card() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 10000, 5000, 5000);
		// a new process: the ad API is made again by the first screen that loads a banner
		ReflectionHelpers.setStaticField(SmartAdServerAPI.class, "mInstance", null);
	}

	/** Runs the main looper until the background work has brought the condition about. */
	static void until(BooleanSupplier condition) {
		for (int i = 0; i < 500; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean())
				return;
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		fail("timed out");
	}

	/** Waits for the AsyncTasks started so far, which run one after another. */
	static void drain() {
		AsyncTask<Void, Void, Void> last = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				return null;
			}
		}.execute();
		until(() -> last.getStatus() == AsyncTask.Status.FINISHED);
	}

	/** Starts Main as the launcher does and waits for the featured list. */
	static Main startMain() {
		Main main = Robolectric.buildActivity(Main.class).setup().get();
		until(() -> Utils.playlistFeatured != null && featured(main).getAdapter() != null);
		return main;
	}

	static Activity tab(Main main) {
		return main.getLocalActivityManager().getCurrentActivity();
	}

	static ListView featured(Main main) {
		return (ListView) tab(main).findViewById(R.id.ListView);
	}

	/** Taps a list row as a user does. */
	static void click(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The activities started since the last call, in the order they were started. */
	static List<Intent> started() {
		LinkedList<Intent> intents = new LinkedList<Intent>();
		Intent intent;
		while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null)
			intents.addFirst(intent);
		return intents;
	}

	static Intent next() {
		return started().get(0);
	}

	/** Starts the activity that an intent names, with that intent. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T open(Intent intent) {
		try {
			return (T) Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new RuntimeException(e);
		}
	}

	/** A file's text, or "" while it is not there. */
	static String read(File file) {
		try {
			return Files.readString(file.toPath());
		} catch (Exception e) {
			return "";
		}
	}

	static boolean shown(View view) {
		return view.getVisibility() == View.VISIBLE;
	}
}
