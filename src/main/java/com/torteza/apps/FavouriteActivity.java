/*
 * Shows the favourites held in Utils.listFavourites and keeps them in sync through a resume and
 * callback cycle. onResume sets Utils.postExecute to this activity and runs RestoreFile,
 * postExecute binds a new AdapterListItem, and onPause clears the callback. Tapping an entry
 * records analytics, calls Utils.hitServer for the item, then opens the info screen followed by
 * the player. The context-menu delete removes the entry from the shared list and saves it with
 * SaveFile, without touching any file on storage.
 */
package com.torteza.apps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnCreateContextMenuListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.AdapterContextMenuInfo;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.torteza.apps.core.Item;
import com.torteza.apps.core.PostExecuteListener;
import com.torteza.apps.core.Utils;
import com.torteza.apps.core.Utils.RestoreFile;
import com.torteza.apps.core.Utils.SaveFile;
import com.torteza.widget.AdapterListItem;

/**
 * Activity to show the favourites
 */
public class FavouriteActivity extends Activity implements PostExecuteListener{
	
	private ListView listView;
	private AdapterListItem adapter;
	/**
	 * Id of the only context-menu entry, compared in onContextItemSelected.
	 */
	private final int DELETE_ID = 0;
	private GoogleAnalyticsTracker tracker;
	
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.favourite);
        
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-XXXXXXXX-X", 20, getApplicationContext());
		tracker.trackPageView("Favourites");
		
		
		listView = (ListView) findViewById(R.id.ListView);
		listView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intentVideo = new Intent(Intent.ACTION_VIEW);
				intentVideo.setDataAndType(Uri.parse(Utils.listFavourites.get(position).getContent()), "video/*");
				Intent infoIntent = new Intent(FavouriteActivity.this, VideoInfoActivity.class);
				infoIntent.putExtra("item", Utils.listFavourites.get(position));
				// The page view path is built from the item's url, so each video is reported
				// separately from the play event that follows.
				tracker.trackPageView("videoplayer/"+Utils.listFavourites.get(position).getUrl());
	    		tracker.trackEvent("Film", "Play", Utils.listFavourites.get(position).getTitle(), -1);
	    		
	    		// The server is notified of the view before either activity is started.
	    		Utils.hitServer(Utils.listFavourites.get(position));
				// The info activity starts first and the player second, so the player ends up on
				// top and the info screen shows once it closes.
				startActivity(infoIntent);
				startActivity(intentVideo);
				
			}
		});
		
		listView.setOnCreateContextMenuListener(new OnCreateContextMenuListener() {
			
			@Override
			public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
				menu.add(0, DELETE_ID, 0, "Delete");
				
			}
		});
		
 
    }
    
    /**
     * Add menu to the activity
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handles the two entries of menufav; any other id returns false so the platform can
        // process it.
        switch (item.getItemId()) {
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
        inflater.inflate(R.menu.menufav, menu);
        return true;
    }
    
    /**
     * To delete a favourite article
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	 switch (item.getItemId()) {
    	 case DELETE_ID:
    		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
    		    .getMenuInfo();
    		// info.position is the row index, which is valid for listFavourites because
    		// postExecute built the adapter over that list.
    		Utils.listFavourites.remove(info.position);
    		adapter.notifyDataSetChanged();
    		 // The save runs after removal, so the stored favourites match the shortened list.
    		 new SaveFile().execute();
     }
     return false;
    }
    
	@Override
    protected void onResume() {
    	super.onResume();
    	// Registered before RestoreFile starts so that the task's completion calls postExecute on
    	// this activity.
    	Utils.postExecute = this;
    	new RestoreFile().execute();
    }
    
	@Override
	public void postExecute() {
		// Rebinding with a new adapter on each callback picks up whatever RestoreFile loaded into
		// Utils.listFavourites.
		adapter = new AdapterListItem(this, Utils.listFavourites);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Clearing the callback stops later task completions from calling into a paused activity.
		Utils.postExecute = null;
	}
	
	
}
