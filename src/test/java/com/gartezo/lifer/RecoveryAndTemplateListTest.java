/*
 * Covers two list screens built on the same swipe-menu list: the recycle bin, which lists mode-3
 * notes, and the template manager, which lists mode-4 notes. Each test opens a row, then fakes a
 * return from the editor with a stop/restart cycle so the list is rebuilt, and then uses
 * swipe-menu buttons, matched by label, to change or remove rows. Database effects are read back
 * with the column helper.
 */
package com.gartezo.lifer;

import static com.gartezo.lifer.CategoryActivityTest.column;
import static com.gartezo.lifer.CategoryActivityTest.note;
import static com.gartezo.lifer.CategoryActivityTest.swipeMenuClick;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class RecoveryAndTemplateListTest {

    /**
     * Checks the next started activity: its editor class, its note id and its "editModel" extra.
     */
    private static void assertEditor(Activity from, Class<?> editor, int tid, String model) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(editor.getName(), intent.getComponent().getClassName());
        assertEquals(tid, intent.getIntExtra("mynote_id", -1));
        assertEquals(model, intent.getStringExtra("editModel"));
    }

    @Test
    public void recycleBinRestoresDeletesAndOpens() {
        // Three binned notes and one normal note; only the first three should be listed.
        int gone = note("旧事", "生活", 3);
        int back = note("找回", "生活", 3);
        int open = note("看看", "生活", 3);
        note("正常", "生活", 0);
        PageOneActivity main = Robolectric.buildActivity(PageOneActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.item_pageone_recovery);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(RecoveryActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<RecoveryActivity> controller = Robolectric.buildActivity(RecoveryActivity.class, intent).setup();
        RecoveryActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.notelist);
        assertEquals(3, list.getAdapter().getCount());

        // Row 0 is "看看", the newest binned note, so opening it starts the editor in update mode
        // for that id.
        list.performItemClick(null, 0, 0);
        assertEditor(activity, EditMyNoteActivity.class, open, "update");
        assertEquals(3, list.getAdapter().getCount()); // the list still shows its rows

        controller.pause().stop().restart().resume(); // back from the editor: the list is rebuilt
        // In the rebuilt list row 1 is "找回"; restoring it sets its mode back to 0.
        swipeMenuClick(list, 1, "恢复");
        assertEquals("0", column(back, "mode"));
        // After the restore the rows are "看看", "旧事", so row 1 now permanently deletes "旧事" and its
        // row leaves the table.
        swipeMenuClick(list, 1, "彻底\n删除");
        assertNull(column(gone, "mode"));
        // Only "看看" is left in the bin.
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void templateListWritesEditsAndDeletes() {
        // One mode-4 template and one normal note; only the template is listed.
        int template = note("周计划", "工作", 4);
        note("正常", "工作", 0);
        ActivityController<LazyTemplateManageActivity> controller =
                Robolectric.buildActivity(LazyTemplateManageActivity.class).setup();
        LazyTemplateManageActivity activity = controller.get();
        ListView list = (ListView) activity.findViewById(R.id.notelist);
        assertEquals(1, list.getAdapter().getCount());

        // Writing a new template starts the template editor in "newAdd" mode with no note id.
        shadowOf(activity).clickMenuItem(R.id.item_write);
        Intent write = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditTemplateNoteActivity.class.getName(), write.getComponent().getClassName());
        assertEquals("newAdd", write.getStringExtra("editModel"));
        assertFalse(write.hasExtra("mynote_id"));

        list.performItemClick(null, 0, 0);
        assertEditor(activity, EditTemplateNoteActivity.class, template, "update");

        controller.pause().stop().restart().resume();
        // Deleting a template moves it to the recycle bin as mode 3 instead of removing the row.
        swipeMenuClick(list, 0, "删除\n模版");
        assertEquals("3", column(template, "mode"));
        assertEquals(0, list.getAdapter().getCount());
    }
}
