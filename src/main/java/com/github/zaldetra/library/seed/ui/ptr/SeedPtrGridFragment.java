/*
 * Grid version of the refreshable list: a span count installs a GridLayoutManager before init, and
 * setSpanSpace adds gaps based on each item's column.
 */
package com.github.zaldetra.library.seed.ui.ptr;

import android.graphics.Rect;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import java.util.List;

/**
 * 网格列表（GridLayoutManager）
 */
public abstract class SeedPtrGridFragment<T, S> extends SeedPtrRecyclerViewFragment<T, S> {
    private int spanCount = 1;
    private RecyclerView.ItemDecoration spanSpace;

    /**
     * @param spanCount 列数
     */
    protected ConfigBuilder<T> getBuilder(int rvItemLayoutId, List<T> data, int spanCount) {
        this.spanCount = spanCount;
        // Set before init, which keeps an existing layout manager.
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), spanCount));
        return getBuilder(rvItemLayoutId, data);
    }

    /**
     * 设置格子之间的间距（像素），四周不留间距
     */
    public void setSpanSpace(final int px) {
        // The previous decoration is removed, so repeated calls replace the spacing instead of
        // stacking it.
        if (spanSpace != null) {
            recyclerView.removeItemDecoration(spanSpace);
        }
        spanSpace = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                // Subtracting the header count gives a data index; NO_POSITION (-1) also falls
                // below zero.
                int position = parent.getChildAdapterPosition(view) - recyclerView.getHeaderViewCount();
                if (position < 0 || position >= getItems().size()) {
                    // headers and footers take the whole row
                    outRect.set(0, 0, 0, 0);
                    return;
                }
                int column = position % spanCount;
                // Each cell gives up the same total width, so all cells stay equal.
                outRect.left = column * px / spanCount;
                // Example with px 10 and 3 columns: columns 0, 1 and 2 get left/right offsets of
                // 0/7, 3/4 and 6/0.
                outRect.right = px - (column + 1) * px / spanCount;
                // Only rows after the first get a top gap; this assumes each item takes one
                // column.
                outRect.top = position >= spanCount ? px : 0;
                outRect.bottom = 0;
            }
        };
        recyclerView.addItemDecoration(spanSpace);
    }
}
