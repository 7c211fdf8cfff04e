/*
 * Grid version of the seed pull-to-refresh fragment bound to WeplantService. It keeps the parent's
 * configuration for item layout, data and span count, and only swaps in the app's own empty view
 * and load-more footer, both created with the fragment's context.
 */
package com.lorberen.client.app.UiBase;

import com.github.zaldetra.library.seed.ui.ptr.SeedPtrGridFragment;
import com.github.zaldetra.library.seed.ui.ptr.SeedPtrRecyclerViewFragment;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.widget.LoadMoreFooterView;
import com.lorberen.client.app.widget.RvEmptyView;

import java.util.List;

public abstract class PtrGridFragment<T> extends SeedPtrGridFragment<T, WeplantService> {

    @Override
    protected SeedPtrRecyclerViewFragment.ConfigBuilder<T> getBuilder(int rvItemLayoutId, List<T> data, int spanCount) {
        return super.getBuilder(rvItemLayoutId, data, spanCount)
                .customEmptyView(new RvEmptyView(getContext()))
                .customLoadMoreFooterView(new LoadMoreFooterView(getContext()));
    }
}
