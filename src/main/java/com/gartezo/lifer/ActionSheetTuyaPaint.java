/*
 * Shows a top-anchored drawing-tool sheet and reports the tapped control to the listener as a
 * single int code. showSheet creates a new dialog and keeps it in the static field. It looks up
 * one bottom button, one eraser, seven brush images and sixteen color images, and gives each a
 * handler that sends its code and then dismisses the dialog. The codes are all distinct: 0 for the
 * bottom button, 1 for the eraser, 2 to 6 plus 19 and 67 for brushes, and 7 to 18 plus 20 to 23
 * for colors, so the listener can tell every control apart by value alone. Window position,
 * outside-tap cancelling and the optional cancel listener are set before the layout is attached
 * and shown.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * iOS风格Actionsheet弹出菜单
 */
public class ActionSheetTuyaPaint {

    /**
     * Every handler reads this field at click time, so a handler dismisses whichever sheet
     * showSheet created last.
     */
    static MyDialogTuya dlgtuya = null;

	// 弹窗上的设定选项接口
    public interface OnActionSheetSelected {
        /**
         * which carries one of the control codes: 0 to 23, or 67.
         */
        void onClick(int which);
    }


    /**
     * Private, so the class is used only through showSheet.
     */
    private ActionSheetTuyaPaint() {
    }

    /**
     * 显示涂鸦画笔选择菜单
     */
    public static Dialog showSheet(Context context,
            OnActionSheetSelected actionSheetSelected,
            DialogInterface.OnCancelListener cancelListener) {
    	
    	
        // A new dialog is built on every call; the one already in the field is replaced, not
        // reused.
        dlgtuya = new MyDialogTuya(context, R.style.ActionSheetFromTop);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.actionsheet_tuya_paint, null);

        final int cFullFillWidth = 10000;
        // 10000 is far wider than any screen, so the root layout takes the full width the dialog
        // window allows.
        layout.setMinimumWidth(cFullFillWidth);

        // 底部Button
        Button actionsheet_tu_frametop = (Button) layout
                .findViewById(R.id.actionsheet_tu_frametop);

        // 橡皮擦和笔触按钮
        ImageView tuya_as_eraser_1 = (ImageView) layout
                .findViewById(R.id.tuya_as_eraser_1);
        // Among the brush images, huabi sends 19, paint_2 to paint_6 send their own suffix, and
        // paint_7 sends 67; see the handlers below.
        ImageView tuya_as_radius_paint_huabi = (ImageView) layout
                .findViewById(R.id.tuya_as_radius_paint_huabi);
        ImageView tuya_as_radius_paint_2 = (ImageView) layout
                .findViewById(R.id.tuya_as_radius_paint_2);
        ImageView tuya_as_radius_paint_3 = (ImageView) layout
                .findViewById(R.id.tuya_as_radius_paint_3);
        ImageView tuya_as_radius_paint_4 = (ImageView) layout
                .findViewById(R.id.tuya_as_radius_paint_4);
        ImageView tuya_as_radius_paint_5 = (ImageView) layout
                .findViewById(R.id.tuya_as_radius_paint_5);
        ImageView tuya_as_radius_paint_6 = (ImageView) layout
                .findViewById(R.id.tuya_as_radius_paint_6);
        ImageView tuya_as_radius_paint_7 = (ImageView) layout
                .findViewById(R.id.tuya_as_radius_paint_7);

        // 第一行
        ImageView tuya_as_color_1_7 = (ImageView) layout
                .findViewById(R.id.tuya_as_color_1_7);
        // Color images with two suffix numbers, 1_7 through 12_18, send their second number, so
        // the codes run 7 to 18.
        ImageView tuya_as_color_2_8 = (ImageView) layout
                .findViewById(R.id.tuya_as_color_2_8);
        ImageView tuya_as_color_3_9 = (ImageView) layout
                .findViewById(R.id.tuya_as_color_3_9);
        ImageView tuya_as_color_4_10 = (ImageView) layout
                .findViewById(R.id.tuya_as_color_4_10);
        ImageView tuya_as_color_5_11 = (ImageView) layout
                .findViewById(R.id.tuya_as_color_5_11);
        ImageView tuya_as_color_6_12 = (ImageView) layout
                .findViewById(R.id.tuya_as_color_6_12);

        ImageView tuya_as_color_7_13 = (ImageView) layout
                .findViewById(R.id.tuya_as_color_7_13);
        ImageView tuya_as_color_8_14 = (ImageView) layout
                .findViewById(R.id.tuya_as_color_8_14);
        ImageView tuya_as_color_9_15 = (ImageView) layout
                .findViewById(R.id.tuya_as_color_9_15);
        ImageView tuya_as_color_10_16 = (ImageView) layout
                .findViewById(R.id.tuya_as_color_10_16);
        ImageView tuya_as_color_11_17 = (ImageView) layout
                .findViewById(R.id.tuya_as_color_11_17);
        ImageView tuya_as_color_12_18 = (ImageView) layout
                .findViewById(R.id.tuya_as_color_12_18);
        // These four send one more than their last suffix: 6_2_19 sends 20, 6_3_20 sends 21,
        // 12_2_21 sends 22 and 12_3_22 sends 23, which keeps them clear of brush code 19.
        ImageView tuya_as_color_6_2_19 = (ImageView) layout
                .findViewById(R.id.tuya_as_color_6_2_19);
        ImageView tuya_as_color_6_3_20 = (ImageView) layout
                .findViewById(R.id.tuya_as_color_6_3_20);
        ImageView tuya_as_color_12_2_21 = (ImageView) layout
                .findViewById(R.id.tuya_as_color_12_2_21);
        ImageView tuya_as_color_12_3_22 = (ImageView) layout
                .findViewById(R.id.tuya_as_color_12_3_22);

        // 所有单色Button,setOnClickListener
        tuya_as_color_12_3_22.setOnClickListener(new View.OnClickListener() {

            // Each handler calls the listener first and dismisses second; if the listener throws,
            // dismiss is not reached and the sheet stays open.
            public void onClick(View v) {
                actionSheetSelected.onClick(23);
                dlgtuya.dismiss();
            }
        });
        tuya_as_color_12_2_21.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(22);
                dlgtuya.dismiss();
            }
        });
        tuya_as_color_6_3_20.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(21);
                dlgtuya.dismiss();
            }
        });
        tuya_as_color_6_2_19.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(20);
                dlgtuya.dismiss();
            }
        });
        // Codes 18 down to 7 follow, each matching the second suffix of its color view.
        tuya_as_color_12_18.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(18);
                dlgtuya.dismiss();
            }
        });
        tuya_as_color_11_17.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(17);
                dlgtuya.dismiss();
            }
        });
        tuya_as_color_10_16.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(16);
                dlgtuya.dismiss();
            }
        });
        tuya_as_color_9_15.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(15);
                dlgtuya.dismiss();
            }
        });
        tuya_as_color_8_14.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(14);
                dlgtuya.dismiss();
            }
        });

        tuya_as_color_7_13.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(13);
                dlgtuya.dismiss();
            }
        });
        tuya_as_color_6_12.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(12);
                dlgtuya.dismiss();
            }
        });

        tuya_as_color_5_11.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(11);
                dlgtuya.dismiss();
            }
        });

        tuya_as_color_4_10.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(10);
                dlgtuya.dismiss();
            }
        });

        tuya_as_color_3_9.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(9);
                dlgtuya.dismiss();
            }
        });

        tuya_as_color_2_8.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(8);
                dlgtuya.dismiss();
            }
        });

        tuya_as_color_1_7.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(7);
                dlgtuya.dismiss();
            }
        });


        // 所有笔触按钮,setOnClickListener
        tuya_as_radius_paint_7.setOnClickListener(new View.OnClickListener() {

            // paint_7 sends 67, the only code outside the 0-to-23 run used by every other control.
            public void onClick(View v) {
                actionSheetSelected.onClick(67);
                dlgtuya.dismiss();
            }
        });

        // paint_6 down to paint_2 send 6 down to 2, their own suffix.
        tuya_as_radius_paint_6.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(6);
                dlgtuya.dismiss();
            }
        });

        tuya_as_radius_paint_5.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(5);
                dlgtuya.dismiss();
            }
        });

        tuya_as_radius_paint_4.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(4);
                dlgtuya.dismiss();
            }
        });

        tuya_as_radius_paint_3.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(3);
                dlgtuya.dismiss();
            }
        });

        tuya_as_radius_paint_2.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(2);
                dlgtuya.dismiss();
            }
        });

        tuya_as_radius_paint_huabi
                .setOnClickListener(new View.OnClickListener() {

                    // The huabi brush sends 19, which falls between color codes 18 and 20.
                    public void onClick(View v) {
                    	actionSheetSelected.onClick(19);
                        dlgtuya.dismiss();
                    }
                });

        // 橡皮擦
        tuya_as_eraser_1.setOnClickListener(new View.OnClickListener() {

            // The eraser sends 1.
            public void onClick(View v) {
            	actionSheetSelected.onClick(1);
                dlgtuya.dismiss();
            }
        });

        // 底部取消
        actionsheet_tu_frametop.setOnClickListener(new View.OnClickListener() {

            // The bottom button sends 0. An outside tap cancels the dialog instead and never
            // reaches this listener.
            public void onClick(View v) {
                actionSheetSelected.onClick(0);
                dlgtuya.dismiss();
            }
        });

        // 定义ActionSheeet参数
        final int cFormAbsoluteX = 0; // 绝对位置
        final int cFormAbsoluteY = -1000; // 绝对位置

        Window w = dlgtuya.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = cFormAbsoluteX;
        lp.y = cFormAbsoluteY;
        // Gravity.TOP anchors the sheet to the top edge, and x and y are offsets from that
        // anchored position.
        lp.gravity = Gravity.TOP;
        // lp is the window's own attribute object, so the edits are already on the window; this
        // call lets the dialog react to them.
        dlgtuya.onWindowAttributesChanged(lp);
        // Outside taps cancel the dialog, which fires cancelListener if one was set but never
        // actionSheetSelected.
        dlgtuya.setCanceledOnTouchOutside(true);
        
		// 消失监听
        if (cancelListener != null) {
            // A null cancelListener is allowed; in that case a cancel has no callback at all.
            dlgtuya.setOnCancelListener(cancelListener);
        } 

        // Content is attached after all handlers and window settings are in place, just before
        // show.
        dlgtuya.setContentView(layout);
        dlgtuya.show();
        // The returned dialog is the same object held in dlgtuya, so the caller can dismiss it
        // directly.
        return dlgtuya;
    }

}
