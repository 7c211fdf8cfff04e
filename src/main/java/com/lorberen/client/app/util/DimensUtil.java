/*
 * Reads dimension resources either as pixels or converted to dp, and sums several of them in
 * either unit.
 */
package com.lorberen.client.app.util;

import android.content.Context;

import com.zhy.utils.DensityUtils;

public class DimensUtil {
    public static float getDp(Context context, int resDimenId) {
        return DensityUtils.px2dp(context, context.getResources().getDimension(resDimenId));
    }

    public static int get(Context context, int resDimenId) {
        // getDimensionPixelSize rounds each value, so getTotal adds rounded pixels, and an empty
        // id list gives 0.
        return context.getResources().getDimensionPixelSize(resDimenId);
    }

    public static int getTotal(Context context, int... resIds) {
        int total = 0;
        for (int resId : resIds) {
            total += get(context, resId);
        }
        return total;
    }

    /**
     * Unlike getTotal, the dp sum keeps fractions.
     */
    public static float getTotalDp(Context context, int... resIds) {
        float total = 0;
        for (int resId : resIds) {
            total += getDp(context, resId);
        }
        return total;
    }
}
