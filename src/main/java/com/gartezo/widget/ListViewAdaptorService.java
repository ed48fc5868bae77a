/*
 * Binds the widget's list view to a ListProvider. On each factory request it queries mynote for
 * notes with mode 0, newest first, builds a ListItem from the first row only, and hands that list,
 * the application context and the request intent to a new ListProvider.
 */
package com.gartezo.widget;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RemoteViewsService;

import com.gartezo.mydatabase.DBHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ListViewAdaptorService extends RemoteViewsService {
	private DBHelper dbHelper;
	
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		intent.getIntExtra("appWidgetId", 0);
		
		List<ListItem> listItems = new ArrayList<ListItem>();

		dbHelper = new DBHelper(getApplicationContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String sql = "SELECT tid as _id, tid, title, subtitle, content, preview, updatetime, mode, backgroundmusic, starstate from mynote "
				+ " where mode = 0 ORDER BY tid DESC ";

		Cursor cursor = db.rawQuery(sql, null);

		// Only the first row is read, so the list is empty when no note has mode 0 and otherwise
		// holds one item.
		if (cursor.moveToFirst()) {

			int id = cursor.getInt(cursor.getColumnIndex("tid"));
			String name = Objects.toString(cursor.getString(cursor
					.getColumnIndex("content")), "").replaceAll(
					"(@)(i)(m)(g).*?(i)(m)(g)(@)", "[图片]").replaceAll(
					"\\n\\[图片\\]\\n", "[图片]").replaceAll("\\[图片\\]\\n", "[图片]")
					.replaceAll("\\n\\[图片\\]", "[图片]");
			String type = cursor.getString(cursor
					.getColumnIndex("starstate"));
			String updatetime = cursor.getString(cursor
					.getColumnIndex("updatetime"));
			String isComplete = cursor.getString(cursor.getColumnIndex("mode"));

			ListItem listItem = new ListItem();
			listItem.setId(id);
			listItem.setItemName(name);
			listItem.setItemType(type);
			listItem.setItemTime(updatetime);

			// The WHERE clause admits only mode 0, so the item is always marked incomplete.
			if (Integer.valueOf(isComplete) == 1) {
				listItem.setComplete(true);
			} else if (Integer.valueOf(isComplete) == 0) {
				listItem.setComplete(false);
			}
			listItems.add(listItem);
			
		}

		cursor.close();
		db.close();
		return (new ListProvider(listItems, this.getApplicationContext(), intent));
	}
}
