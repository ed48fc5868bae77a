/*
 * Supplies the rows of the widget's note list to the host: each row shows a note's cleaned
 * content, update time and star state, and carries its tid for SimpleTODOAppWidgetProvider's click
 * handling. The host calls onCreate once after construction and onDataSetChanged whenever the
 * provider notifies a change. Both rerun the same mynote query and text cleanup as
 * ListViewAdaptorService and swap in a new listItems, which getCount, getItemId and getViewAt
 * read. The list passed to the constructor is thus replaced as soon as onCreate runs.
 */
package com.gartezo.widgetList.service;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.gartezo.lifer.R;
import com.gartezo.mydatabase.DBHelper;
import com.gartezo.widgetList.SimpleTODOAppWidgetProvider;
import com.gartezo.widgetList.bean.ListItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 *
 * 调用了List<ListItem>列表，
 * 必须实现RemoteViewsFactory，因为这是一个适配器，最终还是由它来对数据源来进行处理
 */
public class ListProvider implements RemoteViewsService.RemoteViewsFactory {

	/**
	 * Defaults to 0 when the service intent has no appWidgetId extra.
	 */
	private int appWidgetId;
	private Context context=null;
        // 这个是适配器的数据源
	private List<ListItem> listItems;
	// db
	private DBHelper dbHelper;

	public ListProvider(List<ListItem> listItems, Context context,Intent intent) {
		this.context = context;
		this.appWidgetId = intent.getIntExtra("appWidgetId", 0);
		this.listItems=listItems;
	}

	// 必须要实现的方法
	// ListView的item数据映射
	// 1. position:要处理的item位置
	// 2. 通过RemoteView更新Appwiget上的视图
	@Override
	public RemoteViews getViewAt(int position) {
		// position will always range from 0 to getCount() - 1.

		// 新建一个Remoteviews，该Remoteviews能够通过包名和布局id实例化一个Remoteviews
		RemoteViews remoteView = new RemoteViews(context.getPackageName(), R.layout.appwidget_listitem);
		// position lies in 0..getCount()-1 of the current listItems; both reads use the same
		// field, which is only ever replaced whole.
		ListItem listItem = listItems.get(position);

		remoteView.setTextViewText(R.id.appwidget_upper_text,listItem.getItemName());//名字
		remoteView.setTextViewText(R.id.appwidget_lower_text,listItem.getItemTime());//时间
		remoteView.setTextViewText(R.id.appwidget_lower_text_star,listItem.getItemType());//星级

		// 点击某一项时使用这个Intent对象，
		// 将数据库中这一条数据的id放入extra中，
		Intent fillInIntent = new Intent();
		// The tid rides in the fill-in intent; the host merges it into the template set in
		// onUpdate, and onReceive reads it back to pick the note to edit.
		fillInIntent.putExtra(SimpleTODOAppWidgetProvider.COLLECTION_VIEW_EXTRA,listItem.getId());//获取到数据库中的每一条数据的id
		// 最终在widgetProvider类的onReceive()方法中提取出extra，以确定打开哪一条便签
		remoteView.setOnClickFillInIntent(R.id.appwidget_item_layout, fillInIntent);

		return remoteView;
	}

	// 必须要实现的方法
	@Override
	public int getCount() {
		return listItems.size();	}

	// 必须要实现的方法
	@Override
	public long getItemId(int position) {
		// The note's tid, so an id stays with its note when rows are inserted or removed.
		return listItems.get(position).getId();
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	// 必须要实现的方法,初次创建调用
        //初始化数据
	@Override
	public void onCreate() {

		// Filled locally and assigned at the end, so the other methods see the previous list until
		// the query is done.
		List<ListItem> listItems = new ArrayList<ListItem>();

		// 查询数据库数据
		dbHelper = new DBHelper(context);
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		// Only mode 0 rows, highest tid first; tid is selected both as itself and aliased as _id,
		// and the loop reads tid.
		String sql = "SELECT tid as _id, tid, title, subtitle, content, preview, updatetime, mode, backgroundmusic, starstate from mynote  where mode = 0 ORDER BY tid DESC ";

		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(cursor.getColumnIndex("tid"));
				// A null content becomes an empty row; the replacements follow ListItemData and turn
				// image markers into placeholders.
				String itemName = Objects.toString(cursor.getString(cursor
						.getColumnIndex("content")), "").replaceAll(
						"(@)(i)(m)(g).*?(i)(m)(g)(@)", "[图片]");
				itemName = itemName.replaceAll("\\n\\[图片\\]\\n", "[图片]");
				itemName = itemName.replaceAll("\\[图片\\]\\n", "[图片]");
				itemName = itemName.replaceAll("\\n\\[图片\\]", "[图片]");

				String itemType = cursor.getString(cursor.getColumnIndex("starstate"));
				String itemIsComplete = cursor.getString(cursor
						.getColumnIndex("mode"));
				String itemTime = cursor.getString(cursor
						.getColumnIndex("updatetime"));

				// 创建listItem对象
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
		// Each load opens a fresh DBHelper and closes its database before returning.
		db.close();
		
		this.listItems=listItems;
	}

	// 当底层数据发生改变的时候调用
	@Override
	public void onDataSetChanged() {
		//刷新桌面ListView
          List<ListItem> listItems = new ArrayList<ListItem>();
		// 查询数据库数据
		dbHelper = new DBHelper(context);
		// Called after notifyAppWidgetViewDataChanged, which SimpleTODOAppWidgetProvider.onReceive
		// issues on every broadcast; the host waits for this method, so the query can run
		// synchronously.
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		String sql = "SELECT tid as _id, tid, title, subtitle, content, preview, updatetime, mode, backgroundmusic, starstate from mynote  where mode = 0 ORDER BY tid DESC ";
		
		Cursor cursor = db.rawQuery(sql, null);

		if (cursor.moveToFirst()) {
			while (!cursor.isAfterLast()) {
				int id = cursor.getInt(cursor.getColumnIndex("tid"));
				String itemName = Objects.toString(cursor.getString(cursor
						.getColumnIndex("content")), "").replaceAll(
						"(@)(i)(m)(g).*?(i)(m)(g)(@)", "[图片]");
				itemName = itemName.replaceAll("\\n\\[图片\\]\\n", "[图片]");
				itemName = itemName.replaceAll("\\[图片\\]\\n", "[图片]");
				itemName = itemName.replaceAll("\\n\\[图片\\]", "[图片]");

				String itemType = cursor.getString(cursor.getColumnIndex("starstate"));
				String itemIsComplete = cursor.getString(cursor
						.getColumnIndex("mode"));
				String itemTime = cursor.getString(cursor
						.getColumnIndex("updatetime"));

				// 创建listItem对象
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
		
		// getCount shows the new row count only from this assignment on.
		this.listItems=listItems;
	}

	// 必须要实现的方法
	@Override
	public void onDestroy() {
	}

	// 必须要实现的方法
	@Override
	public RemoteViews getLoadingView() {// 没有写LoadingView直接返回null
		// With null the host shows its default loading view while rows are built.
		return null;
	}

	// 必须要实现的方法
	// 返回ListView有多少种模板,不能小于1
	@Override
	public int getViewTypeCount() {
		// Every row uses the appwidget_listitem layout, so one view type suffices.
		return 1;
	}
}
