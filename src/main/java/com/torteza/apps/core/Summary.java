/*
 * Channel entry read from JSON with a name, a url and a required popularchildren array, each child
 * becoming a CategoryAndTag. getJSON writes the same three keys back, so its output can be parsed
 * again. getCategory reduces the channel itself to a CategoryAndTag, and getView renders a summary
 * cell whose title image is chosen by matching the channel name.
 */
package com.torteza.apps.core;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.torteza.apps.R;
import com.torteza.apps.ui.SummaryCell;
import com.torteza.widget.ListItem;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Summary implements Serializable, ListItem {

	private static final String _name = "name";
	private static final String _url = "url";
	private static final String _list = "popularchildren";
	
	private String name;
	
	private String url;
	
	private List<CategoryAndTag> listCategories;
	
	/**
	 * All three keys are required; a missing one, or a child without name or url, throws
	 * JSONException.
	 */
	public Summary(JSONObject json) throws JSONException{
		
		this.name = json.getString(_name);
		this.url = json.getString(_url);
		
		this.listCategories = new LinkedList<CategoryAndTag>();
		
		JSONArray array = json.getJSONArray(_list);
		JSONObject object;

		for(int i=0; i<array.length(); i++){
			object = array.getJSONObject(i);
			listCategories.add(new CategoryAndTag(object));
		}
	}
	
	public JSONObject getJSON() throws JSONException{
		JSONObject json = new JSONObject();
		json.put(_name, name);
		json.put(_url, url);
		
		JSONArray array = new JSONArray();
		JSONObject object;
		for(int i=0; i<listCategories.size(); i++){
			object = listCategories.get(i).getJSON();
			array.put(object);
		}
		json.put(_list, array);
		return json;
	}
	
	/**
	 * Built fresh on each call from the current name and url, so it reflects any setName or setUrl
	 * made before.
	 */
	public CategoryAndTag getCategory(){
		return new CategoryAndTag(name, url);
	}

	public List<CategoryAndTag> getListCategories() {
		return listCategories;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	@Override
	public View getView(View convertView, Object o) {
		// The caller must pass a Context; a new cell is built on each call.
		Context context = (Context) o;
		SummaryCell view = new SummaryCell(context);
		ImageView iv = view.getIvTitle();

		// compareTo equal to 0 is an exact, case-sensitive match, so only these ten names get a
		// title image; any other name leaves the image view untouched, and a null name set through
		// setName throws NullPointerException.
		if		(name.compareTo("Beauty & Style") == 0)iv.setImageResource(R.drawable.bar_channel_beauty);
		else if	(name.compareTo("Creative & Culture") == 0)iv.setImageResource(R.drawable.bar_channel_creative);
		else if	(name.compareTo("Family & Education") == 0)iv.setImageResource(R.drawable.bar_channel_family);
		else if	(name.compareTo("Food & Drink") == 0)iv.setImageResource(R.drawable.bar_channel_food);
		else if	(name.compareTo("Health & Wellbeing") == 0)iv.setImageResource(R.drawable.bar_channel_health);
		else if	(name.compareTo("Lifestyle & Home") == 0)iv.setImageResource(R.drawable.bar_channel_lifestyle);
		else if	(name.compareTo("Love & Dating") == 0)iv.setImageResource(R.drawable.bar_channel_love);
		else if	(name.compareTo("Money & Careers") == 0)iv.setImageResource(R.drawable.bar_channel_money);
		else if	(name.compareTo("Sports & Outdoors") == 0)iv.setImageResource(R.drawable.bar_channel_sports);
		else if	(name.compareTo("Technology & Cars") == 0)iv.setImageResource(R.drawable.bar_channel_tech);
		
		return view;
	}
}
