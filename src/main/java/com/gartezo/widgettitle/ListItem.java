package com.gartezo.widgettitle;

/**
 * One row of the headings widget: the note's tid and its subtitle.
 */
public class ListItem {

	private int id;
	private String itemName;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getItemName() {
		return itemName;
	}

	public void setItemName(String itemName) {
		this.itemName = itemName;
	}
}
