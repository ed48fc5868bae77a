/*
 * Shows a top-pinned sheet inflated from actionsheet_picture and reports which of its six tappable
 * views was chosen as an integer code. showSheet creates a new dialog in the static dlgPic and
 * wires each view to call the caller's callback and then dismiss dlgPic. It then places the window
 * and shows it. The codes are not consecutive: 0 for the frame-top button, 1 for cam, 2 for tuku,
 * 7 for erweima, 16 for ocr_insert_text and 17 for tuku_multi_12piece.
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

public class ActionSheetPicture {

    public interface OnActionSheetSelected {
        void onClick(int whichButton);
    }

    /**
     * Listeners read this field when tapped, so they dismiss the sheet from the latest showSheet
     * call.
     */
    static MyDialogPic dlgPic = null;

    private ActionSheetPicture() {

    }

    /**
     * actionSheetSelected must be non-null, or the first tap throws before the dismiss runs. A
     * null cancelListener is skipped.
     */
    public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected, DialogInterface.OnCancelListener cancelListener) {
        dlgPic = new MyDialogPic(context, R.style.ActionSheetFromTop);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.actionsheet_picture, null);
        // A width floor far beyond any screen makes the sheet span the window instead of wrapping
        // its content.
        layout.setMinimumWidth(10000);
        Button actionsheet_pic_frametop = (Button) layout
                .findViewById(R.id.actionsheet_pic_frametop);
        TextView erweima = (TextView) layout.findViewById(R.id.actionsheet_pic_erweima);
        TextView cam = (TextView) layout.findViewById(R.id.actionsheet_pic_cam);
        TextView ocr = (TextView) layout.findViewById(R.id.actionsheet_pic_ocr_insert_text);
        TextView pic = (TextView) layout.findViewById(R.id.actionsheet_pic_tuku);
        TextView pic_multi_12piece = (TextView) layout.findViewById(R.id.actionsheet_pic_tuku_multi_12piece);
        // Listeners are registered in a different order from the lookups above, which has no
        // effect; each view's code alone tells the caller which view was tapped.
        ocr.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(16);
                dlgPic.dismiss();
            }
        });
        cam.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(1);
                dlgPic.dismiss();
            }
        });
        pic.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(2);
                dlgPic.dismiss();
            }
        });
        pic_multi_12piece.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(17);
                dlgPic.dismiss();
            }
        });
        erweima.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(7);
                dlgPic.dismiss();
            }
        });
        actionsheet_pic_frametop.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(0);
                dlgPic.dismiss();
            }
        });
        android.view.WindowManager.LayoutParams lp = dlgPic.getWindow().getAttributes();
        lp.x = 0;
        // y is measured down from the TOP edge, so -1000 asks for the sheet as high as the window
        // manager allows.
        lp.y = -1000;
        lp.gravity = Gravity.TOP;
        dlgPic.onWindowAttributesChanged(lp);
        // An outside touch cancels rather than selects, so the callback is not called and only the
        // optional listener hears of it.
        dlgPic.setCanceledOnTouchOutside(true);
        if (cancelListener != null) {
            dlgPic.setOnCancelListener(cancelListener);
        }
        dlgPic.setContentView(layout);
        dlgPic.show();
        return dlgPic;
    }
}
