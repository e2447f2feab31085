/*
 * Serializable name-and-url pair read from and written to a JSON object with the same two keys, so
 * getJSON output can be fed straight back into the JSON constructor. As a list item it renders as
 * a small playlist cell that shows only the name.
 */
package com.torteza.apps.core;

import android.content.Context;
import android.view.View;

import com.torteza.apps.ui.PlaylistCellSmall;
import com.torteza.widget.ListItem;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class CategoryAndTag implements Serializable, ListItem {

	private static final String _name = "name";
	private static final String _url = "url";
	
	private String name;

	private String url; 
	
	/**
	 * Both keys are required; getString throws JSONException when either is missing.
	 */
	public CategoryAndTag(JSONObject json) throws JSONException {
		this.name = json.getString(_name);
		this.url = json.getString(_url);
	}
	
	public CategoryAndTag(String name, String url) {
		this.name = name;
		this.url = url;
	}
	
	public JSONObject getJSON() throws JSONException {
		JSONObject json = new JSONObject();
		json.put(_name, name);
		json.put(_url, url);
		return json;
	}
	
	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	@Override
	public View getView(View convertView, Object o) {
		// The caller must pass a Context; a new cell is built on each call and convertView is not
		// reused.
		Context context = (Context) o;
		PlaylistCellSmall view = new PlaylistCellSmall(context);
		
		view.getTvName().setText(name);
		
		return view;
	}
}
