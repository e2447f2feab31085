/*
 * Launcher tab host. On create it starts analytics, fetches a remote splash config and the
 * featured playlist in two AsyncTasks, and may register for push mail. It also warns when there is
 * no connection, builds four tabs and may ask for a store rating. The featured task stores its
 * result in Utils.playlistFeatured, then in onPostExecute calls doBackground on every
 * BackgroundEnd in the static tabs list and fades out the splash image. Tab activities must add
 * themselves to tabs before that task finishes, or they are never notified. The rating prompt
 * stops for good once the user answers Rate Now or No Thanks, recorded under REQUESTRATING in
 * shared preferences.
 */
package com.torteza.apps;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.res.Resources;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.ProgressBar;
import android.widget.TabHost;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.urbanairship.push.AirMail;
import com.torteza.apps.core.BackgroundEnd;
import com.torteza.apps.core.Playlist;
import com.torteza.apps.core.RemoteImageView;
import com.torteza.apps.core.Utils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Is the main launcher activity
 */


public class Main extends TabActivity {

	/**
	 * Preference key whose true value means the rating question has been answered and must not be
	 * shown again.
	 */
	private static final String REQUESTRATING = "requestrating";
	/**
	 * Static list shared with tab activities; it is recreated in every onCreate before any tab is
	 * added, so entries from an earlier instance are dropped.
	 */
	public static List<BackgroundEnd> tabs;
	/**
	 * Only read in this class, so push registration runs on every onCreate while it stays true.
	 */
	protected static boolean register = true;
	private GoogleAnalyticsTracker tracker;
	private Animation animSplash;
	private ProgressBar pBar;
	/**
	 * Set by doBackground when the featured request fails with a protocol or I/O error, and read
	 * in its onPostExecute to show the connection dialog.
	 */
	private boolean exception;
	private RemoteImageView ivSplash;
	/**
	 * Editor kept as a field because the rating dialog's button listeners write through it after
	 * onCreate has returned.
	 */
	private Editor editor;
	private SharedPreferences preferences;
	private boolean splashLoaded;
	private AsyncTask<Void, Void, Void> featuredTask;
	
	@Override
	protected void onDestroy() {
		Log.e("Application", "App closed");
		tracker.trackEvent("App", "Closed", "application Will Terminate", -1);
		// A featured request still running ends here, so no dialog or tab is reached from this
		// instance once it is gone; a new instance starts its own.
		featuredTask.cancel(false);
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		// Pause, resume and destroy each send one lifecycle event through the tracker started in
		// onCreate.
		tracker.trackEvent("App", "Paused", "application Did Enter Background", -1);
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		tracker.trackEvent("App", "Resumed", "Application Became Active", -1);
		super.onResume();
	}
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must precede setContentView, since window features cannot be requested after content is
        // set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.maintab);

       
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.start("UA-XXXXXXXX-X", 20, getApplicationContext());
        tracker.trackPageView("Splash");
        // Reports the device name together with the release version, separated by a space.
        tracker.trackEvent("OS Version", "Android", Build.DEVICE+" "+Build.VERSION.RELEASE, -1);
        tracker.trackEvent("App", "Launch", "1.0", -1);
        pBar = (ProgressBar) findViewById(R.id.pBar);
        ivSplash = (RemoteImageView) findViewById(R.id.ivSplash);
    	// The splash config is fetched alongside the rest of onCreate; the image is only replaced
    	// if that task finds a URL.
    	new doBackgroundSplash().execute();

        
        if(register){
            AirMail am = AirMail.getInstance();
            am.register(this);
        }
        
        exception = false;
        // The dialog only informs the user; onCreate carries on and builds the tabs without a
        // connection.
        if(!Utils.checkInternet(this)){
        	AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle("No Internet Connection")
			.setMessage("An internet connection is required to use this application");
			builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();					
				}
			});
			AlertDialog alert = builder.create();		
			alert.show();	
		}
        // Created before the first addTab, so the Featured activity started by the tab host can
        // register itself without finding a null list.
        tabs = new LinkedList<BackgroundEnd>();
        
        animSplash = AnimationUtils.loadAnimation(this,R.anim.main_alpha);
        // Only the end callback acts: when the fade finishes, the splash view is removed from the
        // layout.
        animSplash.setAnimationListener(new AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
					
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
			
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				ivSplash.setVisibility(View.GONE);
				
			}
		});
        
        
        Resources res = getResources(); // Resource object to get Drawables
        TabHost tabHost = getTabHost();  // The activity TabHost
        TabHost.TabSpec spec;  // Resusable TabSpec for each tab
        Intent intent;  // Reusable Intent for each tab
        
        // Create an Intent to launch an Activity for the tab (to be reused)
        intent = new Intent().setClass(this, FeaturedActivity.class);

        // Initialize a TabSpec for each tab and add it to the TabHost
        spec = tabHost.newTabSpec("Featured").setIndicator("Featured",
                          res.getDrawable(R.drawable.tab_featured))
                      .setContent(intent);
        tabHost.addTab(spec);

        // Do the same for the other tabs
        intent = new Intent().setClass(this, BrowseActivity.class);
        spec = tabHost.newTabSpec("Browse").setIndicator("Browse",
                          res.getDrawable(R.drawable.tab_browse))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        
        intent = new Intent().setClass(this, SearchActivity.class);
        spec = tabHost.newTabSpec("Search").setIndicator("Search",
                          res.getDrawable(R.drawable.tab_search))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        
        intent = new Intent().setClass(this, PlaylistsActivity.class);
        spec = tabHost.newTabSpec("Playlist").setIndicator("Playlist",
                          res.getDrawable(R.drawable.tab_playlist))
                      .setContent(intent);
        tabHost.addTab(spec);

        // Selects the Featured tab, whose activity is the one that registers in tabs.
        tabHost.setCurrentTab(0);
        /**
         *  We request the rating only if it was not answered yet and Utils.requestRating allows it
         */
        
        preferences = getSharedPreferences("TorteZaPreferences",MODE_PRIVATE);
		//Creating preferences
		editor = preferences.edit();	
		
		
        // A default of false lets the prompt appear until an answer stores true; Later stores
        // nothing, so the question returns whenever Utils.requestRating allows it again.
        boolean req = preferences.getBoolean(REQUESTRATING, false);
        if(!req && Utils.requestRating(this)){
        	AlertDialog.Builder builder = new AlertDialog.Builder(this)
			.setTitle("Like Vidora?")
			.setMessage("Then please take a few moments to rate our app!");
			builder.setPositiveButton("Rate Now", new DialogInterface.OnClickListener() {			
				@Override
				public void onClick(DialogInterface dialog, int which) {
					editor.putBoolean(REQUESTRATING, true);
					editor.commit();
					// A market URI with this package id opens the app's store listing.
					Intent goToMarket = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id="+"com.torteza.apps"));
					startActivity(goToMarket);
					dialog.dismiss();
				}
			});
			builder.setNeutralButton("Later", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();					
				}
			});
			builder.setNegativeButton("No Thanks", new DialogInterface.OnClickListener() {				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					editor.putBoolean(REQUESTRATING, true);
					editor.commit();
					dialog.dismiss();					
				}
			});
			AlertDialog alert = builder.create();		
			alert.show();
        }
        
        // Started last, after the tabs and the tabs list exist, so its onPostExecute has listeners
        // to notify.
        featuredTask = new doBackground().execute();
        

    }
    /**
     * Menu to be set for the main feautured menu
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.itFavourite:
            	tracker.trackEvent("Menu", "Android Menu", "Favourites", -1);
                startActivity(new Intent(this, FavouriteActivity.class));
                return true;
            case R.id.itRandom:
            	tracker.trackEvent("Menu", "Android Menu", "Shake", -1);
            	Utils.Random(this);
    			return true;
            case R.id.itDownload:
            	tracker.trackEvent("Menu", "Android Menu", "Downloads", -1);
            	startActivity(new Intent(this, DownloadActivity.class));
    			return true;
        }

        return false;
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menufeatured, menu);
        return true;
    }
    
    /**
     * To init the app
     *
     */
    public class doBackground extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// Only protocol and I/O failures set exception; in every failure case
				// playlistFeatured keeps its previous value because the assignment below is
				// skipped.
				JSONObject json = Utils.requestServer("http://api.vidora.example/tag/vidora-loves/featured?edition=2");
				Utils.playlistFeatured = new Playlist(json);
			} catch (ClientProtocolException e) {
				exception = true;
				e.printStackTrace();
			} catch (IOException e) {
				exception = true;
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
    	@Override
    	protected void onPostExecute(Void result) {
    		if(exception){
    			AlertDialog.Builder builder = new AlertDialog.Builder(Main.this)
    			.setTitle("No Internet Connection")
    			.setMessage("An internet connection is required to use this application");
    			builder.setNeutralButton("OK", new DialogInterface.OnClickListener() {				
    				@Override
    				public void onClick(DialogInterface dialog, int which) {
    					dialog.dismiss();					
    				}
    			});
    			AlertDialog alert = builder.create();		
    			alert.show();
    		}
    		// Every registered tab rebuilds its list from playlistFeatured, even after a failed
    		// request.
    		for(BackgroundEnd b: tabs){
    			b.doBackground();
    		}
    		// The animation's end listener hides the splash, and the progress bar disappears at
    		// the same moment.
    		ivSplash.startAnimation(animSplash);
    		pBar.setVisibility(View.GONE);
    		
    	}
		
    }
    
    /**
     * Reads the remote config on a background thread and, on the UI thread, points ivSplash at the
     * splash image URL it names.
     */
    public class doBackgroundSplash extends AsyncTask<Void, Void, Void>{

    	/**
    	 * Written in doInBackground and read in onPostExecute; AsyncTask makes the background
    	 * result visible to the UI-thread callback.
    	 */
    	String url;
		@Override
		protected Void doInBackground(Void... params) {
			JSONObject json;
			try {
				json = Utils.requestServerGet("http://content.vidora.example/static/mobile/android_config_1.json");
				// A null response, or a config without a Splash object holding an android_default
				// string, leaves url null, so onPostExecute skips the image load.
				if(json!=null){
					url = ((JSONObject) json.get("Splash")).getString("android_default");
					Log.e("Main", "URL splash:"+url);
				}
			} catch (ClientProtocolException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return null;
		}
		protected void onPostExecute(Void result) {
    		// Without a URL the view is left as the layout set it until the fade animation hides
    		// it.
    		if(url!=null){
	    		ivSplash.setQueue(false);
				ivSplash.setRemoteURI(url);
				ivSplash.loadImage();
    		}
    	};
    }
}
