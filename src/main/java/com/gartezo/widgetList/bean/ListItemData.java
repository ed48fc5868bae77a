/*
 * Loads the mynote rows whose mode is 0 into ListItem beans, highest tid first, with image markers
 * in each note's content replaced by a placeholder. getListItems returns an empty list until
 * initialListItemData has run.
 */
package com.gartezo.widgetList.bean;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartezo.mydatabase.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 *
 * 从数据库中查询数据
 */
public class ListItemData {

	private List<ListItem> listItems;
	
	// db
	private DBHelper dbHelper;
	
	public ListItemData(Context context){
		// database
		dbHelper = new DBHelper(context);
	}
	
	public void initialListItemData()//初始化数据
	{
		// The field is emptied first and gets the filled list only after the cursor and database
		// are closed.
		this.setListItems(new ArrayList<ListItem>());
		List<ListItem> listItems = new ArrayList<ListItem>();

		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		String sql = "SELECT tid as _id, tid, title, subtitle, content, preview, updatetime, mode, backgroundmusic, starstate from mynote  where mode = 0 ORDER BY tid DESC ";
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(cursor.getColumnIndex("tid"));
				// The lazy .*? ends each @img marker at the nearest img@ and, without DOTALL,
				// stays within one line; the next lines drop newlines around the placeholder, so
				// a, newline, marker, newline, b becomes a[图片]b.
				String itemName = cursor.getString(cursor
						.getColumnIndex("content")).replaceAll(
								"(@)(i)(m)(g).*?(i)(m)(g)(@)", "[图片]");
				itemName = itemName.replaceAll("\\n\\[图片\\]\\n", "[图片]");
				itemName = itemName.replaceAll("\\[图片\\]\\n", "[图片]");
				itemName = itemName.replaceAll("\\n\\[图片\\]", "[图片]");

				String itemType = cursor.getString(cursor.getColumnIndex("starstate"));
				String itemIsComplete = cursor.getString(cursor
						.getColumnIndex("mode"));
				String itemTime = cursor.getString(cursor
						.getColumnIndex("updatetime"));

				// 创建itme对象
				ListItem listItem = new ListItem();
				listItem.setId(id);		
				listItem.setItemName(itemName);
				listItem.setItemType(itemType);
				listItem.setItemTime(itemTime);		
				// 这里itemIsComplete为0则表示未选中，为1则为选中,根据这个数值给 isComplete 赋值
				if (Integer.valueOf(itemIsComplete) == 1) {
					listItem.setComplete(true);
				} else if(Integer.valueOf(itemIsComplete) == 0){
					listItem.setComplete(false);
				}
				listItems.add(listItem);

				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		
		this.listItems= listItems;
	}
	
	
	public List<ListItem> getListItems() {
		if(listItems == null){
			listItems = new ArrayList<ListItem>();
		}
		return listItems;
	}

	public void setListItems(List<ListItem> listItems) {
		this.listItems = listItems;
	}
	
}
