package com.gartezo.utils.utils;

import android.app.Activity;
import android.content.Context;

import org.talbero.colorful.Colorful;

/**
 * The day or night theme that the settings screen saves through {@link Colorful}.
 */
public class ThemeUtils {

    public enum Theme {
        DAY, NIGHT
    }

    public static Theme getCurrentTheme(Context context) {
        return Colorful.isDark(context) ? Theme.NIGHT : Theme.DAY;
    }

    public static void changeTheme(Activity activity, Theme theme) {
        activity.setTheme(theme == Theme.NIGHT ? com.gartezo.lifer.R.style.AppTheme_Dark : com.gartezo.lifer.R.style.AppTheme);
    }
}
