/*
 * Robolectric tests for the cloud-disk screens, driven through the main menu against a WebDAV test
 * server that is started before each test and stopped after it. Four stores are involved: the tray
 * AppPreferences holding the login address, account and password; the phone's note database, reset
 * by phoneHolds; the notes folder on external storage; and server.root, the server's file tree,
 * read directly to check uploads. Network work runs off the main thread, so most steps end in
 * waitFor, which keeps draining the main looper until the expected text or dialog appears. In the
 * upload and download sheets, entry 0 handles the note database and entry 1 handles media, which
 * is confirmed past a no-Wi-Fi warning.
 */
package com.gartezo.lifer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.gartezo.mydatabase.DBHelper;
import com.lannorix.lib.webdav.WebDav;
import com.lannorix.lib.webdav.WebDavFactory;
import com.lannorix.lib.webdav.WebDavTestServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import net.grandcentrix.tray.AppPreferences;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The cloud-disk screens from the main menu, against a WebDAV server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class YunPanActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final AppPreferences prefs = new AppPreferences(app);
    private final File notes = new File(Environment.getExternalStorageDirectory(), "notes");
    /**
     * A new server per test, so files and databases from one test never reach another.
     */
    private WebDavTestServer server;

    @Before
    public void setUp() throws Exception {
        server = new WebDavTestServer();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    @Test
    public void openChecksTheAccountAndTheLoginKeepsOnlyARightOne() {
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // The active network is removed and restored later from the saved value, so the rest of
        // the test runs with a network.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        YunPanActivity offline = openYunPan();
        waitFor(() -> shows(offline, "请开启网络"));
        // With no network only the message is shown and no login dialog is opened.
        assertNull(ShadowDialog.getLatestDialog());

        shadowOf(connectivity).setActiveNetworkInfo(network);
        YunPanActivity activity = openYunPan();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog login = ShadowDialog.getLatestDialog();
        logIn(login, "wrong");
        waitFor(() -> shows(activity, "关联失败"));
        assertTrue(login.isShowing());
        // After a rejected login nothing is stored; "empty" is the default these tests read back
        // for a missing key.
        assertEquals("empty", prefs.getString("webdavLoginAddress", "empty"));

        logIn(login, WebDavTestServer.PASSWORD);
        // Only a working password both closes the dialog and stores the address and password.
        waitFor(() -> shows(activity, "关联成功") && !login.isShowing());
        assertEquals(server.address(), prefs.getString("webdavLoginAddress", "empty"));
        assertEquals(WebDavTestServer.PASSWORD, prefs.getString("webdavLoginpassword", "empty"));
        YunPanActivity again = openYunPan();
        waitFor(() -> shows(again, "状态正常"));

        // Logging out clears the stored address and opens a new login dialog in place of the
        // closed one.
        shadowOf(again).clickMenuItem(R.id.item_webdav_logout);
        assertEquals("empty", prefs.getString("webdavLoginAddress", "empty"));
        assertNotSame(login, ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void autoBackupSwitchMakesTheLauncherCopyTheDatabase() {
        // AsyncTasks now run on the calling thread, so the backup is finished when performClick
        // returns and the asserts need no waitFor.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        phoneHolds("kept");
        File backups = new File(notes, "数据库备份");
        YunPanActivity activity = openYunPan();
        // Opening the screen alone makes no copy.
        assertFalse(backups.exists());
        activity.findViewById(R.id.yunpan_auto_backup_layout).performClick();
        assertTrue(shows(activity, "已开启"));
        // The switch state survives reopening, and the copy appears only after this second open,
        // which starts PageOneActivity again with the switch on.
        assertTrue(((SwitchView) openYunPan().findViewById(R.id.yunpan_auto_backup_layout_switch)).isOpened());
        File[] copies = backups.listFiles();
        assertEquals(1, copies.length);
        assertTrue(copies[0].getName().matches("Auto.*diary\\.db"));
        // The backup file is a database holding the phone's notes at copy time.
        assertEquals(Arrays.asList("kept"), subtitles(copies[0]));
    }

    /** The first upload comes from a phone with no notes, so the cloud copy holds none. */
    @Test
    public void uploadPutsADatabaseHoldingThePhonesNotes() throws Exception {
        phoneHolds();
        upload(loggedIn(), 0);
        phoneHolds("first", "second");
        upload(loggedIn(), 0);
        // Worked example: the first upload leaves a cloud copy with no notes, and the second adds
        // "first" and "second" to it.
        assertEquals(Arrays.asList("first", "second"), subtitles(serverDatabase()));
    }

    @Test
    public void failedUploadsCloseTheProgressAndSaySo() throws Exception {
        phoneHolds("note");
        YunPanActivity activity = loggedIn();
        // Only the stored password changes, so the server rejects the login for both the database
        // and the media upload.
        prefs.put("webdavLoginpassword", "changed on the server");
        upload(activity, 0, "上传失败");
        upload(activity, 1, "上传失败");
        // With the server stopped, the connection itself fails, and the same failure message is
        // expected.
        server.stop();
        upload(activity, 0, "上传失败");
        upload(activity, 1, "上传失败");
    }

    @Test
    public void anotherPhonesNoteMergesDownloadShowsBothAndImportAddsTheCheckedOne() throws Exception {
        phoneHolds("phone A");
        setAll("updatetime", "10:05  2026年12月18日");
        upload(loggedIn(), 0);
        phoneHolds("phone B");
        setAll("content", "@img/a.pngimg@ between @img/b.mp3img@");
        upload(loggedIn(), 0);
        assertEquals(Arrays.asList("phone A", "phone B"), subtitles(serverDatabase()));
        // Rows are ordered by subtitle: phone A's update time is kept, and phone B's note, which
        // never had one set, reads null.
        assertEquals(Arrays.asList("10:05  2026年12月18日", null), values(serverDatabase(), "updatetime"));

        phoneHolds("phone A");
        YunPanDatabaseActivity cloud = downloadText(loggedIn());
        ListView list = (ListView) cloud.findViewById(R.id.notelist);
        // The cloud copy lists both notes even though this phone holds only phone A.
        assertEquals(2, list.getAdapter().getCount());
        cloud.findViewById(R.id.cloud_database_notelist_item_btn_selectall).performClick();
        // Select all checks both rows, and reverse then unchecks both.
        assertEquals(2, cloud.getListChecked().size());
        cloud.findViewById(R.id.cloud_database_notelist_item_btn_selectreverse).performClick();
        assertEquals(0, cloud.getListChecked().size());
        // A new row view from the adapter is enough to toggle phone B's checkbox, so that B is the
        // only note checked.
        int b = position(list, "phone B");
        ((CheckBox) list.getAdapter().getView(b, null, list).findViewById(R.id.mynote_checklist_item_check)).performClick();

        list.performItemClick(null, b, b);
        Intent preview = shadowOf(cloud).getNextStartedActivity();
        Activity note = Robolectric.buildActivity(YunPanDatabasePreviewNoteActivity.class, preview).setup().get();
        assertEquals("phone B", ((EditText) note.findViewById(R.id.cloud_preview_title_head_md)).getText().toString());
        // The preview shows the note's text between its media tags.
        assertTrue(shows(note, "between"));

        shadowOf(cloud).clickMenuItem(R.id.item_download_cloud_database);
        waitFor(() -> shows(cloud, "成功下载1条笔记"));
        // Only the checked note is imported, so the count reads 1 and the phone ends with both
        // notes.
        assertEquals(Arrays.asList("phone A", "phone B"), subtitles(app.getDatabasePath("diary.db")));
    }

    @Test
    public void mediaGoUpAndComeDown() throws Exception {
        phoneHolds("with pictures");
        write(new File(notes, "a.png"), "picture a");
        // A name with a space and CJK characters checks that such paths survive the upload and the
        // download.
        write(new File(notes, "图 片.jpg"), "picture b");
        upload(loggedIn(), 1);
        assertEquals("picture a", read(new File(server.root, "iMoodNotes/assets/a.png")));
        assertEquals("picture b", read(new File(server.root, "iMoodNotes/assets/图 片.jpg")));
        assertEquals(Arrays.asList("with pictures"), subtitles(serverDatabase()));

        File other = File.createTempFile("voice", ".mp3");
        write(other, "voice c");
        // c.mp3 is put on the server directly, so the media download must bring back a file the
        // phone never held.
        WebDavFactory.withJackRabbitWebDav(WebDavTestServer.USER, WebDavTestServer.PASSWORD)
                .putMethod(server.address() + "iMoodNotes/assets/c.mp3", other);
        // The local copies are deleted so the download has to restore them.
        new File(notes, "a.png").delete();
        new File(notes, "图 片.jpg").delete();
        download(loggedIn(), 1);
        assertEquals("picture a", read(new File(notes, "a.png")));
        assertEquals("picture b", read(new File(notes, "图 片.jpg")));
        assertEquals("voice c", read(new File(notes, "c.mp3")));
    }

    @Test
    public void deletingInTheCloudCopyRemovesTheNoteFromTheServer() throws Exception {
        phoneHolds("keep", "drop");
        upload(loggedIn(), 0);
        YunPanDatabaseActivity cloud = downloadText(loggedIn());
        ListView list = (ListView) cloud.findViewById(R.id.notelist);
        int drop = position(list, "drop");
        ((CheckBox) list.getAdapter().getView(drop, null, list).findViewById(R.id.mynote_checklist_item_check)).performClick();
        shadowOf(cloud).clickMenuItem(R.id.item_delete_cloud_database);
        // The edited cloud copy is uploaded again, which removes "drop" both from the server
        // database and from the list.
        waitFor(() -> shows(cloud, "上传完成"));
        assertEquals(Arrays.asList("keep"), subtitles(serverDatabase()));
        assertEquals(1, list.getAdapter().getCount());
    }

    /** Media already on the server are matched by the address's own host, not a fixed one. */
    @Test
    public void mediaSyncMatchesListedFilesOnTheAddressHost() throws Exception {
        File serverCopy = File.createTempFile("server", ".png");
        write(serverCopy, "server copy");
        WebDav webDav = WebDavFactory.withJackRabbitWebDav(WebDavTestServer.USER, WebDavTestServer.PASSWORD);
        webDav.mkCol(server.address() + "iMoodNotes");
        webDav.mkCol(server.address() + "iMoodNotes/assets");
        webDav.putMethod(server.address() + "iMoodNotes/assets/a.png", serverCopy);
        phoneHolds("note");
        write(new File(notes, "a.png"), "phone copy");
        upload(loggedIn(), 1);
        // A file already on the server under the same name is not replaced by the phone's copy on
        // upload, and the phone's copy is not replaced by the server's on download.
        assertEquals("server copy", read(new File(server.root, "iMoodNotes/assets/a.png")));
        download(loggedIn(), 1);
        assertEquals("phone copy", read(new File(notes, "a.png")));
    }

    /**
     * The cloud screen is started from the intent the main screen's menu item sends, rather than
     * from one built here.
     */
    private YunPanActivity openYunPan() {
        PageOneActivity main = Robolectric.buildActivity(PageOneActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.item_pageone_yunpan);
        return Robolectric.buildActivity(YunPanActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
    }

    private YunPanActivity loggedIn() {
        // Storing a working login beforehand skips the dialog; the screen is ready once it shows
        // "状态正常".
        prefs.put("webdavLoginAddress", server.address());
        prefs.put("webdavLoginaccount", WebDavTestServer.USER);
        prefs.put("webdavLoginpassword", WebDavTestServer.PASSWORD);
        YunPanActivity activity = openYunPan();
        waitFor(() -> shows(activity, "状态正常"));
        return activity;
    }

    private void logIn(Dialog login, String password) {
        ((EditText) login.findViewById(R.id.webdav_login_dialog_address)).setText(server.address());
        ((EditText) login.findViewById(R.id.webdav_login_dialog_useraccount)).setText(WebDavTestServer.USER);
        ((EditText) login.findViewById(R.id.webdav_login_dialog_userpassword)).setText(password);
        login.findViewById(R.id.webdav_login_dialog_login_button).performClick();
    }

    /** Picks an entry of the upload sheet; the media entry is confirmed on the no-Wi-Fi warning. */
    private void upload(YunPanActivity activity, int entry) {
        upload(activity, entry, "上传完成");
    }

    /**
     * Waits for an AlertDialog showing the expected result, then requires the progress dialog to
     * be closed as well.
     */
    private void upload(YunPanActivity activity, int entry, String result) {
        activity.findViewById(R.id.yunpan_localupload_layout).performClick();
        pick(entry);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && shows(ShadowDialog.getLatestDialog(), result));
        assertFalse(activity.progressDialog.isShowing());
    }

    private void download(YunPanActivity activity, int entry) {
        activity.findViewById(R.id.yunpan_clouddown_layout).performClick();
        pick(entry);
        // Waits only for a started activity, without taking it from the queue; downloadText takes
        // it afterwards.
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    }

    private YunPanDatabaseActivity downloadText(YunPanActivity activity) {
        download(activity, 0);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return Robolectric.buildActivity(YunPanDatabaseActivity.class, intent).setup().get();
    }

    private void pick(int entry) {
        Dialog sheet = ShadowDialog.getLatestDialog();
        // The sheet's ListView is found by type in the dialog's view tree and clicked at the
        // entry's position.
        find(sheet.getWindow().getDecorView(), ListView.class).performItemClick(null, entry, entry);
        // Only the media entry opens the warning, whose positive button goes on with the transfer.
        if (entry == 1) {
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
    }

    private static void waitFor(BooleanSupplier done) {
        // Gives up with "timed out" after 20 seconds.
        long end = System.currentTimeMillis() + 20000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Each round runs what background threads have posted to the main thread, then sleeps
            // 10 ms so that those threads can progress.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    private static boolean shows(Activity activity, String text) {
        return find(activity.getWindow().getDecorView(), text) != null;
    }

    private static boolean shows(Dialog dialog, String text) {
        return find(dialog.getWindow().getDecorView(), text) != null;
    }

    /**
     * Depth-first search that returns the first TextView, button or edit field whose text contains
     * the given string, or null if there is none.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /**
     * The same depth-first search, matching by type instead of text.
     */
    private static <T> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static int position(ListView list, String subtitle) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Matches the row item's string form; the trailing comma keeps "phone A" from matching
            // a longer subtitle that starts with it. Throws if no row matches.
            if (list.getAdapter().getItem(i).toString().contains("subtitle=" + subtitle + ",")) {
                return i;
            }
        }
        throw new AssertionError(subtitle);
    }

    /** Makes the app database hold just these notes, as on one phone. */
    private void phoneHolds(String... subtitles) {
        SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
        // Every note is deleted first, so the database holds exactly the given notes; with no
        // arguments it is left empty.
        db.delete("mynote", null, null);
        db.close();
        for (String subtitle : subtitles) {
            PageOneActivityTest.addNote(subtitle, 0);
        }
    }

    private File serverDatabase() {
        return new File(server.root, "iMoodNotes/database/diary.db");
    }

    /** Sets a column of every note on the phone. */
    private void setAll(String column, String value) {
        SQLiteDatabase db = new DBHelper(app).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(column, value);
        db.update("mynote", values, null, null);
        db.close();
    }

    private static List<String> subtitles(File database) {
        return values(database, "subtitle");
    }

    private static List<String> values(File database, String column) {
        SQLiteDatabase db = SQLiteDatabase.openDatabase(database.getPath(), null, SQLiteDatabase.OPEN_READONLY);
        // Sorting by subtitle gives a stable order for the list compared in the asserts; the
        // column name is put straight into the SQL.
        Cursor cursor = db.rawQuery("select " + column + " from mynote order by subtitle", null);
        List<String> result = new ArrayList<String>();
        while (cursor.moveToNext()) {
            result.add(cursor.getString(0));
        }
        cursor.close();
        db.close();
        return result;
    }

    private static void write(File file, String text) throws Exception {
        // Creates missing parent folders, such as notes on a new external storage directory.
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
    }
}
