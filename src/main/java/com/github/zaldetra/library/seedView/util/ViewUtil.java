/*
 * Static Android view helpers: dp and sp to pixel conversion from the context's display metrics,
 * typed view lookup, drawable loading, a thin divider decoration for RecyclerView lists, in-place
 * resizing and placing one compound icon on a TextView. Each method stands alone, and the only
 * state is the divider colour constant.
 */
package com.github.zaldetra.library.seedView.util;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.zaldetra.library.seedView.DrawableItemDecoration;

/**
 * View相关的常用方法
 */
public class ViewUtil {
    /**
     * 分割线颜色
     */
    private static final int DIVIDE_LINE_COLOR = 0xFFE5E5E5;

    public enum Position {
        LEFT, TOP, RIGHT, BOTTOM
    }

    /**
     * Truncates rather than rounds: applyDimension gives dp times density, so 1.5dp at density 1.5
     * is 2.25 and returns 2, and 0.5dp at density 1 returns 0.
     */
    public static int dp2px(Context context, float dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Uses the scaled density, so the result also follows the user's font size setting, and it is
     * truncated to int like dp2px.
     */
    public static int sp2px(Context context, float sp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, sp,
                context.getResources().getDisplayMetrics());
    }

    @SuppressWarnings("unchecked")
    public static <V extends View> V findById(View parent, int id) {
        // The cast is unchecked; a wrong V only fails with ClassCastException where the caller
        // assigns the result.
        return (V) parent.findViewById(id);
    }

    public static Drawable getDrawable(Context context, int resId) {
        return ContextCompat.getDrawable(context, resId);
    }

    public static boolean isEmpty(CharSequence str) {
        return str == null || str.length() == 0;
    }

    /**
     * 列表分割线：1px 细线，左边留出 marginLeftDp
     */
    public static RecyclerView.ItemDecoration newRvDivideLine(Context context, int marginLeftDp) {
        // The line is 1 high and the left inset is the dp value in pixels; for example,
        // marginLeftDp 16 at density 2 gives a 32px inset.
        return new DrawableItemDecoration(new ColorDrawable(DIVIDE_LINE_COLOR), 1,
                dp2px(context, marginLeftDp));
    }

    /**
     * 修改宽高（像素，或 MATCH_PARENT / WRAP_CONTENT）
     */
    public static void resize(View v, int widthPx, int heightPx) {
        ViewGroup.LayoutParams lp = v.getLayoutParams();
        // A view with no LayoutParams yet, for example one not added to a parent, gets new plain
        // ViewGroup.LayoutParams.
        if (lp == null) {
            lp = new ViewGroup.LayoutParams(widthPx, heightPx);
        } else {
            lp.width = widthPx;
            lp.height = heightPx;
        }
        // Needed even when lp was changed in place, because setLayoutParams is what requests the
        // new layout.
        v.setLayoutParams(lp);
    }

    /**
     * 在指定位置设置图标，其它位置清空。drawableRes 为 0 时清除图标
     */
    public static void tvSetIcon(TextView tv, int drawableRes, Position pos) {
        // The other three sides get 0, which clears any icon there, so after this call at most one
        // side shows an icon.
        tv.setCompoundDrawablesWithIntrinsicBounds(
                pos == Position.LEFT ? drawableRes : 0,
                pos == Position.TOP ? drawableRes : 0,
                pos == Position.RIGHT ? drawableRes : 0,
                pos == Position.BOTTOM ? drawableRes : 0);
    }
}
