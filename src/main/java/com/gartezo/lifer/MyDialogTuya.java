/*
 * Handles key releases for the dialog stored in ActionSheetTuyaPaint.dlgtuya by closing that
 * field's dialog, not this instance. The constructors are plain forwards to Dialog.
 */
package com.gartezo.lifer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog that closes the shared ActionSheetTuyaPaint.dlgtuya on Back or Menu. onKeyUp returns true,
 * so it consumes every key release.
 */
class MyDialogTuya extends Dialog {


	public MyDialogTuya(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}
	
	public MyDialogTuya(Context context, int theme)
	{
		super(context, theme);                                                      
	}
	
	public MyDialogTuya(Context context)
	{
		super(context);
	}
	
	
    @Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) {  
            // Dismissal goes through the static field, so that field must already hold the visible
            // dialog. Calling dismiss() rather than cancel() means Back skips any OnCancelListener
            // passed in.
            if(keyCode == KeyEvent.KEYCODE_BACK){
            	ActionSheetTuyaPaint.dlgtuya.dismiss();
            }else if (keyCode == KeyEvent.KEYCODE_MENU){
            	ActionSheetTuyaPaint.dlgtuya.dismiss();
             
            }  
            // Other keys are swallowed too.
            return true;  
    }  

	
}
