/*
 * Dialog whose constructors pass straight to Dialog. On releasing Back or Menu, onKeyUp dismisses
 * the static ActionSheetEmoji.dlgEmoji rather than this instance, and it reports every key release
 * as handled.
 */
package com.gartezo.lifer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

class MyDialogEmoji extends Dialog {


	public MyDialogEmoji(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}
	
	public MyDialogEmoji(Context context, int theme)
	{
		super(context, theme);                                                      
	}
	
	public MyDialogEmoji(Context context)
	{
		super(context);
	}
	
	
    /**
     * This closes the dialog with dismiss rather than cancel, so a cancel listener passed to the
     * first constructor is not called; a null dlgEmoji throws NullPointerException here.
     */
    @Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) {  
            if(keyCode == KeyEvent.KEYCODE_BACK){
            	ActionSheetEmoji.dlgEmoji.dismiss();
            }else if (keyCode == KeyEvent.KEYCODE_MENU){
            	ActionSheetEmoji.dlgEmoji.dismiss();
             
            }  
            return true;  
    }  

	
}
