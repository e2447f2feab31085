/*
 * Page of videos parsed from a response whose data object holds updated, an optional totalItems
 * and an items array, each entry becoming an Item in order. Later pages of the same shape are
 * appended through the add methods, and getJSON writes the list back out.
 */
package com.torteza.apps.core;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Playlist implements Serializable{

	private static final String _items = "items";
	private static final String _total = "totalItems";
	private static final String _updated = "updated";
	
	private int updated;
	private int totalItems;
	
	private List<Item> listPlaylistItems;
	
	public Playlist(JSONObject json) throws JSONException {
		
		// data, updated and items are required; totalItems stays 0 when absent.
		JSONObject object = (JSONObject) json.get("data");
		updated = object.getInt(_updated);
		if(object.has(_total))totalItems = object.getInt(_total);
		listPlaylistItems = new LinkedList<Item>();
		
		JSONArray array = object.getJSONArray(_items);

		for(int i=0; i<array.length(); i++){
			object = array.getJSONObject(i);
			listPlaylistItems.add(new Item(object));
		}
	}

	/**
	 * The output is flat, with updated and items at the top level and no data wrapper or
	 * totalItems key.
	 */
	public JSONObject getJSON() throws JSONException{
		JSONObject json = new JSONObject();
		json.put(_updated, updated);
		
		JSONArray array = new JSONArray();
		JSONObject object;
		for(int i=0; i<listPlaylistItems.size(); i++){
			object = listPlaylistItems.get(i).getJSON();
			array.put(object);
		}
		json.put(_items, array);
		return json;
	}
	
	public int getUpdated() {
		return updated;
	}

	public List<Item> getListPlaylistItems() {
		return listPlaylistItems;
	}
	
	public int size(){
		return listPlaylistItems.size();
	}
	
	public Item getItem(int position){
		return listPlaylistItems.get(position);
	}

	public int getTotalItems() {
		return totalItems;
	}
	
	public void add(Item i){
		listPlaylistItems.add(i);
	}
	
	/**
	 * Returns the number of entries in the page's array; on a JSONException the stack trace is
	 * printed and 0 is returned, but items parsed before the failure stay appended.
	 */
	public int add(JSONObject data){
		try {
			JSONObject object = (JSONObject) data.get("data");
			JSONArray array = object.getJSONArray(_items);

			for(int i=0; i<array.length(); i++){
				object = array.getJSONObject(i);
				listPlaylistItems.add(new Item(object));
			}
			
			return array.length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
	
	/**
	 * Skips the first pos entries yet still returns the whole array length, e.g. an array of 10
	 * with pos 4 appends 6 items and returns 10; a pos at or past the length appends nothing.
	 */
	public int add(JSONObject data, int pos){
		try {
			JSONObject object = (JSONObject) data.get("data");
			JSONArray array = object.getJSONArray(_items);

			for(int i=pos; i<array.length(); i++){
				object = array.getJSONObject(i);
				listPlaylistItems.add(new Item(object));
			}
			
			return array.length();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return 0;
	}
}
