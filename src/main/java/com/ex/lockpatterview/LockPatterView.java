package com.ex.lockpatterview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3x3 dot gesture lock. The finger joins dots (numbered 0-8, row by row); on lifting it the
 * pattern is reported as the string of the joined dots' numbers, or as "" when fewer than
 * {@link #MIN_POINTS} dots were joined.
 */
public class LockPatterView extends View {

    public interface OnPatterChangeLister {
        void onPatterStart(boolean isStart);

        void onPatterChange(String patter);
    }

    private static final int MIN_POINTS = 4;

    private OnPatterChangeLister lister;
    private final List<Integer> selected = new ArrayList<Integer>();
    private float moveX, moveY;
    private boolean drawing;
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public LockPatterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setColor(0xff4fc3f7);
        linePaint.setStrokeWidth(6 * getResources().getDisplayMetrics().density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void SetOnPatterChangeLister(OnPatterChangeLister lister) {
        this.lister = lister;
    }

    private float cellWidth() {
        return getWidth() / 3f;
    }

    private float cellHeight() {
        return getHeight() / 3f;
    }

    private float centerX(int dot) {
        return (dot % 3 + 0.5f) * cellWidth();
    }

    private float centerY(int dot) {
        return (dot / 3 + 0.5f) * cellHeight();
    }

    private float radius() {
        return Math.min(cellWidth(), cellHeight()) / 4f;
    }

    /** The dot under (x, y), or -1. */
    private int dotAt(float x, float y) {
        for (int dot = 0; dot < 9; dot++) {
            float dx = x - centerX(dot);
            float dy = y - centerY(dot);
            if (dx * dx + dy * dy <= radius() * radius() * 2.25f) {
                return dot;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        moveX = event.getX();
        moveY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                selected.clear();
                drawing = true;
                if (lister != null) {
                    lister.onPatterStart(true);
                }
                addDot(dotAt(moveX, moveY));
                break;
            case MotionEvent.ACTION_MOVE:
                addDot(dotAt(moveX, moveY));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                drawing = false;
                StringBuilder patter = new StringBuilder();
                if (selected.size() >= MIN_POINTS) {
                    for (int dot : selected) {
                        patter.append(dot);
                    }
                }
                selected.clear();
                if (lister != null) {
                    lister.onPatterChange(patter.toString());
                }
                break;
        }
        invalidate();
        return true;
    }

    private void addDot(int dot) {
        if (dot >= 0 && !selected.contains(dot)) {
            selected.add(dot);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 1; i < selected.size(); i++) {
            int a = selected.get(i - 1), b = selected.get(i);
            canvas.drawLine(centerX(a), centerY(a), centerX(b), centerY(b), linePaint);
        }
        if (drawing && !selected.isEmpty()) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), moveX, moveY, linePaint);
        }
        for (int dot = 0; dot < 9; dot++) {
            dotPaint.setColor(selected.contains(dot) ? 0xff4fc3f7 : Color.LTGRAY);
            canvas.drawCircle(centerX(dot), centerY(dot), radius(), dotPaint);
        }
    }
}
