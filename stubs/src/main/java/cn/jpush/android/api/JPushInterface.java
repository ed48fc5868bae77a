/*
 * Stand-in for the push service's client (not served by any registry here; the push service itself is
 * not rebuilt). It holds only the two intent-extra keys that permission3.TestActivity reads from the
 * notification that opens it.
 */
package cn.jpush.android.api;

public class JPushInterface {

    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";
}
