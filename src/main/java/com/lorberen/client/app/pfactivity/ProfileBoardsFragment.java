/*
 * A grid of one user's boards with pull-to-refresh, in two variants. Summary loads the profile
 * summary, stores it on the host ProfileBoardsActivity and shows its boards. Followed loads the
 * boards the user follows and adds the uploader's avatar and name to each row. Each subclass picks
 * its row layout through provideRowLayoutId, which is called in onActivityCreated, and tapping a
 * cell opens that board's detail by its bid.
 */
package com.lorberen.client.app.pfactivity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;

import cn.finalteam.loadingviewfinal.HeaderAndFooterRecyclerViewAdapter;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.PtrGridFragment;
import com.lorberen.client.app.activity.ProfileBoardsActivity;
import com.lorberen.client.app.bean.PfApiData;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.Vh;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public abstract class ProfileBoardsFragment extends PtrGridFragment<PfApiData.Board> {

    @Override
    public ProfileBoardsActivity getAty() {
        return (ProfileBoardsActivity) super.getAty();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The row layout comes from the subclass, and the list starts empty until the first load
        // fills it.
        init(getBuilder(provideRowLayoutId(), new ArrayList<PfApiData.Board>(), 2)
                .enablePtr()
                .build());

        setSpanSpace(10);

        recyclerView.setOnItemClickListener(new HeaderAndFooterRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                // Looks up the tapped board by position in getItems() and opens its detail screen
                // by bid.
                startActivity(BoardDetailActivity.newIntent(getAty(), getItems().get(position).bid));
            }
        });
    }

    protected abstract int provideRowLayoutId();

    @Override
    public void onRowConvert(ViewHolder holder, PfApiData.Board item, int position) {
        // Row fields shared by both variants: thumbnail from url, title, and product count. The ""
        // + turns the count into a String, so the text overload of setText is used.
        FrescoUtil.setImageUrlThumbnail(holder.<SimpleDraweeView>getView(R.id.drawee_thumbnail),
                item.url);
        holder.setText(R.id.tv_title, item.title);
        holder.setText(R.id.tv_count, "" + item.countProduct);
    }

    public static class Summary extends ProfileBoardsFragment {
        @Override
        protected void onLoadData(WeplantService service, final boolean isRefresh) {
            httpGo(service.pfProfileSummary(getAty().getUid())
                    , isRefresh, null);
        }

        @Override
        protected List<PfApiData.Board> onProvideItemsInResponse(Response response) {
            PfApiData.ProfileSummary s = (PfApiData.ProfileSummary) response.body();
            // The activity keeps the summary, and the boards shown are read back from that stored
            // copy.
            getAty().setSummary(s);
            return getAty().getSummary().boards;
        }

        @Override
        protected int provideRowLayoutId() {
            return R.layout.row_profile_board_my;
        }
    }

    public static class Followed extends ProfileBoardsFragment {

        @Override
        protected void onLoadData(WeplantService service, boolean isRefresh) {
            // Refreshes and later loads send the same request, because no cursor is passed.
            httpGo(service.pfFollowedBoards(getAty().getUid())
                    , isRefresh, null);
        }

        @Override
        protected ArrayList<PfApiData.Board> onProvideItemsInResponse(Response response) {
            return (ArrayList<PfApiData.Board>) response.body();
        }

        @Override
        public void onRowConvert(ViewHolder holder, PfApiData.Board item, int position) {
            super.onRowConvert(holder, item, position);

            // Adds the uploader's avatar and name to the shared fields; the followed row layout
            // must contain both views.
            Vh.setImageAvatar(holder, R.id.avatar_uploader, item.uploaderUid);
            holder.setText(R.id.tv_uploader_name, item.uploaderName);
        }

        @Override
        protected int provideRowLayoutId() {
            return R.layout.row_profile_board_followed;
        }

    }
}
