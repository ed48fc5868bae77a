/*
 * Robolectric tests for the three home-screen widgets, run the way a launcher runs them. The
 * parallel arrays are indexed by widget number w, from 0 to 2, and give each widget's provider,
 * list service, layout, list id, plus-button id and row text id. HostShadow replaces
 * AppWidgetManager so that each widget's RemoteViews and each data-changed call are kept.
 * addWidget creates a widget, stores its id in ids and applies its RemoteViews in a host view.
 * factory starts the widget's list service directly and returns a created factory. shownList lays
 * out the list so that it builds its rows.
 */
package com.gartezo.lifer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetHostView;
import android.appwidget.AppWidgetManager;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;
import android.widget.TextView;

import com.gartezo.mydatabase.DBHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.shadows.ShadowLooper;

/**
 * The three home-screen widgets, each added through the AppWidgetManager and shown the way a launcher
 * shows it: its RemoteViews applied in an AppWidgetHostView, its list filled by its own service.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WidgetsTest.HostShadow.class)
public class WidgetsTest {

    /** Keeps what a launcher would get: each widget's views and each "data changed" call. */
    @Implements(AppWidgetManager.class)
    public static class HostShadow extends ShadowAppWidgetManager {
        /**
         * The latest RemoteViews for each widget id; a later update for the same id replaces the
         * earlier one.
         */
        final Map<Integer, RemoteViews> views = new HashMap<>();
        final List<String> changed = new ArrayList<>();

        @Implementation
        protected void updateAppWidget(int appWidgetId, RemoteViews remoteViews) {
            views.put(appWidgetId, remoteViews);
            // Calling super keeps the base shadow's own handling of the update, which createWidget
            // relies on.
            super.updateAppWidget(appWidgetId, remoteViews);
        }

        @Implementation
        protected void notifyAppWidgetViewDataChanged(int appWidgetId, int viewId) {
            // Each call is only recorded, as "widgetId:viewId", and is not passed on to the base
            // shadow.
            changed.add(appWidgetId + ":" + viewId);
        }
    }

    // The note list, the newest note (4x2), the headings (4x3)
    static final Class<?>[] PROVIDERS = {com.gartezo.widgetList.SimpleTODOAppWidgetProvider.class,
            com.gartezo.widget.SimpleTODOAppWidgetScrollProvider.class,
            com.gartezo.widgettitle.SimpleTODOAppWidgetScrollProvider.class};
    static final Class<?>[] SERVICES = {com.gartezo.widgetList.service.ListViewAdaptorService.class,
            com.gartezo.widget.ListViewAdaptorService.class,
            com.gartezo.widgettitle.ListViewAdaptorService.class};
    static final int[] LAYOUTS = {R.layout.appwidget_main, R.layout.widgetlayout_fourxtwo,
            R.layout.widgetlayout_fourxthree};
    static final int[] LISTS = {R.id.appwidget_listview, R.id.appwidget_listview_scroll,
            R.id.appwidget_listview_scroll};
    static final int[] PLUS = {R.id.widget_plus_note_list, R.id.widget_plus_note_frist,
            R.id.widget_plus_note_frist};
    static final int[] TEXTS = {R.id.appwidget_upper_text, R.id.appwidget_upper_text_scroll,
            R.id.appwidget_upper_text_scroll};

    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Works because the class-level Config installs HostShadow, so the shadow extracted from the
     * manager is this type.
     */
    final HostShadow host = Shadow.extract(AppWidgetManager.getInstance(app));
    /**
     * Filled by addWidget; refreshReloadsTheRows needs the ids to address its broadcasts.
     */
    final int[] ids = new int[3];

    @SuppressWarnings("unchecked")
    View addWidget(int w) {
        // The provider's update is expected to call updateAppWidget while the widget is created;
        // if it does not, views has no entry and the next line fails.
        ids[w] = host.createWidget(
                (Class<? extends android.appwidget.AppWidgetProvider>) PROVIDERS[w], LAYOUTS[w]);
        return host.views.get(ids[w]).apply(app, new AppWidgetHostView(app));
    }

    ListView shownList(int w) {
        ListView list = (ListView) addWidget(w).findViewById(LISTS[w]);
        // Without an exact measure and layout the ListView creates no child rows, and
        // getChildCount would be 0.
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1200, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 1200);
        return list;
    }

    @SuppressWarnings("unchecked")
    RemoteViewsService.RemoteViewsFactory factory(int w) {
        RemoteViewsService service = Robolectric.setupService(
                (Class<? extends RemoteViewsService>) SERVICES[w]);
        // An empty intent is passed, so the factory does not depend on extras in it.
        RemoteViewsService.RemoteViewsFactory factory = service.onGetViewFactory(new Intent());
        // onCreate comes first, before onDataSetChanged or getViewAt, following the
        // RemoteViewsFactory lifecycle.
        factory.onCreate();
        return factory;
    }

    String text(View row, int w) {
        return ((TextView) row.findViewById(TEXTS[w])).getText().toString();
    }

    Intent nextStarted() {
        // Pending intents from a click are delivered on the main looper, so it is drained before
        // the started activity is read.
        ShadowLooper.idleMainLooper();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void eachWidgetShowsItsRows() {
        PageOneActivityTest.addNote("first", 0);
        PageOneActivityTest.addNote("", 0);
        PageOneActivityTest.addNote("hidden", 1);
        PageOneActivityTest.addNote("third", 0);
        // Worked example: widget 0 lists every mode-0 note newest first, so the mode-1 "hidden"
        // note is left out and the empty note gives " body"; widget 1 shows only the newest;
        // widget 2 drops the empty note and shows titles only.
        List<List<String>> expected = Arrays.asList(
                Arrays.asList("third body", " body", "first body"),
                Arrays.asList("third body"),
                Arrays.asList("third", "first"));
        for (int w = 0; w < 3; w++) {
            ListView list = shownList(w);
            List<String> rows = new ArrayList<>();
            for (int i = 0; i < list.getChildCount(); i++) {
                rows.add(text(list.getChildAt(i), w));
            }
            assertEquals(expected.get(w), rows);
        }
    }

    @Test
    public void noteWithoutContentShowsAnEmptyRow() {
        PageOneActivityTest.addNote("first", 0);
        ContentValues values = new ContentValues();
        // Only mode is set, so this note's content column is null; it is also the newest, so it is
        // row 0.
        values.put("mode", 0);
        SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
        db.insert("mynote", null, values);
        db.close();
        // Only widgets 0 and 1 are checked for the empty row.
        for (int w = 0; w < 2; w++) {
            RemoteViewsService.RemoteViewsFactory factory = factory(w);
            factory.onDataSetChanged();
            assertEquals("", text(factory.getViewAt(0).apply(app, null), w));
        }
    }

    @Test
    public void rowOpensThatNote() {
        PageOneActivityTest.addNote("first", 0);
        PageOneActivityTest.addNote("second", 0);
        for (int w = 0; w < 3; w++) {
            ListView list = shownList(w);
            // A launcher applies each row as a collection item; the list hands its click on
            View row = list.getChildAt(0);
            // The row from the factory carries the per-row fill-in click; reapplying it to the
            // shown row with the collection-child flag lets the list's item click reach it.
            RemoteViews rowViews = factory(w).getViewAt(0);
            rowViews.addFlags(RemoteViews.FLAG_WIDGET_IS_COLLECTION_CHILD);
            rowViews.reapply(app, row);
            list.performItemClick(row, 0, 0);
            Intent started = nextStarted();
            assertEquals(EditWigetNoteActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("update", started.getStringExtra("editModel"));
            // In the fresh database "second" gets id 2, and as the newest note it is row 0 of
            // every widget.
            assertEquals(2, started.getIntExtra("mynote_id", 0));
        }
    }

    @Test
    public void buttonsOpenNewNoteAndMainScreen() {
        for (int w = 0; w < 3; w++) {
            View widget = addWidget(w);
            widget.findViewById(PLUS[w]).performClick();
            Intent started = nextStarted();
            assertEquals(EditMyNoteActivity.class.getName(), started.getComponent().getClassName());
            assertEquals("newAdd", started.getStringExtra("editModel"));

            widget.findViewById(R.id.widget_layoutRelativeLayout).performClick();
            // The widget's background layout opens the main screen.
            assertEquals(PageOneActivity.class.getName(), nextStarted().getComponent().getClassName());
        }
    }

    @Test
    public void refreshReloadsTheRows() {
        PageOneActivityTest.addNote("old", 0);
        for (int w = 0; w < 3; w++) {
            addWidget(w);
        }
        // The factories are created before "new" is added, so they hold only "old" until reloaded.
        RemoteViewsService.RemoteViewsFactory[] factories = {factory(0), factory(1), factory(2)};
        PageOneActivityTest.addNote("new", 0);
        for (int w = 0; w < 3; w++) {
            // What the editor's "widgets" choice sends to each provider
            app.sendBroadcast(new Intent(app, PROVIDERS[w])
                    .setAction(AppWidgetManager.ACTION_APPWIDGET_UPDATE)
                    .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[] {ids[w]}));
            ShadowLooper.idleMainLooper();
            // The provider's update must call notifyAppWidgetViewDataChanged for this widget's
            // list, or the launcher would never reload it.
            assertTrue(host.changed.contains(ids[w] + ":" + LISTS[w]));
            // The launcher then asks the list's factory to reload
            factories[w].onDataSetChanged();
            // After the reload row 0 is the new note; widget 2 shows titles only, so it reads
            // "new".
            assertEquals(w == 2 ? "new" : "new body", text(factories[w].getViewAt(0).apply(app, null), w));
        }
    }
}
