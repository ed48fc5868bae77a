/*
 * Dialog whose constructors only forward to Dialog. onKeyUp closes the dialog held in the static
 * ActionSheetHandwrite.dlgHandwrite, not necessarily this one, when Back or Menu is released, and
 * returns true for all keys.
 */
package com.gartezo.lifer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

class MyDialogHandwrite extends Dialog {


	public MyDialogHandwrite(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}
	
	public MyDialogHandwrite(Context context, int theme)
	{
		super(context, theme);                                                      
	}
	
	public MyDialogHandwrite(Context context)
	{
		super(context);
	}
	
	
    /**
     * Back uses dismiss in place of Dialog's usual cancel, so a cancel listener from the first
     * constructor never runs from here; a null dlgHandwrite throws NullPointerException.
     */
    @Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) {  
            if(keyCode == KeyEvent.KEYCODE_BACK){
            	ActionSheetHandwrite.dlgHandwrite.dismiss();
            }else if (keyCode == KeyEvent.KEYCODE_MENU){
            	ActionSheetHandwrite.dlgHandwrite.dismiss();
             
            }  
            return true;  
    }  

	
}
