/*
 * Video record parsed from a JSON object in which every key is optional, and written back by
 * getJSON with the same keys and nested shapes, so it can be rebuilt and passed between screens as
 * a Serializable. getView turns it into a list cell whose info button opens the detail screen with
 * this item attached. Equality and hashing go by id alone, so a copy rebuilt from JSON, or a
 * VideoItemInfo with the same id, matches the original in collections.
 */
package com.torteza.apps.core;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.torteza.apps.VideoInfoActivity;
import com.torteza.apps.ui.VideoListCell;
import com.torteza.widget.ListItem;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Item implements Serializable, ListItem{

	/**
	 * JSON keys shared by the constructor and getJSON; changing one changes both the read and the
	 * written format.
	 */
	private static final String _published = "published";
	private static final String _player = "player";
	private static final String _content = "content";
	private static final String _thumbnail = "thumbnail";
	private static final String _duration = "duration";
	private static final String _rating = "rating";
	private static final String _ratingCount = "ratingCount";
	private static final String _viewCount = "viewCount";
	private static final String _commentCount = "commentCount";
	private static final String _producer = "producer";
	private static final String _url = "url";
	private static final String _urlname = "urlname";
	private static final String _id = "id";
	private static final String _uploader = "uploader";
	private static final String _category = "category";
	private static final String _tags = "tags";
	private static final String _title = "title";
	private static final String _description = "description";
	private static final String _classification = "classification";
	private static final String _downloaded = "downloaded";
	
	private int published;
	private String player;
	private String content;
	private String thumbnail;
	private int duration;
	private float rating;
	private int ratingCount;
	private int viewCount;
	private int commentCount;
	private String producer;
	private String url;
	private String urlname;
	private String id;
	private String uploader;
	private CategoryAndTag category;
	private List<CategoryAndTag> tags;
	private String title;
	private String description;
	private String classification;
	private boolean downloaded;
	
	/**
	 * Each field is read only when its key is present, so an absent key leaves the default: 0 for
	 * numbers, false for downloaded and null for strings, category and tags. A key that is present
	 * with the wrong type still throws JSONException.
	 */
	public Item(JSONObject json) throws JSONException {
		
		if(json.has(_published))published = json.getInt(_published);
		// player, content and thumbnail are nested objects from which one string each is taken,
		// under master, pho and widepostit; any other entries in those objects are dropped.
		if(json.has(_player))player = ((JSONObject)json.get(_player)).getString("master");
		if(json.has(_content))content = ((JSONObject)json.get(_content)).getString("pho");
		if(json.has(_thumbnail))thumbnail = ((JSONObject)json.get(_thumbnail)).getString("widepostit");
		if(json.has(_duration))duration = json.getInt(_duration);
		// The rating is read as a double and narrowed to float, losing precision beyond about
		// seven significant digits.
		if(json.has(_rating))rating = (float)json.getDouble(_rating);
		if(json.has(_ratingCount))ratingCount = json.getInt(_ratingCount);
		if(json.has(_viewCount))viewCount = json.getInt(_viewCount);
		if(json.has(_commentCount))commentCount = json.getInt(_commentCount);
		if(json.has(_producer))producer = json.getString(_producer);
		if(json.has(_url))url = json.getString(_url);
		if(json.has(_urlname))urlname = json.getString(_urlname);
		if(json.has(_id))id = json.getString(_id);
		if(json.has(_uploader))uploader = json.getString(_uploader);
		if(json.has(_category))category = new CategoryAndTag((JSONObject) json.get(_category));
		// Tags keep the array's order; an empty array gives an empty list, not null.
		if(json.has(_tags)){
			tags = new LinkedList<CategoryAndTag>();
			JSONObject object;
			JSONArray array = json.getJSONArray(_tags);
			for(int i=0; i<array.length(); i++){
				object = array.getJSONObject(i);
				tags.add(new CategoryAndTag(object));
			}
		}
		if(json.has(_title))title = json.getString(_title);
		if(json.has(_description))description = json.getString(_description);
		if(json.has(_classification))classification = json.getString(_classification);
		if(json.has(_downloaded))downloaded = json.getBoolean(_downloaded);
	}
	
	/**
	 * Writes every field back under the key it was read from and rebuilds the three nested
	 * objects. With the Android JSONObject, putting a null value removes the key, so null strings
	 * are left out and a null player, content or thumbnail becomes an empty nested object.
	 */
	public JSONObject getJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(_published, published);
		
		JSONObject jsonObject = new JSONObject();
		jsonObject.put("master", player);
		json.put(_player, jsonObject);
		
		jsonObject = new JSONObject();
		jsonObject.put("pho", content);
		json.put(_content, jsonObject);
		
		jsonObject = new JSONObject();
		jsonObject.put("widepostit", thumbnail);
		json.put(_thumbnail, jsonObject);
		
		json.put(_duration, duration);
		json.put(_rating, rating);
		json.put(_ratingCount, ratingCount);
		json.put(_viewCount, viewCount);
		json.put(_commentCount, commentCount);
		json.put(_producer, producer);
		json.put(_url, url);
		json.put(_urlname, urlname);
		json.put(_id, id);
		json.put(_uploader, uploader);
		
		
		// A missing category or tags list is left out, as the constructor leaves it null.
		jsonObject = category == null ? null : category.getJSON();
		json.put(_category, jsonObject);
		
		JSONArray array = new JSONArray();
		for(int i=0; tags != null && i<tags.size(); i++){
			jsonObject = tags.get(i).getJSON();
			array.put(jsonObject);
		}
		if(tags != null) json.put(_tags, array);
		
		json.put(_title, title);
		json.put(_description, description);
		json.put(_classification, classification);
		json.put(_downloaded, downloaded);
		return json;
	}
	
	public String getClassification() {
		return classification;
	}

	public String getDescription() {
		return description;
	}

	public List<CategoryAndTag> getTags() {
		return tags;
	}

	public int getPublished() {
		return published;
	}

	public String getThumbnail() {
		return thumbnail;
	}
	
	/**
	 * Derives another image size by swapping the WidePostit marker in the thumbnail url, e.g.
	 * x_WidePostit.jpg gives x_WideMedium.jpg; a url without the marker comes back unchanged.
	 */
	public String getThumbnailWideMedium(){
		return thumbnail == null ? null : thumbnail.replace("WidePostit", "WideMedium");
	}
	
	/**
	 * Same swap for the PostIt size, which both list cells load as their image.
	 */
	public String getThumbnailPosit(){
		return thumbnail == null ? null : thumbnail.replace("WidePostit", "PostIt");
	}
	
	public String getPlayer() {
		return player;
	}

	public String getContent() {
		return content;
	}

	public int getDuration() {
		return duration;
	}
	
	public String getDurationSt(){
		// Minutes and seconds, e.g. 125 gives "02:05" and 3700 gives "61:40".
		return String.format("%02d:%02d", duration / 60, duration % 60);
	}

	public float getRating() {
		return rating;
	}

	public int getRatingCount() {
		return ratingCount;
	}

	public int getViewCount() {
		return viewCount;
	}

	public int getCommentCount() {
		return commentCount;
	}

	public String getProducer() {
		return producer;
	}

	public String getUrl() {
		return url;
	}

	public String getUrlname() {
		return urlname;
	}

	public String getId() {
		return id;
	}

	public String getUploader() {
		return uploader;
	}

	public CategoryAndTag getCategory() {
		return category;
	}

	public String getTitle() {
		return title;
	}
	
	public boolean isDownloaded() {
		return downloaded;
	}

	public void setDownloaded(boolean downloaded) {
		this.downloaded = downloaded;
	}

	/**
	 * The download flow calls this on a copy to point its content at the local file.
	 */
	public void setContent(String content) {
		this.content = content;
	}

	/**
	 * o must be an Activity, because it supplies the context and starts the info screen; a new
	 * cell is built on each call and convertView is not reused.
	 */
	@Override
	public View getView(View convertView, Object o) {
		final Activity activity = (Activity) o;
		VideoListCell thumbnailView;
		
		thumbnailView = new VideoListCell(activity.getApplicationContext());
		thumbnailView.getTvName().setText(getTitle());
		// Groups digits in threes with the locale's separator, e.g. 1234567 shows as 1,234,567
		// views in an English locale.
		DecimalFormat df = new DecimalFormat("###,###,###");
		thumbnailView.getTvViews().setText(df.format(getViewCount()) +" views");
		if(getCategory() != null) thumbnailView.getTvCategory().setText(getCategory().getName());
		thumbnailView.getTvTime().setText(getDurationSt());

		// The image is requested only when a thumbnail url exists; otherwise the cell keeps its
		// default image.
		if(getThumbnailPosit() != null){
			thumbnailView.getIvVideo().setRemoteURI(getThumbnailPosit());
			thumbnailView.getIvVideo().loadImage();
		}
		
		// Item.this passes the item itself, not the listener, as the Serializable item extra.
		thumbnailView.getIbInfo().setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity.getApplicationContext(), VideoInfoActivity.class);
				intent.putExtra("item", Item.this);
				activity.startActivity(intent);
			}
		});
		
		return thumbnailView;
	}
		
	/**
	 * Items match only by a non-null id: any two items with equal ids are equal whatever their
	 * other fields or subclass, and an item with a null id equals nothing, not even itself.
	 */
	@Override
	public boolean equals(Object o){
		return o instanceof Item && this.id != null && this.id.equals(((Item)o).getId());
	}

	/**
	 * Null ids hash to 0, which is consistent with equals because such items never compare equal.
	 */
	@Override
	public int hashCode(){
		return id == null ? 0 : id.hashCode();
	}
}
