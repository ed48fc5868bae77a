/*
 * Robolectric tests that start ShortcutDanmuActivity against notes written straight into the app
 * database, then check either the floating overlay's danmu rows or the dialog that asks for the
 * overlay permission. setUp clears the ADToast instance left by an earlier test, gives the
 * activity manager one app task and inserts two notes, so the second note is the newest unless a
 * test adds another. Each test sets the overlay permission before building the activity.
 * awaitDataThread then joins the activity's worker threads and drains the main looper, so results
 * posted back to the main thread are in place before the asserts.
 */
package com.gartezo.lifer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerImpl;
import android.widget.TextView;

import com.gartezo.mydatabase.DBHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * The danmu launcher shortcut: the newest normal note's lines and todos (done first) float over other
 * apps; without the overlay permission a dialog asks for it.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutDanmuActivityTest {

    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // The overlay is a process-wide singleton; each test starts with a new application
        java.lang.reflect.Field instance = dalbelor.ADToast.class.getDeclaredField("uniqueInstance");
        // The field is read by reflection, and setAccessible lets it be written whatever its
        // declared access.
        instance.setAccessible(true);
        // Null is passed as the target because the field is static; writing null drops the overlay
        // held over from an earlier test.
        instance.set(null, null);
        // The shortcut's own task, which it leaves out of recents as it finishes
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setAppTasks(Collections.singletonList(ShadowAppTask.newInstance()));
        // Insertion order matters: the tests expect the note inserted after this one to be the one
        // shown.
        addNote("older", "[]");
        addNote("买菜\n跑步。读书", "[{\"text\":\"open todo\",\"completed\":false},"
                + "{\"text\":\"done todo\",\"completed\":true}]");
    }

    static void addNote(String content, String todos) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("backgroundmusic", todos);
        values.put("mode", 0);
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        db.insert("mynote", null, values);
        db.close();
    }

    // Waits for the activity's thread that hands the danmus to the overlay
    static void awaitDataThread() throws InterruptedException {
        // Threads are matched by class name prefix, so only nested classes of
        // ShortcutDanmuActivity are joined; each join waits at most 5 seconds and returns at once
        // for a thread that has ended.
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getClass().getName().startsWith(ShortcutDanmuActivity.class.getName() + "$")) {
                thread.join(5000);
            }
        }
        // Runs whatever the joined threads posted to the main looper, such as the overlay update.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void withOverlayPermissionShowsNewestNoteAsDanmu() throws Exception {
        ShadowSettings.setCanDrawOverlays(true);
        // setup() drives create, start and resume, so the activity has finished its launch before
        // the asserts.
        ShortcutDanmuActivity activity = Robolectric.buildActivity(ShortcutDanmuActivity.class).setup().get();
        awaitDataThread();
        assertTrue(activity.isFinishing());

        WindowManagerImpl wm = (WindowManagerImpl) app.getSystemService(Context.WINDOW_SERVICE);
        // The overlay is taken as the first view added to the window manager.
        View overlay = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().get(0);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        ViewGroup danmaku = (ViewGroup) overlay.findViewById(R.id.danmakuView);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < danmaku.getChildCount(); i++) {
            // Each row's text is trimmed, so whitespace around a danmu does not affect the
            // comparison.
            shown.add(((TextView) danmaku.getChildAt(i)).getText().toString().trim());
        }
        assertEquals(Arrays.asList("买菜", "跑步", "读书", "done todo", "open todo"), shown);
    }

    @Test
    public void newestNoteWithoutContentShowsItsTodos() throws Exception {
        addNote(null, "[{\"text\":\"todo\",\"completed\":false}]");
        ShadowSettings.setCanDrawOverlays(true);
        ShortcutDanmuActivity activity = Robolectric.buildActivity(ShortcutDanmuActivity.class).setup().get();
        awaitDataThread();
        assertTrue(activity.isFinishing());
        assertEquals(2, activity.danmus.size());
        assertEquals("todo", activity.danmus.get(1).content);
    }

    @Test
    public void pictureBeforeARecordingStaysAPicture() throws Exception {
        // The picture tag and the .mp3 tag are expected to become [图片] and [音频], with the text
        // between kept.
        addNote("@img/n/p.pngimg@ 看海 @img/n/v.mp3img@", "[]");
        ShadowSettings.setCanDrawOverlays(true);
        ShortcutDanmuActivity activity = Robolectric.buildActivity(ShortcutDanmuActivity.class).setup().get();
        awaitDataThread();
        assertEquals("[图片] 看海 [音频]", activity.danmus.get(0).content);
    }

    @Test
    public void withoutPermissionDialogStaysAndOpenOpensSettings() throws Exception {
        // Without the permission the activity must not finish while the dialog is showing.
        ShadowSettings.setCanDrawOverlays(false);
        ShortcutDanmuActivity activity = Robolectric.buildActivity(ShortcutDanmuActivity.class).setup().get();
        awaitDataThread();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(activity.isFinishing());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the click's posted work before reading the started intent.
        ShadowLooper.idleMainLooper();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, started.getAction());
        // The settings screen is opened for this app's own package through a package: URI.
        assertEquals("package:com.gartezo.lifer", started.getDataString());
        assertTrue(activity.isFinishing());
    }
}
