/*
 * Holds a list of tags and, in drawTags, rebuilds one child view per tag. It places the children
 * left to right and starts a new row when the next one would not fit. onMeasure and onLayout walk
 * the children with the same wrap rule, so the laid-out rows match the measured height. add and
 * remove only change the list. The screen changes at the next drawTags, which setTagEdittable and
 * setTagsCountList also call.
 */
package tagview.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import tagview.entity.Tag;

/**
 * A cloud of tags that wraps into rows. Each tag shows its note count. The last tag is the "add"
 * tag: it is shown only in edit mode and reports a tap through {@link OnTagPlusListener}. In edit
 * mode every other tag carries a "×" that reports through {@link OnTagDeleteListener}. The view
 * never removes a tag itself; the listener does that with {@link #remove(int)} and {@link #drawTags()}.
 */
public class TagCloudLinkView extends ViewGroup {

    public interface OnTagSelectListener {
        void onTagSelected(Tag tag, int position);
    }

    public interface OnTagDeleteListener {
        void onTagDeleted(Tag tag, int position);
    }

    public interface OnTagPlusListener {
        void onTagPlus(Tag tag, int position);
    }

    /**
     * The last entry is always treated as the add tag, so outside edit mode every entry but the
     * last is shown.
     */
    private final List<Tag> tags = new ArrayList<Tag>();
    /**
     * Counts line up with tags by index. A tag past the end of the array shows no count, and the
     * empty default shows none at all.
     */
    private int[] counts = new int[0];
    private boolean editable;
    private OnTagSelectListener selectListener;
    private OnTagDeleteListener deleteListener;
    private OnTagPlusListener plusListener;
    /**
     * Space in pixels between tags and between rows: 6dp.
     */
    private final int gap;

    public TagCloudLinkView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = dp(6);
    }

    public void add(Tag tag) {
        tags.add(tag);
    }

    /** The view's own list: changes to it show at the next {@link #drawTags()}. */
    public List<Tag> getTags() {
        return tags;
    }

    public void remove(int position) {
        tags.remove(position);
    }

    public void setTagEdittable(boolean editable) {
        this.editable = editable;
        drawTags();
    }

    public void setTagsCountList(int[] counts) {
        this.counts = counts;
        drawTags();
    }

    public void setOnTagSelectListener(OnTagSelectListener listener) {
        selectListener = listener;
    }

    public void setOnTagDeleteListener(OnTagDeleteListener listener) {
        deleteListener = listener;
    }

    public void setOnTagPlusListener(OnTagPlusListener listener) {
        plusListener = listener;
    }

    public void drawTags() {
        // Every call discards and recreates all tag views, so labels, counts and listeners follow
        // the current list.
        removeAllViews();
        for (int i = 0; i < tags.size(); i++) {
            final Tag tag = tags.get(i);
            final int position = i;
            final boolean plus = i == tags.size() - 1;
            // Outside edit mode the loop stops at the add tag. So a list of one tag draws nothing,
            // and neither does an empty list.
            if (plus && !editable) {
                break;
            }
            LinearLayout item = new LinearLayout(getContext());
            item.setGravity(Gravity.CENTER_VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setCornerRadius(dp(14));
            bg.setColor(plus ? Color.parseColor("#ff4caf50") : Color.parseColor("#ff2196f3"));
            item.setBackground(bg);
            item.setPadding(dp(10), dp(4), dp(10), dp(4));

            // For example, a tag "Work" with count 3 shows "Work  3". The add tag shows "+ "
            // before its text and never a count.
            TextView text = textView(plus ? "+ " + tag.getText()
                    : tag.getText() + (i < counts.length ? "  " + counts[i] : ""));
            // The position is fixed when the view is drawn, so after a remove the views must be
            // redrawn before positions match the list again.
            text.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (plus) {
                        if (plusListener != null) plusListener.onTagPlus(tag, position);
                    } else if (selectListener != null) {
                        selectListener.onTagSelected(tag, position);
                    }
                }
            });
            item.addView(text);
            if (editable && !plus) {
                TextView delete = textView("  ×");
                delete.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (deleteListener != null) deleteListener.onTagDeleted(tag, position);
                    }
                });
                item.addView(delete);
            }
            addView(item);
        }
    }

    private TextView textView(String s) {
        TextView t = new TextView(getContext());
        t.setText(s);
        t.setTextColor(Color.WHITE);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        return t;
    }

    private int dp(int v) {
        return Math.round(v * getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        // An unspecified width is treated as endless so nothing wraps; the measured width then
        // comes from the widest row.
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            width = Integer.MAX_VALUE;
        }
        int inner = width - getPaddingLeft() - getPaddingRight();
        int x = 0, rowHeight = 0, height = 0, widest = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Each child is measured no wider than the inner width, so a tag longer than a row is
            // held to the row's width.
            child.measure(MeasureSpec.makeMeasureSpec(Math.max(inner, 0), MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            // Wraps only when the row already holds a tag. For example, with inner width 300 and
            // gap 6, tags 120 wide sit at x 0 and 126, and a third would end at 372, so it starts
            // a new row.
            if (x > 0 && x + child.getMeasuredWidth() > inner) {
                height += rowHeight + gap;
                x = 0;
                rowHeight = 0;
            }
            x += child.getMeasuredWidth() + gap;
            // x already includes the trailing gap, so the widest row is counted with one gap at
            // its end.
            widest = Math.max(widest, x);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight());
        }
        // Adds the last row, which the loop never closes; with no children the height is just the
        // padding.
        height += rowHeight + getPaddingTop() + getPaddingBottom();
        int w = width == Integer.MAX_VALUE ? widest + getPaddingLeft() + getPaddingRight() : width;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Rows break by the width actually given here, which is the same rule onMeasure used with
        // its own width.
        int inner = r - l - getPaddingLeft() - getPaddingRight();
        int x = 0, y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Same wrap rule as onMeasure: a child starts a new row only when the current row is
            // not empty.
            if (x > 0 && x + w > inner) {
                y += rowHeight + gap;
                x = 0;
                rowHeight = 0;
            }
            child.layout(getPaddingLeft() + x, y, getPaddingLeft() + x + w, y + h);
            x += w + gap;
            rowHeight = Math.max(rowHeight, h);
        }
    }
}
