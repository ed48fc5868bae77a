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

/**
 * Static helper for the sheet that chooses between handwriting and painting.
 */
public class ActionSheetPaintAndWrite {

    public interface OnPaintWriteActionSheetSelected {
        void onClick(int whichButton);
    }

    /**
     * Replaced on every showSheet call; click handlers dismiss whichever sheet was created last.
     */
    static MyDialogWrite dlgPic = null;

    private ActionSheetPaintAndWrite() {

    }

    public static Dialog showSheet(Context context, final OnPaintWriteActionSheetSelected actionSheetSelected, DialogInterface.OnCancelListener cancelListener) {
        dlgPic = new MyDialogWrite(context, R.style.ActionSheetFromTop);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.actionsheet_paint_write, null);
        layout.setMinimumWidth(10000);
        Button actionsheet_actionsheet_paint_write_frametop_frametop = (Button) layout
                .findViewById(R.id.actionsheet_paint_write_frametop);
        TextView shouxie = (TextView) layout.findViewById(R.id.actionsheet_paint_write_shouxie);
        TextView tuya = (TextView) layout.findViewById(R.id.actionsheet_paint_write_tuya);
        // Handwriting reports 9, painting 10 and the top frame 0; the caller must match these
        // values.
        shouxie.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(9);
                dlgPic.dismiss();
            }
        });
        tuya.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(10);
                dlgPic.dismiss();
            }
        });
        actionsheet_actionsheet_paint_write_frametop_frametop.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(0);
                dlgPic.dismiss();
            }
        });
        android.view.WindowManager.LayoutParams lp = dlgPic.getWindow().getAttributes();
        lp.x = 0;
        // With TOP gravity the negative offset keeps the sheet flush with the top edge.
        lp.y = -1000;
        lp.gravity = Gravity.TOP;
        dlgPic.onWindowAttributesChanged(lp);
        // An outside tap cancels without reporting any selection code.
        dlgPic.setCanceledOnTouchOutside(true);
        if (cancelListener != null) {
            dlgPic.setOnCancelListener(cancelListener);
        }
        dlgPic.setContentView(layout);
        dlgPic.show();
        return dlgPic;
    }
}
