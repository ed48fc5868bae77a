/*
 * Drives the multi-select note screen end to end: it is opened from the main screen's menu, then
 * rows are ticked, bulk-selected, previewed, exported to files and deleted. Four notes are
 * inserted before each test, one with mode 1 that must stay out of the list. Background tasks are
 * forced to run inline, and the main looper is drained after each menu click, so files and
 * database changes exist as soon as a helper returns. Helpers re-measure the list before each read
 * because rows change after every action.
 */
package com.gartezo.lifer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.gartezo.mydatabase.DBHelper;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class PageOneMultiChoiceActivityTest {

    @Before
    public void tasksRunAtOnce() {
        // Runs each AsyncTask body on the calling thread, so export and delete work has finished
        // before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Inserted in this order, so the list shows gamma, beta, alpha, and the mode-1 note is
        // skipped.
        PageOneActivityTest.addNote("alpha", 0);
        PageOneActivityTest.addNote("private", 1);
        PageOneActivityTest.addNote("beta", 0);
        PageOneActivityTest.addNote("gamma", 0);
    }

    @After
    public void reset() {
        // Restores the default AsyncTask executor so the inline one does not leak into other test
        // classes.
        ShadowPausedAsyncTask.reset();
    }

    /** Opens multi-select from the main screen's menu, as a user would. */
    private static PageOneMultiChoiceActivity open() {
        // Clicking the menu item only records the intent; the new activity is built by hand from
        // that same intent.
        PageOneActivity main = Robolectric.buildActivity(PageOneActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.item_pageone_multichoice);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PageOneMultiChoiceActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PageOneMultiChoiceActivity.class, intent).setup().get();
    }

    private static ListView list(PageOneMultiChoiceActivity a) {
        ListView list = (ListView) a.findViewById(R.id.notelist);
        // EXACTLY specs give the ListView a real 1000x2000 size; with no size it would create no
        // row views for getChildAt.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    /** Ticks the box of the given rows (newest first: gamma, beta, alpha). */
    private static void tick(PageOneMultiChoiceActivity a, int... rows) {
        for (int row : rows) {
            // list(a) is called again for each row, because a click can rebind the rows and older
            // child views may be stale.
            list(a).getChildAt(row).findViewById(R.id.mynote_checklist_item_check).performClick();
        }
    }

    private static void menu(PageOneMultiChoiceActivity a, int id) {
        shadowOf(a).clickMenuItem(id);
        // Menu actions may post work to the main thread, such as dialogs or list refreshes; idling
        // runs it before the caller checks results.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Walks the directory tree depth first; a missing or unreadable directory gives null from
     * listFiles and so adds nothing, which yields an empty list instead of an exception.
     */
    private static List<File> files(File dir, String suffix) {
        List<File> found = new ArrayList<File>();
        File[] children = dir.listFiles();
        if (children != null) {
            for (File f : children) {
                if (f.isDirectory()) {
                    found.addAll(files(f, suffix));
                } else if (f.getName().endsWith(suffix)) {
                    found.add(f);
                }
            }
        }
        return found;
    }

    private static String read(File f, String charset) throws Exception {
        return new String(Files.readAllBytes(f.toPath()), Charset.forName(charset));
    }

    private static int mode(String subtitle) {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery("select mode from mynote where subtitle = ?", new String[]{subtitle});
        // Returns -1 when no row has that subtitle, which is how a note deleted for good is
        // detected.
        int mode = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        db.close();
        return mode;
    }

    @Test
    public void selectsAllNoneInvertBackClearsFirstAndTapPreviews() {
        PageOneMultiChoiceActivity a = open();
        // Three rows: gamma, beta and alpha.
        assertEquals(3, list(a).getCount()); // the private note is not listed
        tick(a, 0);
        assertEquals(1, a.getListChecked().size());
        // Inverting one ticked row out of three leaves the other two ticked.
        a.findViewById(R.id.cloud_database_notelist_item_btn_selectreverse).performClick();
        assertEquals(2, a.getListChecked().size());
        // Row 0 (gamma) was the ticked one, so after the inversion its box is clear.
        assertFalse(((CheckBox) list(a).getChildAt(0).findViewById(R.id.mynote_checklist_item_check)).isChecked());
        a.findViewById(R.id.cloud_database_notelist_item_btn_selectall).performClick();
        assertEquals(3, a.getListChecked().size());
        a.findViewById(R.id.cloud_database_notelist_item_btn_selectno).performClick();
        assertEquals(0, a.getListChecked().size());

        tick(a, 1);
        // With a selection active, the first Back only clears it and keeps the activity open.
        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertFalse(a.isFinishing());
        assertEquals(0, a.getListChecked().size());

        ListView list = list(a);
        // A plain row tap, not a box tick, opens the preview for that note; row 1 is beta.
        list.performItemClick(list.getChildAt(1), 1, list.getItemIdAtPosition(1));
        Intent preview = shadowOf(a).getNextStartedActivity();
        assertEquals(PageOneMultiChoicePreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(3, preview.getIntExtra("mynote_id", -1)); // beta, the third note added

        a.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With nothing ticked, Back closes the screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void exportsTwoTickedNotesToHtmlOneTxtAndManyTxt() throws Exception {
        // Every export lands under the notes folder of external storage; files() searches it
        // recursively.
        File notes = new File(Environment.getExternalStorageDirectory(), "notes");
        PageOneMultiChoiceActivity a = open();
        // Rows 1 and 2 are beta and alpha; gamma stays unticked and must appear in no export.
        tick(a, 1, 2);

        menu(a, R.id.item_pageone_mulichoice_export_pdf);
        List<File> html = files(notes, ".html");
        assertEquals(1, html.size());
        String page = read(html.get(0), "UTF-8");
        assertTrue(page.contains("alpha body") && page.contains("beta body") && !page.contains("gamma"));
        // The HTML file is loaded into the activity's web view as a file URL, ready for printing.
        assertEquals("file://" + html.get(0).getPath(), shadowOf(a.mWebView).getLastLoadedUrl());
        // the loaded page goes to the system print service (Robolectric has none, so no job is kept)
        shadowOf(a.mWebView).getWebViewClient().onPageFinished(a.mWebView, shadowOf(a.mWebView).getLastLoadedUrl());

        // The single-file text export joins all ticked notes into one GBK-encoded file whose name
        // ends in 多条笔记.txt.
        menu(a, R.id.item_pageone_mulichoice_export_singletxt);
        List<File> single = files(notes, "多条笔记.txt");
        assertEquals(1, single.size());
        String text = read(single.get(0), "GBK");
        assertTrue(text.contains("标题:beta") && text.contains("alpha body") && text.contains("beta body"));

        menu(a, R.id.item_pageone_mulichoice_exportmultitxt);
        // One combined file plus one file per ticked note gives three; removing the combined file
        // leaves the two per-note files.
        List<File> txt = files(notes, ".txt");
        assertEquals(3, txt.size());
        txt.remove(single.get(0));
        String both = read(txt.get(0), "GBK") + read(txt.get(1), "GBK");
        assertTrue(both.contains("alpha body") && both.contains("beta body") && !both.contains("gamma"));
    }

    @Test
    public void deletesTickedNotesForGoodOrToRecycleBin() {
        PageOneMultiChoiceActivity a = open();
        tick(a, 0);
        // Deletes gamma, which sits in row 0.
        menu(a, R.id.item_pageone_mulichoice_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button removes the row outright, so mode() finds nothing and returns -1.
        assertEquals(-1, mode("gamma"));

        // After gamma is gone the rows are beta, alpha, so row 1 is alpha.
        tick(a, 1);
        menu(a, R.id.item_pageone_mulichoice_delete);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // alpha remains in the table with mode 3, while the unticked beta keeps mode 0.
        assertEquals(3, mode("alpha"));
        assertEquals(0, mode("beta"));
        // Only beta is left with mode 0, so one row remains.
        assertEquals(1, list(a).getCount());
    }
}
