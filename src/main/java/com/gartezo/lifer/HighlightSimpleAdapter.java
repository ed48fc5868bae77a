/*
 * Extends SimpleAdapter so that each text bind goes through setViewText, where matches of the term
 * fixed at construction get a colour span. The "preview" key feeds two views in each row.
 */
package com.gartezo.lifer;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The search results list: rows of notelist_itemformat filled from the row maps, with every
 * occurrence of the search term coloured.
 */
public class HighlightSimpleAdapter extends SimpleAdapter {

    private final String highlight;

    public HighlightSimpleAdapter(Context context, ArrayList<HashMap<String, Object>> data, String highlight) {
        super(context, data, R.layout.notelist_itemformat,
                new String[]{"preview", "preview", "createtime", "starstate", "subtitle", "category", "title"},
                new int[]{R.id.lv_char_view, R.id.lv_content, R.id.lv_time, R.id.lv_like, R.id.lv_title,
                        R.id.lv_category, R.id.lv_subtitle});
        this.highlight = highlight;
    }

    @Override
    public void setViewText(TextView v, String text) {
        // With an empty term, every index would match and the skip step below would be -1, so the
        // loop would never advance. Null or empty therefore shows plain text.
        if (highlight == null || highlight.isEmpty()) {
            v.setText(text);
            return;
        }
        SpannableString span = new SpannableString(text);
        for (int i = 0; i + highlight.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, highlight, 0, highlight.length())) {
                span.setSpan(new ForegroundColorSpan(Color.parseColor("#ffff5722")), i,
                        i + highlight.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The index skips past each match, so spans never overlap. Matching is
                // case-insensitive: searching "aa" in "AaAa" hits at 0, the index jumps to 2, it
                // hits again there, and the spans are 0-2 and 2-4.
                i += highlight.length() - 1;
            }
        }
        v.setText(span);
    }
}
