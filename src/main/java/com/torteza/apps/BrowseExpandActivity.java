/*
 * Shows the tags under one category. The category arrives as the "summary" extra, and its name
 * picks a header image and an ad placement. A background task fetches the category's descendants
 * with the filter=film query. Tapping a row opens BrowseVideoListActivity with the parent category
 * and the tapped tag, using the same extra keys BrowseActivity sends. Ads are set up once in
 * onCreate, and the root frame fills its parent when both banners end up hidden.
 */
package com.torteza.apps;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.admob.android.ads.AdListener;
import com.admob.android.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.smartadserver.library.SmartAdServerAdBannerView;
import com.torteza.apps.core.CategoryAndTag;
import com.torteza.apps.core.Utils;
import com.torteza.widget.AdapterListItem;
import com.torteza.widget.ListItem;

import java.io.IOException;
import java.util.LinkedList;

import org.apache.http.client.ClientProtocolException;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowseExpandActivity extends Activity {

	private ListView listView;
	private CategoryAndTag category;
	private LinkedList<ListItem> list;
	private AdapterListItem adapter;
	private ImageView ivCategory;
	private GoogleAnalyticsTracker tracker;	
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);   
		// requestWindowFeature must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);	
		setContentView(R.layout.browseexpand);   
		// The activity needs extras holding a CategoryAndTag under "summary". Without extras,
		// getExtras() returns null and this line throws.
		category = (CategoryAndTag)getIntent().getExtras().get("summary");
		ivCategory = (ImageView) findViewById(R.id.ivCategory);

		final String name = category.getName();		
		
		// Get the GoogleAnalyticsTracker
		tracker = GoogleAnalyticsTracker.getInstance();

		tracker.start("UA-00000000-1", 20, getApplicationContext());
		tracker.trackPageView("browse/"+name);
		
		
		final FrameLayout FLRoot = (FrameLayout)findViewById(R.id.FLRoot);
		final AdView adView = (AdView)findViewById(R.id.ad);		
        adView.requestFreshAd();
    	final SmartAdServerAdBannerView mAdBannerView = (SmartAdServerAdBannerView) findViewById(R.id.banner);  
		// Names are matched exactly. A name outside these ten leaves ivCategory as the layout sets
		// it and skips Utils.YOC, although a fresh ad was already requested above.
		if(name.compareTo("Beauty & Style")==0){
			ivCategory.setImageResource(R.drawable.bar_channel_beauty);
	        Utils.YOC(BrowseExpandActivity.this, adView, "23250", "159699", "8878", mAdBannerView, FLRoot);	
		}else if(name.compareTo("Creative & Culture")==0){
			ivCategory.setImageResource(R.drawable.bar_channel_creative);
	        Utils.YOC(BrowseExpandActivity.this, adView, "23250", "159700", "8878", mAdBannerView, FLRoot);	
		}else if(name.compareTo("Family & Education")==0){
			ivCategory.setImageResource(R.drawable.bar_channel_family);
	        Utils.YOC(BrowseExpandActivity.this, adView, "23250", "159701", "8878", mAdBannerView, FLRoot);	
		}else if(name.compareTo("Food & Drink")==0){
			ivCategory.setImageResource(R.drawable.bar_channel_food);
	        Utils.YOC(BrowseExpandActivity.this, adView, "23250", "159702", "8878", mAdBannerView, FLRoot);	
		}else if(name.compareTo("Health & Wellbeing")==0){
			ivCategory.setImageResource(R.drawable.bar_channel_health);
	        Utils.YOC(BrowseExpandActivity.this, adView, "23250", "159703", "8878", mAdBannerView, FLRoot);	
		}else if(name.compareTo("Lifestyle & Home")==0){
			ivCategory.setImageResource(R.drawable.bar_channel_lifestyle);
	        Utils.YOC(BrowseExpandActivity.this, adView, "23250", "159704", "8878", mAdBannerView, FLRoot);	
		}else if(name.compareTo("Love & Dating")==0){
			ivCategory.setImageResource(R.drawable.bar_channel_love);
	        Utils.YOC(BrowseExpandActivity.this, adView, "23250", "159705", "8878", mAdBannerView, FLRoot);	
		}else if(name.compareTo("Money & Careers")==0){
			ivCategory.setImageResource(R.drawable.bar_channel_money);
	        Utils.YOC(BrowseExpandActivity.this, adView, "23250", "159706", "8878", mAdBannerView, FLRoot);	
		}else if(name.compareTo("Sports & Outdoors")==0){
			ivCategory.setImageResource(R.drawable.bar_channel_sports);
	        Utils.YOC(BrowseExpandActivity.this, adView, "23250", "159707", "8878", mAdBannerView, FLRoot);	
		}else if(name.compareTo("Technology & Cars")==0){
			ivCategory.setImageResource(R.drawable.bar_channel_tech);
	        Utils.YOC(BrowseExpandActivity.this, adView, "23250", "159708", "8878", mAdBannerView, FLRoot);	
		}
		
		
		// Unlike the browse screen, a failure here does not request another ad. The view is only
		// hidden, and the root frame fills its parent if the other banner is gone too.
		adView.setAdListener(new AdListener(){

			public void onFailedToReceiveAd(AdView arg0) {
				Log.e("Featured", "Admob onFailedToReceiveAd");
				adView.setVisibility(View.GONE);
		    	if( mAdBannerView.getVisibility() == View.GONE ){
		    		FLRoot.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		    	}				
			}

			public void onFailedToReceiveRefreshedAd(AdView arg0) {
				Log.e("Featured", "Admob onFailedToReceiveRefreshedAd");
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
		
		listView = (ListView) findViewById(R.id.ListView);
		// Fast scroll lets long tag lists be dragged through quickly.
		listView.setFastScrollEnabled(true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				Intent intent = new Intent(BrowseExpandActivity.this, BrowseVideoListActivity.class);	
				// Every row here is a CategoryAndTag built by doBackground, with no header rows,
				// so position maps straight to the tapped tag and the cast holds.
				CategoryAndTag cat = (CategoryAndTag)list.get(position);
				tracker.trackEvent("Browse", "tag", cat.getName(), -1);						
				// summary carries the parent category and category carries the tapped tag, the
				// same keys BrowseActivity uses.
				intent.putExtra("summary", category);				
				intent.putExtra("category", cat);
				startActivity(intent);
			}
		});

		new doBackground().execute();			
		
	}
    
	
	public class doBackground extends AsyncTask<Void, Void, Void>{           
		
		protected Void doInBackground(Void... params) {
			// A new list is built on each run and handed to the list view only in onPostExecute.
			list = new LinkedList<ListItem>();
			
			JSONObject obj;
			try {
				// The category's url goes straight into the path. For example, a url of "food"
				// requests .../tag/food/descendants?filter=film.
				obj = Utils.requestServer("http://api.clipshare.example/tag/" + category.getUrl()+"/descendants?filter=film");
				obj = obj.getJSONObject("data");
				JSONArray itemList = obj.getJSONArray("items");
				for(int i=0;i<itemList.length();i++){
					obj = itemList.getJSONObject(i);
					list.add(new CategoryAndTag(obj));					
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

		/**
		 * Runs on the main thread. After a failure the list shows only the rows added before the
		 * error, or none.
		 */
		protected void onPostExecute(Void result) {
			adapter = new AdapterListItem(BrowseExpandActivity.this,list);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		}

	}	
    
    
    
}
