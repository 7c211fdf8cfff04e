/*
 * Item decoration for a two-column staggered grid that gives each item an equal half gap on every
 * side, so two neighbours add up to one full gap. Offsets are set only for items with
 * StaggeredGridLayoutManager params that are not full-span; all other items keep zero insets.
 */
package com.lorberen.client.app.widget;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

/**
 * 两列瀑布流的间隔：左、中、右三处间隔相等，都为 2 * halfSpace，上下两行之间也是 2 * halfSpace
 * 每个 item 四周各留 halfSpace；最外侧的另一半由父容器的 padding 提供，或（父容器没有 padding 时）由这里补上
 * 占满整行的 item（header、加载更多）不留间隔
 */
public class StaggeredGridItemSpace extends RecyclerView.ItemDecoration {

    private final int halfSpace;
    private final boolean isParentContainsPadding;

    /**
     * @param halfSpace               间隔的一半（像素）
     * @param isParentContainsPadding 父容器左右已有 halfSpace 的 padding
     */
    public StaggeredGridItemSpace(int halfSpace, boolean isParentContainsPadding) {
        this.halfSpace = halfSpace;
        this.isParentContainsPadding = isParentContainsPadding;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (!(view.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams)) {
            return;
        }
        StaggeredGridLayoutManager.LayoutParams lp = (StaggeredGridLayoutManager.LayoutParams) view.getLayoutParams();
        // Full-span rows keep zero offsets, so headers and footers run edge to edge.
        if (lp.isFullSpan()) {
            return;
        }
        outRect.top = halfSpace;
        outRect.bottom = halfSpace;
        outRect.left = halfSpace;
        outRect.right = halfSpace;
        if (!isParentContainsPadding) {
            // 外侧补上另一半
            if (lp.getSpanIndex() == 0) {
                outRect.left += halfSpace;
            } else {
                outRect.right += halfSpace;
            }
        }
    }
}
