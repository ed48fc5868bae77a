/*
 * Shows a top-pinned sheet inflated from actionsheet_paint_write with three tappable views and
 * reports the chosen one as an integer. The shouxie view gives 9, the tuya view gives 10 and the
 * frame-top button gives 0. Each listener calls the callback first and then dismisses whichever
 * dialog dlgWrite holds at that moment, which is the one from the latest showSheet call. Touching
 * outside cancels the sheet without calling the callback.
 */
package com.gartezo.lifer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ActionSheetPaintAndWrite {

    public interface OnPaintWriteActionSheetSelected {
        void onClick(int whichButton);
    }

    static MyDialogWrite dlgWrite = null;

    private ActionSheetPaintAndWrite() {

    }

    /**
     * actionSheetSelected must be non-null or the first tap throws; cancelListener may be null.
     */
    public static Dialog showSheet(Context context, final OnPaintWriteActionSheetSelected actionSheetSelected, DialogInterface.OnCancelListener cancelListener) {
        dlgWrite = new MyDialogWrite(context, R.style.ActionSheetFromTop);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.actionsheet_paint_write, null);
        // 10000 pixels exceeds any screen width, so the sheet stretches across the window.
        layout.setMinimumWidth(10000);
        Button actionsheet_paint_write_frametop = (Button) layout
                .findViewById(R.id.actionsheet_paint_write_frametop);
        TextView shouxie = (TextView) layout.findViewById(R.id.actionsheet_paint_write_shouxie);
        TextView tuya = (TextView) layout.findViewById(R.id.actionsheet_paint_write_tuya);
        shouxie.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(9);
                dlgWrite.dismiss();
            }
        });
        tuya.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(10);
                dlgWrite.dismiss();
            }
        });
        actionsheet_paint_write_frametop.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(0);
                dlgWrite.dismiss();
            }
        });
        android.view.WindowManager.LayoutParams lp = dlgWrite.getWindow().getAttributes();
        lp.x = 0;
        // With TOP gravity, the negative y offset asks for the sheet to sit as high as the window
        // manager allows.
        lp.y = -1000;
        lp.gravity = Gravity.TOP;
        dlgWrite.onWindowAttributesChanged(lp);
        dlgWrite.setCanceledOnTouchOutside(true);
        // Cancel reaches only this optional listener. Without one, an outside touch closes the
        // sheet silently.
        if (cancelListener != null) {
            dlgWrite.setOnCancelListener(cancelListener);
        }
        dlgWrite.setContentView(layout);
        dlgWrite.show();
        return dlgWrite;
    }
}
