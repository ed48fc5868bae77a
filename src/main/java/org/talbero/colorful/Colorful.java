/*
 * Reads theme settings from one private SharedPreferences file and writes them through a Config
 * builder. Each Config holds one editor; its setters queue values and apply commits them together.
 * The readers look the preferences up on every call, so a committed change shows on the next read.
 */
package org.talbero.colorful;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;

/**
 * Keeps the app's colour theme: primary and accent colour, translucent status bar and dark mode,
 * saved under {@link Util#PREFERENCE_KEY}. {@link ColorfulActivity} applies it to every screen.
 */
public class Colorful {

    public enum ThemeColor {
        /**
         * Each hex string is parsed to an ARGB int once, when the enum is initialised.
         */
        RED("#f44336"), PINK("#e91e63"), PURPLE("#9c27b0"), DEEP_PURPLE("#673ab7"), INDIGO("#3f51b5"),
        BLUE("#2196f3"), LIGHT_BLUE("#03a9f4"), CYAN("#00bcd4"), TEAL("#009688"), GREEN("#4caf50"),
        LIGHT_GREEN("#8bc34a"), LIME("#cddc39"), YELLOW("#ffeb3b"), AMBER("#ffc107"), ORANGE("#ff9800"),
        DEEP_ORANGE("#ff5722"), BROWN("#795548"), GREY("#9e9e9e"), BLUE_GREY("#607d8b"), BLACK("#000000");

        private final int color;

        ThemeColor(String color) {
            this.color = Color.parseColor(color);
        }

        public int getColor() {
            return color;
        }
    }

    public static Config config(Context context) {
        return new Config(context);
    }

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(Util.PREFERENCE_KEY, Context.MODE_PRIVATE);
    }

    static ThemeColor primaryColor(Context context) {
        // Defaults to INDIGO. A stored name that is not a constant makes valueOf throw
        // IllegalArgumentException.
        return ThemeColor.valueOf(prefs(context).getString("primary", ThemeColor.INDIGO.name()));
    }

    static boolean isTranslucent(Context context) {
        return prefs(context).getBoolean("translucent", false);
    }

    public static boolean isDark(Context context) {
        return prefs(context).getBoolean("dark", false);
    }

    public static class Config {
        private final SharedPreferences.Editor editor;

        /**
         * Each Config gets its own editor, and nothing is saved until apply.
         */
        Config(Context context) {
            editor = prefs(context).edit();
        }

        public Config primaryColor(ThemeColor color) {
            editor.putString("primary", color.name());
            return this;
        }

        public Config accentColor(ThemeColor color) {
            editor.putString("accent", color.name());
            return this;
        }

        public Config translucent(boolean translucent) {
            editor.putBoolean("translucent", translucent);
            return this;
        }

        public Config dark(boolean dark) {
            editor.putBoolean("dark", dark);
            return this;
        }

        public void apply() {
            // commit writes synchronously and its boolean result is not checked.
            editor.commit();
        }
    }
}
