/*
 * Hands the widget host a ListProvider for the scrolling list after loading the current notes.
 * onGetViewFactory queries mynote for mode 0 rows, newest tid first, keeps those with a non-empty
 * subtitle as ListItem objects, and passes them to the ListProvider constructor with the
 * application context and the request intent. That factory's onCreate then reloads the same rows.
 */
package com.gartezo.widgettitle;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RemoteViewsService;

import com.gartezo.mydatabase.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class ListViewAdaptorService extends RemoteViewsService {
	
    private  DBHelper dbHelper;
    
    
	@Override
	public RemoteViewsFactory onGetViewFactory(Intent intent) {
		int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);	
		
		List<ListItem> list = new ArrayList<ListItem>();
		
		// 查询 mode = 0 的笔记，按 tid 倒序
		dbHelper = new DBHelper(this.getApplicationContext());
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		String sql = "SELECT tid as _id, tid, title, subtitle, content, preview, updatetime, mode, backgroundmusic, starstate from mynote "
			   		+" where mode = 0 ORDER BY tid DESC ";
		Cursor cursor = db.rawQuery(sql, null);		 
		// With no matching notes the loop never runs, and the factory starts with an empty list.
		if (cursor.moveToFirst()) {
	    	 while (!cursor.isAfterLast()) {
		    	    long tid= cursor.getInt(cursor.getColumnIndex("tid"));
		    	    String subtitle= cursor.getString(cursor.getColumnIndex("subtitle"));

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
		
		return (new ListProvider(list, getApplicationContext(), intent));
		
	}
}
