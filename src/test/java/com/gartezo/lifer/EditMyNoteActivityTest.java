/*
 * Robolectric tests drive the note editor as the main screen starts it, through its add button or
 * a tap on the first listed note, then check the mynote row that saving writes and the views
 * rebuilt on reopening. onlyRow reads the table's single row into ContentValues as strings, so
 * each test asserts columns on a table holding exactly one note. Edit-sheet actions run with
 * AsyncTasks held on a shared paused executor until a test releases them with runAll. Sheet
 * dialogs are reached through static fields of the sheet classes, others through the latest shown
 * dialog.
 */
package com.gartezo.lifer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.gartezo.mydatabase.DBHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EditMyNoteActivityTest {

    /**
     * Holds AsyncTask work until runAll, so a test chooses when background saves or backups
     * happen.
     */
    private static final PausedExecutorService backgroundTasks = new PausedExecutorService();
    /**
     * Matches the stored timestamp format: two-digit hours and minutes, two spaces, then a
     * four-digit year and a month and day of one or two digits, each followed by its Chinese
     * marker.
     */
    private static final String TIME = "\\d\\d:\\d\\d  \\d{4}年\\d{1,2}月\\d{1,2}日";

    @SuppressWarnings("unchecked")
    private static <T extends Activity> T start(Intent intent) throws Exception {
        // Builds whichever activity class the intent names, so a started intent can be followed
        // without naming its class.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The main screen's FAB, as a user taps it; returns the editor it starts. */
    private static EditMyNoteActivity newFromMainScreen() throws Exception {
        PageOneActivity main = Robolectric.buildActivity(PageOneActivity.class).setup().get();
        main.findViewById(R.id.fab_add_note).performClick();
        return start(shadowOf(main).getNextStartedActivity());
    }

    /** Opens the first note of the main screen's list. */
    private static EditMyNoteActivity openFirstFromMainScreen() throws Exception {
        PageOneActivity main = Robolectric.buildActivity(PageOneActivity.class).setup().get();
        RecyclerView list = (RecyclerView) main.findViewById(R.id.notelist);
        list.measure(0, 0);
        // The same 1000 by 2000 layout as in the settings test makes the list create its rows
        // before a row is tapped.
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        // Opening an existing note passes editModel update; the template test starts a new note
        // with newAdd instead.
        assertEquals("update", intent.getStringExtra("editModel"));
        return start(intent);
    }

    /**
     * Fails unless exactly one note is stored, and returns every column as text, so numbers
     * compare as strings such as 14.
     */
    private static ContentValues onlyRow() {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT * FROM mynote", null);
        assertEquals(1, c.getCount());
        c.moveToFirst();
        ContentValues row = new ContentValues();
        for (String column : c.getColumnNames()) {
            row.put(column, c.getString(c.getColumnIndex(column)));
        }
        c.close();
        db.close();
        return row;
    }

    private static void text(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    @Test
    public void newNoteIsSavedListedAndReopened() throws Exception {
        EditMyNoteActivity editor = newFromMainScreen();
        text(editor, R.id.edit_mynote_subtitle, "Heading");
        text(editor, R.id.edit_mynote_content, "Body  text");
        text(editor, R.id.edit_mynote_title, "the end");
        ((Spinner) editor.findViewById(R.id.edit_mynote_category)).setSelection(1);
        shadowOf(editor).clickMenuItem(R.id.item_edit_weather);
        ((GridView) ActionSheetWeather.dlg.findViewById(R.id.weather_gv)).performItemClick(null, 14, 14);
        text(editor, R.id.edit_mynote_todo_input, "milk");
        editor.findViewById(R.id.edit_mynote_todo_add).performClick();
        ((CheckBox) ((LinearLayout) editor.findViewById(R.id.edit_mynote_todolist)).getChildAt(0)).setChecked(true);
        // Leaving with back saves the new note.
        editor.onBackPressed();

        ContentValues row = onlyRow();
        assertEquals("Heading", row.getAsString("subtitle"));
        assertEquals("Body  text", row.getAsString("content"));
        assertEquals("Body  text", row.getAsString("preview"));
        // The expected count is 8: the body has ten characters, less its two spaces.
        assertEquals("8", row.getAsString("textcount"));
        assertEquals("the end", row.getAsString("title"));
        assertEquals("工作", row.getAsString("category"));
        assertEquals("14", row.getAsString("weather"));
        // The to-do list is stored as JSON in the backgroundmusic column, with each item's text
        // and completed state.
        assertEquals("[{\"text\":\"milk\",\"completed\":true}]", row.getAsString("backgroundmusic"));
        assertEquals("☆", row.getAsString("starstate"));
        assertEquals("0", row.getAsString("mode"));
        assertTrue(row.getAsString("createtime").matches(TIME));
        // A new note's createtime and updatetime must be equal.
        assertEquals(row.getAsString("createtime"), row.getAsString("updatetime"));

        EditMyNoteActivity reopened = openFirstFromMainScreen();
        assertEquals("Heading", ((EditText) reopened.findViewById(R.id.edit_mynote_subtitle)).getText().toString());
        assertEquals("the end", ((EditText) reopened.findViewById(R.id.edit_mynote_title)).getText().toString());
        assertEquals("工作", ((Spinner) reopened.findViewById(R.id.edit_mynote_category)).getSelectedItem());
        assertEquals("天气 14", ((TextView) reopened.findViewById(R.id.edit_mynote_weather)).getText().toString());
        CheckBox todo = (CheckBox) ((LinearLayout) reopened.findViewById(R.id.edit_mynote_todolist)).getChildAt(0);
        assertEquals("milk", todo.getText().toString());
        assertTrue(todo.isChecked());
    }

    @Test
    public void secondSaveUpdatesUpdatetimeAndKeepsCreatetime() throws Exception {
        // The added note has a fixed createtime that the save must keep, while updatetime must
        // take the current time in TIME format.
        PageOneActivityTest.addNote("old", 0);
        EditMyNoteActivity editor = openFirstFromMainScreen();
        text(editor, R.id.edit_mynote_content, "changed");
        shadowOf(editor).clickMenuItem(R.id.item_edit_save);

        ContentValues row = onlyRow();
        assertEquals("changed", row.getAsString("content"));
        assertEquals("10:00  2026年12月18日", row.getAsString("createtime"));
        assertTrue(row.getAsString("updatetime").matches(TIME));
    }

    @Test
    public void untouchedNewNoteIsNotSaved() throws Exception {
        EditMyNoteActivity editor = newFromMainScreen();
        // Saving and leaving with nothing typed must write no row.
        shadowOf(editor).clickMenuItem(R.id.item_edit_save);
        editor.onBackPressed();
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        assertEquals(0, db.rawQuery("SELECT * FROM mynote", null).getCount());
        db.close();
    }

    @Test
    public void homeKeySavesTheNote() throws Exception {
        EditMyNoteActivity editor = newFromMainScreen();
        text(editor, R.id.edit_mynote_content, "left by home");
        // callActivityOnUserLeaving calls onUserLeaveHint, as the home key does, and the editor
        // must save on it.
        androidx.test.platform.app.InstrumentationRegistry.getInstrumentation().callActivityOnUserLeaving(editor);
        assertEquals("left by home", onlyRow().getAsString("content"));
    }

    @Test
    public void templateEditorSavesWithMode4() throws Exception {
        // EditTemplateNoteActivity is started directly and assigned as an EditMyNoteActivity; its
        // saves must use mode 4.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditTemplateNoteActivity.class);
        intent.putExtra("editModel", "newAdd");
        EditMyNoteActivity editor = start(intent);
        text(editor, R.id.edit_mynote_content, "template body");
        editor.onBackPressed();
        assertEquals("4", onlyRow().getAsString("mode"));
    }

    /** Opens the edit sheet of the first listed note and taps one of its rows. */
    private static EditMyNoteActivity tapEditSheetRow(int rowId) throws Exception {
        // The paused executor is installed before the editor exists, so every AsyncTask it starts
        // waits for runAll.
        ShadowPausedAsyncTask.overrideExecutor(backgroundTasks);
        PageOneActivityTest.addNote("note", 0);
        EditMyNoteActivity editor = openFirstFromMainScreen();
        shadowOf(editor).clickMenuItem(R.id.item_edit_more);
        // dlgeditPage is the sheet's static dialog, where the row is found by id.
        ActionSheetEditMyNote.dlgeditPage.findViewById(rowId).performClick();
        return editor;
    }

    @Test
    public void deleteFromEditSheetMovesNoteToRecycleBin() throws Exception {
        EditMyNoteActivity editor = tapEditSheetRow(R.id.actionsheet_edit_delete);
        // Delete must set mode 3 instead of removing the row, and must close the editor.
        assertEquals("3", onlyRow().getAsString("mode"));
        assertTrue(editor.isFinishing());
    }

    @Test
    public void localBackupFromEditSheetWritesTheNoteAsText() throws Exception {
        tapEditSheetRow(R.id.actionsheet_send_local_backup);
        // The backup runs on the paused executor, then its posted result runs on the main looper.
        backgroundTasks.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        // The backup folder under notes must hold a single subfolder with a single file for this
        // note.
        File[] days = new File(Environment.getExternalStorageDirectory(), "notes/文本备份").listFiles();
        assertEquals(1, days.length);
        assertEquals(1, days[0].listFiles().length);
    }

    @Test
    public void widgetRowOfEditSheetAsksTheThreeWidgetsToUpdate() throws Exception {
        tapEditSheetRow(R.id.actionsheet_edit_loca_widget);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // Three broadcasts: the first is addressed to the to-do list widget provider, and the last
        // carries the standard widget update action.
        assertEquals(3, sent.size());
        assertEquals("com.gartezo.widgetList.SimpleTODOAppWidgetProvider", sent.get(0).getComponent().getClassName());
        assertEquals("android.appwidget.action.APPWIDGET_UPDATE", sent.get(2).getAction());
    }

    @Test
    public void colourDialogRecoloursEditorAndKeepsTheColours() throws Exception {
        EditMyNoteActivity editor = newFromMainScreen();
        shadowOf(editor).clickMenuItem(R.id.item_edit_color);
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((SeekBar) dialog.findViewById(R.id.colortextpicker)).setProgress(121);
        ((SeekBar) dialog.findViewById(R.id.colorbgpicker)).setProgress(241);
        // Confirming must store both picked colours and apply them to the editor.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        SharedPreferences prefs = editor.getSharedPreferences("ColorAndBackgroundInfo", 0);
        // The two picks must give different colours; the text colour goes to the content field and
        // the background colour to the layout.
        assertNotEquals(prefs.getInt("newcolorTx", 0), prefs.getInt("newcolorBg", 0));
        assertEquals(prefs.getInt("newcolorTx", 0), ((EditText) editor.findViewById(R.id.edit_mynote_content)).getCurrentTextColor());
        assertEquals(prefs.getInt("newcolorBg", 0), ((ColorDrawable) editor.findViewById(R.id.edit_mynote_layout).getBackground()).getColor());

        // confirmed with the bars untouched: the preview's black text on white
        shadowOf(editor).clickMenuItem(R.id.item_edit_color);
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Color.BLACK, prefs.getInt("newcolorTx", 0));
        assertEquals(Color.WHITE, prefs.getInt("newcolorBg", 0));
    }

    /** The font sheet, opened from the editor's menu: a tap on each kind of choice; the font is downloaded first. */
    @Test
    public void fontSheetChoicesAreKeptForEditorAndSharePreview() throws Exception {
        File font = new File(Environment.getExternalStorageDirectory(), "notes/font/zkgdh.ttf");
        EditMyNoteActivity editor = newFromMainScreen();
        // The starting text size in sp, to check that the stored size grew by exactly one.
        float size = editor.contentEdit.getTextSize() / editor.getResources().getDisplayMetrics().scaledDensity;
        shadowOf(editor).clickMenuItem(R.id.item_edit_font);
        Dialog sheet = ActionSheetFontColor.dlgfontcolor;
        int red = ContextCompat.getColor(editor, R.color.font_bg_color_2);
        // The three image rows tapped here account for the colour, size and line spacing checked
        // below.
        sheet.findViewById(R.id.dialog_actionsheet_imageview33).performClick();
        sheet.findViewById(R.id.dialog_actionsheet_imageview21).performClick();
        sheet.findViewById(R.id.dialog_actionsheet_imageview11).performClick();
        ListView fonts = (ListView) sheet.findViewById(R.id.fontList);
        // Row 13's font button first downloads the font file, idling lets the download finish, and
        // the second tap applies the font.
        fonts.getAdapter().getView(13, null, fonts).findViewById(R.id.fontList_item_font_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(font.length() > 0);
        fonts.getAdapter().getView(13, null, fonts).findViewById(R.id.fontList_item_font_btn).performClick();

        SharedPreferences prefs = editor.getSharedPreferences("ColorAndBackgroundInfo", 0);
        assertEquals(red, prefs.getInt("newcolorTx", 0));
        // The size is compared with a tolerance of 0.01 because the starting size comes from a
        // float division.
        assertEquals(size + 1, prefs.getFloat("newtextSize", 0f), 0.01f);
        assertTrue(prefs.getFloat("newtextLineSpacingExtra", 0f) > 0f);
        // The typeface is kept as the downloaded file's path.
        assertEquals(font.getPath(), prefs.getString("newtextTypeface", null));
        assertEquals(red, editor.contentEdit.getCurrentTextColor());

        // The reset row removes the colour and size keys instead of writing default values.
        sheet.findViewById(R.id.dialog_actionsheet_textview8).performClick();
        assertFalse(prefs.contains("newcolorTx"));
        assertFalse(prefs.contains("newtextSize"));
    }
}
