package com.ex.swiperlistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.animation.Interpolator;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.WrapperListAdapter;

/**
 * A ListView whose rows carry a right-hand menu built by a {@link SwipeMenuCreator}. Swiping a row
 * to the left reveals its menu; swiping back, or touching anywhere else, closes it. Tapping a menu
 * item reports (position, true, menu, item) and closes the row unless the listener returns true.
 * The adapter handed to setAdapter is wrapped, but its items are still what getItemAtPosition and
 * getAdapter().getItem return.
 */
public class SwipeMenuListView extends ListView {

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, boolean isRightMenu, SwipeMenu menu, SwipeMenuItem item);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);

        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator menuCreator;
    private OnMenuItemClickListener onMenuItemClickListener;
    private OnSwipeListener onSwipeListener;
    private Interpolator openInterpolator;
    private final int touchSlop;

    private float downX;
    private float downY;
    private int touchPosition;
    private int startScroll;
    private SwipeMenuLayout touchRow;
    private SwipeMenuLayout openRow;
    private boolean swiping;
    private boolean swallowGesture;

    public SwipeMenuListView(Context context) {
        this(context, null);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.listViewStyle);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOpenInterpolator(Interpolator interpolator) {
        openInterpolator = interpolator;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        onMenuItemClickListener = listener;
    }

    public void setOnSwipeListener(OnSwipeListener listener) {
        onSwipeListener = listener;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        openRow = null;
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    void onMenuItemClick(SwipeMenuLayout row, SwipeMenuItem item) {
        boolean keepOpen = onMenuItemClickListener != null
                && onMenuItemClickListener.onMenuItemClick(row.position, true, row.menu, item);
        if (!keepOpen) {
            row.smoothScrollTo(0, null);
            if (openRow == row) {
                openRow = null;
            }
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                swiping = false;
                swallowGesture = false;
                downX = ev.getX();
                downY = ev.getY();
                touchPosition = pointToPosition((int) downX, (int) downY);
                View child = getChildAt(touchPosition - getFirstVisiblePosition());
                touchRow = child instanceof SwipeMenuLayout && ((SwipeMenuLayout) child).getMenuWidth() > 0
                        ? (SwipeMenuLayout) child : null;
                if (openRow != null) {
                    boolean onOpenMenu = touchRow == openRow
                            && downX - openRow.getLeft() >= openRow.getWidth() - openRow.getScrollX();
                    if (!onOpenMenu) {
                        // A touch outside the open menu only closes it.
                        openRow.smoothScrollTo(0, null);
                        openRow = null;
                        swallowGesture = true;
                        return true;
                    }
                }
                if (touchRow != null) {
                    touchRow.stopAnimation();
                    startScroll = touchRow.getScrollX();
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (swallowGesture) {
                    return true;
                }
                float dx = ev.getX() - downX;
                if (!swiping && touchRow != null && Math.abs(dx) > touchSlop
                        && Math.abs(dx) > Math.abs(ev.getY() - downY)) {
                    swiping = true;
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeStart(touchPosition);
                    }
                    MotionEvent cancel = MotionEvent.obtain(ev);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.dispatchTouchEvent(cancel);
                    cancel.recycle();
                }
                if (swiping) {
                    int x = Math.max(0, Math.min(touchRow.getMenuWidth(), startScroll - (int) dx));
                    touchRow.scrollTo(x, 0);
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swallowGesture) {
                    return true;
                }
                if (swiping) {
                    swiping = false;
                    if (touchRow.getScrollX() > touchRow.getMenuWidth() / 2) {
                        touchRow.smoothScrollTo(touchRow.getMenuWidth(), openInterpolator);
                        openRow = touchRow;
                    } else {
                        touchRow.smoothScrollTo(0, null);
                    }
                    if (onSwipeListener != null) {
                        onSwipeListener.onSwipeEnd(touchPosition);
                    }
                    return true;
                }
                break;
            default:
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Puts each row of the wrapped adapter into a SwipeMenuLayout with the creator's menu. */
    private class MenuAdapter implements WrapperListAdapter {

        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (menuCreator == null) {
                return adapter.getView(position, convertView, parent);
            }
            SwipeMenuLayout row = convertView instanceof SwipeMenuLayout ? (SwipeMenuLayout) convertView : null;
            View content = adapter.getView(position, row == null ? null : row.getContentView(), parent);
            if (row == null || row.getContentView() != content) {
                SwipeMenu menu = new SwipeMenu();
                menuCreator.create(menu);
                row = new SwipeMenuLayout(content, menu, SwipeMenuListView.this);
            }
            if (row == openRow) {
                openRow = null;
            }
            row.closeNow();
            row.position = position;
            return row;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return adapter.isEmpty();
        }

        @Override
        public boolean areAllItemsEnabled() {
            return adapter.areAllItemsEnabled();
        }

        @Override
        public boolean isEnabled(int position) {
            return adapter.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
