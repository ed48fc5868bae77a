/*
 * Routes Back and Menu releases to the dialog held in ActionSheetWeather.dlg rather than to this
 * object. Each constructor simply forwards its arguments to Dialog.
 */
package com.gartezo.lifer;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

/**
 * Dialog that closes the shared ActionSheetWeather.dlg on Back or Menu. onKeyUp returns
 * true, so it consumes every key release.
 */
class MyDialogWeather extends Dialog {


	public MyDialogWeather(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
	{
		super(context, cancelable, cancelListener);
	}
	
	public MyDialogWeather(Context context, int theme)
	{
		super(context, theme);                                                      
	}
	
	public MyDialogWeather(Context context)
	{
		super(context);
	}
	
	
    @Override  
    public boolean onKeyUp(int keyCode, KeyEvent event) {  
            // The close acts on the static field, which must hold the shown dialog. Since
            // dismiss() is called instead of cancel(), an OnCancelListener given at construction
            // does not run on Back.
            if(keyCode == KeyEvent.KEYCODE_BACK){
            	ActionSheetWeather.dlg.dismiss();
            }else if (keyCode == KeyEvent.KEYCODE_MENU){
            	ActionSheetWeather.dlg.dismiss();
             
            }  
            // Other keys are consumed too.
            return true;  
    }  


	
}
