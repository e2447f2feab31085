/*
 * Backs a list with ListItem objects and lets each item build its own row view. It also supplies a
 * letter index for fast scrolling. When the first element is a CategoryAndTag, the constructor
 * records the lowest position for each first letter of a name and sorts those letters into the
 * section array. getSections returns that array, and getPositionForSection maps a section number
 * back to its first position.
 */
package com.torteza.widget;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;

import com.torteza.apps.core.CategoryAndTag;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * Adapter for ListItem objects
 * @see ListItem
 */
public class AdapterListItem extends BaseAdapter implements SectionIndexer{
	private Activity activity = null;
	private Context context = null;
	private List<? extends ListItem> list = null;
    private HashMap<String, Integer> alphaIndexer = null;
    private String[] sections = null;
	
	/**
	 * Adapter constructor
	 * @param activity
	 * @param list
	 */
	public AdapterListItem( Activity activity, List<? extends ListItem> list  ){
		this.activity = activity;
		this.context = activity.getApplicationContext();
		this.list = list;
		this.alphaIndexer = new HashMap<String, Integer>();
		// A null or empty list, or one whose first element is null or not a CategoryAndTag, leaves
		// sections null and alphaIndexer empty.
		if( list != null && list.size()>0 ){
			ListItem li = list.get(0);
			if( li != null ){
				if (li instanceof CategoryAndTag ){
			        for (int i = 0; i < list.size(); i++) {
			        	li = list.get(i);
			        	if (li instanceof CategoryAndTag ){
			        		CategoryAndTag tmpItem = (CategoryAndTag) li;
				            // get the first letter of the name
			        		String ch = tmpItem.getName().substring(0, 1);
				            // put only if the key does not exist
				            if (!alphaIndexer.containsKey(ch))
				                 alphaIndexer.put(ch, i);
			        	}
			        }
	        
			        // For example, the names Apple, Bear and Avocado at positions 0, 1 and 2 give
			        // A→0 and B→1, so sorting yields sections {A, B}.
			        Set<String> sectionLetters = alphaIndexer.keySet();
			        ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
			        Collections.sort(sectionList);
			        sections = new String[sectionList.size()];
			        sectionList.toArray(sections);
			        for ( int i = 0; i < sections.length; i++ ){
			        	Log.e("ADAPTER", "Section["+i+"] "+sections[i]);
			        }
				}
			}//Nothing to do
		}//Nothing to do
	}
	
	@Override
	public int getCount() {
		return (list != null ? list.size() : 0);
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Row creation is delegated to the item, and convertView is passed through so the item can
		// decide whether to reuse it.
		final ListItem item = list.get(position);
		return item.getView(convertView, this.activity);
	}

	@Override
	public int getPositionForSection(int section) {
		// Precondition: sections was built and section lies within its bounds.
		String letter = sections[section];
		Log.e("Adapter","Section: "+section+"Position: "+alphaIndexer.get(letter)+" LETTER: "+letter);
		return( alphaIndexer.get(letter));
	}

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0, whatever its letter.
		return 0;
	}

	@Override
	public Object[] getSections() {
		return sections;
	}
}
