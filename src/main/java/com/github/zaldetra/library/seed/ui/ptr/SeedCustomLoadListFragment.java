/*
 * Lets the subclass supply list data itself. onLoadData only records whether a refresh is running
 * and calls onLoadStart, and the later success or failure call reuses that flag to replace or
 * append the list.
 */
package com.github.zaldetra.library.seed.ui.ptr;

import java.util.List;

import retrofit2.Response;

/**
 * 由子类自行加载数据的列表（不经过 Retrofit）
 * 刷新和加载更多都会调用 onLoadStart(append)，子类加载完成后调用 onLoadSuccess 或 onLoadFailed
 */
public abstract class SeedCustomLoadListFragment<T, S> extends SeedPtrRecyclerViewFragment<T, S>
        implements CustomListLoader, CustomListLoaderListener<T> {
    private boolean loadingRefresh;

    @Override
    protected void onLoadData(S api, boolean refresh) {
        // The flag is held until the matching success or failure call, so only one load may run at
        // a time.
        loadingRefresh = refresh;
        onLoadStart(!refresh);
    }

    @Override
    protected List<T> onProvideItemsInResponse(Response response) {
        return null;
    }

    @Override
    boolean canFirstLoadFromCache() {
        return false;
    }

    @Override
    public void onLoadSuccess(List<T> data) {
        onItemsLoaded(data, loadingRefresh, false);
    }

    @Override
    public void onLoadFailed(String tip) {
        onItemsLoadError(tip, loadingRefresh);
    }
}
