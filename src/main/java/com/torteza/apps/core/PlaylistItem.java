/*
 * Holds a playlist's id and name as read from the server's JSON. As a ListItem it builds the row
 * that lists show, a PlaylistCell with the name. Being Serializable, it can travel in an Intent
 * extra.
 */
package com.torteza.apps.core;

import android.content.Context;
import android.view.View;

import com.torteza.apps.ui.PlaylistCell;
import com.torteza.widget.ListItem;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user playlist's id and name, shown as a playlist cell in lists.
 */
public class PlaylistItem implements Serializable, ListItem {

	private static final String _id = "id";
	private static final String _name = "name";

	private String id;

	private String name;

	/**
	 * org.json's getString throws when "id" or "name" is missing, so an entry lacking either one
	 * cannot be built.
	 */
	public PlaylistItem(JSONObject json) throws JSONException {
		this.id = json.getString(_id);
		this.name = json.getString(_name);
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	@Override
	public View getView(View convertView, Object o) {
		// The second argument must be a Context. A new cell is made on every call and convertView
		// is not reused.
		PlaylistCell view = new PlaylistCell((Context) o);
		view.getTvName().setText(name);
		return view;
	}
}
