/*
 * Drives the note widget. onUpdate gives each widget instance a plus button, a tap target on the
 * whole layout, and a list fed by ListViewAdaptorService with a click template for its rows.
 * onReceive handles every broadcast sent to this provider. It first asks each instance's list to
 * reload. It then turns the three actions into activity launches: editing a tapped note, adding a
 * new note, or opening the main page. Row taps carry a note id only because ListProvider adds the
 * note's tid to the template intent.
 */
package com.gartezo.widget;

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

public class SimpleTODOAppWidgetScrollProvider extends AppWidgetProvider {
	/**
	 * onReceive matches actions by string equality, so these values must stay the same as the ones
	 * set on the PendingIntents below.
	 */
	public static final String COLLECTION_VIEW_ACTION = "com.gartezo.widget.COLLECTION_VIEW_ACTIONSCROLL";
	public static final String COLLECTION_VIEW_EXTRA = "com.gartezo.widget.COLLECTION_VIEW_EXTRASCROLL";
	public static final String BT_NEW_NOTE_ACTION = "com.gartezo.widget.BT_PULS_ACTIONSCROLL";
	public static final String BT_OPEN_MAIN_ACTION = "com.gartezo.widget.BT_PULS_ACTIONSCROLL2";
	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager,
			int[] appWidgetIds) {
		super.onUpdate(context, appWidgetManager, appWidgetIds);
		// Each instance gets its own RemoteViews, which updateAppWidget applies at the end of the
		// iteration.
		for (int appWidgetId : appWidgetIds) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.widgetlayout_fourxtwo);

			// Explicit broadcast back to this provider. The three PendingIntents differ by action,
			// and FLAG_UPDATE_CURRENT makes a later call with the same action and request code
			// reuse the existing one, replacing its extras.
			Intent  btIntent = new Intent(context,  SimpleTODOAppWidgetScrollProvider.class) .setAction(BT_NEW_NOTE_ACTION);
			PendingIntent btPendingIntent =PendingIntent.getBroadcast(context, 0, btIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.widget_plus_note_frist, btPendingIntent);//注册加号点击跳转
			
			Intent serviceIntent = new Intent(context,
					ListViewAdaptorService.class);
			remoteViews.setRemoteAdapter(R.id.appwidget_listview_scroll,
					serviceIntent);
			
			Intent  btIntent2 = new Intent(context,  SimpleTODOAppWidgetScrollProvider.class) .setAction(BT_OPEN_MAIN_ACTION);
			PendingIntent btPendingIntent2 =PendingIntent.getBroadcast(context, 2, btIntent2, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.widget_layoutRelativeLayout, btPendingIntent2);
			
			Intent serviceIntent2 = new Intent(context,
					ListViewAdaptorService.class);
			remoteViews.setRemoteAdapter(R.id.appwidget_listview_scroll,
					serviceIntent2);
			
			Intent widgetIntent = new Intent(context,
					SimpleTODOAppWidgetScrollProvider.class);
			widgetIntent.setAction(COLLECTION_VIEW_ACTION);
			widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			// Every instance uses request code 1 and the same action, so the loop reuses one
			// PendingIntent, and its EXTRA_APPWIDGET_ID ends up as the last instance's id.
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					1, widgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);

			remoteViews
					.setPendingIntentTemplate(R.id.appwidget_listview_scroll,
							pendingIntent);
			
			appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
		}
		super.onUpdate(context, appWidgetManager, appWidgetIds);
	}

	@Override
	public void onReceive(final Context context, Intent intent) {
		super.onReceive(context, intent);
		String action = intent.getAction();
		
		ComponentName thisWidget = new ComponentName(context,
				getClass());
		int[] appWidgetIds = AppWidgetManager.getInstance(context)
				.getAppWidgetIds(thisWidget);
		// Runs for any action, including the row and button taps handled below, so each broadcast
		// makes ListProvider.onDataSetChanged reload the list of every instance.
		for (int appWidgetId : appWidgetIds) {
			RemoteViews remoteViews = new RemoteViews(context.getPackageName(),
					R.layout.widgetlayout_fourxtwo);

			Intent  btIntent = new Intent() .setAction(BT_NEW_NOTE_ACTION);
			PendingIntent btPendingIntent =PendingIntent.getBroadcast(context, 0, btIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			remoteViews.setOnClickPendingIntent(R.id.widget_plus_note_frist, btPendingIntent);//注册加号点击跳转
			
			Intent serviceIntent = new Intent(context,
					ListViewAdaptorService.class);
			remoteViews.setRemoteAdapter(R.id.appwidget_listview_scroll,
					serviceIntent);
			
			Intent widgetIntent = new Intent(context,
					SimpleTODOAppWidgetScrollProvider.class);
			widgetIntent.setAction(COLLECTION_VIEW_ACTION);
			widgetIntent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID,
					appWidgetId);
			PendingIntent pendingIntent = PendingIntent.getBroadcast(context,
					1, widgetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
					remoteViews.setPendingIntentTemplate(R.id.appwidget_listview_scroll,
					pendingIntent);
			
			AppWidgetManager.getInstance(context).notifyAppWidgetViewDataChanged(appWidgetId, R.id.appwidget_listview_scroll);
		}
		
		if (action.equals(COLLECTION_VIEW_ACTION)) {
			intent.getIntExtra(
					AppWidgetManager.EXTRA_APPWIDGET_ID, 0);
			// The note's tid from the fill-in intent, not a list position; 0 if it is missing.
			int noteId = intent.getIntExtra(
					COLLECTION_VIEW_EXTRA, 0);
			// Opens the editor in update mode for the tapped note; FLAG_ACTIVITY_NEW_TASK is
			// required because a receiver's context is not an activity.
			Intent  btintent=new Intent(context, EditWigetNoteActivity.class);
			btintent.putExtra("editModel", "update");
			btintent.putExtra("mynote_id", noteId);
			btintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(btintent);
		}else if(action.equals(BT_NEW_NOTE_ACTION)){
			// Opens the note editor in newAdd mode, with no note id.
			Intent btIntent =new Intent(context,EditMyNoteActivity.class);
			btIntent.putExtra("editModel", "newAdd");
			btIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(btIntent);
		}else if(action.equals(BT_OPEN_MAIN_ACTION)){
			Intent  btIntent = new Intent(context,  PageOneActivity.class);
			btIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(btIntent);
		}
		super.onReceive(context, intent);
	}
}
