/*
 * Dialog whose constructors only pass their arguments on to Dialog. Its one added behaviour is
 * onKeyUp, which on Back or Menu dismisses the dialog stored in the static
 * ActionSheetEditMyNote.dlgeditPage rather than this instance, and returns true for every key.
 */
package com.gartezo.lifer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

class MyDialogEditPage extends Dialog {


	public MyDialogEditPage(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}
	
	public MyDialogEditPage(Context context, int theme)
	{
		super(context, theme);                                                      
	}
	
	public MyDialogEditPage(Context context)
	{
		super(context);
	}
	
	
    /**
     * Back closes through dismiss, not cancel, so an OnCancelListener given to the first
     * constructor does not run on this path. If dlgeditPage is null, the release throws
     * NullPointerException.
     */
    @Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) {  
            if(keyCode == KeyEvent.KEYCODE_BACK){
            	ActionSheetEditMyNote.dlgeditPage.dismiss();
            }else if (keyCode == KeyEvent.KEYCODE_MENU){
            	ActionSheetEditMyNote.dlgeditPage.dismiss();
             
            }  
            return true;  
    }  


	
}
