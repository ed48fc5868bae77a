package com.gartezo.widget;

/**
 * The row of the 4x2 widget: the newest note's tid, its content, update time and star state.
 */
public class ListItem {

	private int id;
	private String itemName;
	private String itemType;
	private String itemTime;
	private boolean complete;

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

	public String getItemType() {
		return itemType;
	}

	public void setItemType(String itemType) {
		this.itemType = itemType;
	}

	public String getItemTime() {
		return itemTime;
	}

	public void setItemTime(String itemTime) {
		this.itemTime = itemTime;
	}

	public void setComplete(boolean complete) {
		this.complete = complete;
	}
}
