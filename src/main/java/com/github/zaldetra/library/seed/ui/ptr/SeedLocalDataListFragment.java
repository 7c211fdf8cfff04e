/*
 * Lists data that is already in memory. The builder always marks the first load as local, so init
 * sends no request, and both load hooks do nothing.
 */
package com.github.zaldetra.library.seed.ui.ptr;

import java.util.List;

import retrofit2.Response;

/**
 * 显示内存中已有数据的列表（不请求网络），默认不开启下拉刷新和加载更多
 */
public abstract class SeedLocalDataListFragment<T> extends SeedPtrRecyclerViewFragment<T, Object> {

    @Override
    protected ConfigBuilder<T> getBuilder(int rvItemLayoutId, List<T> data) {
        return super.getBuilder(rvItemLayoutId, data).firstLoadFromLocal();
    }

    @Override
    protected void onLoadData(Object api, boolean refresh) {
    }

    @Override
    protected List<T> onProvideItemsInResponse(Response response) {
        return null;
    }

    @Override
    boolean canFirstLoadFromCache() {
        return false;
    }
}
