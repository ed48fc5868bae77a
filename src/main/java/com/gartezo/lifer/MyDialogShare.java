/*
 * Sends Back and Menu releases to a static dialog held by ActionSheetSharePlatform instead of to
 * this instance. The three constructors only forward to Dialog.
 */
package com.gartezo.lifer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog that closes the shared ActionSheetSharePlatform.dlgShare on Back or Menu. onKeyUp returns true,
 * so it consumes every key release.
 */
class MyDialogShare extends Dialog {


	public MyDialogShare(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}
	
	public MyDialogShare(Context context, int theme)
	{
		super(context, theme);                                                      
	}
	
	public MyDialogShare(Context context)
	{
		super(context);
	}
	
	
    @Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) {  
            // This dismisses the static field, not this object, so that field must hold the shown
            // dialog. It uses dismiss() rather than cancel(), so a cancel listener passed in is
            // not run by Back.
            if(keyCode == KeyEvent.KEYCODE_BACK){
            	ActionSheetSharePlatform.dlgShare.dismiss();
            }else if (keyCode == KeyEvent.KEYCODE_MENU){
            	ActionSheetSharePlatform.dlgShare.dismiss();
             
            }  
            // Other keys are swallowed as well.
            return true;  
    }  

	
}
