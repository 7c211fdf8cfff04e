// Stand-in for the com.zhy utils library (not served by any registry): only the members this app calls.
package com.zhy.utils;

import android.content.Context;
import android.util.TypedValue;

/**
 * dp 与 px 之间的换算。
 */
public class DensityUtils {

    private DensityUtils() {
    }

    public static int dp2px(Context context, float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }

    public static float px2dp(Context context, float pxVal) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return pxVal / scale;
    }
}
