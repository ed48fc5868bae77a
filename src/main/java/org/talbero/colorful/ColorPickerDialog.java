/*
 * Builds a four-column grid of square colour views, one per theme colour, and makes it the
 * dialog's content. Tapping a view passes its colour to the listener, if one is set, and then
 * closes the dialog.
 */
package org.talbero.colorful;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.GridLayout;

/**
 * A dialog of colour swatches, one for each {@link Colorful.ThemeColor}; a tap reports the colour
 * and closes the dialog.
 */
public class ColorPickerDialog extends Dialog {

    public interface OnColorSelectedListener {
        void onColorSelected(Colorful.ThemeColor color);
    }

    private OnColorSelectedListener listener;

    public ColorPickerDialog(Context context) {
        super(context);
        GridLayout grid = new GridLayout(context);
        grid.setColumnCount(4);
        // 56dp in pixels, e.g. 168 at density 3; the margin below is an eighth of that, 21 px.
        int size = (int) (56 * context.getResources().getDisplayMetrics().density);
        for (final Colorful.ThemeColor color : Colorful.ThemeColor.values()) {
            View swatch = new View(context);
            swatch.setBackgroundColor(color.getColor());
            // The enum name serves as the spoken label of a swatch that has no text.
            swatch.setContentDescription(color.name());
            swatch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener is read at tap time, so it may be set after the dialog is
                    // built.
                    if (listener != null) {
                        listener.onColorSelected(color);
                    }
                    dismiss();
                }
            });
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            params.width = size;
            params.height = size;
            params.setMargins(size / 8, size / 8, size / 8, size / 8);
            grid.addView(swatch, params);
        }
        setContentView(grid);
    }

    public void setOnColorSelectedListener(OnColorSelectedListener listener) {
        this.listener = listener;
    }
}
