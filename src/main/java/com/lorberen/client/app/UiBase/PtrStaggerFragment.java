package com.lorberen.client.app.UiBase;

import android.support.v7.widget.StaggeredGridLayoutManager;

import com.github.zaldetra.library.seed.ui.ptr.SeedPtrRecyclerViewFragment;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.widget.LoadMoreFooterView;
import com.lorberen.client.app.widget.RvEmptyView;

import java.util.List;

/**
 * Two-column staggered list of WeplantService data, with the shared empty view and load-more
 * footer.
 */
public abstract class PtrStaggerFragment<T> extends SeedPtrRecyclerViewFragment<T, WeplantService> {

    private static final int SPAN_COUNT = 2;

    /**
     * Also sets the staggered layout manager, which init keeps; so this must run before init.
     */
    @Override
    protected SeedPtrRecyclerViewFragment.ConfigBuilder<T> getBuilder(int rvItemLayoutId, List<T> data) {
        recyclerView.setLayoutManager(
                new StaggeredGridLayoutManager(SPAN_COUNT, StaggeredGridLayoutManager.VERTICAL));
        return super.getBuilder(rvItemLayoutId, data)
                .customEmptyView(new RvEmptyView(getContext()))     // 保持所有的Rv空的时候，都用同一个提示的背景风格
                .customLoadMoreFooterView(new LoadMoreFooterView(getContext()));    // 统一一下Rv底部加载更多的风格
    }

    @Override
    public BaseActivity getAty() {
        // Throws if hosted outside a BaseActivity.
        return (BaseActivity) super.getAty();
    }
}
