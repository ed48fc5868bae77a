package danmudemo.danmu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;

import danmudemo.model.Danmu;

import java.util.List;

import master.flame.danmaku.controller.IDanmakuView;
import master.flame.danmaku.danmaku.model.BaseDanmaku;

/**
 * Puts danmus on the danmaku view, one after another, each as its icon followed by its text.
 * ADToast calls it from any thread, so the work on the view is posted to the main thread.
 */
public class DanmuControl {

    // Time between the starts of two danmus, in ms
    private static final long ADD_DANMU_TIME = 1200;

    private Context mContext;
    private IDanmakuView mDanmakuView;
    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public DanmuControl(Context context) {
        mContext = context;
    }

    public void setDanmakuView(IDanmakuView danmakuView) {
        mDanmakuView = danmakuView;
    }

    // A new list replaces what the view still shows
    public void setData(List<Danmu> danmus) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mDanmakuView.removeAllDanmakus(true);
            }
        });
    }

    public void addDanmuList(final List<Danmu> danmus) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                long time = mDanmakuView.getCurrentTime();
                for (int i = 0; i < danmus.size(); i++) {
                    addDanmu(danmus.get(i), time + i * ADD_DANMU_TIME);
                }
            }
        });
    }

    private void addDanmu(Danmu danmu, long time) {
        int iconSize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
                mContext.getResources().getDisplayMetrics());
        Drawable icon = ContextCompat.getDrawable(mContext, danmu.iconRes);
        icon.setBounds(0, 0, iconSize, iconSize);
        SpannableStringBuilder text = new SpannableStringBuilder("  " + danmu.content);
        text.setSpan(new ImageSpan(icon), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        BaseDanmaku danmaku = new BaseDanmaku();
        danmaku.text = text;
        danmaku.time = time;
        mDanmakuView.addDanmaku(danmaku);
    }
}
