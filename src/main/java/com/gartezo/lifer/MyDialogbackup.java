package com.gartezo.lifer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog that closes the shared ActionSheetBackup.dlgBackup on Back or Menu. onKeyUp returns
 * true, so it consumes every key release.
 */
class MyDialogbackup extends Dialog {

	public MyDialogbackup(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}

	public MyDialogbackup(Context context, int theme)
	{
		super(context, theme);
	}

	public MyDialogbackup(Context context)
	{
		super(context);
	}

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
            if(keyCode == KeyEvent.KEYCODE_BACK){
            	ActionSheetBackup.dlgBackup.dismiss();
            }else if (keyCode == KeyEvent.KEYCODE_MENU){
            	ActionSheetBackup.dlgBackup.dismiss();
            }
            return true;
    }
}
