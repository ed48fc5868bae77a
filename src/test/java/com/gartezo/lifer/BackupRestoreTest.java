/*
 * Robolectric tests that drive the settings screen's backup and restore action sheets from end to
 * end, then inspect what ended up on external storage or in the local notes database. setUp makes
 * AsyncTasks run inline and seeds three notes. Most tests then follow the same path: open
 * settings, tap a sheet row with sheet, walk any file picker with pick, build the next started
 * screen with started, tick rows with check and tap a menu item. After each step they idle the
 * main looper so that posted work finishes before the assertions run. Text exports are read back
 * as GBK, and notes are read through DBHelper.
 */
package com.gartezo.lifer;

import static com.gartezo.lifer.CommonSettingsActivityTest.find;
import static com.gartezo.lifer.CommonSettingsActivityTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Adapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.gartezo.mydatabase.DBHelper;
import com.nbsp.materialfilepicker.ui.FilePickerActivity;

import java.io.File;
import java.nio.charset.Charset;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Backup, export and import, from the settings screen's backup and restore sheets. */
@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {

    /**
     * The text exports are decoded with this charset, and the txt-import test writes its input in
     * it, so the assertions assume the app uses GBK for text files.
     */
    private static final Charset GBK = Charset.forName("GBK");
    /**
     * Root folder on external storage under which every backup, export and hand-made fixture in
     * these tests is placed; tests call mkdirs on it before writing fixtures directly.
     */
    private final File notes = new File(Environment.getExternalStorageDirectory(), "notes");

    @Before
    public void setUp() {
        // Runs AsyncTask work on the calling thread, so a backup or export queued by a click has
        // finished by the time the next line checks its files.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Inserted in this order, so the later notes get higher tids; subtitles reads tid DESC,
        // which is why a full backup lists gamma, beta, alpha.
        PageOneActivityTest.addNote("alpha", 0);
        PageOneActivityTest.addNote("beta", 0);
        PageOneActivityTest.addNote("gamma", 0);
    }

    @Test
    public void databaseBackupHoldsTheNotes() {
        // backUp also asserts the success message, so a failed backup stops the test here rather
        // than at the file listing.
        backUp();
        File[] backups = new File(notes, "数据库备份").listFiles();
        assertEquals(1, backups.length);
        // Only the name suffix is fixed; whatever the app puts in front of diary.db is not
        // checked.
        assertTrue(backups[0].getName().endsWith("diary.db"));
        // The backup is opened directly as a SQLite database, which shows it is a copy of the
        // notes table and not some other format.
        assertEquals(Arrays.asList("gamma", "beta", "alpha"), subtitles(backups[0]));
    }

    @Test
    public void oneTxtHoldsTheCheckedNotes() throws Exception {
        // Sheet row 2 writes every ticked note into a single text file; only alpha and gamma are
        // ticked, so beta must not appear at all.
        export(R.id.actionsheet_backup_2, "alpha", "gamma");
        // files recurses into subfolders and skips .db files, so any subfolder the export creates
        // is still searched.
        List<File> files = files(new File(notes, "文本备份"));
        assertEquals(1, files.size());
        String text = new String(Files.readAllBytes(files.get(0).toPath()), GBK);
        assertTrue(text.contains("alpha body") && text.contains("gamma body") && !text.contains("beta"));
    }

    @Test
    public void oneTxtPerCheckedNote() throws Exception {
        // Sheet row 3 writes one file per ticked note, so two ticks give two files; the check
        // joins both texts, so file order does not matter.
        export(R.id.actionsheet_backup_3, "alpha", "gamma");
        List<File> files = files(new File(notes, "文本备份"));
        assertEquals(2, files.size());
        String text = new String(Files.readAllBytes(files.get(0).toPath()), GBK)
                + new String(Files.readAllBytes(files.get(1).toPath()), GBK);
        // Each per-note file is expected to carry its subtitle after a 标题: label.
        assertTrue(text.contains("标题:alpha") && text.contains("标题:gamma") && !text.contains("beta"));
    }

    @Test
    public void pdfExportWritesOneHtmlAndPrintsIt() throws Exception {
        // Sheet row 4 first shows a confirmation dialog, which export() accepts with 确定 before the
        // note list opens.
        ExportPDFTXTSDataActivity export = export(R.id.actionsheet_backup_4, "beta", "gamma");
        // Scanning the whole notes tree without .db files and finding exactly one file means this
        // route leaves only its HTML on disk.
        List<File> files = files(notes);
        assertEquals(1, files.size());
        assertTrue(files.get(0).getName().startsWith("多条笔记html") && files.get(0).getName().endsWith(".html"));
        String html = new String(Files.readAllBytes(files.get(0).toPath()), "UTF-8");
        assertTrue(html.contains("beta body") && html.contains("gamma body") && !html.contains("alpha"));
        // The HTML reaches the activity's WebView through a file URL; the test stops at that load
        // and does not check any printed output.
        assertEquals("file://" + files.get(0).getPath(), shadowOf(export.mWebView).getLastLoadedUrl());
    }

    @Test
    public void excelExportHoldsTheCheckedNotesAndImportsBack() throws Exception {
        export(R.id.actionsheet_backup_5, "alpha", "beta");
        // No DBXLS.db may remain in the notes folder once the Excel export is done.
        assertTrue(!new File(notes, "DBXLS.db").exists());
        File[] workbooks = new File(notes, "Excel").listFiles();
        assertEquals(1, workbooks.length);
        HSSFWorkbook workbook = new HSSFWorkbook(Files.newInputStream(workbooks[0].toPath()));
        Sheet sheet = workbook.getSheet("mynote");
        // The header row is searched for the subtitle column instead of assuming its index.
        int subtitle = -1;
        for (int i = 0; i < sheet.getRow(0).getLastCellNum(); i++) {
            if ("subtitle".equals(sheet.getRow(0).getCell(i).getStringCellValue())) {
                subtitle = i;
            }
        }
        List<String> exported = new ArrayList<>();
        // Iterating the sheet includes header row 0, so the header text itself joins the list;
        // that is why the sorted expectation ends with subtitle.
        for (Row row : sheet) {
            exported.add(row.getCell(subtitle).getStringCellValue());
        }
        assertEquals(Arrays.asList("alpha", "beta", "subtitle"), sorted(exported));
        workbook.close();

        // Emptying the local table first means the final count reflects only what the import adds.
        clearLocalNotes();
        CommonSettingsActivity settings = openSettings();
        sheet(settings, R.id.setting_page_restore_layout, R.id.actionsheet_restore_2);
        // The picker is navigated like a user would: first the Excel/ folder entry, then the
        // workbook name inside it.
        pick(settings, "Excel/", workbooks[0].getName());
        CommonSettingImportDatabaseActivity importer = started(settings, CommonSettingImportDatabaseActivity.class);
        // Select-all ticks every row read from the workbook before the download menu item imports
        // them.
        importer.findViewById(R.id.cloud_database_notelist_item_btn_selectall).performClick();
        shadowOf(importer).clickMenuItem(R.id.item_download_cloud_database);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("alpha", "beta"), sorted(subtitles(localDatabase())));
    }

    @Test
    public void databaseFileImportsTheCheckedNotes() {
        backUp();
        clearLocalNotes();
        CommonSettingsActivity settings = openSettings();
        sheet(settings, R.id.setting_page_restore_layout, R.id.actionsheet_restore_1);
        // list()[0] relies on backUp having produced exactly one file, as the first test asserts.
        pick(settings, "数据库备份/", new File(notes, "数据库备份").list()[0]);
        CommonSettingImportDatabaseActivity importer = started(settings, CommonSettingImportDatabaseActivity.class);
        ListView list = (ListView) importer.findViewById(R.id.notelist);
        // All three backed-up notes are listed; none are filtered out.
        assertEquals(3, list.getAdapter().getCount());

        // Tapping a row body, not its checkbox, opens a preview of that note; the preview is built
        // from the next started intent.
        list.performItemClick(null, row(list, "beta"), 0);
        CommonSettingImportDatabasePreviewNoteActivity preview =
                started(importer, CommonSettingImportDatabasePreviewNoteActivity.class);
        assertEquals("beta", ((TextView) preview.findViewById(R.id.cloud_preview_title_head_md)).getText().toString());

        // beta was only previewed, never ticked, so it must not be imported.
        check(list, "alpha");
        check(list, "gamma");
        shadowOf(importer).clickMenuItem(R.id.item_download_cloud_database);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList("alpha", "gamma"), sorted(subtitles(localDatabase())));
        // The success message includes the number of notes imported, here 2.
        assertNotNull(find(importer.getWindow().getDecorView(), "成功下载2条笔记，\n并导入本地数据库。"));
    }

    @Test
    public void previewKeepsTextBeforeARecordingAndOpensANoteWithNoBody() {
        File file = new File(notes, "preview.db");
        notes.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        // A minimal foreign table with only the columns the preview reads.
        db.execSQL("CREATE TABLE mynote (tid INTEGER PRIMARY KEY, title, subtitle, content, createtime)");
        // Note 1 has plain text between an image marker and a .mp3 marker; the test only requires
        // that text to survive in the preview.
        db.execSQL("INSERT INTO mynote (tid, subtitle, content) VALUES (1, 'talk', '@img/sdcard/notes/a.pngimg@ said hi @img/sdcard/notes/b.mp3img@')");
        // Note 2 has NULL content, so its preview must come out as an empty string.
        db.execSQL("INSERT INTO mynote (tid, subtitle) VALUES (2, 'empty')");
        db.close();
        assertTrue(preview(file, 1).contains("said hi"));
        assertEquals("", preview(file, 2));
    }

    /**
     * Builds the preview screen directly from a filePath and mynote_id intent, skipping the import
     * list, and returns the text of the body view.
     */
    private static String preview(File file, int tid) {
        Intent intent = new Intent().putExtra("filePath", file.getPath()).putExtra("mynote_id", tid);
        CommonSettingImportDatabasePreviewNoteActivity preview =
                Robolectric.buildActivity(CommonSettingImportDatabasePreviewNoteActivity.class, intent).setup().get();
        return ((TextView) preview.findViewById(R.id.cloud_preview_note_md)).getText().toString();
    }

    @Test
    public void unreadableRowsAreReportedAsAFailedImport() {
        clearLocalNotes();
        File foreign = new File(notes, "foreign.db");
        notes.mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(foreign, null);
        // Only subtitle, content, mode and a text mood are filled in, and every other column stays
        // NULL; importing this row is expected to fail.
        db.execSQL("CREATE TABLE mynote (tid INTEGER PRIMARY KEY, title, subtitle, content, preview, updatetime,"
                + " mode, createtime, textcount, weather, backgroundmusic, backgroundhead, category, starstate, mood)");
        db.execSQL("INSERT INTO mynote (subtitle, content, mode, mood) VALUES ('delta', 'delta body', 0, 'happy')");
        db.close();
        CommonSettingImportDatabaseActivity importer = Robolectric.buildActivity(CommonSettingImportDatabaseActivity.class,
                new Intent().putExtra("filePath", foreign.getPath())).setup().get();
        importer.findViewById(R.id.cloud_database_notelist_item_btn_selectall).performClick();
        shadowOf(importer).clickMenuItem(R.id.item_download_cloud_database);
        shadowOf(Looper.getMainLooper()).idle();
        // A failed import must leave no rows behind and must show the failure message.
        assertEquals(0, subtitles(localDatabase()).size());
        assertNotNull(find(importer.getWindow().getDecorView(), "导入本地数据库失败。"));
    }

    @Test
    public void txtFileBecomesANoteUnlessTooLarge() throws Exception {
        clearLocalNotes();
        notes.mkdirs();
        // The stored content below ends in \n even though the file's last line has none, so every
        // line is expected to get a trailing newline.
        Files.write(new File(notes, "日记.txt").toPath(), "第一行\n第二行".getBytes(GBK));
        StringBuilder big = new StringBuilder();
        // Each append adds 5 characters, and 92160 is divisible by 5, so the loop stops at exactly
        // 92160 characters; at 2 GBK bytes each, that is 184320 bytes, or 180 KB, above the 150KB
        // limit the warning cites.
        while (big.length() < 90 * 1024) {
            big.append("很长的文字");
        }
        Files.write(new File(notes, "big.txt").toPath(), big.toString().getBytes(GBK));

        CommonSettingsActivity settings = openSettings();
        sheet(settings, R.id.setting_page_restore_layout, R.id.actionsheet_restore_3);
        // The txt route has no list screen; picking the file imports it at once, which is why the
        // looper is idled before reading.
        pick(settings, "日记.txt");
        shadowOf(Looper.getMainLooper()).idle();
        SQLiteDatabase db = localDatabase();
        Cursor cursor = db.rawQuery("SELECT content FROM mynote WHERE mode = 0", null);
        assertTrue(cursor.moveToFirst());
        assertEquals("第一行\n第二行\n", cursor.getString(0));
        assertEquals(1, cursor.getCount());
        cursor.close();

        sheet(settings, R.id.setting_page_restore_layout, R.id.actionsheet_restore_3);
        pick(settings, "big.txt");
        shadowOf(Looper.getMainLooper()).idle();
        // Still one note after picking the big file: it is refused with a warning, not imported.
        assertEquals(1, subtitles(db).size());
        assertNotNull(find(settings.getWindow().getDecorView(), "导入文本过大!(建议小于150KB)"));
        db.close();
    }

    /**
     * Runs sheet row 1 (database backup) and waits for the success message; callers rely on it to
     * leave one backup file.
     */
    private void backUp() {
        CommonSettingsActivity settings = openSettings();
        sheet(settings, R.id.setting_page_backup_layout, R.id.actionsheet_backup_1);
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(find(settings.getWindow().getDecorView(), "数据库备份成功"));
    }

    /** Opens the export screen from a backup-sheet row, checks the notes and exports them. */
    private ExportPDFTXTSDataActivity export(int sheetRow, String... subtitles) {
        CommonSettingsActivity settings = openSettings();
        sheet(settings, R.id.setting_page_backup_layout, sheetRow);
        // Only the PDF row asks for confirmation first; the other rows open the list screen
        // directly.
        if (sheetRow == R.id.actionsheet_backup_4) {
            find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定").performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        ExportPDFTXTSDataActivity export = started(settings, ExportPDFTXTSDataActivity.class);
        ListView list = (ListView) export.findViewById(R.id.notelist);
        for (String subtitle : subtitles) {
            check(list, subtitle);
        }
        // Tapping the first ticked row's body starts the multi-choice preview; only its target
        // class is checked, and it is never built.
        list.performItemClick(null, row(list, subtitles[0]), 0);
        Intent preview = shadowOf(export).getNextStartedActivity();
        assertEquals(PageOneMultiChoicePreviewActivity.class.getName(), preview.getComponent().getClassName());

        // The export menu item does the writing; the idle lets posted UI work finish before the
        // caller inspects files.
        shadowOf(export).clickMenuItem(R.id.item_export_data);
        shadowOf(Looper.getMainLooper()).idle();
        return export;
    }

    /**
     * Taps the settings row that opens an action-sheet dialog, then the row inside the latest
     * dialog, so the sheet must be the most recently shown dialog.
     */
    private static void sheet(Activity settings, int settingsRow, int sheetRow) {
        settings.findViewById(settingsRow).performClick();
        ShadowDialog.getLatestDialog().findViewById(sheetRow).performClick();
    }

    /** Goes through the file picker that the settings screen opened, tapping these entries. */
    private static void pick(Activity settings, String... entries) {
        // The picker is built from the for-result request, so its result can be routed back with
        // the same request intent.
        ShadowActivity.IntentForResult request = shadowOf(settings).getNextStartedActivityForResult();
        FilePickerActivity picker = Robolectric.buildActivity(FilePickerActivity.class, request.intent).setup().get();
        ListView list = find(picker.getWindow().getDecorView(), ListView.class);
        for (String entry : entries) {
            Adapter adapter = list.getAdapter();
            int position = -1;
            // Entries are matched against the picker's item text, where folders carry a trailing
            // slash, as in Excel/.
            for (int i = 0; i < adapter.getCount(); i++) {
                if (entry.equals(adapter.getItem(i))) {
                    position = i;
                }
            }
            list.performItemClick(null, position, position);
        }
        // The last tap must pick a file, which finishes the picker.
        assertTrue(picker.isFinishing());
        // Robolectric does not pass results between separately built activities, so the picker's
        // result is handed back to settings by hand.
        shadowOf(settings).receiveResult(request.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Takes the next intent the source screen started, checks its target class, and builds the
     * screen from that intent so its extras pass through; each call uses up one queued intent.
     */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Adapter items are maps with a subtitle key; returns the first match or fails the test with
     * the missing subtitle as the message.
     */
    private static int row(ListView list, String subtitle) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (subtitle.equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("subtitle"))) {
                return i;
            }
        }
        throw new AssertionError(subtitle);
    }

    private static void check(ListView list, String subtitle) {
        int position = row(list, subtitle);
        ((CheckBox) list.getAdapter().getView(position, null, list).findViewById(R.id.mynote_checklist_item_check)).performClick();
    }

    /**
     * Depth-first, with each folder's entries sorted by path, skipping .db files.
     */
    private static List<File> files(File folder) {
        List<File> found = new ArrayList<>();
        File[] children = folder.listFiles();
        Arrays.sort(children);
        for (File child : children) {
            if (child.isDirectory()) {
                found.addAll(files(child));
            } else if (!child.getName().endsWith(".db")) {
                found.add(child);
            }
        }
        return found;
    }

    /**
     * Opens a new helper on each call; callers close the database they get.
     */
    private static SQLiteDatabase localDatabase() {
        return new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
    }

    private static void clearLocalNotes() {
        SQLiteDatabase db = localDatabase();
        db.delete("mynote", null, null);
        db.close();
    }

    private static List<String> subtitles(File database) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        List<String> subtitles = subtitles(db);
        db.close();
        return subtitles;
    }

    private static List<String> sorted(List<String> list) {
        // Sorts in place and returns the same list.
        java.util.Collections.sort(list);
        return list;
    }

    private static List<String> subtitles(SQLiteDatabase db) {
        List<String> subtitles = new ArrayList<>();
        // Counts only mode 0 notes, newest tid first; hidden or recycled notes (other modes) are
        // left out.
        Cursor cursor = db.rawQuery("SELECT subtitle FROM mynote WHERE mode = 0 ORDER BY tid DESC", null);
        while (cursor.moveToNext()) {
            subtitles.add(cursor.getString(0));
        }
        cursor.close();
        return subtitles;
    }
}
