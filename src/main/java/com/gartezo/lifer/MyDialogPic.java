/*
 * Dialog whose constructors forward to Dialog. Its onKeyUp dismisses the static
 * ActionSheetPicture.dlgPic on Back or Menu instead of this instance, and returns true for every
 * key.
 */
package com.gartezo.lifer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

class MyDialogPic extends Dialog {


	public MyDialogPic(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}
	
	public MyDialogPic(Context context, int theme)
	{
		super(context, theme);                                                      
	}
	
	public MyDialogPic(Context context)
	{
		super(context);
	}
	
	
    /**
     * The close goes through dismiss, not cancel, so the first constructor's cancel listener is
     * not called from here; a null dlgPic throws NullPointerException.
     */
    @Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) {  
            if(keyCode == KeyEvent.KEYCODE_BACK){
            	ActionSheetPicture.dlgPic.dismiss();
            }else if (keyCode == KeyEvent.KEYCODE_MENU){
            	ActionSheetPicture.dlgPic.dismiss();
             
            }  
            return true;  
    }  

	
}
