/*
 * Base for pull-to-refresh RecyclerView list fragments over WeplantService. Both getBuilder
 * overloads go through withCommonViews, so each list gets a new RvEmptyView and
 * LoadMoreFooterView. ListBuilder overrides the ConfigBuilder options with a ListBuilder return
 * type: each override calls super and returns this, so a chain keeps the subtype. getAty narrows
 * the host to BaseActivity.
 */
package com.lorberen.client.app.UiBase;

import android.view.View;

import com.github.zaldetra.library.seed.ui.ptr.SeedPtrRecyclerViewFragment;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.widget.LoadMoreFooterView;
import com.lorberen.client.app.widget.RvEmptyView;
import com.zhy.adapter.recyclerview.base.ItemViewDelegate;

import java.util.List;

import cn.finalteam.loadingviewfinal.ILoadMoreView;
import in.srain.cube.views.ptr.PtrUIHandler;

/**
 * Pull-to-refresh list of WeplantService data. Every list gets the shared empty view and load-more
 * footer.
 */
public abstract class PtrListFragment<T> extends SeedPtrRecyclerViewFragment<T, WeplantService> {

    /**
     * Builds a new RvEmptyView and LoadMoreFooterView from getContext() on each call, so the
     * fragment must be attached when this runs.
     */
    @Override
    protected ListBuilder<T> getBuilder(int rvItemLayoutId, List<T> data) {
        // Single-layout list: every row uses rvItemLayoutId.
        return withCommonViews(new ListBuilder<>(rvItemLayoutId, data));
    }

    @Override
    protected ListBuilder<T> getBuilder(List<T> data, ItemViewDelegate<T>... delegates) {
        // Multi-type list: the delegates choose a row layout for each item.
        return withCommonViews(new ListBuilder<>(data, delegates));
    }

    /**
     * Both views are created anew on each call, so two builders never share a view instance.
     */
    private ListBuilder<T> withCommonViews(ListBuilder<T> builder) {
        return builder
                .customEmptyView(new RvEmptyView(getContext()))     // 保持所有的Rv空的时候，都用同一个提示的背景风格
                .customLoadMoreFooterView(new LoadMoreFooterView(getContext()));    // 统一一下Rv底部加载更多的风格
    }

    /**
     * Narrows the return type so subclasses can call BaseActivity helpers such as openWaitDialog
     * without a cast.
     */
    @Override
    public BaseActivity getAty() {
        // Throws if hosted outside a BaseActivity.
        return (BaseActivity) super.getAty();
    }

    /**
     * ConfigBuilder whose options return ListBuilder, so a configured chain can be kept as a
     * ListBuilder.
     */
    public static class ListBuilder<T> extends SeedPtrRecyclerViewFragment.ConfigBuilder<T> {

        public ListBuilder(int rvItemLayoutId, List<T> data) {
            // Passes straight to ConfigBuilder; this subclass adds no state of its own.
            super(rvItemLayoutId, data);
        }

        /**
         * The varargs parameter has a generic type, so callers may get an unchecked generic array
         * creation warning.
         */
        public ListBuilder(List<T> data, ItemViewDelegate<T>... delegates) {
            super(data, delegates);
        }

        /**
         * This and each override below only call super and return this; the return type is what
         * changes. For example, new ListBuilder<>(id, data).enablePtr().emptyTip(tip) is still a
         * ListBuilder.
         */
        @Override
        public ListBuilder<T> enablePtr() {
            super.enablePtr();
            return this;
        }

        @Override
        public ListBuilder<T> enableLoadMore() {
            super.enableLoadMore();
            return this;
        }

        @Override
        public ListBuilder<T> disableAutoLoad() {
            super.disableAutoLoad();
            return this;
        }

        @Override
        public ListBuilder<T> disableNetworkCache() {
            super.disableNetworkCache();
            return this;
        }

        @Override
        public ListBuilder<T> disableNoMoreTip() {
            super.disableNoMoreTip();
            return this;
        }

        @Override
        public ListBuilder<T> disablePtrAnimation() {
            super.disablePtrAnimation();
            return this;
        }

        @Override
        public ListBuilder<T> disableRefreshAfterFirstLoad() {
            super.disableRefreshAfterFirstLoad();
            return this;
        }

        @Override
        public ListBuilder<T> emptyTip(String tip) {
            super.emptyTip(tip);
            return this;
        }

        @Override
        public ListBuilder<T> dataPageLength(int length) {
            super.dataPageLength(length);
            return this;
        }

        @Override
        public ListBuilder<T> dataSorted() {
            super.dataSorted();
            return this;
        }

        @Override
        public ListBuilder<T> firstLoadAsync(SeedPtrRecyclerViewFragment.ListLoader<T> loader) {
            super.firstLoadAsync(loader);
            return this;
        }

        @Override
        public ListBuilder<T> firstLoadFromLocal() {
            super.firstLoadFromLocal();
            return this;
        }

        @Override
        public ListBuilder<T> ptrUIHandler(PtrUIHandler handler) {
            super.ptrUIHandler(handler);
            return this;
        }

        @Override
        public ListBuilder<T> enableLoadingView() {
            super.enableLoadingView();
            return this;
        }

        /**
         * withCommonViews calls this and customLoadMoreFooterView, and these overrides are what
         * let its chain return ListBuilder.
         */
        @Override
        public ListBuilder<T> customEmptyView(View view) {
            super.customEmptyView(view);
            return this;
        }

        @Override
        public ListBuilder<T> customLoadMoreFooterView(ILoadMoreView view) {
            super.customLoadMoreFooterView(view);
            return this;
        }

        @Override
        public ListBuilder<T> customRefreshErrorTipper(SeedPtrRecyclerViewFragment.RefreshErrorTipper tipper) {
            super.customRefreshErrorTipper(tipper);
            return this;
        }

        @Override
        public ListBuilder<T> customCanDoRefresh(SeedPtrRecyclerViewFragment.CanDoRefreshChecker checker) {
            super.customCanDoRefresh(checker);
            return this;
        }
    }
}
