/*
 * Draws an on/off switch whose appearance depends only on the opened flag. A tap goes through
 * performClick: without a listener it flips the flag itself, and with one it only reports the
 * requested direction, so the listener must call setOpened or toggleSwitch for the change to show.
 * Both setters store the flag and redraw. The preferred size is 52 by 32 dp.
 */
package com.gartezo.lifer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * An on/off switch drawn as a rounded track with a round knob. A tap asks the listener to turn it
 * on or off (the listener then calls setOpened); without a listener the tap flips it directly.
 */
public class SwitchView extends View {

    /**
     * Called with the direction the tap asks for; the switch itself stays unchanged until
     * setOpened is called.
     */
    public interface OnStateChangedListener {
        void toggleToOn(View view);

        void toggleToOff(View view);
    }

    private static final int COLOR_TRACK_ON = Color.parseColor("#4cd864");
    private static final int COLOR_TRACK_OFF = Color.parseColor("#e3e3e3");

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();
    private boolean opened;
    private OnStateChangedListener onStateChangedListener;

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable, so View's own touch handling turns a tap into a call to performClick.
        setClickable(true);
    }

    public boolean isOpened() {
        return opened;
    }

    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    /**
     * Same effect as setOpened.
     */
    public void toggleSwitch(boolean opened) {
        setOpened(opened);
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        onStateChangedListener = listener;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (onStateChangedListener == null) {
            setOpened(!opened);
        } else if (opened) {
            onStateChangedListener.toggleToOff(this);
        } else {
            onStateChangedListener.toggleToOn(this);
        }
        // Returns true even when the listener leaves the state unchanged.
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps an exact size from the parent and caps the preferred size at an
        // at-most limit; at density 2 the preferred size is 104 by 64 px.
        setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
                resolveSize((int) (32 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        // The radius is half the smaller content side; the track spans the full content width and
        // is 2 times radius high, centred vertically. With 104 by 64 and no padding: radius 32,
        // track from 0,0 to 104,64.
        float radius = Math.min(width, height) / 2;
        float top = getPaddingTop() + height / 2 - radius;
        track.set(getPaddingLeft(), top, getPaddingLeft() + width, top + 2 * radius);
        paint.setColor(opened ? COLOR_TRACK_ON : COLOR_TRACK_OFF);
        canvas.drawRoundRect(track, radius, radius, paint);
        // The knob's centre sits one radius inside the right end when on and the left end when
        // off; at 0.85 times the radius, a ring of track colour shows around it.
        float knobX = opened ? track.right - radius : track.left + radius;
        paint.setColor(Color.WHITE);
        canvas.drawCircle(knobX, track.centerY(), radius * 0.85f, paint);
    }
}
