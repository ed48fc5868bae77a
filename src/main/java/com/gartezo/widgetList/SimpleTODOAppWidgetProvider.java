/*
 * Drives the home-screen note widget: onUpdate binds each instance's plus button, background tap
 * and note list, and onReceive turns the broadcasts those views send back into activity launches.
 * Rows come from ListViewAdaptorService and its factory; this class only binds the adapter and a
 * click template. Every click is a broadcast to this same class, tagged with one of the action
 * constants. Every broadcast received, system ones included, makes the list data of all instances
 * refresh before the action is checked.
 */
package com.gartezo.widgetList;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.gartezo.lifer.EditMyNoteActivity;
import com.gartezo.lifer.EditWigetNoteActivity;
import com.gartezo.lifer.PageOneActivity;
import com.gartezo.lifer.R;
import com.gartezo.widgetList.service.ListViewAdaptorService;

public class SimpleTODOAppWidgetProvider extends AppWidgetProvider {

	/**
	 * Row clicks arrive with this action; the tapped note's tid comes under COLLECTION_VIEW_EXTRA,
	 * merged in from the fill-in intent ListProvider sets on each row.
	 */
	public static final String COLLECTION_VIEW_ACTION = "com.gartezo.widget.COLLECTION_VIEW_ACTION";
	public static final String COLLECTION_VIEW_EXTRA = "com.gartezo.widget.COLLECTION_VIEW_EXTRA";
	/**
	 * onReceive tells the plus button from the background tap only by these action strings, so
	 * they must differ from each other and from COLLECTION_VIEW_ACTION.
	 */
	public static final String BT_NEW_NOTE_ACTION = "com.gartezo.widget.BT_PULS_ACTION";
	public static final String BT_OPEN_MAIN_ACTION = "com.gartezo.widget.BT_PULS_ACTION2";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {

		super.onUpdate(context, appWidgetManager, appWidgetIds);
		
		// Get all ids
		for(int i : appWidgetIds) {
		
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_main);
			
			// 处理添加事件，跳转到新建编辑界面
			Intent launchNewNoteIntent = new Intent(context, SimpleTODOAppWidgetProvider.class)
						.setAction(BT_NEW_NOTE_ACTION);
			// PendingIntents are matched on action, component and request code, and extras are not
			// compared, so with FLAG_UPDATE_CURRENT every instance shares one broadcast per
			// button.
			PendingIntent newNotePendingIntent = PendingIntent.getBroadcast(context,
						3, launchNewNoteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.widget_plus_note_list,
						newNotePendingIntent);

			// 处理用户单击事件，跳转到主界面
			Intent launchMainlistIntent = new Intent(context,
						SimpleTODOAppWidgetProvider.class).setAction(BT_OPEN_MAIN_ACTION);
			PendingIntent mainListPendingIntent = PendingIntent.getBroadcast(context, 2,
						launchMainlistIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.widget_layoutRelativeLayout,
						mainListPendingIntent);
						
			// Set Adapter for ListViews
			Intent serviceIntent = new Intent(context, ListViewAdaptorService.class);
			remoteViews.setRemoteAdapter(R.id.appwidget_listview, serviceIntent);
			
			// Set PendingIntent Template for ListViews
			Intent myViewListIntent = new Intent(context, SimpleTODOAppWidgetProvider.class);
			myViewListIntent.setAction(COLLECTION_VIEW_ACTION);
			myViewListIntent.putExtra("appWidgetId",i);
			// The same matching applies here: each loop pass rewrites the extras of the one
			// request-code-4 PendingIntent, so it ends up carrying the appWidgetId of the last
			// instance handled.
			PendingIntent myViewListPendingIntent = PendingIntent.getBroadcast(context, 4, myViewListIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			// The host merges each row's fill-in intent into this template, so a row click
			// broadcasts COLLECTION_VIEW_ACTION plus that note's tid.
			remoteViews.setPendingIntentTemplate(R.id.appwidget_listview, myViewListPendingIntent);
			
			appWidgetManager.updateAppWidget(i, remoteViews);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);

	}

	@Override
	public void onReceive(Context context, Intent intent) {

		super.onReceive(context, intent);

		String action = intent.getAction();
		ComponentName componentName = new ComponentName(context, getClass());
		int[] appWidgetIds = AppWidgetManager.getInstance(context).getAppWidgetIds(componentName);

		// For each placed instance, notifyAppWidgetViewDataChanged makes the host call the
		// factory's onDataSetChanged, so the list re-reads the notes table.
		for(int appWidgetId: appWidgetIds){
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.appwidget_main);
			Intent launchNewNoteIntent = new Intent(context,SimpleTODOAppWidgetProvider.class).setAction(BT_NEW_NOTE_ACTION);
			PendingIntent newNotePendingIntent = PendingIntent.getBroadcast(context, 3, launchNewNoteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.widget_plus_note_list, newNotePendingIntent);

			// Set Adapter for ListViews
			Intent serviceIntent = new Intent(context, ListViewAdaptorService.class);
			remoteViews.setRemoteAdapter(R.id.appwidget_listview, serviceIntent);

			// Set PendingIntent Template for ListViews
			Intent myViewListIntent = new Intent(context,
						SimpleTODOAppWidgetProvider.class);
			myViewListIntent.setAction(COLLECTION_VIEW_ACTION);
			myViewListIntent.putExtra("appWidgetId", appWidgetId);		
			PendingIntent myViewListPendingIntent = PendingIntent.getBroadcast(context, 4,
						myViewListIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setPendingIntentTemplate(R.id.appwidget_listview,
						myViewListPendingIntent);

			// 刷新ListView数据
			AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.appwidget_listview);
		}
		
		// Only the three actions built by this class launch an activity; any other broadcast ends
		// after the refresh above.
		if (action.equals(COLLECTION_VIEW_ACTION)) {
				int appWidgetId = intent.getIntExtra( "appWidgetId",0);
				// 0 is the fallback when no tid was merged into the intent.
				int itemId = intent.getIntExtra(COLLECTION_VIEW_EXTRA, 0);
				// 编辑的便签数据
				Intent editWigetNote = new Intent(context, EditWigetNoteActivity.class);
				editWigetNote.putExtra("editModel", "update");//传递编辑模式
				editWigetNote.putExtra("mynote_id", itemId);//传递项目id
				// A receiver's context is not an activity, so each launch here needs
				// FLAG_ACTIVITY_NEW_TASK.
				editWigetNote.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(editWigetNote);
		} else if (action.equals(BT_NEW_NOTE_ACTION)) {
				// 新建一个记事
				Intent newNote = new Intent(context, EditMyNoteActivity.class);
				newNote.putExtra("editModel", "newAdd");
				newNote.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(newNote);
		} else if (action.equals(BT_OPEN_MAIN_ACTION)) {
				// 打开主界面浏览所有列表。
				Intent mainList = new Intent(context, PageOneActivity.class);
				mainList.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(mainList);
		}

		super.onReceive(context, intent);
	}


}
