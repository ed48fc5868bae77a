/*
 * Keeps a shared table of four int values in one static field, read by index.
 */
package com.velvotor.test.myscrolllayout.constant;

public class ColorsConstant {

    // Color resource ids
    public static final int[] colors = new int[]{
            2131493019,
            2131493041,
            2131493013,
            2131493658,
    };
}
