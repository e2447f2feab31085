/*
 * Sets up process-wide state when the app starts. It starts the analytics tracker and checks a
 * remote status flag on a plain thread. It resets the shared favourites and downloads lists before
 * asynchronous tasks restore them, and starts loading playlists into the static listPlaylist. On
 * the first launch a preference flag is cleared and empty favourites and downloads are saved. It
 * then registers push callbacks, and a tapped notification opens Main and then
 * ShowPlaylistActivity with the payload as the playlist id.
 */
package com.torteza.apps;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.smartadserver.library.SmartAdServerAdBannerView;
import com.smartadserver.library.SmartAdServerAdView;
import com.urbanairship.push.APIDReceiver;
import com.urbanairship.push.AirMail;
import com.urbanairship.push.PushReceiver;
import com.torteza.apps.core.PlaylistItem;
import com.torteza.apps.core.Utils;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Application extends android.app.Application {

	/**
	 * Created empty in onCreate and filled by doBackground in the background, so a reader may find
	 * it empty or partly filled until that task ends.
	 */
	public static List<PlaylistItem> listPlaylist;
	
	private GoogleAnalyticsTracker tracker;
	private SharedPreferences preferences;
	private SharedPreferences.Editor editor;

	public void onCreate()
	{
		super.onCreate();


		tracker = GoogleAnalyticsTracker.getInstance();
		// Started with the application as context so the push click handler below can still track
		// events when no activity is open.
		tracker.start("UA-00000000-1", 20, this);		

		// Remote kill switch: quit when the server reports a false status
		new Thread() {
			public void run() {
				try {
					// The request runs on a thread of its own, as the platform allows no network on the
					// main thread. Any network or parse failure falls through to the catch blocks and the
					// app keeps running.
					JSONObject obj = Utils.requestServer("http://status-host.example/status.json");
					// getBoolean throws JSONException when the key is missing, and that is caught
					// below, so only an explicit false ends the process.
					boolean status = obj.getBoolean("status");		
					if(!status)
						System.exit(0);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (JSONException e) {
					e.printStackTrace();
				}		
			}
		}.start();
		
		
		Utils.listFavourites=new LinkedList<>();
		new Utils.RestoreFile().execute();	
		Utils.listDownloads=new LinkedList<>();
		new Utils.RestoreFileDownloads().execute();	
		// doBackground appends to this list, so it must exist before the task is started on the
		// next line.
		listPlaylist = new LinkedList<PlaylistItem>();
		new doBackground().execute();		
		
		preferences = getSharedPreferences("TorteZaPreferences", MODE_PRIVATE);
		editor = preferences.edit();  
		// The flag defaults to true, so it reads true only until the first run stores false.
		// commit writes it synchronously before the save tasks start.
		boolean firstTime =  preferences.getBoolean("firstTime", true);
		if( firstTime ){
			editor.putBoolean("firstTime", false);
			editor.commit();
			// On the first run both shared lists are replaced again with empty ones and handed to
			// the save tasks, so empty favourites and downloads are stored.
			Utils.listFavourites=new LinkedList<>();
			new Utils.SaveFile().execute();	
			Utils.listDownloads=new LinkedList<>();
			new Utils.SaveFileDownloads().execute();			
		}
			
		
		AirMail am = AirMail.getInstance();
      am.acceptPush(Application.this, new PushReceiver(){

			@Override
			public void onReceive(String message, String payload) {
				Log.e("push", "Got message '" + message + "' and payload '" + payload + "'");
			}

			@Override
			public void onClick(String message, String payload) {
				Log.d("push", "User clicked the notification, got message and payload: " + message + ", " + payload);

				// Main is started before the playlist screen, so the playlist screen ends up on
				// top of Main. Both need FLAG_ACTIVITY_NEW_TASK because they are started from the
				// application context, not from an activity.
				Intent intentMain = new Intent(Application.this, Main.class);	
				intentMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);	
				
				Intent intent = new Intent(Application.this, ShowPlaylistActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The payload string is passed on unchanged as the playlist id.
				intent.putExtra("id", payload);
				
				tracker.trackEvent("Push", "Opened", message + ", " + payload, -1);				
				
				startActivity(intentMain);
				
				startActivity(intent);
			}                        

	  }
	  );
      
      am.setAPIDReceiver(this, new APIDReceiver() {

	      @Override
	      public void onReceive(String apid, boolean valid) {
		 	  if (valid)
		 		 Log.e("push", "Got apid: " + apid);
		      else
		         Log.e("push", "Application registration invalid!");
		  }

	      @Override
	      public void onAirMailInstallRefusal() {
	    	  // Sets a static flag on Main to record that push registration was refused.
	    	  Main.register = false;
                Log.e("push", "AirMail Install Refused!");	              
	      }
	    		  
	  });      
		
	}      	
	
	/**
	 * Fetches the playlists and appends one PlaylistItem per entry of data.items to listPlaylist.
	 * Any failure stops the loop and keeps the items already added, and nothing is run on the main
	 * thread afterward.
	 */
	public class doBackground extends AsyncTask<Void, Void, Void>{           
		

		protected Void doInBackground(Void... params) {
			
			JSONObject obj;
			try {
				obj = Utils.requestServer("http://api.clipshare.example/user/appuser/playlists");			
				obj = obj.getJSONObject("data");
				JSONArray itemList = obj.getJSONArray("items");
				for(int i=0;i<itemList.length();i++){
					obj = itemList.getJSONObject(i);
					listPlaylist.add(new PlaylistItem(obj));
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


	}	
	
	
	public void onAdDownloadComplete(SmartAdServerAdView arg0) {
	}


	public void onAdDownloadFailed(SmartAdServerAdView arg0) {
		
	}


	public void onAdImageDownloadComplete(SmartAdServerAdView arg0,
			boolean arg1) {
		
	}


	public void onAdImageDownloadFailed(SmartAdServerAdView arg0, boolean arg1) {
		
	}


	public void onClick(SmartAdServerAdView arg0) {
		
	}


	public void onExpand(SmartAdServerAdBannerView arg0) {
		
	}


	public void onUnexpand(SmartAdServerAdBannerView arg0) {
		
	}


}
