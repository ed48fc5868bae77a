package com.gartezo.lifer;

/**
 * Listener type of ActionSheetFontColor's listener field and click().
 */
public interface OnFontColorClickListener {
    void OnClick();
}
