/*
 * Shows a dialog anchored to the top of the window with a single button that reports code 0 to the
 * caller's callback and then closes that sheet. The new dialog is stored in a static field, while
 * the click handler keeps its own reference to the instance it was built for. An optional cancel
 * listener is attached only when supplied, and the shown dialog is returned.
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

public class ActionSheetEmoji {

	/**
	 * The most recently shown sheet; its button closes the sheet it belongs to.
	 */
	static MyDialogEmoji dlgEmoji = null;

	public interface OnActionSheetSelected {
		void onClick(int whichButton);
	}

	private ActionSheetEmoji() {
	}

	public static Dialog showSheet(Context context,
			com.gartezo.lifer.ActionSheetEmoji.OnActionSheetSelected actionSheetSelected,
			DialogInterface.OnCancelListener cancelListener) {
		// Assigning the new dialog to both the final local and the static field lets the click
		// handler capture the local, so a later showSheet call cannot redirect its dismiss to
		// another sheet.
		final MyDialogEmoji dlg = dlgEmoji = new MyDialogEmoji(context, R.style.ActionSheetTuya);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.actionsheet_emoji, null);
		// A minimum width beyond any screen makes the layout fill the dialog's width.
		final int cFullFillWidth = 10000;
		layout.setMinimumWidth(cFullFillWidth);
		Button actionsheet_emoji = (Button) layout
				.findViewById(R.id.actionsheet_emoji);


		actionsheet_emoji.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Code 0 is delivered before dismiss, so the callback runs while the sheet is
				// still visible.
				actionSheetSelected.onClick(0);
				dlg.dismiss();
			}
		});


		Window w = dlgEmoji.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		// With TOP gravity the y offset counts from the top edge, applied back through
		// onWindowAttributesChanged.
		final int cMakeFromTop = -1000;
		lp.y = cMakeFromTop;
		lp.gravity = Gravity.TOP;
		dlgEmoji.onWindowAttributesChanged(lp);
		dlgEmoji.setCanceledOnTouchOutside(true);
		// A null listener leaves the default in place; tapping outside still cancels the sheet,
		// just with nothing notified.
		if (cancelListener != null) {
			dlgEmoji.setOnCancelListener(cancelListener);
		}
		dlgEmoji.setContentView(layout);
		dlgEmoji.show();

		return dlgEmoji;
	}
}
