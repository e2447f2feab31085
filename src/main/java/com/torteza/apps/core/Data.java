/*
 * Declares four private int fields and a private Item list, with an empty constructor.
 */
package com.torteza.apps.core;

import java.util.List;

public class Data {


	
	private int updated;
	private int totalItems;
	private int startIndex;
	private int itemsPerPage;
	private List<Item> listItems;
	
	public Data() {

	}

	public List<Item> getListItems() {
		
		return null;
	}
}
