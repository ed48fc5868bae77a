/*
 * Sends Back and Menu releases to ActionSheetShareSettings's static dialog rather than to this
 * object. The constructors only pass their theme and cancel settings to Dialog.
 */
package com.gartezo.lifer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog that closes ActionSheetShareSettings.dlgShareSettings on Back or Menu. onKeyUp returns
 * true, so it consumes every key release.
 */
class MyDialogShareSettings extends Dialog {


	public MyDialogShareSettings(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}
	
	public MyDialogShareSettings(Context context, int theme)
	{
		super(context, theme);                                                      
	}
	
	public MyDialogShareSettings(Context context)
	{
		super(context);
	}
	
	
    @Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) {  
            // The dialog is closed through the static field, which must already point at the
            // dialog on screen. Because dismiss() is used instead of cancel(), Back does not
            // trigger an OnCancelListener given to the first constructor.
            if(keyCode == KeyEvent.KEYCODE_BACK){
            	ActionSheetShareSettings.dlgShareSettings.dismiss();
            }else if (keyCode == KeyEvent.KEYCODE_MENU){
            	ActionSheetShareSettings.dlgShareSettings.dismiss();
             
            }  
            // Any other key is consumed too.
            return true;  
    }  


	
}
