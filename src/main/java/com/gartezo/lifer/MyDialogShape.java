/*
 * The constructors hand everything to Dialog unchanged; all added behaviour sits in the onKeyUp
 * override.
 */
package com.gartezo.lifer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog that closes ActionSheetDynamicShapechoose.dlgShape on Back or Menu. onKeyUp returns
 * true, so it consumes every key release.
 */
class MyDialogShape extends Dialog {


	public MyDialogShape(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}
	
	public MyDialogShape(Context context, int theme)
	{
		super(context, theme);                                                      
	}
	
	public MyDialogShape(Context context)
	{
		super(context);
	}
	
	
    /**
     * Back goes to dismiss rather than Dialog's usual cancel, so an OnCancelListener passed to the
     * first constructor is not run from here. A null dlgShape throws NullPointerException on
     * release.
     */
    @Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) {  
            if(keyCode == KeyEvent.KEYCODE_BACK){
            	ActionSheetDynamicShapechoose.dlgShape.dismiss();
            }else if (keyCode == KeyEvent.KEYCODE_MENU){
            	ActionSheetDynamicShapechoose.dlgShape.dismiss();
             
            }  
            return true;  
    }  


	
}
