/*
 * The constructors pass their arguments unchanged to Dialog; the onKeyUp override is the only
 * behaviour this class adds.
 */
package com.gartezo.lifer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog that closes the shared ActionSheetRestore.dlgRestore on Back or Menu. onKeyUp returns
 * true, so it consumes every key release.
 */
class MyDialogRestore extends Dialog {


	public MyDialogRestore(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}
	
	public MyDialogRestore(Context context, int theme)
	{
		super(context, theme);                                                      
	}
	
	public MyDialogRestore(Context context)
	{
		super(context);
	}
	
	
    /**
     * The close uses dismiss, not cancel, so a cancel listener handed to the first constructor is
     * not called on Back. A null dlgRestore at release time throws NullPointerException.
     */
    @Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) {  
            if(keyCode == KeyEvent.KEYCODE_BACK){
            	ActionSheetRestore.dlgRestore.dismiss();
            }else if (keyCode == KeyEvent.KEYCODE_MENU){
            	ActionSheetRestore.dlgRestore.dismiss();
             
            }  
            return true;  
    }  


	
}
