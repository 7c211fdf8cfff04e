/*
 * A RecyclerView decoration that reserves dividerHeight pixels below every item and paints a
 * divider into that gap. The divider is fixed at construction, either passed in or loaded from a
 * resource id that may name a color or a drawable. getItemOffsets makes the room, and onDraw,
 * which runs before the items are drawn, fills it under each attached child, inset on the left by
 * the list padding plus marginLeft.
 */
package com.github.zaldetra.library.seedView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 列表行之间的分割：在每行下方画一个 drawable（或颜色），高度 dividerHeight，左边留出 marginLeft
 */
public class DrawableItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;
    private final int dividerHeight;
    private final int marginLeft;

    /**
     * @param drawableOrColorRes drawable 资源或 color 资源
     * @param dividerHeightPx    分割高度
     * @param marginLeftPx       左边距
     */
    public DrawableItemDecoration(Context context, int drawableOrColorRes, int dividerHeightPx, int marginLeftPx) {
        this(loadDrawable(context, drawableOrColorRes), dividerHeightPx, marginLeftPx);
    }

    public DrawableItemDecoration(Drawable divider, int dividerHeightPx, int marginLeftPx) {
        this.divider = divider;
        this.dividerHeight = dividerHeightPx;
        this.marginLeft = marginLeftPx;
    }

    private static Drawable loadDrawable(Context context, int resId) {
        // A color resource becomes a ColorDrawable; anything else is loaded as a drawable.
        if ("color".equals(context.getResources().getResourceTypeName(resId))) {
            return new ColorDrawable(ContextCompat.getColor(context, resId));
        }
        return ContextCompat.getDrawable(context, resId);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only a bottom offset is set, so the last item also gets a gap below it.
        outRect.set(0, 0, 0, dividerHeight);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // For example, left padding 16 and marginLeft 72 start the divider at x 88; it ends at the
        // inner edge of the right padding.
        int left = parent.getPaddingLeft() + marginLeft;
        int right = parent.getWidth() - parent.getPaddingRight();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            // Adding bottomMargin puts the divider under the child's margin, and translationY
            // makes it follow the item while it animates.
            int top = child.getBottom() + lp.bottomMargin + Math.round(child.getTranslationY());
            divider.setBounds(left, top, right, top + dividerHeight);
            divider.draw(c);
        }
    }
}
