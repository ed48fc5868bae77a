/*
 * Keeps each finger stroke as a Path and its own Paint in two parallel lists, so index i of paths
 * is always drawn with index i of paints. A touch-down starts a new pair, moves extend the last
 * path, and onDraw replays every pair on a white background. Undo and redo move the last pair
 * between the drawn lists and the undone lists, and any new stroke empties the undone lists.
 * saveBitmap renders the view through the same onDraw into a bitmap and writes it as PNG.
 */
package com.gartezo.lifer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Drawing surface of the doodle and handwriting screens: each finger stroke is kept with its own
 * paint, so strokes can be undone and redone. The eraser paints the white background colour.
 */
public class PaintView extends View {

    /**
     * Stroke widths in pixels; index 5 (30) is also the fixed eraser width.
     */
    private static final float[] SIZES = {3, 6, 10, 15, 22, 30};
    /**
     * Chosen 1-based through selectPaintColor; index 0 is the starting colour.
     */
    private static final int[] COLORS = {0xff000000, 0xff9e9e9e, 0xfff44336, 0xffff9800,
            0xffffeb3b, 0xff4caf50, 0xff009688, 0xff2196f3, 0xff3f51b5, 0xff9c27b0, 0xffe91e63,
            0xff795548, 0xff8bc34a, 0xff00bcd4, 0xffff5722, 0xff607d8b};

    /**
     * Every method adds to or removes from paths and paints together, which keeps the two lists
     * the same length for onDraw's shared index.
     */
    private final List<Path> paths = new ArrayList<>();
    private final List<Paint> paints = new ArrayList<>();
    /**
     * Used as redo stacks: the last element is the most recently undone stroke.
     */
    private final List<Path> undonePaths = new ArrayList<>();
    private final List<Paint> undonePaints = new ArrayList<>();
    private boolean eraser;
    private int color = COLORS[0];
    private float size = SIZES[1];

    public PaintView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.WHITE);
        for (int i = 0; i < paths.size(); i++) {
            canvas.drawPath(paths.get(i), paints.get(i));
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // A new Paint for each stroke means a later change of colour or size leaves earlier
            // strokes as they were.
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // An eraser stroke is an ordinary white stroke; it hides lines only because the
            // background drawn in onDraw is also white, and it appears as white pixels in the
            // saved PNG.
            paint.setColor(eraser ? Color.WHITE : color);
            paint.setStrokeWidth(eraser ? SIZES[5] : size);
            Path path = new Path();
            path.moveTo(event.getX(), event.getY());
            paths.add(path);
            paints.add(paint);
            // Once a new stroke begins, earlier undone strokes can no longer be redone.
            undonePaths.clear();
            undonePaints.clear();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE && !paths.isEmpty()) {
            paths.get(paths.size() - 1).lineTo(event.getX(), event.getY());
        }
        invalidate();
        // Returning true for the down event is what makes the view receive the following move
        // events of that gesture.
        return true;
    }

    public void removeAllPaint() {
        paths.clear();
        paints.clear();
        undonePaths.clear();
        undonePaints.clear();
        invalidate();
    }

    public void undo() {
        if (!paths.isEmpty()) {
            // With strokes A, B, C: undo leaves A, B and undone [C]; a second undo leaves A and
            // undone [C, B]; redo then restores B first, then C.
            undonePaths.add(paths.remove(paths.size() - 1));
            undonePaints.add(paints.remove(paints.size() - 1));
            invalidate();
        }
    }

    public void redo() {
        if (!undonePaths.isEmpty()) {
            paths.add(undonePaths.remove(undonePaths.size() - 1));
            paints.add(undonePaints.remove(undonePaints.size() - 1));
            invalidate();
        }
    }

    /** 0 brush, 1 eraser. */
    public void selectPaintStyle(int style) {
        eraser = style == 1;
    }

    /** 0 (thinnest) to 5. */
    public void selectPaintSize(int index) {
        // Indexes outside 0 to 5 throw ArrayIndexOutOfBoundsException; the eraser flag is
        // untouched, so while erasing the width stays SIZES[5].
        size = SIZES[index];
    }

    /** 1 to 16; also takes the brush back from the eraser. */
    public void selectPaintColor(int index) {
        // For example, index 1 gives COLORS[0], the starting colour; 0 or 17 throws.
        color = COLORS[index - 1];
        eraser = false;
    }

    /** Writes the drawing as a PNG under /notes/ on external storage; null when nothing is drawn or writing fails. */
    public String saveBitmap() {
        if (paths.isEmpty()) {
            return null;
        }
        // The bitmap takes the view's current size, and draw() calls onDraw, so the white
        // background is part of the image.
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        draw(new Canvas(bitmap));
        File dir = new File(Environment.getExternalStorageDirectory() + "/notes/");
        dir.mkdirs();
        // The millisecond timestamp gives each save its own file name.
        File file = new File(dir, "iMoodPaint" + System.currentTimeMillis() + ".png");
        // try-with-resources closes the stream whether compress succeeds or an IOException is
        // thrown.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            return null;
        }
        return file.getAbsolutePath();
    }
}
