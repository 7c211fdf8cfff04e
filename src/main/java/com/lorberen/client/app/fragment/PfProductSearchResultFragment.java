/*
 * Lists product images that match the current search keyword, reusing the image-feed base class
 * for layout and row binding. The host SearchActivity calls doSearch and pagerOnForeground, which
 * go to a lazily created PagerSearchDelegate holding the keyword. onLoadData requests a page from
 * searchProduct, and onProvideItemsInResponse unwraps the paged list.
 */
package com.lorberen.client.app.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.lorberen.client.app.UiBase.PagerAbsImageFeedsFragment;
import com.lorberen.client.app.activity.SearchActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.EditorGetter;
import com.lorberen.client.app.util.SearchExecutor;
import com.lorberen.client.app.util.WidgetUtil;

import java.util.List;

import retrofit2.Response;

public class PfProductSearchResultFragment extends PagerAbsImageFeedsFragment implements SearchExecutor {

    private PagerSearchDelegate searchDelegate;

    /**
     * The null check makes this do work only once. The host activity must be a SearchActivity, or
     * the cast fails.
     */
    private void createSearchDelegate() {
        if (searchDelegate == null) {
            delegate.setLogTag("图片");
            this.searchDelegate = new PagerSearchDelegate(this, (SearchActivity) getActivity(), delegate);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        createSearchDelegate();

        initCommon(
                getBuilder()
                        .enableLoadMore().disableAutoLoad()
                        .dataPageLength(500)
                        .build(),
                false);

        // The host must implement EditorGetter so that scrolling can hide the search editor's
        // keyboard.
        WidgetUtil.setRecyclerViewOnScrollHideKeyboard(getContext(), recyclerView, ((EditorGetter) getActivity()).getEditor());
    }

    @Override
    public void doSearch() {
        searchDelegate.doSearch();
    }

    @Override
    public void pagerOnForeground(boolean foreground) {
        createSearchDelegate();
        searchDelegate.pagerOnForeground(foreground);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Assumes the delegate exists, which onActivityCreated has already ensured.
        searchDelegate.onDestroyView();
    }

    @Override
    protected void onLoadData(WeplantService api, boolean clean) {
        // The offset is 0 when clean, and otherwise the number of items already loaded, so each
        // page continues from the last.
        httpGo(api.searchProduct(searchDelegate.getKeyword(), clean ? 0 : getItems().size(), getPageLength()), clean, null);
    }

    @Override
    protected List<PfApiData.ImageDetail> onProvideItemsInResponse(Response response) {
        // Unchecked cast to a PagedList of ImageDetail; a null body throws NullPointerException.
        return ((ApiData.PagedList<PfApiData.ImageDetail>) response.body()).list;
    }
}
