// Stand-in for the unserved AVLoadingIndicatorView library: RecordActivity only declares a field of
// this type, so a plain View is all that is needed.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AVLoadingIndicatorView extends View {

    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
