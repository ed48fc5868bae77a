/*
 * The three constructors hand their arguments unchanged to Dialog; onKeyUp is the only behaviour
 * added on top.
 */
package com.gartezo.lifer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog that closes the shared ActionSheetVoiceRecord.dlgRec on Back or Menu. onKeyUp returns
 * true, so it consumes every key release.
 */
class MyDialogRec extends Dialog {


	public MyDialogRec(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}
	
	public MyDialogRec(Context context, int theme)
	{
		super(context, theme);                                                      
	}
	
	public MyDialogRec(Context context)
	{
		super(context);
	}
	
	
    /**
     * Back is handled on release and closes through dismiss rather than cancel, so an
     * OnCancelListener from the first constructor does not run here. If dlgRec has not been set,
     * the call throws NullPointerException.
     */
    @Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) {  
            if(keyCode == KeyEvent.KEYCODE_BACK){
            	ActionSheetVoiceRecord.dlgRec.dismiss();
            }else if (keyCode == KeyEvent.KEYCODE_MENU){
            	ActionSheetVoiceRecord.dlgRec.dismiss();
             
            }  
            return true;  
    }  
	
	
}
