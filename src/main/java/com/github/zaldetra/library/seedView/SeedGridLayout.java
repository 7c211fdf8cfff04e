/*
 * A ViewGroup that places visible children in equal-width columns, filling each row left to right
 * before starting the next. The column count and spacings are read in the three-argument
 * constructor; the one-argument constructor keeps 4 columns and no spacing. onMeasure and onLayout
 * walk the children in the same order with the same cell width from getCellWidth, so row heights
 * in layout match what measure summed, and GONE children take no cell. Each row is as tall as its
 * tallest child plus vertical margins, and children sit at the top of their cell. The
 * layout-params overrides give every child MarginLayoutParams, which both passes cast to.
 */
package com.github.zaldetra.library.seedView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 等宽多列网格：子View按顺序从左到右排列，满列换行
 * 列数取 android:columnCount（默认 4），间距取 android:horizontalSpacing / android:verticalSpacing，
 * 子View的 margin 在各自格子内生效
 */
public class SeedGridLayout extends ViewGroup {
    private static final int DEFAULT_COLUMN_COUNT = 4;

    /**
     * The constructor keeps this at least 1, so getCellWidth never divides by zero.
     */
    private int columnCount = DEFAULT_COLUMN_COUNT;
    private int horizontalSpacing;
    private int verticalSpacing;

    public SeedGridLayout(Context context) {
        super(context);
    }

    public SeedGridLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SeedGridLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // One attribute per call, so each attrs array is trivially sorted.
        TypedArray ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.columnCount});
        // A columnCount of 0 or below in XML becomes 1.
        columnCount = Math.max(1, ta.getInt(0, DEFAULT_COLUMN_COUNT));
        ta.recycle();
        ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.horizontalSpacing});
        horizontalSpacing = ta.getDimensionPixelSize(0, 0);
        ta.recycle();
        ta = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.verticalSpacing});
        verticalSpacing = ta.getDimensionPixelSize(0, 0);
        ta.recycle();
    }

    private int getCellWidth(int width) {
        // For example, width 1080, padding 48 on each side, spacing 16 and 4 columns give 1080 -
        // 96 - 48 = 936, so 234 per cell; integer division leaves up to columnCount - 1 pixels
        // unused at the right.
        int content = width - getPaddingLeft() - getPaddingRight() - horizontalSpacing * (columnCount - 1);
        // A width too narrow for padding and spacing would go negative and is clamped to 0.
        return Math.max(0, content / columnCount);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec size is used whatever the mode, so even under wrap_content the grid takes all
        // the width offered.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int cellWidth = getCellWidth(width);

        int height = getPaddingTop() + getPaddingBottom();
        int rowHeight = 0;
        int column = 0;
        int rows = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            int childWidthSpec = MeasureSpec.makeMeasureSpec(
                    Math.max(0, cellWidth - lp.leftMargin - lp.rightMargin), MeasureSpec.EXACTLY);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, 0, lp.height);
            // A MATCH_PARENT child would otherwise be measured against the whole height offered to
            // the grid; unspecified lets it take its content height.
            if (lp.height == LayoutParams.MATCH_PARENT) {
                childHeightSpec = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            }
            child.measure(childWidthSpec, childHeightSpec);
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            column++;
            // A row closes once it holds columnCount children, and the counters reset for the next
            // one.
            if (column == columnCount) {
                height += rowHeight;
                rows++;
                rowHeight = 0;
                column = 0;
            }
        }
        // A partly filled last row still adds its height.
        if (column > 0) {
            height += rowHeight;
            rows++;
        }
        // Spacing goes only between rows, so 3 rows add 2 gaps.
        if (rows > 1) {
            height += verticalSpacing * (rows - 1);
        }
        // resolveSize uses the spec size for an exact height and caps the summed height for an
        // at-most one.
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int cellWidth = getCellWidth(r - l);
        int top = getPaddingTop();
        int rowHeight = 0;
        int column = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // For example, column 2 with cell 234, spacing 16, left padding 48 and no margin
            // starts at 48 + 2 * 250 = 548.
            int left = getPaddingLeft() + column * (cellWidth + horizontalSpacing) + lp.leftMargin;
            int childTop = top + lp.topMargin;
            child.layout(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + lp.topMargin + lp.bottomMargin);
            column++;
            if (column == columnCount) {
                // The next row starts below this row's tallest child plus the vertical spacing.
                top += rowHeight + verticalSpacing;
                rowHeight = 0;
                column = 0;
            }
        }
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        // Lets layout_margin attributes in XML reach the children.
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Params of any other type fail this check and are rebuilt by generateLayoutParams(p),
        // which keeps width and height.
        return p instanceof MarginLayoutParams;
    }
}
