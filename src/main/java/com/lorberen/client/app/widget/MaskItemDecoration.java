/*
 * An item decoration that paints a filled rectangle over each visible row whose data item passes
 * the check callback. For each child on screen it converts the adapter position into an index into
 * the supplied list, subtracting header views when the adapter is the header/footer wrapper. It
 * draws in onDrawOver, so the colour lies on top of the row content.
 */
package com.lorberen.client.app.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.annotation.ColorRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import cn.finalteam.loadingviewfinal.HeaderAndFooterRecyclerViewAdapter;

import java.util.List;

/**
 * 给满足条件的行盖上一层颜色（如突出显示当前评论、未读记录）
 */
public class MaskItemDecoration<T> extends RecyclerView.ItemDecoration {

    public interface CheckListener<T> {
        /**
         * @return true：该行需要盖上颜色
         */
        boolean onCheck(T data);
    }

    private final Paint paint = new Paint();
    private final CheckListener<T> checkListener;
    /**
     * The list is stored without copying, so changes made to it show up on the next redraw.
     */
    private final List<T> data;

    /**
     * @param data 列表的数据，行的位置（去掉 header 之后）即其下标
     */
    public MaskItemDecoration(Context context, @ColorRes int colorId, CheckListener<T> checkListener, List<T> data) {
        this.checkListener = checkListener;
        this.data = data;
        // The colour is resolved once at construction, not on each draw.
        paint.setColor(context.getResources().getColor(colorId));
        paint.setStyle(Paint.Style.FILL);
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        int headerCount = 0;
        if (parent.getAdapter() instanceof HeaderAndFooterRecyclerViewAdapter) {
            headerCount = ((HeaderAndFooterRecyclerViewAdapter) parent.getAdapter()).getHeaderViewCount();
        }
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Example: with one header, adapter position 3 maps to index 2. NO_POSITION (-1) for a
            // row being removed becomes -2 and is skipped below.
            int index = parent.getChildAdapterPosition(child) - headerCount;
            // header、footer 以及加载更多不在数据范围内
            if (index < 0 || index >= data.size()) {
                continue;
            }
            if (checkListener.onCheck(data.get(index))) {
                // Adding the translation keeps the mask aligned with rows while item animations
                // move them.
                c.drawRect(child.getLeft() + child.getTranslationX(),
                        child.getTop() + child.getTranslationY(),
                        child.getRight() + child.getTranslationX(),
                        child.getBottom() + child.getTranslationY(),
                        paint);
            }
        }
    }
}
