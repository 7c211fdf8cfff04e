// Stand-in for the com.zhy utils library (not served by any registry): only the members this app calls.
package com.zhy.utils;

import android.util.Log;

/**
 * Logcat 输出的简单包装。
 */
public class L {

    private L() {
    }

    public static void v(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
