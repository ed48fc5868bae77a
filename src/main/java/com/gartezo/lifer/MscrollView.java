package com.gartezo.lifer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * The share preview's scroll view; ScreenShot measures and draws its whole content.
 */
public class MscrollView extends ScrollView {

    public MscrollView(Context context) {
        super(context);
    }

    public MscrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MscrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
