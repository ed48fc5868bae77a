/*
 * Supplies the rows of the scrolling widget list, each row being a ListItem that pairs a note id
 * with its subtitle, and turns each into a RemoteViews row whose click carries that note id. The
 * list given to the constructor is replaced in onCreate and again in each onDataSetChanged, both
 * of which rerun the mynote query (mode 0, newest tid first) and skip notes without a subtitle.
 * The widget host calls onCreate first, then getCount and getViewAt for each position; the
 * notifyAppWidgetViewDataChanged call in SimpleTODOAppWidgetScrollProvider.onReceive triggers the
 * reload.
 */
package com.gartezo.widgettitle;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.gartezo.lifer.R;
import com.gartezo.mydatabase.DBHelper;

import java.util.ArrayList;
import java.util.List;

public class ListProvider implements RemoteViewsService.RemoteViewsFactory {
	private List<ListItem> listItems ;
	private Context context = null;
	private int appWidgetId;

	private DBHelper dbHelper;

	public ListProvider(List<ListItem> listItems, Context context, Intent intent) {
		this.context = context;
		appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
		this.listItems = listItems;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public long getItemId(int position) {
		// The note's tid, so an id stays with its note after a reload reorders rows.
		return listItems.get(position).getId();
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the host show its default loading view while rows are built.
		return null;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.appwidget_listitem_scrollthree);

		ListItem listItem = listItems.get(position);

		remoteView.setTextViewText(R.id.appwidget_upper_text_scroll, listItem.getItemName());		

		Intent clickIntent = new Intent();

		// This fill-in intent is merged into the pending intent template set on the list, so a
		// click broadcasts COLLECTION_VIEW_ACTION with this note's id, and the receiver then opens
		// that note for editing.
		clickIntent.putExtra(SimpleTODOAppWidgetScrollProvider.COLLECTION_VIEW_EXTRA, listItem.getId());
		remoteView.setOnClickFillInIntent(R.id.appwidget_item_layout_scroll, clickIntent);

		return remoteView;
	}

	@Override
	public int getViewTypeCount() {
		// Every position uses the same row layout, so there is a single view type.
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		// Ids stay stable because getItemId returns the note's tid rather than the row position.
		return true;
	}

	@Override
	public void onCreate() {
		List<ListItem> list = new ArrayList<ListItem>();
		
		// 查询 mode = 0 的笔记，按 tid 倒序
		dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		String sql = "SELECT tid as _id, tid, title, subtitle, content, preview, updatetime, mode, backgroundmusic, starstate from mynote "
			   		+" where mode = 0 ORDER BY tid DESC ";
		Cursor cursor = db.rawQuery(sql, null);		 
		// An empty result makes moveToFirst return false, so the list stays empty and getCount
		// returns 0.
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
		
			listItems = list;
		
	}

	@Override
	public void onDataSetChanged() {
		// Runs when the host is told that the data changed. The new list is built separately and
		// assigned only at the end, so getCount and getViewAt keep reading the old list until the
		// swap.
		List<ListItem> list = new ArrayList<ListItem>();
		
		// 查询 mode = 0 的笔记，按 tid 倒序
		dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		String sql = "SELECT tid as _id, tid, title, subtitle, content, preview, updatetime, mode, backgroundmusic, starstate from mynote "
			   		+" where mode = 0 ORDER BY tid DESC ";
		Cursor cursor = db.rawQuery(sql, null);		 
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
		
			listItems = list;
	}

	@Override
	public void onDestroy() {
	}
}
