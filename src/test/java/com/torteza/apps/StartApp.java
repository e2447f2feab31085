package com.torteza.apps;

import android.widget.ListView;
import android.widget.TabWidget;
import android.widget.TextView;

import com.torteza.apps.ui.VideoListCell;

import org.junit.Test;

/**
 * Starts the app under Robolectric with the stand-ins (README), and prints what Main shows. Run
 * only on demand: mvn -B test -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false
 */
public class StartApp extends AppTest {

	@Test
	public void start() {
		Main main = startMain();
		TabWidget tabs = main.getTabWidget();
		for (int i = 0; i < tabs.getTabCount(); i++)
			System.out.println("Tab: " + ((TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title)).getText());
		ListView list = featured(main);
		for (int i = 0; i < list.getCount(); i++)
			System.out.println("Featured: " + ((VideoListCell) list.getAdapter().getView(i, null, list)).getTvName().getText());
	}
}
