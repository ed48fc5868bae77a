/*
 * Checks that the main note list shows only notes with mode 0, newest first. Rows are written
 * straight into the mynote table through DBHelper before the activity is built, so the activity
 * reads them on its first setup. addNote is also reused by PageOneMultiChoiceActivityTest.
 */
package com.gartezo.lifer;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.gartezo.mydatabase.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PageOneActivityTest {

    /**
     * Opens its own writable connection per call and closes it, so every row is on disk before any
     * activity queries the table; the content is always the subtitle plus " body", which other
     * tests search for.
     */
    static void addNote(String subtitle, int mode) {
        ContentValues values = new ContentValues();
        values.put("subtitle", subtitle);
        values.put("content", subtitle + " body");
        values.put("createtime", "10:00  2026年12月18日");
        values.put("mode", mode);
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.insert("mynote", null, values);
        db.close();
    }

    @Test
    public void listsOnlyNormalNotesNewestFirst() {
        addNote("first", 0);
        addNote("hidden", 1);
        addNote("deleted", 3);
        addNote("template", 4);
        addNote("second", 0);
        PageOneActivity activity = Robolectric.buildActivity(PageOneActivity.class).setup().get();
        RecyclerView list = (RecyclerView) activity.findViewById(R.id.notelist);
        // A RecyclerView creates no child views until it is measured and laid out, so
        // getChildAt(0) would return null without these two calls.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // Of the five rows only "first" and "second" have mode 0; modes 1, 3 and 4 are left out.
        assertEquals(2, list.getAdapter().getItemCount());
        TextView heading = (TextView) list.getChildAt(0).findViewById(R.id.lv_title);
        // "second" was inserted last, so it sitting in row 0 shows the newest-first order.
        assertEquals("second", heading.getText().toString());
    }
}
