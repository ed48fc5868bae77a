package com.gartezo.widgettitle;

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

/*
 * Implementation of App Widget functionality.
 */
public class SimpleTODOAppWidgetScrollProvider extends AppWidgetProvider {
	/**
	 * The three actions are broadcast back to this provider and dispatched in onReceive; they must
	 * stay distinct so each click starts the right activity.
	 */
	public static final String COLLECTION_VIEW_ACTION = "com.gartezo.widget.COLLECTION_VIEW_ACTIONSCROLL";
	public static final String COLLECTION_VIEW_EXTRA = "com.gartezo.widget.COLLECTION_VIEW_EXTRASCROLL";
	public static final String BT_NEW_NOTE_ACTION = "com.gartezo.widget.BT_PULS_ACTIONSCROLL";
	
	public static final String BT_OPEN_MAIN_ACTION = "com.gartezo.widget.BT_PULS_ACTIONSCROLL2";

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);

		for (int appWidgetId : appWidgetIds) {
			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widgetlayout_fourxthree);
			
			Intent btIntent = new Intent(context, SimpleTODOAppWidgetScrollProvider.class).setAction(BT_NEW_NOTE_ACTION);
			// Request codes 0, 1 and 2 keep the three broadcasts as separate pending intents; with
			// FLAG_UPDATE_CURRENT, a shared code and equal intent would overwrite the extras of an
			// earlier one.
			PendingIntent btPendingIntent = PendingIntent.getBroadcast(context, 0, btIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.widget_plus_note_frist, btPendingIntent);
			
			Intent btIntent2 = new Intent(context, SimpleTODOAppWidgetScrollProvider.class).setAction(BT_OPEN_MAIN_ACTION);
			PendingIntent btPendingIntent2 = PendingIntent.getBroadcast(context, 2, btIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.widget_layoutRelativeLayout, btPendingIntent2);
			

			// Here we setup the intent which points to the ListViewAdaptorService which will
			// provide the views for this collection.
			Intent intent = new Intent(context, ListViewAdaptorService.class);
			// The service supplies the list rows for the adapter set on this view.
			rv.setRemoteAdapter(R.id.appwidget_listview_scroll, intent);

			// Here we setup the a pending intent template. Individuals items of a collection
			// cannot setup their own pending intents, instead, the collection as a whole can
			// setup a pending intent template, and the individual items can set a fillInIntent
			// to create unique behavior on an item to item basis.

			Intent clickIntentTemplate = new Intent(context, SimpleTODOAppWidgetScrollProvider.class);
			clickIntentTemplate.setAction(COLLECTION_VIEW_ACTION);
			clickIntentTemplate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			// The template carries the widget id; each row adds the note id through its fill-in
			// intent.
			PendingIntent clickPendingIntentTemplate = PendingIntent.getBroadcast(context, 1, clickIntentTemplate, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setPendingIntentTemplate(R.id.appwidget_listview_scroll, clickPendingIntentTemplate);

			// Tell the AppWidgetManager to perform an update on the current app widget
			appWidgetManager.updateAppWidget(appWidgetId, rv);

		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);

		String intentAction = intent.getAction();

		// Every broadcast, including the click actions, refreshes the list of all instances of
		// this widget.
		ComponentName cn = new ComponentName(context, getClass());
		AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(context);
		int[] appWidgetIds = appWidgetManager.getAppWidgetIds(cn);

		// Refresh the list data of every instance of this widget
		for (int appWidgetId : appWidgetIds) {

			RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.widgetlayout_fourxthree);

			Intent btIntent = new Intent().setAction(BT_NEW_NOTE_ACTION);
			PendingIntent btPendingIntent = PendingIntent.getBroadcast(context, 0, btIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setOnClickPendingIntent(R.id.widget_plus_note_frist, btPendingIntent);

			// Here we setup the intent which points to the ListViewAdaptorService which will
			// provide the views for this collection.
			Intent adapterintent = new Intent(context, ListViewAdaptorService.class);
			rv.setRemoteAdapter(R.id.appwidget_listview_scroll, adapterintent);

			// Here we setup the a pending intent template. Individuals items of a collection
			// cannot setup their own pending intents, instead, the collection as a whole can
			// setup a pending intent template, and the individual items can set a fillInIntent
			// to create unique behavior on an item to item basis.
			Intent clickIntentTemplate = new Intent(context, SimpleTODOAppWidgetScrollProvider.class);
			clickIntentTemplate.setAction(COLLECTION_VIEW_ACTION);
			clickIntentTemplate.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, appWidgetId);
			PendingIntent clickPendingIntentTemplate = PendingIntent.getBroadcast(context, 1, clickIntentTemplate, PendingIntent.FLAG_UPDATE_CURRENT);
			rv.setPendingIntentTemplate(R.id.appwidget_listview_scroll, clickPendingIntentTemplate);

			// Triggers onDataSetChanged in the factory so the list is reloaded from the database;
			// the RemoteViews built above are never applied.
			AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.appwidget_listview_scroll);
		}

		// COLLECTION_VIEW_ACTION
		if (intentAction.equals(COLLECTION_VIEW_ACTION)) {
			int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					AppWidgetManager.INVALID_APPWIDGET_ID);
			// Falls back to 0 when the click carries no note id.
			int noteId = intent.getIntExtra(COLLECTION_VIEW_EXTRA, 0);

			Intent launchIntent = new Intent(context, EditWigetNoteActivity.class);
			// update opens an existing note, whose id is passed as mynote_id.
			launchIntent.putExtra("editModel", "update"); //编辑模式：update 为编辑已有笔记
			launchIntent.putExtra("mynote_id", noteId);
			// Starting an activity from a broadcast receiver context requires a new task.
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launchIntent);
		}
		else if(intentAction.equals(BT_NEW_NOTE_ACTION)) {
			Intent launchIntent = new Intent(context, EditMyNoteActivity.class);
			// newAdd opens the editor for a new note.
			launchIntent.putExtra("editModel", "newAdd"); //编辑模式：newAdd 为新增笔记
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launchIntent);
		}
		else if(intentAction.equals(BT_OPEN_MAIN_ACTION)) {
			Intent launchIntent = new Intent(context, PageOneActivity.class);
			launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(launchIntent);
		}

		super.onReceive(context, intent);
	}

}
