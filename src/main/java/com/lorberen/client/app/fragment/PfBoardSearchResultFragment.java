/*
 * Lists boards that match the current search keyword in a paged grid, and opens a board's detail
 * screen when a row is tapped. The hosting SearchActivity drives it through doSearch and
 * pagerOnForeground. Both calls go to a PagerSearchDelegate that holds the keyword. onLoadData
 * asks searchBoard for one page, onProvideItemsInResponse unwraps the list, and onRowConvert binds
 * each board to a row view. The delegate is created lazily, so whichever of onActivityCreated or
 * pagerOnForeground runs first builds it.
 */
package com.lorberen.client.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import cn.finalteam.loadingviewfinal.HeaderAndFooterRecyclerViewAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.PagerPtrGridFragment;
import com.lorberen.client.app.activity.SearchActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.pfactivity.BoardDetailActivity;
import com.lorberen.client.app.util.EditorGetter;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.SearchExecutor;
import com.lorberen.client.app.util.Vh;
import com.lorberen.client.app.util.WidgetUtil;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class PfBoardSearchResultFragment extends PagerPtrGridFragment<PfApiData.Board> implements SearchExecutor {

    private PagerSearchDelegate searchDelegate;

    /**
     * Does work only once per fragment instance, because the null check turns later calls into
     * no-ops. The cast requires the host activity to be a SearchActivity, or a ClassCastException
     * is thrown. The inherited delegate gets its log tag before it is handed over.
     */
    private void createSearchDelegate() {
        if (searchDelegate == null) {
            delegate.setLogTag("方案");
            this.searchDelegate = new PagerSearchDelegate(this, (SearchActivity) getActivity(), delegate);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        createSearchDelegate();

        // Starts from an empty list, with auto-load disabled and load-more enabled.
        init(getBuilder(R.layout.row_profile_board_followed, new ArrayList<>(), 2)
                .disableAutoLoad()
                .enableLoadMore()
                .dataPageLength(500)
                .build());
        setSpanSpace(10);

        // The host must also implement EditorGetter, so that scrolling the results can hide the
        // keyboard of the search editor.
        WidgetUtil.setRecyclerViewOnScrollHideKeyboard(getContext(), recyclerView, ((EditorGetter) getActivity()).getEditor());

        recyclerView.setOnItemClickListener(new HeaderAndFooterRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                Intent i = BoardDetailActivity.newIntent(getActivity(), getItems().get(position).bid);
                startActivity(i);
            }
        });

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
    protected void onLoadData(WeplantService api, boolean clean) {
        // The offset is 0 on a clean reload and otherwise the count of items already held, so
        // pages follow on. With 500 items loaded, the next request starts at 500.
        httpGo(api.searchBoard(searchDelegate.getKeyword(), clean ? 0 : getItems().size(), getPageLength()), clean, null);
    }

    @Override
    protected List<PfApiData.Board> onProvideItemsInResponse(Response response) {
        // Unchecked cast: the body must be an ApiData.PagedList of boards, and a null body throws
        // NullPointerException here.
        return ((ApiData.PagedList<PfApiData.Board>) response.body()).list;
    }

    @Override
    public void onRowConvert(ViewHolder vh, PfApiData.Board board, int pos) {
        FrescoUtil.setImageUrlThumbnail((SimpleDraweeView) vh.getView(R.id.drawee_thumbnail), board.url);
        vh.setText(R.id.tv_title, board.title);
        // Concatenating with an empty string turns the numeric product count into text for
        // setText.
        vh.setText(R.id.tv_count, "" + board.countProduct);
        Vh.setImageAvatar(vh, R.id.avatar_uploader, board.uploaderUid);
        vh.setText(R.id.tv_uploader_name, board.uploaderName);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Relies on onActivityCreated having created the delegate before the view is torn down.
        searchDelegate.onDestroyView();
    }
}
