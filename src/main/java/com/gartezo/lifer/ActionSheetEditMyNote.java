/*
 * Shows a dialog anchored to the top of the window holding one button and seven text entries for
 * actions on a note, each reporting a fixed code to the caller's callback and then closing the
 * sheet. The dialog is kept in a static field that every handler reads at click time to dismiss
 * it. Placement, full-width layout and outside-tap cancel are applied before show, and the shown
 * dialog is returned.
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

public class ActionSheetEditMyNote {

	/**
	 * Replaced on each showSheet call; every handler below dismisses through this field rather
	 * than a captured local.
	 */
	static MyDialogEditPage dlgeditPage = null;

	public interface OnEditActionSheetSelected {
		void onClick(int whichButton);
	}

	private ActionSheetEditMyNote() {
	}

	public static Dialog showSheet(Context context,
			com.gartezo.lifer.ActionSheetEditMyNote.OnEditActionSheetSelected actionSheetSelected) {
		dlgeditPage = new MyDialogEditPage(context, R.style.ActionSheetFromTop);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.actionsheet_editmynote, null);
		// A minimum width wider than any screen makes the sheet's root layout span the whole
		// dialog width.
		final int cFullFillWidth = 10000;
		layout.setMinimumWidth(cFullFillWidth);
		Button actionsheet_edit_frametop = (Button) layout
				.findViewById(R.id.actionsheet_edit_frametop);
		TextView actionsheet_edit_share_pic = (TextView) layout
				.findViewById(R.id.actionsheet_edit_share_pic);
		TextView actionsheet_edit_share_char = (TextView) layout
				.findViewById(R.id.actionsheet_edit_share_char);
		TextView actionsheet_edit_share_open_cloud = (TextView) layout
				.findViewById(R.id.actionsheet_edit_share_open_cloud);
		TextView actionsheet_edit_share_local_cloud = (TextView) layout
				.findViewById(R.id.actionsheet_edit_share_local_cloud);
		TextView actionsheet_send_local_backup = (TextView) layout
				.findViewById(R.id.actionsheet_send_local_backup);
		TextView actionsheet_edit_loca_widget = (TextView) layout
				.findViewById(R.id.actionsheet_edit_loca_widget);
		TextView actionsheet_edit_delete = (TextView) layout
				.findViewById(R.id.actionsheet_edit_delete);

		// The codes are not contiguous: share picture 3, share text 4, local backup 6, widget 8,
		// delete 5, top button 0, open cloud 14, local cloud 15; the receiver tells actions apart
		// only by value, so each code must stay unique within this sheet.
		actionsheet_edit_share_pic.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Callback first, then dismiss, so the callback sees the sheet still showing.
				actionSheetSelected.onClick(3);
				dlgeditPage.dismiss();
			}
		});
		actionsheet_edit_share_char.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(4);
				dlgeditPage.dismiss();
			}
		});
		actionsheet_send_local_backup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(6);
				dlgeditPage.dismiss();
			}
		});
		actionsheet_edit_loca_widget.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(8);
				dlgeditPage.dismiss();
			}
		});
		actionsheet_edit_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(5);
				dlgeditPage.dismiss();
			}
		});
		// The only Button here reports 0, while the text entries use codes from 3 upward.
		actionsheet_edit_frametop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(0);
				dlgeditPage.dismiss();
			}
		});
		actionsheet_edit_share_open_cloud.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(14);
				dlgeditPage.dismiss();
			}
		});
		actionsheet_edit_share_local_cloud.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				actionSheetSelected.onClick(15);
				dlgeditPage.dismiss();
			}
		});

		Window w = dlgeditPage.getWindow();
		WindowManager.LayoutParams lp = w.getAttributes();
		lp.x = 0;
		// With TOP gravity the y offset is measured from the top edge; the change reaches the
		// window only through onWindowAttributesChanged.
		final int cMakeFromTop = -1000;
		lp.y = cMakeFromTop;
		lp.gravity = Gravity.TOP;
		dlgeditPage.onWindowAttributesChanged(lp);
		// An outside tap cancels the sheet and reports no code to actionSheetSelected.
		dlgeditPage.setCanceledOnTouchOutside(true);
		dlgeditPage.setContentView(layout);
		dlgeditPage.show();

		return dlgeditPage;
	}
/**
 * Closes whichever dialog the static field holds when the cancel event fires.
 */
class OnMyCancelListener implements Dialog.OnCancelListener {
	@Override
	public void onCancel(DialogInterface dialog) {
		dlgeditPage.dismiss();
	}
}
}
