/*
 * Shows a bottom-anchored dialog with four rows that report codes 1 to 4 to the caller's callback
 * and then close the sheet. The dialog lives in a static field that the row handlers read at click
 * time to dismiss it. Window placement, full-width layout and outside-tap cancel are set before
 * show, and the shown dialog is returned.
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

public class ActionSheetDynamicShapechoose {

	/**
	 * Overwritten by each showSheet call; handlers and the cancel listener below dismiss through
	 * whatever it holds when they run.
	 */
	static MyDialogShape dlgShape = null;

	public interface OnEditActionSheetSelected {
		void onClick(int whichButton);
	}

	private ActionSheetDynamicShapechoose() {
	}

	public static Dialog showSheet(Context context,
			com.gartezo.lifer.ActionSheetDynamicShapechoose.OnEditActionSheetSelected actionSheetSelected) {
		dlgShape = new MyDialogShape(context, R.style.ActionSheetShapeChoose);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.actionsheet_dynamic_choose, null);
		// A minimum width larger than any screen forces the inflated layout to fill the dialog
		// horizontally.
		final int cFullFillWidth = 10000;
		layout.setMinimumWidth(cFullFillWidth);
		RelativeLayout actionsheet_shape_1 = (RelativeLayout) layout
				.findViewById(R.id.actionsheet_shape_1);
		RelativeLayout actionsheet_shape_2 = (RelativeLayout) layout
				.findViewById(R.id.actionsheet_shape_2);
		RelativeLayout actionsheet_shape_3 = (RelativeLayout) layout
				.findViewById(R.id.actionsheet_shape_3);
		RelativeLayout actionsheet_shape_4 = (RelativeLayout) layout
				.findViewById(R.id.actionsheet_shape_4);

		// Codes follow row order, first row 1 through fourth row 4, and each is delivered before
		// the sheet is dismissed.
		actionsheet_shape_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(1);				
				dlgShape.dismiss();
			}
		});
		actionsheet_shape_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(2);
				dlgShape.dismiss();
			}
		});
		actionsheet_shape_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(3);
				dlgShape.dismiss();
			}
		});
		actionsheet_shape_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(4);
				dlgShape.dismiss();
			}
		});

		Window w = dlgShape.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		// Under BOTTOM gravity the y offset counts from the bottom edge; the attributes only take
		// effect once passed back through onWindowAttributesChanged.
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		dlgShape.onWindowAttributesChanged(lp);
		// An outside tap cancels the dialog without reaching actionSheetSelected, so the caller
		// receives no code then.
		dlgShape.setCanceledOnTouchOutside(true);
		dlgShape.setContentView(layout);
		dlgShape.show();

		return dlgShape;
	}
/**
 * Dismisses the dialog currently stored in the static field when a cancel event arrives.
 */
class OnMyCancelListener implements Dialog.OnCancelListener {
	@Override
	public void onCancel(DialogInterface dialog) {
		dlgShape.dismiss();
	}
}
}
