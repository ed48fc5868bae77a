/*
 * Shows a sheet of tappable views inflated from actionsheet_handwrite_paint and turns each tap
 * into one integer code for the caller. showSheet builds a fresh dialog and stores it in a static
 * field. It gives every view a listener that calls the caller's callback with that view's fixed
 * code and then dismisses whatever dialog the static field holds. It then pins the window to the
 * top and shows it. Touching outside the sheet cancels it, which reaches only the optional cancel
 * listener and never the selection callback.
 */
package com.gartezo.lifer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Static-only helper; the private constructor blocks instances, so all use goes through showSheet.
 */
public class ActionSheetHandwrite {

    /**
     * Receives the code of the tapped view, and it runs before the dismiss, so the sheet is still
     * showing while it executes.
     */
    public interface OnActionSheetSelected {
        void onClick(int whichButton);
    }

    /**
     * Holds the sheet from the latest showSheet call. Listeners read it when tapped, not when
     * wired, so after a second call a tap on the older sheet dismisses the newer one.
     */
    static MyDialogHandwrite dlgHandwrite = null;

    private ActionSheetHandwrite() {

    }

    /**
     * actionSheetSelected must be non-null: a null one goes unnoticed until the first tap, which
     * then throws NullPointerException before the dismiss. cancelListener may be null.
     */
    public static Dialog showSheet(Context context, final OnActionSheetSelected actionSheetSelected,
	    DialogInterface.OnCancelListener cancelListener) {
	dlgHandwrite = new MyDialogHandwrite(context, R.style.ActionSheetFromTop);
	LayoutInflater inflater = (LayoutInflater) context
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	LinearLayout layout = (LinearLayout) inflater.inflate(
		R.layout.actionsheet_handwrite_paint, null);
	// 10000 pixels is wider than any screen, so the layout asks for the widest size the window
	// allows and the sheet spans the full width instead of wrapping its content.
	layout.setMinimumWidth(10000);
	// Each cast must match the view type the layout declares for that id, or it throws
	// ClassCastException. An id missing from the layout yields null, which fails when its listener
	// is set.
	Button actionsheet_hw_frametop = (Button) layout
		.findViewById(R.id.actionsheet_hw_frametop);
	ImageView handwrite_as_eraser_1 = (ImageView) layout
		.findViewById(R.id.handwrite_as_eraser_1);
	ImageView handwrite_as_radius_paint_huabi = (ImageView) layout
		.findViewById(R.id.handwrite_as_radius_paint_huabi);
	ImageView handwrite_as_radius_paint_2 = (ImageView) layout
		.findViewById(R.id.handwrite_as_radius_paint_2);
	ImageView handwrite_as_radius_paint_3 = (ImageView) layout
		.findViewById(R.id.handwrite_as_radius_paint_3);
	ImageView handwrite_as_radius_paint_4 = (ImageView) layout
		.findViewById(R.id.handwrite_as_radius_paint_4);
	ImageView handwrite_as_radius_paint_5 = (ImageView) layout
		.findViewById(R.id.handwrite_as_radius_paint_5);
	ImageView handwrite_as_radius_paint_6 = (ImageView) layout
		.findViewById(R.id.handwrite_as_radius_paint_6);
	ImageView handwrite_as_radius_paint_7 = (ImageView) layout
		.findViewById(R.id.handwrite_as_radius_paint_7);
	ImageView handwrite_as_color_1_7 = (ImageView) layout
		.findViewById(R.id.handwrite_as_color_1_7);
	ImageView handwrite_as_color_2_8 = (ImageView) layout
		.findViewById(R.id.handwrite_as_color_2_8);
	ImageView handwrite_as_color_3_9 = (ImageView) layout
		.findViewById(R.id.handwrite_as_color_3_9);
	ImageView handwrite_as_color_4_10 = (ImageView) layout
		.findViewById(R.id.handwrite_as_color_4_10);
	ImageView handwrite_as_color_5_11 = (ImageView) layout
		.findViewById(R.id.handwrite_as_color_5_11);
	ImageView handwrite_as_color_6_12 = (ImageView) layout
		.findViewById(R.id.handwrite_as_color_6_12);
	ImageView handwrite_as_color_7_13 = (ImageView) layout
		.findViewById(R.id.handwrite_as_color_7_13);
	ImageView handwrite_as_color_8_14 = (ImageView) layout
		.findViewById(R.id.handwrite_as_color_8_14);
	ImageView handwrite_as_color_9_15 = (ImageView) layout
		.findViewById(R.id.handwrite_as_color_9_15);
	ImageView handwrite_as_color_10_16 = (ImageView) layout
		.findViewById(R.id.handwrite_as_color_10_16);
	ImageView handwrite_as_color_11_17 = (ImageView) layout
		.findViewById(R.id.handwrite_as_color_11_17);
	ImageView handwrite_as_color_12_18 = (ImageView) layout
		.findViewById(R.id.handwrite_as_color_12_18);
	ImageView handwrite_as_color_6_2_19 = (ImageView) layout
		.findViewById(R.id.handwrite_as_color_6_2_19);
	ImageView handwrite_as_color_6_3_20 = (ImageView) layout
		.findViewById(R.id.handwrite_as_color_6_3_20);
	ImageView handwrite_as_color_12_2_21 = (ImageView) layout
		.findViewById(R.id.handwrite_as_color_12_2_21);
	ImageView handwrite_as_color_12_3_22 = (ImageView) layout
		.findViewById(R.id.handwrite_as_color_12_3_22);

	// Every listener runs the same two steps and differs only in its code. color_1_7 to color_6_12
	// give 9 to 14, and color_6_2_19 and color_6_3_20 give 15 and 16. color_7_13 to color_12_18
	// give 17 to 22, and color_12_2_21 and color_12_3_22 give 23 and 24.
	handwrite_as_color_12_3_22.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		actionSheetSelected.onClick(24);
		// The dismiss follows the callback, so if the callback throws, the sheet stays open.
		dlgHandwrite.dismiss();
	    }
	});
	handwrite_as_color_12_2_21.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		actionSheetSelected.onClick(23);
		dlgHandwrite.dismiss();
	    }
	});
	handwrite_as_color_12_18.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		actionSheetSelected.onClick(22);
		dlgHandwrite.dismiss();
	    }
	});
	handwrite_as_color_11_17.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		actionSheetSelected.onClick(21);
		dlgHandwrite.dismiss();
	    }
	});
	handwrite_as_color_10_16.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		actionSheetSelected.onClick(20);
		dlgHandwrite.dismiss();
	    }
	});
	handwrite_as_color_9_15.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		actionSheetSelected.onClick(19);
		dlgHandwrite.dismiss();
	    }
	});
	handwrite_as_color_8_14.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		actionSheetSelected.onClick(18);
		dlgHandwrite.dismiss();
	    }
	});
	handwrite_as_color_7_13.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		actionSheetSelected.onClick(17);
		dlgHandwrite.dismiss();
	    }
	});
	handwrite_as_color_6_3_20.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		actionSheetSelected.onClick(16);
		dlgHandwrite.dismiss();
	    }
	});
	handwrite_as_color_6_2_19.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		actionSheetSelected.onClick(15);
		dlgHandwrite.dismiss();
	    }
	});
	handwrite_as_color_6_12.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		actionSheetSelected.onClick(14);
		dlgHandwrite.dismiss();
	    }
	});
	handwrite_as_color_5_11.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		actionSheetSelected.onClick(13);
		dlgHandwrite.dismiss();
	    }
	});
	handwrite_as_color_4_10.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		actionSheetSelected.onClick(12);
		dlgHandwrite.dismiss();
	    }
	});
	handwrite_as_color_3_9.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		actionSheetSelected.onClick(11);
		dlgHandwrite.dismiss();
	    }
	});
	handwrite_as_color_2_8.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		actionSheetSelected.onClick(10);
		dlgHandwrite.dismiss();
	    }
	});
	handwrite_as_color_1_7.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		actionSheetSelected.onClick(9);
		dlgHandwrite.dismiss();
	    }
	});
	// The integer is all the caller receives, so it is the only way to tell views apart. This view
	// gives 8, and radius_paint_2 to radius_paint_6 below give 2 to 6.
	handwrite_as_radius_paint_huabi
		.setOnClickListener(new android.view.View.OnClickListener() {

		    @Override
		    public void onClick(View v) {
			actionSheetSelected.onClick(8);
			dlgHandwrite.dismiss();
		    }
		});
	handwrite_as_radius_paint_7.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		actionSheetSelected.onClick(67);
		dlgHandwrite.dismiss();
	    }
	});
	handwrite_as_radius_paint_6.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		actionSheetSelected.onClick(6);
		dlgHandwrite.dismiss();
	    }
	});
	handwrite_as_radius_paint_5.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		actionSheetSelected.onClick(5);
		dlgHandwrite.dismiss();
	    }
	});
	handwrite_as_radius_paint_4.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		actionSheetSelected.onClick(4);
		dlgHandwrite.dismiss();
	    }
	});
	handwrite_as_radius_paint_3.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		actionSheetSelected.onClick(3);
		dlgHandwrite.dismiss();
	    }
	});
	handwrite_as_radius_paint_2.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		actionSheetSelected.onClick(2);
		dlgHandwrite.dismiss();
	    }
	});
	handwrite_as_eraser_1.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		actionSheetSelected.onClick(1);
		dlgHandwrite.dismiss();
	    }
	});
	actionsheet_hw_frametop.setOnClickListener(new android.view.View.OnClickListener() {

	    @Override
	    public void onClick(View v) {
		// Code 0 is still a selection and differs from a cancel, which never reaches this
		// callback.
		actionSheetSelected.onClick(0);
		dlgHandwrite.dismiss();
	    }
	});
	// The position is set before setContentView and show, so the sheet appears already placed.
	android.view.WindowManager.LayoutParams lp = dlgHandwrite.getWindow()
		.getAttributes();
	lp.x = 0;
	// y is measured from the gravity edge, so -1000 asks for the sheet to sit as close to the top
	// as the window manager allows.
	lp.y = -1000;
	lp.gravity = Gravity.TOP;
	dlgHandwrite.onWindowAttributesChanged(lp);
	// Touching outside cancels the sheet. With no cancelListener the sheet just closes and no
	// caller code learns of it.
	dlgHandwrite.setCanceledOnTouchOutside(true);
	if (cancelListener != null) {
	    dlgHandwrite.setOnCancelListener(cancelListener);
	}
	dlgHandwrite.setContentView(layout);
	// The context must be able to host a window, such as an Activity, for show to succeed.
	dlgHandwrite.show();
	// The returned object is the one stored in dlgHandwrite, so a caller may dismiss it directly.
	return dlgHandwrite;
    }
}
