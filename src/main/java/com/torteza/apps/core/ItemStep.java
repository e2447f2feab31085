/*
 * Serializable title and description pair read from a JSON object; the constructor throws
 * JSONException when either key is missing, and the class offers no setters and no way to write
 * JSON back.
 */
package com.torteza.apps.core;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemStep implements Serializable {
	
	private static final String _title = "title";
	private static final String _description = "description";
	
	private String title;
	
	private String description;
	
	public ItemStep(JSONObject json) throws JSONException{
		this.title = json.getString(_title);
		this.description = json.getString(_description);
	}

	public String getTitle() {
		return title;
	}

	public String getDescription() {
		return description;
	}
}
