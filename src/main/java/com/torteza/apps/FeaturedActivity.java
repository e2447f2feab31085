/*
 * Featured tab that displays Utils.playlistFeatured once Main's startup task has loaded it, and
 * manages the ad banners on resume. onCreate adds the activity to Main.tabs, and Main's loading
 * task later calls doBackground on every entry, which hides the progress bar and binds a
 * VideoCellAdapter. Tapping a row notifies the server, opens the info screen and then plays the
 * item's content URI. Each onResume requests a new ad and attaches a listener. On failure that
 * listener hides the ad view and, if the other banner is also gone, lets the root frame fill the
 * parent.
 */
package com.torteza.apps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.smartadserver.library.SmartAdServerAdBannerView;
import com.torteza.apps.core.BackgroundEnd;
import com.torteza.apps.core.Utils;
import com.torteza.apps.ui.VideoCellAdapter;

/**
 * Main class where you can see the featured videos
 */


public class FeaturedActivity extends Activity implements BackgroundEnd{
	private ListView listView;
	private VideoCellAdapter adapter;
	private ProgressBar progressBar;
	private GoogleAnalyticsTracker tracker;
	
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.featured);
       
        
        // Main's loading task only notifies activities in Main.tabs, so this must happen before it
        // finishes; Main creates the list before adding any tab, so it is non-null here.
        Main.tabs.add(this);
        
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.start("UA-XXXXXXXX-X", 20, getApplicationContext());
        tracker.trackPageView("Featured");

        progressBar = (ProgressBar) findViewById(R.id.ProgressBar);
        listView = (ListView) findViewById(R.id.ListView);
        listView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intentVideo = new Intent(Intent.ACTION_VIEW);
				// getItem(position) relies on doBackground having built the adapter from this same
				// playlist, so rows and playlist indices match.
				intentVideo.setDataAndType(Uri.parse(Utils.playlistFeatured.getItem(position).getContent()), "video/*");
				Intent infoIntent = new Intent(FeaturedActivity.this, VideoInfoActivity.class);
				infoIntent.putExtra("item", Utils.playlistFeatured.getItem(position));
				Utils.hitServer(Utils.playlistFeatured.getItem(position));
				// The info screen is started before the player, so the player opens above it and
				// the info screen remains when playback ends.
				startActivity(infoIntent);
				tracker.trackEvent("Film", "Play", Utils.playlistFeatured.getItem(position).getTitle(), -1);
				startActivity(intentVideo);
			}
		});

        
    }
    
    /**
     * Remove progressbar and show the featured list
     */
    
    @Override
    public void doBackground() {
    	// Invoked from Main's onPostExecute, so it runs on the UI thread and may change views
    	// directly.
    	progressBar.setVisibility(View.GONE);
		adapter = new VideoCellAdapter(this, Utils.playlistFeatured);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
    	
    }
    /**
     * Load the ad
     */
    
    @Override
	protected void onResume() {
		super.onResume();				
		// The root frame and both banner views are looked up on every resume and captured by the
		// listener below.
		FrameLayout FLRoot  = (FrameLayout) findViewById(R.id.FLRoot);
		final AdView adView  = (AdView) findViewById(R.id.ad);
		SmartAdServerAdBannerView mAdBannerView = (SmartAdServerAdBannerView) findViewById(R.id.banner);
		// A fresh ad is requested each time the screen returns, before Utils.YOC sets up the
		// second banner inside the same root frame.
		adView.requestFreshAd();
		Utils.YOC(this, adView, "YOUR_SITE_ID", "YOUR_PAGE_ID", "YOUR_FORMAT_ID", mAdBannerView, FLRoot);
		
		adView.setAdListener(new AdListener() {
			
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
				// On failure another ad is requested but the view is hidden at once.
				adView.requestFreshAd();
				adView.setVisibility(View.GONE);
				// The root frame is stretched to fill the parent only when the other banner is
				// also GONE, so the space is reclaimed only when no banner is left.
				if(mAdBannerView.getVisibility() == View.GONE){
					FLRoot.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				}
			}
			
			@Override
			public void onFailedToReceiveAd(AdView arg0) {
				Log.e("Featured", "Admob onFailedToReceiveAd");
				// Same handling as the refreshed-ad failure: request again, hide, and expand the
				// root frame only if the other banner is gone.
				adView.requestFreshAd();
				adView.setVisibility(View.GONE);
				if(mAdBannerView.getVisibility() == View.GONE){
					FLRoot.setLayoutParams(new FrameLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
				}
				
			}
		});
		
	}

}
