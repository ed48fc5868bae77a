/*
 * Opens the private-notes screen from the main screen's menu and tests its three unlock paths: a
 * four-wheel PIN, a 3×3 gesture pattern and a fingerprint. It also covers the reset item and the
 * actions on the unlocked list. Stored secrets are read back from the PrivateInfo shared
 * preferences, and note modes straight from the mynote table. unlocked() treats the toolbar's
 * first item as the lock state and asserts that the note list's visibility agrees with it. PIN
 * presses step the main looper with the Choreographer paused, so the wheels' spin animation does
 * not run.
 */
package com.gartezo.lifer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import antistatic.spinnerwheel.AbstractWheel;

import com.ex.lockpatterview.LockPatterView;
import com.gartezo.mydatabase.DBHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;

/**
 * Robolectric gives each test fresh preferences and a fresh database, so every test begins with no
 * secrets and only the notes it adds.
 */
@RunWith(RobolectricTestRunner.class)
public class MyPrivateNoteActivityTest {

    /** Opens the private notes from the main screen's menu, as a user would. */
    private ActivityController<MyPrivateNoteActivity> open() {
        PageOneActivity main = Robolectric.buildActivity(PageOneActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.item_pageone_private);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // The started intent is checked before the private screen is built from it, so the menu
        // path itself is tested.
        assertEquals(MyPrivateNoteActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(MyPrivateNoteActivity.class, intent).setup();
    }

    private static void settle() {
        // settle runs before the digits are set, so the wheels are at rest when their items are
        // chosen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4)); // wheels stop spinning
    }

    /** Turns the four wheels to the digits and presses the round button; returns the Snackbar text. */
    private static String enterPin(MyPrivateNoteActivity a, int... digits) {
        settle();
        int[] wheels = {R.id.passw_1, R.id.passw_2, R.id.passw_3, R.id.passw_4};
        // Exactly four digits are read; passing fewer would throw.
        for (int i = 0; i < 4; i++) {
            ((AbstractWheel) a.findViewById(wheels[i])).setCurrentItem(digits[i]);
        }
        ShadowChoreographer.setPaused(true); // idle() then shows the Snackbar without running the wheels' 3 s spin
        a.findViewById(R.id.btn_mix).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ShadowChoreographer.setPaused(false);
        // Looked up in the decor view, where the Snackbar is attached; the result is null when no
        // Snackbar was shown.
        TextView snack = (TextView) a.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return snack == null ? null : snack.getText().toString();
    }

    /** Draws a pattern through the given dots (0-8, row by row) on the gesture lock. */
    private static void draw(MyPrivateNoteActivity a, int... dots) {
        LockPatterView lock = (LockPatterView) a.findViewById(R.id.private_lockview);
        // Each dot is hit at the centre of its cell. For example, dot 5 is in column 5%3=2 and row
        // 5/3=1, giving x=2.5w and y=1.5h.
        float w = lock.getWidth() / 3f, h = lock.getHeight() / 3f;
        long t = SystemClock.uptimeMillis();
        // The loop runs one more time than there are dots. For 0,1,2,5 it sends DOWN on 0, MOVE on
        // 1, 2 and 5, then UP on 5 again, because the index is clamped to the last dot. Event
        // times rise by 1 ms each.
        for (int i = 0; i <= dots.length; i++) {
            int dot = dots[Math.min(i, dots.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == dots.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            lock.dispatchTouchEvent(MotionEvent.obtain(t, t + i, action, (dot % 3 + 0.5f) * w, (dot / 3 + 0.5f) * h, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static boolean unlocked(MyPrivateNoteActivity a) {
        Toolbar toolbar = (Toolbar) a.findViewById(R.id.id_toolbar);
        // The first toolbar item is the write item; its visibility is the lock state this helper
        // reports.
        boolean writeShown = toolbar.getMenu().getItem(0).isVisible();
        assertEquals(writeShown, a.findViewById(R.id.notelist).getVisibility() == View.VISIBLE);
        return writeShown;
    }

    private static String pref(String key) {
        // "empty" is returned when the key is unset, so it also means cleared.
        return RuntimeEnvironment.getApplication().getSharedPreferences("PrivateInfo", Context.MODE_PRIVATE).getString(key, "empty");
    }

    private static ListView laidOutList(MyPrivateNoteActivity a) {
        ListView list = (ListView) a.findViewById(R.id.notelist);
        // An explicit measure and layout make the ListView create its row views, which getChildAt
        // needs.
        list.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1000, 2000);
        return list;
    }

    private static void clickSwipeItem(ListView list, int row, String title) {
        // Only the row's direct children are searched, and the title must match exactly, including
        // any newline.
        ViewGroup rowView = (ViewGroup) list.getChildAt(row);
        for (int i = 0; i < rowView.getChildCount(); i++) {
            View child = rowView.getChildAt(i);
            if (child instanceof TextView && title.equals(((TextView) child).getText().toString())) {
                child.performClick();
                return;
            }
        }
        throw new AssertionError("no swipe item " + title);
    }

    private static int mode(String subtitle) {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery("select mode from mynote where subtitle = ?", new String[]{subtitle});
        // -1 means no note has that subtitle, which is how a deletion is detected.
        int mode = c.moveToFirst() ? c.getInt(0) : -1;
        c.close();
        db.close();
        return mode;
    }

    @Test
    public void pinIsSetTwiceUnlocksOnlyWhenRightAndIsReset() {
        ActivityController<MyPrivateNoteActivity> first = open();
        MyPrivateNoteActivity a = first.get();
        enterPin(a, 1, 2, 3, 4);
        // The first entry only stores the PIN for repeating, so the prompt changes and nothing is
        // saved yet.
        assertEquals("请重复该数字密码", ((TextView) a.findViewById(R.id.number_pw_indica)).getText().toString());
        assertEquals("两次数字密码不一致！请重新设置。", enterPin(a, 4, 3, 2, 1));
        // After the mismatch, setting starts over: these two matching entries save "1234".
        enterPin(a, 1, 2, 3, 4);
        enterPin(a, 1, 2, 3, 4);
        assertEquals("1234", pref("numberpassword"));
        assertFalse(unlocked(a));
        // The first screen is destroyed so the next open starts locked.
        first.pause().stop().destroy();

        MyPrivateNoteActivity again = open().get();
        // While locked, the reset item shows no dialog and the PIN stays stored.
        shadowOf(again).clickMenuItem(R.id.item_reset_privat_secret); // locked: no reset is offered
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("1234", pref("numberpassword"));
        assertEquals("数字密码不正确。", enterPin(again, 9, 9, 9, 9));
        assertFalse(unlocked(again));
        enterPin(again, 1, 2, 3, 4);
        assertTrue(unlocked(again));

        // the menu's reset clears both secrets and locks the list again
        shadowOf(again).clickMenuItem(R.id.item_reset_privat_secret);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Settling lets the reset finish and the wheel screen return before the checks below.
        settle();
        assertEquals("empty", pref("numberpassword"));
        assertEquals("empty", pref("gesturepassword"));
        assertFalse(unlocked(again));
    }

    @Test
    public void gestureIsSetTwiceThenUnlocksOnlyWhenRight() {
        ActivityController<MyPrivateNoteActivity> first = open();
        MyPrivateNoteActivity a = first.get();
        // This menu item switches the lock from the wheels to the gesture pattern.
        shadowOf(a).clickMenuItem(R.id.item_privat_view);
        assertEquals(View.VISIBLE, a.findViewById(R.id.private_layout_gesture_secret).getVisibility());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.private_layout_number_secret).getVisibility());
        draw(a, 0, 1, 2, 5);
        assertEquals("请重复该手势密码", ((TextView) a.findViewById(R.id.gesture_pw_indica)).getText().toString());
        draw(a, 0, 1, 2, 5);
        // The pattern is stored as its dot numbers joined in draw order.
        assertEquals("0125", pref("gesturepassword"));
        first.pause().stop().destroy();

        MyPrivateNoteActivity again = open().get();
        // Once a gesture is set, reopening shows the gesture lock first.
        assertEquals(View.VISIBLE, again.findViewById(R.id.private_layout_gesture_secret).getVisibility());
        draw(again, 0, 3, 6, 7);
        assertFalse(unlocked(again));
        draw(again, 0, 1, 2, 5);
        assertTrue(unlocked(again));
    }

    @Test
    public void fingerprintUnlockShowsListAndWriteItem() {
        FingerprintManager fm = RuntimeEnvironment.getApplication().getSystemService(FingerprintManager.class);
        ShadowFingerprintManager sensor = Shadow.extract(fm);
        sensor.setIsHardwareDetected(true);
        // Hardware plus one enrolled finger lets the screen start a fingerprint request when it
        // opens.
        sensor.setDefaultFingerprints(1);
        MyPrivateNoteActivity a = open().get();
        assertFalse(unlocked(a));
        sensor.authenticationSucceeds();
        // The success callback is delivered through the main looper, so it must be idled before
        // checking.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unlocked(a));
    }

    @Test
    public void unlockedListShowsPrivateNotesAndActsOnThem() {
        // Mode 0 marks a public note and mode 1 a private one; only the three private notes should
        // be listed.
        PageOneActivityTest.addNote("public", 0);
        PageOneActivityTest.addNote("keep", 1);
        PageOneActivityTest.addNote("show", 1);
        PageOneActivityTest.addNote("drop", 1);
        MyPrivateNoteActivity a = open().get();
        // The three equal entries set the PIN, repeat it and then unlock with it.
        enterPin(a, 5, 5, 5, 5);
        enterPin(a, 5, 5, 5, 5);
        enterPin(a, 5, 5, 5, 5);
        assertTrue(unlocked(a));

        ListView list = laidOutList(a);
        assertEquals(3, list.getCount()); // newest first: drop, show, keep
        // This swipe item sets the note back to mode 0, so it leaves the private list.
        clickSwipeItem(list, 1, "可见");
        assertEquals(0, mode("show"));
        list = laidOutList(a);
        assertEquals(2, list.getCount());
        // The second swipe item removes the row from the table altogether.
        clickSwipeItem(list, 0, "彻底\n删除");
        assertEquals(-1, mode("drop"));
        list = laidOutList(a);
        assertEquals(1, list.getCount());

        // The single remaining row, "keep", opens the editor in update mode with its database id.
        list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(EditMyNoteActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals("update", edit.getStringExtra("editModel"));
        assertEquals(2, edit.getIntExtra("mynote_id", -1)); // "keep", the second note added
        assertEquals(1, list.getAdapter().getCount()); // the list still shows its rows
        assertEquals(1, mode("keep"));

        shadowOf(a).clickMenuItem(R.id.item_privat_write);
        Intent write = shadowOf(a).getNextStartedActivity();
        assertEquals(EditMyNoteActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("newAdd", write.getStringExtra("editModel"));
        // The editor is built from the private write intent; pressing back saves the new note.
        EditMyNoteActivity editor = Robolectric.buildActivity(EditMyNoteActivity.class, write).setup().get();
        ((EditText) editor.findViewById(R.id.edit_mynote_subtitle)).setText("written here");
        editor.onBackPressed();
        // A note written from the private screen is stored with mode 1.
        assertEquals(1, mode("written here"));
    }
}
