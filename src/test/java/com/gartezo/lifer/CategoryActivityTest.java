/*
 * Robolectric tests for the category screen reached from the main screen's menu. It shows a tag
 * cloud of categories with counts, the note list for a tapped tag, swipe actions on notes, and an
 * edit mode that renames, merges, deletes and adds categories. Notes are inserted straight into
 * the local database with note and read back with column. The category order is observed through
 * the dataset string in the SpinnerInfo preferences: comma-separated names ending with the
 * add-more label and a trailing comma. swipeMenuClick and answerDialog are not private, so other
 * tests in the package can reuse them.
 */
package com.gartezo.lifer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.gartezo.mydatabase.DBHelper;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import tagview.widget.TagCloudLinkView;

@RunWith(RobolectricTestRunner.class)
public class CategoryActivityTest {

    /** Adds a note with heading, content, category and mode; returns its tid. */
    static int note(String subtitle, String category, int mode) {
        // Content is the subtitle plus " body" and the preview is the subtitle, so the tests can
        // predict both from the heading alone.
        ContentValues values = new ContentValues();
        values.put("subtitle", subtitle);
        values.put("content", subtitle + " body");
        values.put("preview", subtitle);
        values.put("category", category);
        values.put("createtime", "10:00  2026年12月18日");
        values.put("mode", mode);
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // insert returns the new row id (-1 if it fails), which these tests use as the note's tid.
        int tid = (int) db.insert("mynote", null, values);
        db.close();
        return tid;
    }

    /**
     * Reads one column of one note as a string, or null if no row has that tid; name goes into the
     * SQL text as is, while tid is bound as a parameter.
     */
    static String column(int tid, String name) {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getReadableDatabase();
        Cursor c = db.rawQuery("SELECT " + name + " FROM mynote WHERE tid = ?", new String[]{"" + tid});
        String value = c.moveToFirst() ? c.getString(0) : null;
        c.close();
        db.close();
        return value;
    }

    /** Lays the list out, swipes row {@code row} left and taps its menu item titled {@code title}. */
    static void swipeMenuClick(ListView list, int row, String title) {
        // Idles first so adapter changes posted to the main looper show up as child rows before
        // layout.
        shadowOf(Looper.getMainLooper()).idle();
        // A fixed 1080x1920 layout makes rows exist as children; getChildAt(row) counts visible
        // children, which matches adapter positions while the list is at the top.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        ViewGroup rowView = (ViewGroup) list.getChildAt(row);
        float y = rowView.getTop() + rowView.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        // Four events 10 ms apart with x at 1000, 700, 400, 100: a 900-pixel drag to the left
        // across the row's vertical middle.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 4; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], 1000 - i * 300, y, 0));
        }
        // Gives the menu 300 ms to slide open before the scroll offset is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        assertTrue(rowView.getScrollX() > 0); // the menu shows
        // Menu items are found as direct TextView children of the row view, matched by their
        // title.
        for (int i = 0; i < rowView.getChildCount(); i++) {
            View item = rowView.getChildAt(i);
            if (item instanceof TextView && title.equals(((TextView) item).getText().toString())) {
                item.performClick();
                return;
            }
        }
        fail("no swipe item " + title);
    }

    /** Types into the latest dialog's field (if given) and taps its button labelled {@code button}. */
    static void answerDialog(String input, String button) {
        // Input is typed into the custom view's edittext_category_sort, so a non-null input works
        // only for dialogs built with that layout.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        if (input != null) {
            ((EditText) dialog.getCustomView().findViewById(R.id.edittext_category_sort)).setText(input);
        }
        find(dialog.getWindow().getDecorView(), button).performClick();
    }

    /**
     * Depth-first search for the first view whose text equals the given text exactly.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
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
     * Each tag is a group: part 0 is the label, such as "生活  2", and part 1 is the view the edit
     * test taps to delete the tag.
     */
    private static TextView tag(TagCloudLinkView cloud, int index, int part) {
        return (TextView) ((ViewGroup) cloud.getChildAt(index)).getChildAt(part);
    }

    private static String dataset() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SpinnerInfo", Context.MODE_PRIVATE)
                .getString("dataset", null);
    }

    @Test
    public void browsesTagsListsNotesAndSwipesThemAway() {
        // Three visible notes plus one in mode 1; the 生活 label shows 2, so the mode 1 note is not
        // counted.
        int run = note("晨跑", "生活", 0);
        int breakfast = note("早餐", "生活", 0);
        note("周报", "工作", 0);
        note("日记", "生活", 1);
        CategoryActivity activity = open();
        TagCloudLinkView cloud = (TagCloudLinkView) activity.findViewById(R.id.tagCloud);
        ListView list = (ListView) activity.findViewById(R.id.notelist);
        // Eight children match the eight category names in dataset, without the add-more entry.
        assertEquals(8, cloud.getChildCount()); // the add tag shows only in edit mode
        assertEquals("生活  2", tag(cloud, 0, 0).getText().toString());
        assertEquals("工作  1", tag(cloud, 1, 0).getText().toString());

        tag(cloud, 0, 0).performClick();
        assertEquals(2, list.getAdapter().getCount());
        // Row 0 is breakfast, the note inserted later, so the list shows the newest note first.
        list.performItemClick(null, 0, 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditMyNoteActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(breakfast, edit.getIntExtra("mynote_id", -1));
        assertEquals("update", edit.getStringExtra("editModel"));
        // Opening the editor leaves the list unchanged.
        assertEquals(2, list.getAdapter().getCount());

        // 隐藏 sets mode 1 and 删除 sets mode 3; both keep the row in the table and only drop it from
        // this list.
        swipeMenuClick(list, 0, "隐藏");
        assertEquals("1", column(breakfast, "mode"));
        assertEquals(1, list.getAdapter().getCount());
        swipeMenuClick(list, 0, "删除");
        assertEquals("3", column(run, "mode"));
        assertEquals(0, list.getAdapter().getCount());
    }

    @Test
    public void editModeRenamesMergesDeletesAndAddsTags() {
        int report = note("周报", "工作", 0);
        CategoryActivity activity = open();
        TagCloudLinkView cloud = (TagCloudLinkView) activity.findViewById(R.id.tagCloud);
        // Entering edit mode is expected to write the current category list to preferences.
        shadowOf(activity).clickMenuItem(R.id.item_tag_edit);
        assertEquals("生活,工作,个人,学习,旅行,健康,创意,考试,添加更多分类,", dataset());

        tag(cloud, 1, 0).performClick();
        // Cancel first, then confirm with nothing typed, to check that the cancelled text does not
        // carry over.
        answerDialog("职场", "取消");
        tag(cloud, 1, 0).performClick();
        answerDialog(null, "确定"); // nothing typed: the cancelled text is not used
        assertEquals("工作", column(report, "category"));
        tag(cloud, 1, 0).performClick();
        answerDialog("职场", "确定");
        assertEquals("职场", column(report, "category"));
        assertEquals("生活,职场,个人,学习,旅行,健康,创意,考试,添加更多分类,", dataset());

        // renaming onto an existing name merges the two
        tag(cloud, 1, 0).performClick();
        // The note moves to 生活 and 职场 disappears; 生活 had no notes before, so its count becomes 1.
        answerDialog("生活", "确定");
        assertEquals("生活", column(report, "category"));
        assertEquals("生活,个人,学习,旅行,健康,创意,考试,添加更多分类,", dataset());
        assertEquals("生活  1", tag(cloud, 0, 0).getText().toString());

        // deleting the first tag: the dialog names the tag the notes really go to
        tag(cloud, 0, 1).performClick();
        // With 生活 gone, its notes go to 个人, the entry that then leads the list, and the message
        // names it.
        assertNotNull(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(),
                "点击确定将删除该分类，但该分类下的记事将归类到#个人#类别中。"));
        answerDialog(null, "确定");
        assertEquals("个人", column(report, "category"));
        assertEquals("个人,学习,旅行,健康,创意,考试,添加更多分类,", dataset());

        // The last child is the add tag, present only in edit mode.
        int plus = cloud.getChildCount() - 1;
        tag(cloud, plus, 0).performClick();
        answerDialog("电影", "取消");
        tag(cloud, plus, 0).performClick();
        answerDialog(null, "确定");
        assertEquals("个人,学习,旅行,健康,创意,考试,添加更多分类,", dataset());
        tag(cloud, plus, 0).performClick();
        answerDialog("学习", "确定"); // duplicate refused
        tag(cloud, plus, 0).performClick();
        answerDialog(" ,", "确定"); // empty refused
        assertEquals("个人,学习,旅行,健康,创意,考试,添加更多分类,", dataset());
        tag(cloud, plus, 0).performClick();
        // A new category goes just before the add-more label, not at the end.
        answerDialog("读书", "确定");
        assertEquals("个人,学习,旅行,健康,创意,考试,读书,添加更多分类,", dataset());
    }

    /**
     * Goes through the main screen's menu so the screen gets the intent the app really builds.
     */
    private static CategoryActivity open() {
        PageOneActivity main = Robolectric.buildActivity(PageOneActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.item_pageone_category);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CategoryActivity.class, intent).setup().get();
    }
}
