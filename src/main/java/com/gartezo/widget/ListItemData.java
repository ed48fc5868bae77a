/*
 * Loads the notes whose mode is 0 from mynote, newest tid first, into a list of ListItem objects,
 * turning each note's inline image markers into a short placeholder. Until initialListItemData or
 * setListItems runs, getListItems returns an empty list; initialListItemData opens and closes its
 * own database on each call.
 */
package com.gartezo.widget;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartezo.mydatabase.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class ListItemData {
	private List<ListItem> listItems;
	private DBHelper dbHelper;

	public ListItemData(Context context) {

		dbHelper = new DBHelper(context);
	}

	public void initialListItemData() {// 获取特定范围的数据

		setListItems(new ArrayList<ListItem>());

		List<ListItem> listItems = new ArrayList<ListItem>();
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String sql = "SELECT tid as _id, tid, title, subtitle, content, preview, updatetime, mode, backgroundmusic, starstate from mynote "
				+ " where mode = 0 ORDER BY tid DESC ";
		Cursor cursor = db.rawQuery(sql, null);
		
		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(cursor.getColumnIndex("tid"));
				// Each lazy @img...img@ span becomes [图片], then the newlines on either side are
				// folded in: "a\n@img1img@\nb" becomes "a\n[图片]\nb" and then "a[图片]b".
				String name = cursor.getString(cursor
						.getColumnIndex("content")).replaceAll(
						"(@)(i)(m)(g).*?(i)(m)(g)(@)", "[图片]").replaceAll(
						"\\n\\[图片\\]\\n", "[图片]").replaceAll("\\[图片\\]\\n", "[图片]")
						.replaceAll("\\n\\[图片\\]", "[图片]");
				String type = cursor.getString(cursor
						.getColumnIndex("starstate"));
				String isComplete = cursor.getString(cursor.getColumnIndex("mode"));
			
				String updatetime = cursor.getString(cursor.getColumnIndex("updatetime"));

				ListItem listItem = new ListItem();
				listItem.setId(id);
				listItem.setItemName(name);
				listItem.setItemType(type);
				listItem.setItemTime(updatetime);

				// The query keeps only mode 0 rows, so this takes the second branch and marks
				// every item incomplete.
				if (Integer.valueOf(isComplete) == 1) {
					listItem.setComplete(true);
				} else if (Integer.valueOf(isComplete) == 0) {
					listItem.setComplete(false);
				}
				
				listItems.add(listItem);
				
				cursor.moveToNext();

			}

		}
		cursor.close();
		db.close();
		this.listItems = listItems;
	}

	public List<ListItem> getListItems() {
		if (listItems == null) {
			listItems = new ArrayList<ListItem>();
		}
		return listItems;
	}

	public void setListItems(List<ListItem> listItems) {
		this.listItems = listItems;
	}

}
