/*
 * List fragment base typed to WeplantService whose builder gives every list the same empty view
 * and the same load-more footer.
 */
package com.lorberen.client.app.UiBase;

import com.github.zaldetra.library.seed.ui.ptr.SeedCustomLoadListFragment;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.widget.LoadMoreFooterView;
import com.lorberen.client.app.widget.RvEmptyView;

import java.util.List;

public abstract class CustomLoadListFragment<T> extends SeedCustomLoadListFragment<T, WeplantService> {

    /**
     * Subclasses pass their item layout and backing list and may chain further options onto the
     * result.
     */
    protected SeedCustomLoadListFragment.ConfigBuilder<T> getBuilder(int rvItemLayoutId, List<T> data) {
        return new SeedCustomLoadListFragment.ConfigBuilder<>(rvItemLayoutId, data)
                .customEmptyView(new RvEmptyView(getContext()))     // 保持所有的Rv空的时候，都用同一个提示的背景风格
                .customLoadMoreFooterView(new LoadMoreFooterView(getContext()));    // 统一一下Rv底部加载更多的风格
    }

}
