/*
 * Reads display geometry from the context's resource DisplayMetrics and the framework status bar
 * dimension; getContentHeight combines the two by subtraction.
 */
package com.lorberen.client.app.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;

public class ScreenTool {

    private ScreenTool() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks the framework status_bar_height dimen up by name; an id of 0 means it was not
        // found, and the height is then taken as 0.
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return resId > 0 ? context.getResources().getDimensionPixelSize(resId) : 0;
    }

    /**
     * 屏幕高度减去状态栏
     */
    public static int getContentHeight(Context context) {
        return getScreenHeight(context) - getStatusBarHeight(context);
    }

    /**
     * view 在屏幕上的位置 {x, y}
     */
    public static int[] getScreenPos(View view) {
        int[] pos = new int[2];
        // getLocationOnScreen fills the array with absolute x at index 0 and y at index 1.
        view.getLocationOnScreen(pos);
        return pos;
    }
}
