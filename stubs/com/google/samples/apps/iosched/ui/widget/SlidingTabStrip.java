// Stand-in for the iosched SlidingTabLayout widget fork (not served by any registry): only the members this app calls.
package com.google.samples.apps.iosched.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 * SlidingTabLayout 内放 tab 的横向 LinearLayout，在选中的 tab 下方画指示条。
 * 第 i 个子 View 即第 i 个 tab。
 */
public class SlidingTabStrip extends LinearLayout {

    private static final int DEFAULT_INDICATOR_THICKNESS_DIPS = 3;
    private static final int DEFAULT_INDICATOR_COLOR = 0xFF33B5E5;

    private final Paint mSelectedIndicatorPaint = new Paint();
    private int mSelectedIndicatorThickness;
    private int[] mIndicatorColors = new int[]{DEFAULT_INDICATOR_COLOR};

    private int mSelectedPosition;
    private float mSelectionOffset;

    public SlidingTabStrip(Context context) {
        this(context, null);
    }

    public SlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        setWillNotDraw(false);
        float density = getResources().getDisplayMetrics().density;
        mSelectedIndicatorThickness = (int) (DEFAULT_INDICATOR_THICKNESS_DIPS * density);
    }

    void setSelectedIndicatorColors(int... colors) {
        mIndicatorColors = colors;
        invalidate();
    }

    /**
     * 指示条高度（px），0 表示不画指示条。
     */
    public void setSelectedIndicatorThickness(int px) {
        mSelectedIndicatorThickness = px;
        invalidate();
    }

    void onViewPagerPageChanged(int position, float positionOffset) {
        mSelectedPosition = position;
        mSelectionOffset = positionOffset;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int childCount = getChildCount();
        if (childCount == 0 || mSelectedIndicatorThickness <= 0 || mSelectedPosition >= childCount) {
            return;
        }
        View selectedTitle = getChildAt(mSelectedPosition);
        int left = selectedTitle.getLeft();
        int right = selectedTitle.getRight();
        int color = colorAt(mSelectedPosition);

        if (mSelectionOffset > 0f && mSelectedPosition < childCount - 1) {
            int nextColor = colorAt(mSelectedPosition + 1);
            if (color != nextColor) {
                color = blendColors(nextColor, color, mSelectionOffset);
            }
            // 滑动过程中指示条在当前与下一个 tab 之间插值
            View nextTitle = getChildAt(mSelectedPosition + 1);
            left = (int) (mSelectionOffset * nextTitle.getLeft() + (1.0f - mSelectionOffset) * left);
            right = (int) (mSelectionOffset * nextTitle.getRight() + (1.0f - mSelectionOffset) * right);
        }

        mSelectedIndicatorPaint.setColor(color);
        int height = getHeight();
        canvas.drawRect(left, height - mSelectedIndicatorThickness, right, height, mSelectedIndicatorPaint);
    }

    private int colorAt(int position) {
        return mIndicatorColors[position % mIndicatorColors.length];
    }

    /**
     * ratio 为 1 时得到 color1，为 0 时得到 color2。
     */
    private static int blendColors(int color1, int color2, float ratio) {
        final float inverseRation = 1f - ratio;
        float r = (Color.red(color1) * ratio) + (Color.red(color2) * inverseRation);
        float g = (Color.green(color1) * ratio) + (Color.green(color2) * inverseRation);
        float b = (Color.blue(color1) * ratio) + (Color.blue(color2) * inverseRation);
        return Color.rgb((int) r, (int) g, (int) b);
    }
}
