/*
 * Lists the user's downloaded videos from the shared Utils.listDownloads. A tap opens the video's
 * info screen and, once the file is complete, plays it; a context menu deletes an entry. Each
 * onResume sets Utils.postExecute to this activity and starts RestoreFileDownloads, and the
 * postExecute callback then binds a fresh AdapterListItem to the list. onPause clears
 * Utils.postExecute, so the callback points here only while the screen is in front. Deleting
 * cancels an unfinished download, removes the file and the list entry, then saves the list with
 * SaveFileDownloads.
 */
package com.torteza.apps;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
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
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.torteza.apps.core.Item;
import com.torteza.apps.core.PostExecuteListener;
import com.torteza.apps.core.Utils;
import com.torteza.apps.core.Utils.RestoreFileDownloads;
import com.torteza.apps.core.Utils.SaveFileDownloads;
import com.torteza.widget.AdapterListItem;

import java.io.File;

/**
 * Activity showing the downloads done by the user
 */
public class DownloadActivity extends Activity implements PostExecuteListener{
	
	private ListView listView;
	private AdapterListItem adapter;
	private TextView tvName;
	private GoogleAnalyticsTracker tracker;
	
	/**
	 * Item id of the single context-menu entry; onContextItemSelected matches on this same value
	 * to recognise a delete.
	 */
	private final int DELETE_ID = 0;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be requested before setContentView, since window features cannot be changed once
        // content is set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE); 
        setContentView(R.layout.favourite);
        
        tracker = GoogleAnalyticsTracker.getInstance();
		// Starts the shared tracker session before the page view below and before every trackEvent
		// call made later by the listeners and menus.
		tracker.start("UA-XXXXXXXX-X", 20, getApplicationContext());
		tracker.trackPageView("Downloads");

        
		listView = (ListView) findViewById(R.id.ListView);
		tvName = (TextView) findViewById(R.id.tvName);
		tvName.setText("Downloads");
		listView.setOnItemClickListener(new OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The row position is used directly as an index into Utils.listDownloads, which
				// holds because postExecute builds the adapter over that same list.
				Item item = Utils.listDownloads.get(position);
				Intent intentVideo = new Intent(Intent.ACTION_VIEW);
				intentVideo.setDataAndType(Uri.parse(item.getContent()), "video/*");
				// The info screen is always started; the player intent follows only when the item
				// reports isDownloaded, otherwise a toast explains the download is unfinished.
				Intent infoIntent = new Intent(DownloadActivity.this, VideoInfoActivity.class);
				infoIntent.putExtra("item", Utils.listDownloads.get(position));
				startActivity(infoIntent);
				if(item.isDownloaded()){
					Log.e("Utils", "Downloaded TRUE");
					tracker.trackEvent("Film", "Play", item.getTitle(), -1);
					startActivity(intentVideo);
				}
				else{
					Log.e("Utils", "Downloaded FALSE");
					Toast.makeText(DownloadActivity.this, "This film has not yet finished downloading. Please wait", Toast.LENGTH_LONG).show();
				}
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
     * Menu actions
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
        }

        return false;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
    	MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menudownloads, menu);
        return true;
    }
    
    /**
     * To uninstall or delete downloaded video
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
    	 // Only DELETE_ID is handled; any other id skips the block and the method returns false.
    	 switch (item.getItemId()) {
    	 case DELETE_ID:
    		AdapterContextMenuInfo info = (AdapterContextMenuInfo) item
    		    .getMenuInfo();
    		Item downloadItem =  Utils.listDownloads.get(info.position);
    		tracker.trackEvent("Deleted", downloadItem.getTitle(), downloadItem.getUrl(), -1);
    		// A download still in progress is cancelled first, so the partial file is no longer
    		// being written when it is deleted below.
    		if(!downloadItem.isDownloaded()){
    			Utils.cancelDownload();
    		}
    		// The path is rebuilt from the external storage root, the app's folder and getUrlname
    		// plus .mp4; for example, urlname "tie-knot" gives <root>/TorteZa/tie-knot.mp4.
    		String content = Environment.getExternalStorageDirectory()+ "/TorteZa/" + downloadItem.getUrlname()+".mp4";
    		File file = new File(content);
			// The result of delete is ignored, so a missing file still lets the entry be removed
			// from the list.
			file.delete();
			// The entry leaves the shared list before SaveFileDownloads starts, so the saved list
			// no longer contains it.
			Utils.listDownloads.remove(info.position);
			adapter.notifyDataSetChanged();
    		new SaveFileDownloads().execute();
    		 
     }
     return false;
    }
    
    /**
     * Load the downloads and send a postexecute for uptade the looks
     */
    @Override
    protected void onResume() {
    	super.onResume();
    	// Set before the task starts so that its completion can reach this activity's postExecute.
    	Utils.postExecute = this;
    	new RestoreFileDownloads().execute();
    }
    
	@Override
	public void postExecute() {
		// A new adapter is built on every callback, so the rows always match whatever the restore
		// task left in Utils.listDownloads.
		adapter = new AdapterListItem(this, Utils.listDownloads);
		listView.setAdapter(adapter);
		adapter.notifyDataSetChanged();
		
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		Utils.postExecute = null;
	}
}
