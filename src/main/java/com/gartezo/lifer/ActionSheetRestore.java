/*
 * Shows a bottom-pinned sheet inflated from actionsheet_restore with three tappable rows.
 * actionsheet_restore_1, _2 and _3 report 9, 10 and 11 to the caller's callback, and each then
 * dismisses the dialog held in the static dlgRestore. showSheet takes no cancel listener, so an
 * outside touch closes the sheet without the caller being told.
 */
package com.gartezo.lifer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

public class ActionSheetRestore {

    public interface OnRestoreActionSheetSelected {
        void onClick(int whichButton);
    }

    /**
     * Listeners read this field at tap time, so they act on the sheet from the latest showSheet
     * call.
     */
    static MyDialogRestore dlgRestore = null;

    private ActionSheetRestore() {

    }

    /**
     * Only the selection callback is taken, and it must be non-null by the first tap or that tap
     * throws before the dismiss.
     */
    public static Dialog showSheet(Context context, final OnRestoreActionSheetSelected actionSheetSelected) {
        dlgRestore = new MyDialogRestore(context, R.style.ActionSheetShapeChoose);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.actionsheet_restore, null);
        // 10000 pixels is wider than any screen, so the sheet fills the window's width.
        layout.setMinimumWidth(10000);
        RelativeLayout actionsheet_restore_1 = (RelativeLayout) layout.findViewById(R.id.actionsheet_restore_1);
        RelativeLayout actionsheet_restore_2 = (RelativeLayout) layout.findViewById(R.id.actionsheet_restore_2);
        RelativeLayout actionsheet_restore_3 = (RelativeLayout) layout.findViewById(R.id.actionsheet_restore_3);
        actionsheet_restore_1.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(9);
                dlgRestore.dismiss();
            }
        });
        actionsheet_restore_2.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(10);
                dlgRestore.dismiss();
            }
        });
        actionsheet_restore_3.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(11);
                dlgRestore.dismiss();
            }
        });
        Window w = dlgRestore.getWindow();
        android.view.WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // With BOTTOM gravity, y is measured up from the lower edge, so -1000 asks for the sheet
        // to sit as low as the window manager allows.
        lp.gravity = Gravity.BOTTOM;
        dlgRestore.onWindowAttributesChanged(lp);
        // No cancel listener is ever set here, so cancelling reaches no caller code.
        dlgRestore.setCanceledOnTouchOutside(true);
        dlgRestore.setContentView(layout);
        dlgRestore.show();
        return dlgRestore;
    }

    class OnMyCancelListener implements DialogInterface.OnCancelListener {

        @Override
        public void onCancel(DialogInterface dialog) {
            dlgRestore.dismiss();
        }
    }
}
