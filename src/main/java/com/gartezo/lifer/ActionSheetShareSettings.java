/*
 * Shows a bottom-anchored popup sheet with four option rows and reports which row was tapped to a
 * listener the caller supplies. showSheet builds a new dialog and stores it in the static field.
 * It then inflates the layout, gives each row a handler that sends a fixed code from 1 to 4 and
 * dismisses, and finally sets the window position, outside-tap cancelling and content before
 * showing it. The click handlers and the cancel listener class all reach the dialog through that
 * static field, so they act on whichever sheet was shown most recently.
 */
package com.gartezo.lifer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * iOS风格Actionsheet弹出菜单 for 照片分享选项
 */
public class ActionSheetShareSettings {

    /**
     * Holds the most recently created sheet; each showSheet call overwrites it.
     */
    static MyDialogShareSettings dlgShareSettings = null;

    /**
     * Private, so the class is used only through its static method.
     */
    private ActionSheetShareSettings() {
    }

    /**
     * 显示iOS风格Actionsheet弹出菜单 for Share Picture Settings
     */
 
	public static Dialog showSheet(Context context,
            OnShareSettingsActionSheetSelected actionSheetSelected) {

        dlgShareSettings = new MyDialogShareSettings(context,
                R.style.ActionSheetShapeChoose);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.actionsheet_sharesettings, null);

        // Far wider than any screen, so the root layout asks for the full width its dialog window
        // allows.
        final int cFullFillWidth = 10000;
        layout.setMinimumWidth(cFullFillWidth);


        RelativeLayout actionsheet_sharesettings_1 = (RelativeLayout) layout
                .findViewById(R.id.actionsheet_sharesettings_1);

        RelativeLayout actionsheet_sharesettings_2 = (RelativeLayout) layout
                .findViewById(R.id.actionsheet_sharesettings_2);
        
        RelativeLayout actionsheet_sharesettings_3 = (RelativeLayout) layout
                .findViewById(R.id.actionsheet_sharesettings_3);        

        RelativeLayout actionsheet_sharesettings_4 = (RelativeLayout) layout
                .findViewById(R.id.actionsheet_sharesettings_4);        
        
        
        // 所有Button设置OnClickListener
        actionsheet_sharesettings_1
        .setOnClickListener(new View.OnClickListener() {

            // The listener runs before dismiss, so it is called while the sheet is still showing;
            // rows 2 to 4 send 2 to 4 the same way.
            public void onClick(View v) {
                actionSheetSelected.onClick(1);
                dlgShareSettings.dismiss();
            }
        });


        actionsheet_sharesettings_2
        .setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(2);
                dlgShareSettings.dismiss();
            }
        });
        
        actionsheet_sharesettings_3
        .setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(3);
                dlgShareSettings.dismiss();
            }
        });
        
        actionsheet_sharesettings_4
        .setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(4);
                dlgShareSettings.dismiss();
            }
        });


        // 定义ActionSheeet参数
        final int cFormAbsoluteX = 0; // 绝对位置
        final int cFormAbsoluteY = -1000; // 绝对位置

        Window w = dlgShareSettings.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = cFormAbsoluteX;
        lp.y = cFormAbsoluteY;
        // Gravity.BOTTOM anchors the sheet to the bottom edge, and x and y are offsets measured
        // from that anchored position.
        lp.gravity = Gravity.BOTTOM; // 显示在底部
        // lp is the window's own attribute object, so the edits above are already on the window;
        // this call lets the dialog react to them before it is shown.
        dlgShareSettings.onWindowAttributesChanged(lp);
        // Tapping outside the sheet cancels it without calling the selection listener.
        dlgShareSettings.setCanceledOnTouchOutside(true);
        dlgShareSettings.setContentView(layout);
        dlgShareSettings.show();

        return dlgShareSettings;
    }

    /**
     * Dismisses the shared dialog on cancel; as a non-static inner class it needs an enclosing
     * instance to be created.
     */
    class OnMyCancelListener implements DialogInterface.OnCancelListener {
        public void onCancel(DialogInterface dialog) {
            dlgShareSettings.dismiss();
        }
    }
    
    
	/**
	 * 分享图片的设置
	 */
    public static interface OnShareSettingsActionSheetSelected {
        /**
         * which is the tapped row's code, 1 to 4.
         */
        void onClick(int which);
    }

}
