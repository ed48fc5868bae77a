// Stand-in for the unserved android-spinnerwheel library: a vertical spinning wheel of items
// (three rows shown, the middle one is the current item). It is dragged with a finger or scrolled
// by code; scrolling settles on an item and tells the changing and scrolling listeners.
package antistatic.spinnerwheel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Interpolator;

import antistatic.spinnerwheel.adapters.NumericWheelAdapter;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractWheel extends View {
    private static final int VISIBLE_ITEMS = 3;

    private NumericWheelAdapter adapter;
    private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
    private boolean cyclic;
    private Interpolator interpolator;
    private ValueAnimator animator;
    /** Scroll position in items: the current item plus the part of the next one scrolled so far. */
    private float position;
    private int currentItem;
    private float lastTouchY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(24 * getResources().getDisplayMetrics().scaledDensity);
    }

    /**
     * Only the numeric adapter is taken, and onDraw paints its text with one Paint. The library's
     * setViewAdapter takes any WheelViewAdapter and shows the item views that adapter builds.
     */
    public void setViewAdapter(NumericWheelAdapter viewAdapter) {
        adapter = viewAdapter;
        invalidate();
    }

    public void setCyclic(boolean isCyclic) {
        cyclic = isCyclic;
    }

    public void setInterpolator(Interpolator interpolator) {
        this.interpolator = interpolator;
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    public void setCurrentItem(int index) {
        stopAnimation();
        moveTo(index);
        position = currentItem;
    }

    /** Scrolls the wheel by the given number of items in the given time. */
    public void scroll(int itemsToScroll, int time) {
        stopAnimation();
        notifyScrollingStarted();
        animator = ValueAnimator.ofFloat(position, position + itemsToScroll);
        animator.setDuration(time);
        if (interpolator != null) {
            animator.setInterpolator(interpolator);
        }
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                scrollTo((Float) animation.getAnimatedValue());
            }
        });
        final ValueAnimator started = animator;
        animator.addListener(new android.animation.AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(android.animation.Animator animation) {
                if (animator == started) {
                    animator = null;
                    settle();
                }
            }
        });
        animator.start();
    }

    private void stopAnimation() {
        if (animator != null) {
            ValueAnimator running = animator;
            animator = null;
            running.cancel();
            notifyScrollingFinished();
        }
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /** Makes the item at index (wrapped on a cyclic wheel, clamped otherwise) the current one. */
    private void moveTo(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (cyclic) {
            index = ((index % count) + count) % count;
        } else {
            index = Math.max(0, Math.min(count - 1, index));
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    private void scrollTo(float newPosition) {
        int count = itemsCount();
        if (!cyclic && count > 0) {
            newPosition = Math.max(0, Math.min(count - 1, newPosition));
        }
        position = newPosition;
        moveTo(Math.round(position));
    }

    private void settle() {
        moveTo(Math.round(position));
        position = currentItem;
        invalidate();
        notifyScrollingFinished();
    }

    private void notifyScrollingStarted() {
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingStarted(this);
        }
    }

    private void notifyScrollingFinished() {
        for (OnWheelScrollListener listener : scrollingListeners) {
            listener.onScrollingFinished(this);
        }
    }

    private float itemHeight() {
        return Math.max(1, getHeight() / (float) VISIBLE_ITEMS);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                stopAnimation();
                lastTouchY = event.getY();
                notifyScrollingStarted();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Dragging up brings the next items to the middle.
                scrollTo(position + (lastTouchY - event.getY()) / itemHeight());
                lastTouchY = event.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                settle();
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        float h = itemHeight();
        float centerY = getHeight() / 2f;
        Paint.FontMetrics fm = paint.getFontMetrics();
        float textOffset = -(fm.ascent + fm.descent) / 2;
        int first = (int) Math.floor(position) - VISIBLE_ITEMS / 2 - 1;
        for (int i = first; i <= first + VISIBLE_ITEMS + 2; i++) {
            int index = i;
            if (cyclic) {
                index = ((i % count) + count) % count;
            } else if (i < 0 || i >= count) {
                continue;
            }
            float y = centerY + (i - position) * h;
            float distance = Math.min(1f, Math.abs(i - position) / (VISIBLE_ITEMS / 2f + 0.5f));
            paint.setColor(Color.argb((int) (255 * (1 - 0.7f * distance)), 0x33, 0x33, 0x33));
            canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, y + textOffset, paint);
        }
    }
}
