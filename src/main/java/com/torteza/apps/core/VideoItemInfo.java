/*
 * Detail view of a video that reuses Item's fields and JSON parsing and overrides getView to show
 * title, views, length, description, category, first tag and thumbnail, and to wire five buttons.
 * Tapping the thumbnail hands the content url to an app that plays video. Favourite and download
 * taps first need Utils.checkSDCard to pass, then change the shared Utils.listFavourites or
 * Utils.listDownloads and save them through a task. Share and tag taps start other activities with
 * this item or its category. The favourite, download and share taps also report an analytics
 * event.
 */
package com.torteza.apps.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.torteza.apps.BrowseVideoListActivity;
import com.torteza.apps.R;
import com.torteza.apps.SharedActivity;
import com.torteza.widget.ViewItem;

import java.io.Serializable;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class VideoItemInfo extends Item implements Serializable{
					
	AlertDialog dialog = null;
	
	public VideoItemInfo(JSONObject json) throws JSONException {
		super(json);
	}

	@Override
	public View getView(View convertView, Object o) {
		// o must be an Activity because the listeners start activities from it; convertView is
		// ignored.
		final Activity activity = (Activity) o;
		ViewItem thumbnailView;
		
		DecimalFormat df = new DecimalFormat("###,###,###");
		thumbnailView = new ViewItem(activity.getApplicationContext());
		thumbnailView.getTvName().setText(getTitle());
		thumbnailView.getTvViews().setText(df.format(getViewCount()) +" views");
		thumbnailView.getTvLenght().setText(getDurationSt());
		thumbnailView.getTvDescription().setText(getDescription());
		if(getCategory() != null) thumbnailView.getTvCategory().setText(getCategory().getName());

		thumbnailView.getIvVideo().setRemoteURI(getThumbnailPosit());
		thumbnailView.getIvVideo().loadImage();
		thumbnailView.getIvVideo().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intentVideo = new Intent(Intent.ACTION_VIEW);
				intentVideo.setDataAndType(Uri.parse(getContent()), "video/*");
				activity.startActivity(intentVideo);			
			}
		});

		// When checkFav is true at build time the icon shows butt_favourite_off, the same drawable
		// set after adding a favourite below, so the first render matches the toggled state.
		if(Utils.checkFav(getId())) thumbnailView.getIvFavourite().setBackgroundResource(R.drawable.butt_favourite_off);
		thumbnailView.getIvFavourite().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
				// The shared tracker is started on each tap before the event is sent.
				tracker.start("UA-00000000-0", 20, activity.getApplicationContext());
				if(Utils.checkSDCard()){
					Log.e("VIDEOITEMINFO", "contains: "+Utils.listFavourites.contains(VideoItemInfo.this));
					
					// checkFav is read again at tap time, so the branch follows the current list
					// rather than the state when the view was built.
					if(Utils.checkFav(getId())){
						// Item.equals compares ids, so an entry that is another instance with the
						// same id still matches.
						Utils.listFavourites.remove(VideoItemInfo.this);
						v.setBackgroundResource(R.drawable.butt_favourite);
						tracker.trackEvent("Un-Favourited", getTitle(), getId(), -1);
					}else{
						Utils.listFavourites.add(VideoItemInfo.this);
						Toast.makeText(activity, "Press Menu to view your Favourites", Toast.LENGTH_LONG).show();
						v.setBackgroundResource(R.drawable.butt_favourite_off);
						tracker.trackEvent("Favourited", getTitle(), getId(), -1);
					}
					
				    // Runs after either branch so the changed favourites list is saved.
				    new Utils.SaveFile().execute();
				}else{
					Toast.makeText(activity, "A memory card is required to save Favourites", Toast.LENGTH_LONG).show();
				}		
			}
		});
		

		// The download button starts disabled when checkDownloads already reports this id.
		thumbnailView.getIvDownload().setEnabled(!Utils.checkDownloads(getId()));
		thumbnailView.getIvDownload().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
				tracker.start("UA-00000000-0", 20, activity.getApplicationContext());
				if(Utils.checkSDCard()){
					// The download goes ahead only when checkSpaceSDCard reports at least 5;
					// otherwise nothing is started or recorded.
					if(Utils.checkSpaceSDCard() >= 5){
						Utils.downloadVideo(activity, VideoItemInfo.this);
						Toast.makeText(activity, "Press Menu to view your Downloads", Toast.LENGTH_LONG).show();
						tracker.trackEvent("Downloaded", getTitle(), getId(), -1);
						try {
							// The copy is rebuilt from this item's JSON, so pointing its content
							// at the local file leaves this instance's content url unchanged; the
							// copy is a plain Item. A null player, content or thumbnail is written
							// as an empty nested object, which the Item constructor rejects,
							// landing in the catch.
							Item item = new Item(getJSON());
							// e.g. urlname my-clip gives TorteZa/my-clip.mp4 under the external
							// storage root.
							String content = Environment.getExternalStorageDirectory()+"/TorteZa/"+getUrlname()+".mp4";
							item.setContent(content);
							Utils.listDownloads.add(item);
						} catch (JSONException e) {
							e.printStackTrace();
						}

					    new Utils.SaveFileDownloads().execute();
					    // Disabling the tapped view blocks a second download from this screen,
					    // matching the initial checkDownloads state.
					    v.setEnabled(false);
					}else{
						Toast.makeText(activity, "Memory card is full! Please free up some space and try again", Toast.LENGTH_LONG).show();
					}
				}else{
					Toast.makeText(activity, "A memory card is required to download content", Toast.LENGTH_LONG).show();
				}
			}
		});
		thumbnailView.getIvShare().setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				GoogleAnalyticsTracker tracker = GoogleAnalyticsTracker.getInstance();
				tracker.start("UA-00000000-0", 20, activity.getApplicationContext());
				
				tracker.trackEvent("Sharing", getTitle(), getId(), -1);
				
				
				Intent intent = new Intent(activity.getApplicationContext(), SharedActivity.class);
				// The whole VideoItemInfo travels as the Serializable item extra.
				intent.putExtra("item", VideoItemInfo.this);
				activity.startActivity(intent);
			}
		});

		// Only the first tag is shown; a null tags list leaves the label unset.
		if(getTags() != null) thumbnailView.getTvTag().setText(getTags().get(0).getName());
		
		// A missing category becomes an empty string, which matches no branch and leaves the tag
		// image as it is.
		String category = getCategory() == null ? "" : getCategory().getName();

		if		(category.compareTo("Beauty & Style") == 0)thumbnailView.getIvTag().setImageResource(R.drawable.tag_button_beauty);
		else if	(category.compareTo("Creative & Culture") == 0)thumbnailView.getIvTag().setImageResource(R.drawable.tag_button_creative);
		else if	(category.compareTo("Family & Education") == 0)thumbnailView.getIvTag().setImageResource(R.drawable.tag_button_family);
		else if	(category.compareTo("Food & Drink") == 0)thumbnailView.getIvTag().setImageResource(R.drawable.tag_button_food);
		else if	(category.compareTo("Health & Wellbeing") == 0)thumbnailView.getIvTag().setImageResource(R.drawable.tag_button_health);
		else if	(category.compareTo("Lifestyle & Home") == 0)thumbnailView.getIvTag().setImageResource(R.drawable.tag_button_lifestyle);
		else if	(category.compareTo("Love & Dating") == 0)thumbnailView.getIvTag().setImageResource(R.drawable.tag_button_love);
		else if	(category.compareTo("Money & Careers") == 0)thumbnailView.getIvTag().setImageResource(R.drawable.tag_button_money);
		else if	(category.compareTo("Sports & Outdoors") == 0)thumbnailView.getIvTag().setImageResource(R.drawable.tag_button_sports);
		else if	(category.compareTo("Technology & Cars") == 0)thumbnailView.getIvTag().setImageResource(R.drawable.tag_button_technology);
		
		thumbnailView.getIvTag().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A film without a category or tags has no tag list to open.
				if(getCategory() == null || getTags() == null) return;
				Intent intent = new Intent(activity.getApplicationContext(), BrowseVideoListActivity.class);
				
				CategoryAndTag cat = getCategory();
				CategoryAndTag tag = getTags().get(0);
				// The category goes under the summary extra and the first tag, with its url
				// trimmed, under category.
				intent.putExtra("summary", cat);
				// Strips the fixed tag-page prefix so only the trailing tag segment remains, e.g.
				// a url ending in /tag/baking passes baking; a url without that prefix passes
				// unchanged.
				String url = tag.getUrl().replace("http://www.media-host.example/tag/", "");
				intent.putExtra("category", new CategoryAndTag(tag.getName(), url));
				activity.startActivity(intent);
			}
		});
		
		return thumbnailView;
	}
	
}
