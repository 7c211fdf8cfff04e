/*
 * Local-data list fragment with the shared empty view and load-more footer, whose host is returned
 * as BaseActivity.
 */
package com.lorberen.client.app.UiBase;

import com.github.zaldetra.library.seed.ui.ptr.SeedLocalDataListFragment;
import com.github.zaldetra.library.seed.ui.ptr.SeedPtrRecyclerViewFragment;
import com.lorberen.client.app.widget.LoadMoreFooterView;
import com.lorberen.client.app.widget.RvEmptyView;

import java.util.List;

public abstract class LocalDataListFragment<T> extends SeedLocalDataListFragment<T> {

    @Override
    protected SeedPtrRecyclerViewFragment.ConfigBuilder<T> getBuilder(int rvItemLayoutId, List<T> data) {
        // Extends the superclass's builder instead of creating a new one, so its defaults are
        // kept.
        return super.getBuilder(rvItemLayoutId, data)
                .customEmptyView(new RvEmptyView(getContext()))     // 保持所有的Rv空的时候，都用同一个提示的背景风格
                .customLoadMoreFooterView(new LoadMoreFooterView(getContext()));    // 统一一下Rv底部加载更多的风格
    }

    @Override
    public BaseActivity getAty() {
        // Throws ClassCastException if the host is not a BaseActivity.
        return (BaseActivity) super.getAty();
    }

}
