package com.gartezo.lifer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * Draws the whole content of a scroll view, also the part scrolled out of sight, into one bitmap.
 */
public class ScreenShot {

    /** Height of everything inside the scroll view, in pixels. */
    public static int getScrollViewHeight(MscrollView scrollView) {
        int height = 0;
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            height += scrollView.getChildAt(i).getHeight();
        }
        return height;
    }

    /** The scroll view's content drawn on a bgColor background. */
    public static Bitmap getShareBitmapByView(Context context, MscrollView scrollView, int bgColor) {
        Bitmap bitmap = Bitmap.createBitmap(scrollView.getWidth(), getScrollViewHeight(scrollView), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(bgColor);
        for (int i = 0; i < scrollView.getChildCount(); i++) {
            View child = scrollView.getChildAt(i);
            canvas.save();
            canvas.translate(child.getLeft(), child.getTop());
            child.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }
}
