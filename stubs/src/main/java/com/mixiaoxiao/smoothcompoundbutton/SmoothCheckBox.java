// Stand-in for the unserved SmoothCompoundButton library (com.mixiaoxiao.smoothcompoundbutton): its
// check box, a SmoothCompoundButton.
package com.mixiaoxiao.smoothcompoundbutton;

import android.content.Context;
import android.util.AttributeSet;

public class SmoothCheckBox extends SmoothCompoundButton {

    public SmoothCheckBox(Context context) {
        super(context);
    }

    public SmoothCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
