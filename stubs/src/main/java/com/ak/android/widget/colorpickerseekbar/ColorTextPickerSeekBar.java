// Stand-in for the unserved colorpickerseekbar library: the text-colour bar, the same colour scale
// as ColorPickerSeekBar with its own listener type.
package com.ak.android.widget.colorpickerseekbar;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ColorTextPickerSeekBar extends ColorPickerSeekBar {

    public interface OnColorTXSeekBarChangeListener {
        void onColorChanged(SeekBar seekBar, int textColor, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    public ColorTextPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorTXSeekbarChangeListener(final OnColorTXSeekBarChangeListener listener) {
        setOnColorSeekbarChangeListener(new OnColorSeekBarChangeListener() {
            @Override
            public void onColorChanged(SeekBar seekBar, int color, boolean fromUser) {
                listener.onColorChanged(seekBar, color, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                listener.onStartTrackingTouch(seekBar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                listener.onStopTrackingTouch(seekBar);
            }
        });
    }
}
