/*
 * Handles key releases for the font-colour action sheet's dialog. Back and Menu close the dialog
 * held in the static ActionSheetFontColor.dlgfontcolor, not necessarily this instance, so that
 * field must be set before a key arrives.
 */
package com.gartezo.lifer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog that closes the shared ActionSheetFontColor.dlgfontcolor on Back or Menu. onKeyUp returns
 * true, so it consumes every key release.
 */
class MyDialogfontcolor extends Dialog {


	/**
	 * The three constructors only forward to Dialog's matching constructors; cancelable and
	 * cancelListener keep Dialog's own meaning.
	 */
	public MyDialogfontcolor(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}
	
	public MyDialogfontcolor(Context context, int theme)
	{
		super(context, theme);                                                      
	}
	
	public MyDialogfontcolor(Context context)
	{
		super(context);
	}
	
	
    @Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) {  
            if(keyCode == KeyEvent.KEYCODE_BACK){
            	ActionSheetFontColor.dlgfontcolor.dismiss();
            }else if (keyCode == KeyEvent.KEYCODE_MENU){
            	ActionSheetFontColor.dlgfontcolor.dismiss();
             
            }  
            return true;  
    }  


	
}
