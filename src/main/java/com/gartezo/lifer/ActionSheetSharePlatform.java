/*
 * Shows a bottom-pinned sheet inflated from actionsheet_share_platform and reports the tapped
 * entry as an integer. The frame-top button gives 0, actionsheet_edit_share_platform_1 to _4 give
 * 1 to 4, and the more button gives 5. showSheet stores a new dialog in the static dlgShare, wires
 * each view to call the caller's callback and then dismiss dlgShare, places the window and shows
 * it. An outside touch cancels the sheet and reaches only the optional cancel listener.
 */
package com.gartezo.lifer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

public class ActionSheetSharePlatform {

    public interface OnActionSheetSelected {
        void onClick(int whichButton);
    }

    /**
     * Click listeners read this field when tapped, so after a second showSheet call they dismiss
     * the newer sheet.
     */
    static MyDialogShare dlgShare = null;

    private ActionSheetSharePlatform() {

    }

    /**
     * actionSheetSelected must be non-null or the first tap throws NullPointerException before the
     * dismiss. cancelListener may be null.
     */
    public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected, DialogInterface.OnCancelListener cancelListener) {
        dlgShare = new MyDialogShare(context, R.style.ActionSheetSharePlatform);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.actionsheet_share_platform, null);
        // A minimum width beyond any screen makes the sheet span the window instead of wrapping
        // its content.
        layout.setMinimumWidth(10000);
        Button actionsheet_edit_share_platform_frametop = (Button) layout.findViewById(R.id.actionsheet_edit_share_platform_frametop);
        LinearLayout actionsheet_edit_share_platform_1 = (LinearLayout) layout.findViewById(R.id.actionsheet_edit_share_platform_1);
        LinearLayout actionsheet_edit_share_platform_2 = (LinearLayout) layout.findViewById(R.id.actionsheet_edit_share_platform_2);
        LinearLayout actionsheet_edit_share_platform_3 = (LinearLayout) layout.findViewById(R.id.actionsheet_edit_share_platform_3);
        LinearLayout actionsheet_edit_share_platform_4 = (LinearLayout) layout.findViewById(R.id.actionsheet_edit_share_platform_4);
        Button actionsheet_edit_share_platform_more = (Button) layout.findViewById(R.id.actionsheet_edit_share_platform_more);

        // Every listener calls the callback before dismissing, so the sheet is still showing while
        // the callback runs. If the callback throws, the sheet stays open.
        actionsheet_edit_share_platform_frametop.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(0);
                dlgShare.dismiss();
            }
        });
        actionsheet_edit_share_platform_1.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(1);
                dlgShare.dismiss();
            }
        });
        actionsheet_edit_share_platform_2.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(2);
                dlgShare.dismiss();
            }
        });
        actionsheet_edit_share_platform_3.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(3);
                dlgShare.dismiss();
            }
        });
        actionsheet_edit_share_platform_4.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(4);
                dlgShare.dismiss();
            }
        });
        // Code 5 follows the four numbered entries; callers tell views apart only by these
        // integers.
        actionsheet_edit_share_platform_more.setOnClickListener(new android.view.View.OnClickListener() {

            @Override
            public void onClick(View v) {
                actionSheetSelected.onClick(5);
                dlgShare.dismiss();
            }
        });

        Window w = dlgShare.getWindow();
        android.view.WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = 0;
        lp.y = -1000;
        // With BOTTOM gravity, y is measured up from the lower edge, so -1000 asks for the sheet
        // to sit as low as allowed.
        lp.gravity = Gravity.BOTTOM;
        dlgShare.onWindowAttributesChanged(lp);
        dlgShare.setCanceledOnTouchOutside(true);
        // Without a cancel listener, an outside touch simply closes the sheet and no caller code
        // is told.
        if (cancelListener != null) {
            dlgShare.setOnCancelListener(cancelListener);
        }
        dlgShare.setContentView(layout);
        dlgShare.show();
        return dlgShare;
    }
}
