// Stand-in for the unserved FinestWebView utils library (com.thefinestartist.utils.log): logs an
// error message through android.util.Log.
package com.thefinestartist.utils.log;

import android.util.Log;

public class LogUtil {

    private static final String TAG = "LogUtil";

    public static void e(String message) {
        Log.e(TAG, message);
    }
}
