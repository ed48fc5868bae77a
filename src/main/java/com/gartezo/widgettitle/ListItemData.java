/*
 * Loads the widget's notes into ListItem objects: initialListItemData runs a query on the mynote
 * table through DBHelper and replaces the held list, while getListItems hands that list out.
 * Callers should run initialListItemData before reading, or they get an empty list.
 */
package com.gartezo.widgettitle;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.gartezo.mydatabase.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class ListItemData {
	 private List<ListItem> listItems;
	 
	 private DBHelper dbHelper;
	 
	 public ListItemData(Context context){
		 dbHelper = new DBHelper(context);
	 }

	public void initialListItemData() {
		setListItems(new ArrayList<ListItem>());
		
		List<ListItem> list = new ArrayList<ListItem>();
		
		// 查询 mode = 0 的笔记，按 tid 倒序
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		String sql = "SELECT tid as _id, tid, title, subtitle, content, preview, updatetime, mode, backgroundmusic, starstate from mynote "
			   		+" where mode = 0 ORDER BY tid DESC ";
		Cursor cursor = db.rawQuery(sql, null);		 
		if (cursor.moveToFirst()) {
	    	 while (!cursor.isAfterLast()) {
		    	    long tid= cursor.getInt(cursor.getColumnIndex("tid"));
		    	    String subtitle= cursor.getString(cursor.getColumnIndex("subtitle"));

		    	    // Rows with a null or empty subtitle are skipped because the subtitle becomes
		    	    // the item's name; e.g. rows with tid 7, 5, 3 where tid 5 has an empty
		    	    // subtitle give items 7 then 3.
		    	    if(subtitle==null || subtitle.length()==0 ) {
		    	    	
		    	    } else {
		    	    	ListItem item = new ListItem();
		    	    	item.setId((int)tid);
		    			item.setItemName(subtitle);
		    			list.add(item);
		    	    }
	    	      cursor.moveToNext();
	    	    }
	    	  }
	    //关闭连接，及时回收资源
	   		cursor.close();
	   		db.close();
		
			listItems = list;
	}

	public List<ListItem> getListItems() {
		// Builds an empty list on demand so callers never get null, even before
		// initialListItemData runs or after setListItems(null).
		if (listItems == null) {
			listItems = new ArrayList<ListItem>();
		}
		return listItems;
	}

	public void setListItems(List<ListItem> listItems) {
		this.listItems = listItems;
	}
}
