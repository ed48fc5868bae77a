// Stand-in for the unserved RxMarkdown library (com.yydcdut.rxmarkdown): the TextView that shows
// the styled text RxMarkdown renders.
package com.yydcdut.rxmarkdown;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class RxMDTextView extends TextView {

    public RxMDTextView(Context context) {
        super(context);
    }

    public RxMDTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
