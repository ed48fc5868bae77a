package com.ex.swiperlistview;

import android.animation.ObjectAnimator;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.TextView;

/**
 * One row of a {@link SwipeMenuListView}: the adapter's view at full width with the menu items laid
 * out to its right, off-screen until the row is scrolled left by the menu's width.
 */
class SwipeMenuLayout extends ViewGroup {

    private static final int ANIMATION_DURATION = 200;

    private final View contentView;
    final SwipeMenu menu;
    int position;
    private ObjectAnimator animator;

    SwipeMenuLayout(View contentView, SwipeMenu menu, final SwipeMenuListView listView) {
        super(listView.getContext());
        this.contentView = contentView;
        this.menu = menu;
        addView(contentView);
        for (final SwipeMenuItem item : menu.getRightMenuItems()) {
            TextView itemView = new TextView(getContext());
            itemView.setGravity(Gravity.CENTER);
            itemView.setText(item.getTitle());
            if (item.getTitleSize() > 0) {
                itemView.setTextSize(item.getTitleSize());
            }
            itemView.setTextColor(item.getTitleColor());
            itemView.setBackground(item.getBackground());
            itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listView.onMenuItemClick(SwipeMenuLayout.this, item);
                }
            });
            addView(itemView);
        }
    }

    View getContentView() {
        return contentView;
    }

    int getMenuWidth() {
        int width = 0;
        for (SwipeMenuItem item : menu.getRightMenuItems()) {
            width += item.getWidth();
        }
        return width;
    }

    boolean isOpen() {
        return getScrollX() > 0;
    }

    void smoothScrollTo(int x, Interpolator interpolator) {
        stopAnimation();
        animator = ObjectAnimator.ofInt(this, "scrollX", getScrollX(), x);
        animator.setDuration(ANIMATION_DURATION);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.start();
    }

    void closeNow() {
        stopAnimation();
        scrollTo(0, 0);
    }

    void stopAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        LayoutParams lp = contentView.getLayoutParams();
        int contentHeight = lp == null ? LayoutParams.WRAP_CONTENT : lp.height;
        contentView.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                getChildMeasureSpec(heightMeasureSpec, 0, contentHeight));
        int height = contentView.getMeasuredHeight();
        for (int i = 1; i < getChildCount(); i++) {
            getChildAt(i).measure(
                    MeasureSpec.makeMeasureSpec(menu.getRightMenuItems().get(i - 1).getWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        contentView.layout(0, 0, width, height);
        int x = width;
        for (int i = 1; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), height);
            x += child.getMeasuredWidth();
        }
    }
}
