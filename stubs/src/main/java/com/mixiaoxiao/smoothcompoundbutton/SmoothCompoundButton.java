// Stand-in for the unserved SmoothCompoundButton library (com.mixiaoxiao.smoothcompoundbutton): a
// plain CheckBox whose change listener is told the button and its new state.
package com.mixiaoxiao.smoothcompoundbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CheckBox;
import android.widget.CompoundButton;

public class SmoothCompoundButton extends CheckBox {

    public interface OnCheckedChangeListener {
        void onCheckedChanged(SmoothCompoundButton button, boolean isChecked);
    }

    public SmoothCompoundButton(Context context) {
        super(context);
    }

    public SmoothCompoundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener listener) {
        super.setOnCheckedChangeListener(listener == null ? null : new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                listener.onCheckedChanged(SmoothCompoundButton.this, isChecked);
            }
        });
    }
}
