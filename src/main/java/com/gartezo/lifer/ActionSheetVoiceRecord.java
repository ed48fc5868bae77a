/*
 * Shows a top-anchored sheet with three text options and a bottom button, and reports the choice
 * to the listener as 11, 12, 13 or 0. showSheet replaces the static dialog with a new one and
 * gives each view a handler that sends its code and dismisses. It then sets position, outside-tap
 * cancelling and the optional cancel listener before attaching the layout and showing it.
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
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * iOS风格Actionsheet弹出菜单 return 0:取消 11:语音 12:录音 13:朗读
 */
public class ActionSheetVoiceRecord {

    /**
     * Handlers read this field at click time, so they dismiss whichever sheet was created last.
     */
    static MyDialogRec dlgRec = null;


    private ActionSheetVoiceRecord() {
    }

    /**
     * 显示iOS风格Actionsheet弹出菜单
     */
    public static Dialog showSheet(Context context,
            OnVoiceRecordActionSheetSelected actionSheetSelected,
            DialogInterface.OnCancelListener cancelListener) {
        dlgRec = new MyDialogRec(context, R.style.ActionSheetFromTop);
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
                R.layout.actionsheet_voice_record, null);

        final int cFullFillWidth = 10000;
        // 10000 is far wider than any screen, so the layout fills the width the window allows.
        layout.setMinimumWidth(cFullFillWidth);

        Button actionsheet_voice_rec_frametop = (Button) layout
                .findViewById(R.id.actionsheet_voice_rec_frametop);

        TextView yuyin = (TextView) layout
                .findViewById(R.id.actionsheet_voice_rec_yuyin);
        TextView luyin = (TextView) layout
                .findViewById(R.id.actionsheet_voice_rec_luyin);
        TextView langdu = (TextView) layout
                .findViewById(R.id.actionsheet_voice_rec_speech);

        // 所有Button设置OnClickListener
        yuyin.setOnClickListener(new View.OnClickListener() {

            // The listener runs before dismiss; the three text views send 11, 12 and 13 in the
            // order they are looked up.
            public void onClick(View v) {
                actionSheetSelected.onClick(11);
                dlgRec.dismiss();
            }
        });

        luyin.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(12);
                dlgRec.dismiss();
            }
        });

        langdu.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                actionSheetSelected.onClick(13);
                dlgRec.dismiss();
            }
        });


        actionsheet_voice_rec_frametop
                .setOnClickListener(new View.OnClickListener() {

                    public void onClick(View v) {
                        // The bottom button sends 0. An outside tap cancels instead and does not
                        // reach this listener.
                        actionSheetSelected.onClick(0);
                        dlgRec.dismiss();
                    }
                });

        // 定义ActionSheeet参数
        final int cFormAbsoluteX = 0; // 绝对位置
        final int cFormAbsoluteY = -1000; // 绝对位置

        Window w = dlgRec.getWindow();
        WindowManager.LayoutParams lp = w.getAttributes();
        lp.x = cFormAbsoluteX;
        lp.y = cFormAbsoluteY;
        // Gravity.TOP anchors the sheet to the top edge, and x and y are offsets from that
        // position.
        lp.gravity = Gravity.TOP;
        dlgRec.onWindowAttributesChanged(lp);
        // Outside taps cancel the dialog, which calls cancelListener only when one was supplied.
        dlgRec.setCanceledOnTouchOutside(true);
		// 消失监听
        if (cancelListener != null) {
            dlgRec.setOnCancelListener(cancelListener);
        } 

        dlgRec.setContentView(layout);
        dlgRec.show();
        return dlgRec;
    }


	public static interface OnVoiceRecordActionSheetSelected {
        /**
         * which is 0, 11, 12 or 13.
         */
        void onClick(int which);
    }
}
