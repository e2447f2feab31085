/*
 * Shows one tag's films as a paged list that can be sorted three ways: most viewed, hot now and
 * most recent. The activity reads a summary and a category from its intent, sets the header and
 * ads from the summary name, and starts a doBackground task. The first run fetches page 0 of all
 * three sorts; each later run, started from the list footer, fetches the next page for whichever
 * sort button is pressed and appends it on the UI thread. The pressed state of the three buttons
 * is the only record of the current sort: list clicks, paging and adapter refreshes all branch on
 * it. onPause saves that state, onResume restores it, and onDestroy resets it to most viewed.
 */
package com.torteza.apps;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.smartadserver.library.SmartAdServerAdBannerView;
import com.torteza.apps.core.CategoryAndTag;
import com.torteza.apps.core.Item;
import com.torteza.apps.core.Playlist;
import com.torteza.apps.core.Utils;
import com.torteza.apps.ui.VideoCellAdapter;

import java.io.IOException;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseVideoListActivity extends Activity {
	
	/**
	 * Each sort keeps its playlist and the next page number to request; the counters start at 0
	 * and go up by one after each successful fetch.
	 */
	private Playlist listMostViewed;
	private int pageMostViewed;
	private Playlist listHotNow;
	private int pageHotNow;
	private Playlist listMostRecent;
	private int pageMostRecent;
	
	private Button btMostViewed;
	private Button btHotNow;	
	private Button btMostRecent;
	
	/**
	 * Created once, on the first completed load, and swapped into listView by the sort buttons.
	 */
	private VideoCellAdapter adapterMostViewed;
	private VideoCellAdapter adapterHotNow;
	private VideoCellAdapter adapterMostRecent;
			
	private TextView tvName;	
	private CategoryAndTag category;
	
	private ListView listView;
	private ProgressBar progressBar;
	private ImageView ivCategory;
	
	private GoogleAnalyticsTracker tracker;
	
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;
	
	/**
	 * The footer row of the list; removing it stops further paging.
	 */
	private View view;
	private FrameLayout FLMore;
	private LayoutInflater li;
	
	private TextView tvMore;
	private ProgressBar progressBarMore;
	/**
	 * The most recent load; the footer click reads its status, so it must be set before the footer
	 * can be clicked.
	 */
	private AsyncTask<Void, Void, Void> task;
	
	protected void onCreate(Bundle savedInstanceState){	
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.browsevideo);    	
    	tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-XXXXXXXX-X", 20, getApplicationContext());
    	preferences = getSharedPreferences("TorteZaPreferences", Context.MODE_PRIVATE);
    	editor = preferences.edit();
    	progressBar = (ProgressBar) findViewById(R.id.ProgressBar1);
    	// Both the "summary" and "category" extras are required; their names drive the header
    	// text, image and ad choice.
    	CategoryAndTag summary = (CategoryAndTag) getIntent().getExtras().get("summary");
    	category = (CategoryAndTag) getIntent().getExtras().get("category");
    	ivCategory = (ImageView)findViewById(R.id.ivCategory);
    	String name = category.getName();
    	final String summaryName = summary.getName();
    	tvName = (TextView)findViewById(R.id.tvName);
    	tvName.setText(name);
    	final FrameLayout FLRoot = (FrameLayout)findViewById(R.id.FLRoot);
    	final AdView adView = (AdView)findViewById(R.id.ad);
    	adView.requestFreshAd();
    	final SmartAdServerAdBannerView mAdBannerView = (SmartAdServerAdBannerView)findViewById(R.id.banner);
    	// The summary name must match one of these strings exactly, case included, for compareTo
    	// to return 0; a name with no match keeps the layout's default image and sets up no extra
    	// ad.
    	if(summaryName.compareTo("Beauty & Style") == 0){
    		ivCategory.setImageResource(R.drawable.bar_channel_beauty);
    		Utils.YOC(this, adView, "YOUR_SITE_ID", "YOUR_PAGE_ID_BEAUTY", "YOUR_FORMAT_ID", mAdBannerView, FLRoot);
    	}else if(summaryName.compareTo("Creative & Culture") == 0){
    		ivCategory.setImageResource(R.drawable.bar_channel_creative);
    		Utils.YOC(this, adView, "YOUR_SITE_ID", "YOUR_PAGE_ID_CREATIVE", "YOUR_FORMAT_ID", mAdBannerView, FLRoot);
    	}else if(summaryName.compareTo("Family & Education") == 0){
    		ivCategory.setImageResource(R.drawable.bar_channel_family);
    		Utils.YOC(this, adView, "YOUR_SITE_ID", "YOUR_PAGE_ID_FAMILY", "YOUR_FORMAT_ID", mAdBannerView, FLRoot);
    	}else if(summaryName.compareTo("Food & Drink") == 0){
    		ivCategory.setImageResource(R.drawable.bar_channel_food);
    		Utils.YOC(this, adView, "YOUR_SITE_ID", "YOUR_PAGE_ID_FOOD", "YOUR_FORMAT_ID", mAdBannerView, FLRoot);
    	}else if(summaryName.compareTo("Health & Wellbeing") == 0){
    		ivCategory.setImageResource(R.drawable.bar_channel_health);
    		Utils.YOC(this, adView, "YOUR_SITE_ID", "YOUR_PAGE_ID_HEALTH", "YOUR_FORMAT_ID", mAdBannerView, FLRoot);
    	}else if(summaryName.compareTo("Lifestyle & Home") == 0){
    		ivCategory.setImageResource(R.drawable.bar_channel_lifestyle);
    		Utils.YOC(this, adView, "YOUR_SITE_ID", "YOUR_PAGE_ID_LIFESTYLE", "YOUR_FORMAT_ID", mAdBannerView, FLRoot);
    	}else if(summaryName.compareTo("Love & Dating") == 0){
    		ivCategory.setImageResource(R.drawable.bar_channel_love);
    		Utils.YOC(this, adView, "YOUR_SITE_ID", "YOUR_PAGE_ID_LOVE", "YOUR_FORMAT_ID", mAdBannerView, FLRoot);
    	}else if(summaryName.compareTo("Money & Careers") == 0){
    		ivCategory.setImageResource(R.drawable.bar_channel_money);
    		Utils.YOC(this, adView, "YOUR_SITE_ID", "YOUR_PAGE_ID_MONEY", "YOUR_FORMAT_ID", mAdBannerView, FLRoot);
    	}else if(summaryName.compareTo("Sports & Outdoors") == 0){
    		ivCategory.setImageResource(R.drawable.bar_channel_sports);
    		Utils.YOC(this, adView, "YOUR_SITE_ID", "YOUR_PAGE_ID_SPORTS", "YOUR_FORMAT_ID", mAdBannerView, FLRoot);
    	}else if(summaryName.compareTo("Technology & Cars") == 0){
    		ivCategory.setImageResource(R.drawable.bar_channel_tech);
    		Utils.YOC(this, adView, "YOUR_SITE_ID", "YOUR_PAGE_ID_TECH", "YOUR_FORMAT_ID", mAdBannerView, FLRoot);
    	}    
    	
    	
		/* Advertisements */
		
		
		adView.setAdListener(new AdListener() {
			
			// Ad callbacks only log, except on failure, where the ad view is hidden.
			@Override
			public void onReceiveRefreshedAd(AdView arg0) {
				Log.e("Featured", "Admob onReceiveRefreshedAd");
			}
			
			@Override
			public void onReceiveAd(AdView arg0) {
				Log.e("Featured", "Admob onReceiveAd");
			}
			
			@Override
			public void onFailedToReceiveRefreshedAd(AdView arg0) {
				Log.e("Featured", "Admob onFailedToReceiveRefreshedAd");
				adView.setVisibility(View.GONE);
				// When the other banner is also hidden, the root frame is resized to fill its
				// parent so no empty ad space stays on screen.
				if(mAdBannerView.getVisibility() == View.GONE){
					FLRoot.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				}
			}
			
			@Override
			public void onFailedToReceiveAd(AdView arg0) {
				Log.e("Featured", "Admob onFailedToReceiveAd");
				adView.setVisibility(View.GONE);
				if(mAdBannerView.getVisibility() == View.GONE){
					FLRoot.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
				}
			}
		});
		
		/* Advertisements */
    	
		listView = (ListView) findViewById(R.id.ListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			// position is read against the playlist of the pressed sort button; if no button is
			// pressed, item stays null and the click does nothing.
			public void onItemClick(AdapterView<?> parent, View arg1, int position, long arg3) {
				Item item = null;
				if(btMostViewed.isPressed()) item = listMostViewed.getItem(position);
				else if(btMostRecent.isPressed()) item = listMostRecent.getItem(position);
				else if(btHotNow.isPressed()) item = listHotNow.getItem(position);
				
				if(item != null){
					// The player intent opens the item's content URL as any video type.
					Intent intentVideo = new Intent(Intent.ACTION_VIEW);
					intentVideo.setDataAndType(Uri.parse(item.getContent()),"video/*");
					Intent intent = new Intent(BrowseVideoListActivity.this, VideoInfoActivity.class);
					intent.putExtra("item", item);
					Utils.hitServer(item);
					// The info screen is started before the player, so the player ends up on top
					// and Back from it returns to the info screen.
					startActivity(intent);
					tracker.trackEvent("Film", "Play", item.getTitle(), -1);
					
					startActivity(intentVideo);
				}
				
			}
		});
		
		// Most viewed is the default sort. All three buttons stay disabled until the first load's
		// onPostExecute enables them, so no sort can be chosen before the adapters exist.
		btMostViewed = (Button) findViewById(R.id.btMostView);
		btMostViewed.setPressed(true);
		btMostViewed.setEnabled(false);
		btMostViewed.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {			
				tracker.trackEvent("Sorting", "Most Viewed", category.getName(), -1);
				listView.setAdapter(adapterMostViewed);
				adapterMostViewed.notifyDataSetChanged();
				// Pressed states are posted with a delay, so they are applied after the touch that
				// caused the click has released the button and cleared its pressed state; without
				// this, no button would stay marked as the current sort.
				btMostViewed.postDelayed(new Runnable() {				
					public void run() {
						btMostViewed.setPressed(true);						
					}
				}, 150);
				btHotNow.postDelayed(new Runnable() {								
					public void run() {
						btHotNow.setPressed(false);						
					}
				}, 150);
				btMostRecent.postDelayed(new Runnable() {								
					public void run() {
						btMostRecent.setPressed(false);						
					}
				}, 150);
			}
			
		});
		
		btHotNow = (Button) findViewById(R.id.btHotNow);
		btHotNow.setEnabled(false);
		btHotNow.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				// Switching adapters shows the list already loaded for this sort; no fetch happens
				// here.
				listView.setAdapter(adapterHotNow);
				adapterHotNow.notifyDataSetChanged();
				tracker.trackEvent("Sorting", "Hot Now", category.getName(), -1);
				btMostViewed.postDelayed(new Runnable() {				
					public void run() {
						btMostViewed.setPressed(false);						
					}
				}, 150);
				btHotNow.postDelayed(new Runnable() {								
					public void run() {
						btHotNow.setPressed(true);						
					}
				}, 150);
				btMostRecent.postDelayed(new Runnable() {								
					public void run() {
						btMostRecent.setPressed(false);						
					}
				}, 150);
			}
			
		});
					
		
		btMostRecent = (Button) findViewById(R.id.btMostRecent);
		btMostRecent.setEnabled(false);
		btMostRecent.setOnClickListener(new View.OnClickListener(){

			public void onClick(View v) {
				tracker.trackEvent("Sorting", "Most Recent", category.getName(), -1);
				listView.setAdapter(adapterMostRecent);
				adapterMostRecent.notifyDataSetChanged();
				btMostViewed.postDelayed(new Runnable() {				
					public void run() {
						btMostViewed.setPressed(false);						
					}
				}, 150);
				btHotNow.postDelayed(new Runnable() {								
					public void run() {
						btHotNow.setPressed(false);						
					}
				}, 150);
				btMostRecent.postDelayed(new Runnable() {								
					public void run() {
						btMostRecent.setPressed(true);						
					}
				}, 150);
			}
			
		});
		
		// All three counters at 0 make the next doBackground run load the first page of every
		// sort.
		pageHotNow = 0;
		pageMostRecent = 0;
		pageMostViewed = 0;
		
		li = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = li.inflate(R.layout.cellfooter, null);
		// The footer row is the "more" control; tvMore and progressBarMore swap while a page is
		// loading.
		listView.addFooterView(view);
		tvMore = (TextView)view.findViewById(R.id.tvMore);
		progressBarMore = (ProgressBar) view.findViewById(R.id.ProgressBar);
		FLMore = (FrameLayout)view.findViewById(R.id.FLMore);
		FLMore.setOnClickListener(new View.OnClickListener() {			
			public void onClick(View v) {
				// A click while a load is still running is ignored.
				if(task.getStatus() != AsyncTask.Status.FINISHED) return;
				tvMore.setVisibility(View.GONE);
				progressBarMore.setVisibility(View.VISIBLE);
				// A new task is made for each load because an AsyncTask instance can be executed
				// only once.
				task = new doBackground().execute();
			}
		});
		// The first load runs when the screen is created, which also makes task non-null before
		// any footer click.
		task = new doBackground().execute();
    }
	
	
	/**
	 * Fetches pages on a worker thread and applies them in onPostExecute; it shares the lists,
	 * page counters and adapters with the activity.
	 */
	public class doBackground extends AsyncTask<Void, Void, Void> {

	    /**
	     * 1 while more pages may be fetched; set to 0 on a null response or an error, and then
	     * onPostExecute removes the footer.
	     */
	    int go = 1;
	    // The page that arrived and the list it extends; it is added on the UI thread, in
	    // onPostExecute, so the list shown never changes under the ListView.
	    JSONObject more;
	    Playlist target;
		
		protected Void doInBackground(Void... params) {
		
			try{			
				// First run: load the first page of all three lists
				if(pageHotNow == 0 && pageMostRecent == 0 && pageMostViewed == 0){
					// The three sorts differ only in the sortBy value: viewingcount fills most
					// viewed, hotrating hot now, and publishedon most recent.
					JSONObject json = Utils.requestServer("http://api.videos.example/tag/" + category.getUrl() + "?filter=film&sortBy=viewingcount&edition=2&pageNumber=" + pageMostViewed);
					listMostViewed = new Playlist(json);
					json = Utils.requestServer("http://api.videos.example/tag/" + category.getUrl() + "?filter=film&sortBy=hotrating&edition=2&pageNumber=" + pageHotNow);
					listHotNow = new Playlist(json);
					json = Utils.requestServer("http://api.videos.example/tag/" + category.getUrl() + "?filter=film&sortBy=publishedon&edition=2&pageNumber=" + pageMostRecent);
					listMostRecent = new Playlist(json);
					// After the first run each counter is 1, so the branch below fetches page 1 of
					// the pressed sort in the same run; for example, most viewed ends with pages 0
					// and 1 and a counter of 2.
					pageHotNow++;
					pageMostRecent++;
					pageMostViewed++;
				}	
				// Only the pressed sort is fetched. If no button is pressed, nothing is fetched,
				// more stays null and go stays 1.
				if(btMostViewed.isPressed()){					
					JSONObject json = Utils.requestServer("http://api.videos.example/tag/" + category.getUrl() + "?filter=film&sortBy=viewingcount&edition=2&pageNumber=" + pageMostViewed);
					// A null response leaves the counter unchanged and sets go to 0, which ends
					// paging for the whole list.
					if(json != null){
						more = json;
						target = listMostViewed;
						// With Hot Now pressed and pageHotNow at 1, the request uses pageNumber=1
						// and the counter becomes 2.
						pageMostViewed++;
					}else go = 0;
				}
				else if(btMostRecent.isPressed()){				
					JSONObject json = Utils.requestServer("http://api.videos.example/tag/" + category.getUrl() + "?filter=film&sortBy=publishedon&edition=2&pageNumber=" + pageMostRecent);
					if(json != null){
						more = json;
						target = listMostRecent;
						pageMostRecent++;
					}else go = 0;
				}else if(btHotNow.isPressed()){
					JSONObject json = Utils.requestServer("http://api.videos.example/tag/" + category.getUrl() + "?filter=film&sortBy=hotrating&edition=2&pageNumber=" + pageHotNow);
					if(json != null){
						more = json;
						target = listHotNow;
						pageHotNow++;
					}else go = 0;
				}		
			} catch (ClientProtocolException e) {
				// Any of the three failures clears go, so the footer is removed; the lists keep
				// what they already hold.
				go = 0;			
				e.printStackTrace();
			} catch (IOException e) {
				go = 0;			
				e.printStackTrace();
			} catch (JSONException e) {
				go = 0;			
				e.printStackTrace();
			}			
			return null;
	    }

	    protected void onPostExecute(Void pVoid) {		    	
	    	// The result of add replaces go, so a result of 0 also removes the footer. When more
	    	// is null, go keeps the value set in doInBackground.
	    	if(more != null) go = target.add(more);
	        progressBarMore.setVisibility(View.GONE);
	    	tvMore.setVisibility(View.VISIBLE);
	    	// The buttons are enabled again on every completion, which first happens at the end of
	    	// the initial load.
	    	btMostRecent.setEnabled(true);
	    	btHotNow.setEnabled(true);
			btMostViewed.setEnabled(true);
			// The full-screen progress bar is only needed for the first load, so hiding it on
			// every completion is enough.
			progressBar.setVisibility(View.GONE);			
			// All adapters are null only after the first completion. That run creates all three
			// and shows most viewed; later runs refresh only the adapter of the pressed sort.
			if(adapterMostViewed == null && adapterHotNow == null && adapterMostRecent == null){
				adapterMostViewed = new VideoCellAdapter(BrowseVideoListActivity.this, listMostViewed);
				listView.setAdapter(adapterMostViewed);
				adapterMostViewed.notifyDataSetChanged();
				adapterHotNow = new VideoCellAdapter(BrowseVideoListActivity.this, listHotNow);
				adapterMostRecent = new VideoCellAdapter(BrowseVideoListActivity.this, listMostRecent);
			}
			else if(btMostRecent.isPressed()){		
				adapterMostRecent.notifyDataSetChanged();
			}else if(btMostViewed.isPressed()){	
				adapterMostViewed.notifyDataSetChanged();
			}else if(btHotNow.isPressed()){		
				adapterHotNow.notifyDataSetChanged();
			}		
			// An empty or failed most-viewed list after loading closes the screen and returns to the
			// caller.
			if(listMostViewed == null || listMostViewed.size() == 0) BrowseVideoListActivity.this.finish();	
			// With go at 0, the footer is removed, so no further page can be requested.
			if(go == 0) listView.removeFooterView(view);
	    }
	}


	/**
	 * Returns true only for the three menu items handled here; any other item returns false.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		
		boolean result = false;
		switch(item.getItemId()){                    
		case(R.id.itFavourite):
			tracker.trackEvent("Menu", "Android Menu", "Favourites", -1);
            result = true;
            Intent intent = new Intent(this, FavouriteActivity.class);
            startActivity(intent);
		break;        
        case(R.id.itRandom):
        	tracker.trackEvent("Menu", "Android Menu", "Shake", -1);
        	result = true;
        	Utils.Random(this);
        	break;
        case(R.id.itDownload):
        	tracker.trackEvent("Menu", "Android Menu", "Downloads", -1);
        	result = true;
        	intent = new Intent(this, DownloadActivity.class);
            startActivity(intent);
            break;
		}        
        return result;
	}
	
	/**
	 * Returning true lets the inflated menu be shown.
	 */
	public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.menufeatured, menu);
      	return true;
    }
	
	/**
	 * Saves which sort is pressed so onResume can restore it, for example after coming back from
	 * the player.
	 */
	protected void onPause() {
		super.onPause();
		editor.putBoolean("btMostViewed", btMostViewed.isPressed());
		editor.putBoolean("btHotNow", btHotNow.isPressed());
		editor.putBoolean("btMostRecent", btMostRecent.isPressed());
		editor.commit();
	}
	
	/**
	 * Runs after the save in onPause and overwrites it, so a new instance of this screen starts on
	 * most viewed.
	 */
	protected void onDestroy() {
		super.onDestroy();
		editor.putBoolean("btMostViewed", true);
		editor.putBoolean("btHotNow", false);
		editor.putBoolean("btMostRecent", false);
		editor.commit();
	}
	
	
	protected void onResume() {
		super.onResume();		
		// These defaults match the initial state when nothing has been saved.
		final boolean btMV = preferences.getBoolean("btMostViewed", true);
		final boolean btHN = preferences.getBoolean("btHotNow", false);
		final boolean btMR = preferences.getBoolean("btMostRecent", false);
		// The restore is posted with a delay so it runs after the buttons' views have been laid
		// out and any pending touch handling has finished; the restored state then decides which
		// list clicks and paging use.
		btMostViewed.postDelayed(new Runnable() {				
			public void run() {
				btMostViewed.setPressed(btMV);					
			}
		}, 100);
		btHotNow.postDelayed(new Runnable() {								
			public void run() {
				btHotNow.setPressed(btHN);					
			}
		}, 100);
		btMostRecent.postDelayed(new Runnable() {								
			public void run() {
				btMostRecent.setPressed(btMR);					
			}
		}, 100);
	}

}
