/*
 * Supplies the rows of the note list widget. It holds a list of ListItem objects, reports its size
 * and ids to the widget host, and renders each item into the scroll row layout with a fill-in
 * intent carrying the note's tid. The list starts as the one the service passed in. onCreate and
 * onDataSetChanged each replace it by querying mynote again for notes with mode 0, newest first.
 * Row clicks reach SimpleTODOAppWidgetScrollProvider because the host merges that fill-in intent
 * into the template set there.
 */
package com.gartezo.widget;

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
import java.util.Objects;

public class ListProvider implements RemoteViewsService.RemoteViewsFactory {
	/**
	 * Replaced wholesale by onCreate and onDataSetChanged and never edited in place; getCount and
	 * getViewAt read it, so a position is valid only against the list from the last reload.
	 */
	private List<ListItem> listItems;

	private DBHelper dbHelper;

	private Context context = null;
	private int appWidgetId;

	public ListProvider(List<ListItem> listItemData, Context context,Intent intent) {
		this.context = context;
		// appWidgetId is stored but never read.
		this.appWidgetId = intent.getIntExtra("appWidgetId", 0);
		listItems = listItemData;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public long getItemId(int position) {
		// The note's tid, as hasStableIds() reports true; the id stays with its note.
		return listItems.get(position).getId();
	}

	/**
	 * Returning null lets the host use its default loading view.
	 */
	@Override
	public RemoteViews getLoadingView() {
		return null;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews mView = new RemoteViews(context.getPackageName(),
				R.layout.appwidget_listitem_scroll);

		ListItem listItem = listItems.get(position);
		mView.setTextViewText(R.id.appwidget_upper_text_scroll,
				listItem.getItemName());
		mView.setTextViewText(R.id.appwidget_lower_text_scroll,
				listItem.getItemTime());
		mView.setTextViewText(R.id.appwidget_lower_text_star_scroll,
				listItem.getItemType());
		
		// Only the extra is set here; the host merges this into the template PendingIntent that
		// carries COLLECTION_VIEW_ACTION, so a tap broadcasts that action with the tid under
		// COLLECTION_VIEW_EXTRA.
		Intent intent = new Intent();
		intent.putExtra(SimpleTODOAppWidgetScrollProvider.COLLECTION_VIEW_EXTRA,
				listItem.getId());
		mView.setOnClickFillInIntent(R.id.appwidget_item_layout_scroll, intent);

		return mView;
	}

	/**
	 * Every row uses the same layout, appwidget_listitem_scroll.
	 */
	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public void onCreate() {
		// Only the first row of the query is turned into an item: like the list the service
		// passed to the constructor, the widget shows the newest note with mode 0.
		List<ListItem> listItems = new ArrayList<ListItem>();

		dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String sql = "SELECT tid as _id, tid, title, subtitle, content, preview, updatetime, mode, backgroundmusic, starstate from mynote "
				+ " where mode = 0 ORDER BY tid DESC ";

		Cursor cursor = db.rawQuery(sql, null);
		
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

			if (Integer.valueOf(isComplete) == 1) {
				listItem.setComplete(true);
			} else if (Integer.valueOf(isComplete) == 0) {
				listItem.setComplete(false);
			}
			listItems.add(listItem);
			
		}

		cursor.close();
		db.close();
		this.listItems = listItems;
	}

	/**
	 * Runs after notifyAppWidgetViewDataChanged, which SimpleTODOAppWidgetScrollProvider.onReceive
	 * calls on every broadcast it gets; it rebuilds the list the same way onCreate does, so the
	 * list again holds at most one item.
	 */
	@Override
	public void onDataSetChanged() {
		List<ListItem> listItems = new ArrayList<ListItem>();

		dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		String sql = "SELECT tid as _id, tid, title, subtitle, content, preview, updatetime, mode, backgroundmusic, starstate from mynote "
				+ " where mode = 0 ORDER BY tid DESC ";

		Cursor cursor = db.rawQuery(sql, null);
		
		if (cursor.moveToFirst()) {
			
			int id = cursor.getInt(cursor.getColumnIndex("tid"));
			// Objects.toString turns a null content into an empty string before the regex
			// replacements.
			String name = Objects.toString(cursor.getString(cursor
					.getColumnIndex("content")), "").replaceAll(
					"(@)(i)(m)(g).*?(i)(m)(g)(@)", "[图片]").replaceAll(
					"\\n\\[图片\\]\\n", "[图片]").replaceAll("\\[图片\\]\\n", "[图片]")
					.replaceAll("\\n\\[图片\\]", "[图片]");
			String type = cursor.getString(cursor
					.getColumnIndex("starstate"));
			String isComplete = cursor.getString(cursor.getColumnIndex("mode"));	
			String updatetime = cursor.getString(cursor
					.getColumnIndex("updatetime"));

			ListItem listItem = new ListItem();
			listItem.setId(id);
			listItem.setItemName(name);
			listItem.setItemType(type);
			listItem.setItemTime(updatetime);

			if (Integer.valueOf(isComplete) == 1) {
				listItem.setComplete(true);
			} else if (Integer.valueOf(isComplete) == 0) {
				listItem.setComplete(false);
			}
			listItems.add(listItem);
			
		}

		cursor.close();
		db.close();
		this.listItems = listItems;
	}

	/**
	 * Nothing to release: each load closes its own cursor and database.
	 */
	@Override
	public void onDestroy() {

	}

}
