/*
 * Hands the host the factory that fills the widget's note list. Each bind request runs the mynote
 * query at once and builds ListItem beans from the mode-0 notes. It then passes them, with the
 * application context and the request intent, to a new ListProvider, which reloads them again in
 * its own onCreate.
 */
package com.gartezo.widgetList.service;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RemoteViewsService;

import com.gartezo.mydatabase.DBHelper;
import com.gartezo.widgetList.bean.ListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 *
 * 用于提供RemoteViewsFactory的服务
 * 这里主要的方法放在了ListProvider里面了，主要是为了处理数据
 * 在这个Service里其实只是new出了ListProvider对象。
 */
public class ListViewAdaptorService extends RemoteViewsService {

	// db
	private DBHelper dbHelper;

	// 必须要重写的方法，返回一个RemoteViewsFactory对象
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {		
		// 获取组件ID
		intent.getIntExtra("appWidgetId", 0);
		List<ListItem> listItems = new ArrayList<ListItem>();
		
		// 查询数据库
		dbHelper = new DBHelper(this.getApplicationContext());
		
		// The database is opened per request and closed before the factory is returned.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		String sql = "SELECT tid as _id, tid, title, subtitle, content, preview, updatetime, mode, backgroundmusic, starstate from mynote  where mode = 0 ORDER BY tid DESC ";
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(cursor.getColumnIndex("tid"));
				// A null content becomes an empty row.
				String itemName = Objects.toString(cursor.getString(cursor
						.getColumnIndex("content")), "").replaceAll(
						"(@)(i)(m)(g).*?(i)(m)(g)(@)", "[图片]");
				// Example: content x, newline, @imgy img@ becomes x, newline, [图片] after the
				// marker pattern, and the last of these replacements then drops the newline,
				// giving x[图片].
				itemName = itemName.replaceAll("\\n\\[图片\\]\\n", "[图片]");
				itemName = itemName.replaceAll("\\[图片\\]\\n", "[图片]");
				itemName = itemName.replaceAll("\\n\\[图片\\]", "[图片]");
				String itemType = cursor.getString(cursor.getColumnIndex("starstate"));
                String itemTime = cursor.getString(cursor
						.getColumnIndex("updatetime"));
				String itemIsComplete = cursor.getString(cursor
						.getColumnIndex("mode"));
				
				// 创建ListItem对象				
				ListItem li = new ListItem();
				li.setId(id);
				li.setItemName(itemName);
				li.setItemType(itemType);
				li.setItemTime(itemTime);
				// 这里itemIsComplete为0则表示未选中，为1则为选中,根据这个数值给 isComplete 赋值
				if (Integer.valueOf(itemIsComplete) == 1) {
					li.setComplete(true);
				} else if(Integer.valueOf(itemIsComplete) == 0){
					li.setComplete(false);
				}
				listItems.add(li);

				cursor.moveToNext();
			}
		}
		cursor.close();
		db.close();
		
		// The request intent is passed on so ListProvider can read its appWidgetId extra.
		return (new ListProvider(listItems, this.getApplicationContext(), intent));
	}
}
