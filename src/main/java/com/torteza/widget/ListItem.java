package com.torteza.widget;

import android.view.View;

/**
 * Interface to hold any ListObject to show inside an AdapterListItem.
 * This method must return the View that represents this element.
 * @see AdapterListItem
 *
 */
public interface ListItem {
	/**
	 * This method returns a View
	 * @param convertView
	 * @param parent
	 * @return Return the View to show
	 */
	public View getView(View convertView, Object parent);
}
