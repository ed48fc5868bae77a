// Stand-in for the unserved colorpickerseekbar library: a SeekBar whose positions run from black
// through the hues to white and whose listener reports the ARGB colour of the position.
package com.ak.android.widget.colorpickerseekbar;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class ColorPickerSeekBar extends SeekBar {

    public interface OnColorSeekBarChangeListener {
        void onColorChanged(SeekBar seekBar, int color, boolean fromUser);

        void onStartTrackingTouch(SeekBar seekBar);

        void onStopTrackingTouch(SeekBar seekBar);
    }

    /** 0 is black, 1..360 the hues, 361 white. */
    private static final int WHITE = 361;

    public ColorPickerSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        setMax(WHITE);
    }

    /** The colour of a position on the bar. */
    public static int colorAt(int progress) {
        if (progress <= 0) {
            return Color.BLACK;
        }
        if (progress >= WHITE) {
            return Color.WHITE;
        }
        return Color.HSVToColor(new float[]{progress - 1, 1f, 1f});
    }

    public void setOnColorSeekbarChangeListener(final OnColorSeekBarChangeListener listener) {
        setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                listener.onColorChanged(seekBar, colorAt(progress), fromUser);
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
