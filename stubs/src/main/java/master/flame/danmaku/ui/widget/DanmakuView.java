// Stand-in for the unserved DanmakuFlameMaster library (master.flame.danmaku): not a renderer, a
// plain view that shows each added item as a line of text moving from right to left, in turns over
// a few lanes, from the item's start time on. An item that has crossed waits out of sight, left of
// the view, until the items are removed.
package master.flame.danmaku.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Color;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;

public class DanmakuView extends FrameLayout implements IDanmakuView {

    private static final int LANES = 5;
    private static final long DURATION = 8000;

    private final long startTime = SystemClock.uptimeMillis();
    private int added;

    public DanmakuView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void addDanmaku(BaseDanmaku item) {
        final TextView child = new TextView(getContext());
        child.setText(item.text);
        child.setSingleLine(true);
        child.setTextColor(Color.WHITE);
        child.setTextSize(16);
        child.setShadowLayer(3, 1, 1, Color.BLACK);
        child.setVisibility(View.INVISIBLE);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.topMargin = (added++ % LANES) * (int) (child.getLineHeight() * 1.3f);
        addView(child, params);

        ValueAnimator move = ValueAnimator.ofFloat(0f, 1f);
        move.setDuration(DURATION);
        move.setStartDelay(Math.max(0, item.time - getCurrentTime()));
        move.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float way = getWidth() + child.getWidth();
                child.setTranslationX(getWidth() - way * animation.getAnimatedFraction());
                child.setVisibility(View.VISIBLE);
            }
        });
        child.setTag(move);
        move.start();
    }

    @Override
    public void removeAllDanmakus(boolean isClearDanmakusOnScreen) {
        for (int i = 0; i < getChildCount(); i++) {
            ((ValueAnimator) getChildAt(i).getTag()).cancel();
        }
        removeAllViews();
    }

    @Override
    public long getCurrentTime() {
        return SystemClock.uptimeMillis() - startTime;
    }
}
