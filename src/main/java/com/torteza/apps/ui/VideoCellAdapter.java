package com.torteza.apps.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torteza.apps.core.ImageLoader;
import com.torteza.apps.core.Item;
import com.torteza.apps.core.Playlist;

import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * Class to hold UI showing items of the playlists
 * @see Playlist
 * @see Item
 */
public class VideoCellAdapter extends BaseAdapter {
	private Activity activity = null;
	private Playlist playlist = null;	
	private LayoutInflater li = null;
	private ArrayList<View> array = null;
	private int arrayIndex = 0;
	/**
	 * Groups digits with commas, e.g. 1234567 becomes "1,234,567".
	 */
	private static final DecimalFormat df = new DecimalFormat("###,###,###");
	
   	public ImageLoader imageLoader; 

	/**
	 * Constructor that takes the current display activity and loads the playlist to be held.
	 * @param activity
	 * @param playlist
	 */
	public VideoCellAdapter( Activity activity, Playlist playlist ){
		this.activity = activity;
		this.playlist = playlist;
		li = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageLoader=new ImageLoader(activity.getApplicationContext());
		this.array = new ArrayList<View>();
	}
	 
	@Override
	public int getCount() {
		return (playlist != null ? playlist.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return playlist.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final Item item = playlist.getItem(position);
		
		// Views already built are cached by position and reused
		if( position < arrayIndex ){
			convertView = array.get(position);
		}else{
			// The cache is filled strictly in order, so arrayIndex always equals array.size(); a
			// view for a position past the next one is built but not cached.
			convertView = item.getView(convertView, this.activity);
			if( position == arrayIndex ){
				array.add(arrayIndex, convertView);
				arrayIndex = arrayIndex+1;
			}
		}
		return convertView;
	}	
}
