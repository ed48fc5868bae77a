/*
 * Checks live search from the main screen: the list updates as the field text changes, with no
 * submit step. Matches are shown with a colored span over the found text, and notes with mode 1 or
 * 3 are excluded even when their category holds the term. Tapping a result opens the editor in
 * update mode, and the clear menu item empties the field and hides the list.
 */
package com.gartezo.lifer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SearchMyNoteActivityTest {

    @Test
    public void searchesLiveHighlightsAndOpensEditor() {
        // Two visible notes in different categories, plus a hidden and a binned note in
        // "secretcat".
        CategoryActivityTest.note("apple pie", "生活", 0);
        int star = CategoryActivityTest.note("5*3 sums", "学习", 0);
        // a hidden note whose category holds the term: the OR group must not let it through
        CategoryActivityTest.note("private", "secretcat", 1);
        CategoryActivityTest.note("binned", "secretcat", 3);

        PageOneActivity main = Robolectric.buildActivity(PageOneActivity.class).setup().get();
        shadowOf(main).clickMenuItem(R.id.item_pageone_search);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(SearchMyNoteActivity.class.getName(), intent.getComponent().getClassName());
        SearchMyNoteActivity activity = Robolectric.buildActivity(SearchMyNoteActivity.class, intent).setup().get();
        EditText field = (EditText) activity.findViewById(R.id.edt_tool_search);
        ListView list = (ListView) activity.findViewById(R.id.search_list);

        // The typed term differs in case from "apple pie", yet matches it, and the highlight
        // covers characters 0 to 5, the length of "Apple".
        field.setText("Apple");
        assertEquals(1, list.getAdapter().getCount());
        // The row view is built straight from the adapter, so no layout pass is needed to inspect
        // it.
        TextView content = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.lv_content);
        Spanned text = (Spanned) content.getText();
        ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
        assertEquals(1, spans.length);
        assertEquals(0, text.getSpanStart(spans[0]));
        assertEquals(5, text.getSpanEnd(spans[0]));

        // Only the mode-1 and mode-3 notes hold this term, so the result list is empty.
        field.setText("secretcat");
        assertEquals(0, list.getAdapter().getCount());

        // A term with a star in it still finds exactly the note that holds it.
        field.setText("5*3");
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent edit = shadowOf(activity).getNextStartedActivity();
        assertEquals(EditMyNoteActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(star, edit.getIntExtra("mynote_id", -1));
        assertEquals("update", edit.getStringExtra("editModel"));

        // a new search screen starts empty, with no results from the earlier term
        SearchMyNoteActivity next = Robolectric.buildActivity(SearchMyNoteActivity.class, intent).setup().get();
        // A freshly built search screen keeps its result list invisible until something is typed.
        assertEquals(View.INVISIBLE, next.findViewById(R.id.search_list).getVisibility());

        // Clearing the search empties the field and hides the results of the first screen.
        shadowOf(activity).clickMenuItem(R.id.item_clear_search_note);
        assertEquals("", field.getText().toString());
        assertEquals(View.INVISIBLE, list.getVisibility());
    }
}
