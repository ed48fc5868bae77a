/*
 * Shows a dialog pinned to the bottom of the window with five tappable rows, each reporting a
 * fixed code to the caller's callback before closing the sheet. The dialog is kept in a static
 * field, and the row handlers read that field when clicked to dismiss it. showSheet returns the
 * same dialog it has already shown.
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

public class ActionSheetBackup {

	/**
	 * Replaced on every showSheet call, so the click handlers dismiss whichever dialog this holds
	 * at the moment of the click.
	 */
	static MyDialogbackup dlgBackup = null;

	public interface OnBackupActionSheetSelected {
		void onClick(int whichButton);
	}

	private ActionSheetBackup() {
	}

	public static Dialog showSheet(Context context,
			com.gartezo.lifer.ActionSheetBackup.OnBackupActionSheetSelected actionSheetSelected) {
		dlgBackup = new MyDialogbackup(context, R.style.ActionSheetShapeChoose);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.actionsheet_backup, null);
		// A minimum width far beyond any screen makes the root layout stretch to the dialog's full
		// width.
		final int cFullFillWidth = 10000;
		layout.setMinimumWidth(cFullFillWidth);
		RelativeLayout actionsheet_backup_1 = (RelativeLayout) layout
				.findViewById(R.id.actionsheet_backup_1);
		RelativeLayout actionsheet_backup_2 = (RelativeLayout) layout
				.findViewById(R.id.actionsheet_backup_2);
		RelativeLayout actionsheet_backup_3 = (RelativeLayout) layout
				.findViewById(R.id.actionsheet_backup_3);
		RelativeLayout actionsheet_backup_4 = (RelativeLayout) layout
				.findViewById(R.id.actionsheet_backup_4);
		RelativeLayout actionsheet_backup_5 = (RelativeLayout) layout
				.findViewById(R.id.actionsheet_backup_5);

		// Rows one to five report 5, 6, 7, 8 and 13; the callback runs before dismiss, so it sees
		// the sheet still showing.
		actionsheet_backup_1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(5);
				dlgBackup.dismiss();
			}
		});
		actionsheet_backup_2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(6);
				dlgBackup.dismiss();
			}
		});
		actionsheet_backup_3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(7);
				dlgBackup.dismiss();
			}
		});
		actionsheet_backup_4.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(8);
				dlgBackup.dismiss();
			}
		});
		actionsheet_backup_5.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(13);
				dlgBackup.dismiss();
			}
		});

		Window w = dlgBackup.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		// With BOTTOM gravity the y offset is measured from the bottom edge; the modified
		// attributes are pushed back through onWindowAttributesChanged before the dialog is shown.
		final int cMakeBottom = -1000;
		lp.y = cMakeBottom;
		lp.gravity = Gravity.BOTTOM;
		dlgBackup.onWindowAttributesChanged(lp);
		// Tapping outside cancels the sheet without calling actionSheetSelected, so the caller
		// gets no code in that case.
		dlgBackup.setCanceledOnTouchOutside(true);
		dlgBackup.setContentView(layout);
		dlgBackup.show();

		return dlgBackup;
	}
/**
 * Cancel handler that closes the dialog held in the static field, whatever dialog that is when the
 * cancel arrives.
 */
class OnMyCancelListener implements Dialog.OnCancelListener {
	@Override
	public void onCancel(DialogInterface dialog) {
		dlgBackup.dismiss();
	}
}
}
