/*
 * Shows the browse screen. A background task fetches summaries and flattens each into a header
 * row, its category rows and a closing "- More..." row. The click handler walks back up to the
 * nearest header to learn which summary a tapped row belongs to. The more row opens
 * BrowseExpandActivity with the summary's category, and any other category opens
 * BrowseVideoListActivity with both the summary category and the tapped one. Ads are set up again
 * on every onResume.
 */
package com.torteza.apps;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.smartadserver.library.SmartAdServerAdBannerView;
import com.torteza.apps.core.CategoryAndTag;
import com.torteza.apps.core.Summary;
import com.torteza.apps.core.Utils;
import com.torteza.widget.AdapterListItem;
import com.torteza.widget.ListItem;

import java.io.IOException;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseActivity extends Activity {

	/**
	 * Name of the row added after each summary's categories. Clicks compare row names against it,
	 * so a real category with exactly this name would be handled as the more row.
	 */
	private static final String more = "- More...";
	private ListView listView;
	/**
	 * Flat rows in display order, rebuilt on each doBackground run. List view positions index
	 * straight into it.
	 */
	private List<ListItem> list;
	private AdapterListItem adapter;
	private ProgressBar progressBar;
	/**
	 * Only the header rows, in the same order they appear in list. The click handler finds a
	 * header here with indexOf, which compares with equals.
	 */
	private List<Summary> listSummary;
	private GoogleAnalyticsTracker tracker;
	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.featured);
		
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-00000000-1", 20, getApplicationContext());
		tracker.trackPageView("Browse");
		
		progressBar = (ProgressBar)findViewById(R.id.ProgressBar);
		listView = (ListView) findViewById(R.id.ListView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				ListItem item =list.get(position); 
				// The summary that owns a row is the nearest header row above it.
				int header = position;
				while(!(list.get(header) instanceof Summary)) header--;
				// Rows that are not CategoryAndTag do nothing when tapped.
				if(item instanceof CategoryAndTag){
					CategoryAndTag category = (CategoryAndTag)item;				
					if(category.getName().compareTo(more)==0){
						Intent intent = new Intent(BrowseActivity.this, BrowseExpandActivity.class);
						CategoryAndTag cat = ((Summary)list.get(header)).getCategory();
						tracker.trackEvent("Browse", "Load More", cat.getName(), -1);
						intent.putExtra("summary", cat);
						startActivity(intent);
					}else{
						// n is the header's rank among summaries. For example, with rows S0, a,
						// more, S1, b, c, more, a tap on c (position 5) walks back to S1 at
						// position 4, and indexOf gives n = 1.
						int n = listSummary.indexOf(list.get(header));
						Intent intent = new Intent(BrowseActivity.this, BrowseVideoListActivity.class);	
						CategoryAndTag cat = listSummary.get(n).getCategory();
						tracker.trackEvent("Browse", "tag", cat.getName(), -1);						
						intent.putExtra("summary", cat);
						intent.putExtra("category", category);
						startActivity(intent);
					}
				}
			}
		});

		// The task replaces list and listSummary, so the list view gets its adapter only in
		// onPostExecute.
		new doBackground().execute();			
	}
	
	
	/**
	 * Runs on every resume, so each return to the screen requests a fresh ad and installs a new
	 * listener.
	 */
	protected void onResume() {
		super.onResume();
		
		// Layout
		final FrameLayout FLRoot = (FrameLayout)findViewById(R.id.FLRoot);			

		
        //YOC AD   
		final AdView adView = (AdView)findViewById(R.id.ad);		
        adView.requestFreshAd();
    	final SmartAdServerAdBannerView mAdBannerView = (SmartAdServerAdBannerView) findViewById(R.id.banner);    	
        Utils.YOC(BrowseActivity.this, adView, "23250", "163325", "8878", mAdBannerView, FLRoot);			    

        
		adView.setAdListener(new AdListener(){

			// On failure another ad is requested and the view is hidden. If the other banner is
			// hidden too, the root frame is set to fill its parent so no empty ad space remains.
			public void onFailedToReceiveAd(AdView arg0) {
				adView.requestFreshAd();
				Log.e("Browse", "Admob onFailedToReceiveAd");
				adView.setVisibility(View.GONE);
		    	if( mAdBannerView.getVisibility() == View.GONE ){
		    		FLRoot.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		    	}				
			}

			public void onFailedToReceiveRefreshedAd(AdView arg0) {
				adView.requestFreshAd();
				Log.e("Browse", "Admob onFailedToReceiveRefreshedAd");
				adView.setVisibility(View.GONE);
		    	if( mAdBannerView.getVisibility() == View.GONE ){
		    		FLRoot.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		    	}
			}

			public void onReceiveAd(AdView arg0) {
				Log.e("Featured", "Admob onReceiveAd");				
			}

			public void onReceiveRefreshedAd(AdView arg0) {
				Log.e("Featured", "Admob onReceiveRefreshedAd");				
			}
        	
        });		
		
		
	}	
	
	public class doBackground extends AsyncTask<Void, Void, Void>{           
		
		/**
		 * Builds the flat list in order: a header row, then its categories, then a "more" row. The
		 * click handler finds a row's summary by this order.
		 */
		protected Void doInBackground(Void... params) {
			// Fresh lists are built off the main thread and reach the list view only through the
			// adapter made in onPostExecute.
			list = new LinkedList<ListItem>();
			listSummary = new LinkedList<Summary>();
			
			JSONObject obj;
			try {
				obj = Utils.requestServer("http://api.clipshare.example/tag/vj-home/descendantsummary");
				obj = obj.getJSONObject("data");
				JSONArray itemList = obj.getJSONArray("items");
				for(int i=0;i<itemList.length();i++){
					obj = itemList.getJSONObject(i);
					Summary s = new Summary(obj);
					listSummary.add(s);					
					list.add(s);
					List<CategoryAndTag> listCategories = s.getListCategories();
					for(int j=0;j<listCategories.size();j++)
						list.add(listCategories.get(j));
					// Closes this summary's group. For example, a summary with two categories adds
					// four rows: the header, two categories and this more row.
					list.add(new CategoryAndTag(more, s.getUrl()));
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
			// Runs on the main thread. After a failure it shows whatever rows were added before
			// the error, or an empty list.
			progressBar.setVisibility(View.GONE);
			adapter = new AdapterListItem(BrowseActivity.this,list);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

	}
}
