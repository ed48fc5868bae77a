/*
 * Closes the dialog stored in ActionSheetPaintAndWrite.dlgWrite when Back or Menu is released on
 * this dialog. The three constructors only forward to Dialog.
 */
package com.gartezo.lifer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog that closes the shared ActionSheetPaintAndWrite.dlgWrite on Back or Menu. onKeyUp returns true,
 * so it consumes every key release.
 */
class MyDialogWrite extends Dialog {


	public MyDialogWrite(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}
	
	public MyDialogWrite(Context context, int theme)
	{
		super(context, theme);                                                      
	}
	
	public MyDialogWrite(Context context)
	{
		super(context);
	}
	
	
    @Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) {  
            // The target is the static field, not this, so that field must already hold the
            // visible dialog. Using dismiss() instead of cancel() means Back bypasses an
            // OnCancelListener handed to the first constructor.
            if(keyCode == KeyEvent.KEYCODE_BACK){
            	ActionSheetPaintAndWrite.dlgWrite.dismiss();
            }else if (keyCode == KeyEvent.KEYCODE_MENU){
            	ActionSheetPaintAndWrite.dlgWrite.dismiss();
             
            }  
            // Other keys are swallowed as well.
            return true;  
    }  

	
}
