/*
 * Shows a pull-to-refresh list of hot posts for one tid, with paged loading of more posts. The
 * activity adds HotPostsFragment only on first creation. A refresh fetches the tid's hot posts
 * together with the full qid list; the size of that first page becomes the page length. Each later
 * page is fetched by sending the next slice of those ids.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpLoadListCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.UiBase.PtrListFragment;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.DrawablePosition;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.CenterTextView;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class HotPostsActivity extends NetActivity {

    public static final String EXTRA_TID = "tid";

    public static Intent newIntent(Context ctx, long tid) {
        Intent intent = new Intent(ctx, HotPostsActivity.class);
        intent.putExtra(EXTRA_TID, tid);
        return intent;
    }

    @BindView(R.id.titlebar) TitleBarView titlebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_container);
        ButterKnife.bind(this);

        titlebar.setTitle("精选热门");

        // After recreation the fragment manager restores the fragment, so adding it again would
        // create a duplicate.
        if (savedInstanceState == null) {
            // A missing extra gives tid 0.
            long tid = getIntent().getLongExtra(EXTRA_TID, 0);
            HotPostsFragment fragment = HotPostsFragment.newInstance(tid);
            getSupportFragmentManager()
                    .beginTransaction()
                    .add(R.id.fl_container, fragment)
                    .commit();
        }
    }

    public static class HotPostsFragment extends PtrListFragment<ApiData.ExplorePost> {
        /**
         * Empty until the first refresh. A load-more before then sends an empty id slice, because
         * from and to are both 0.
         */
        private List<Long> ids = new ArrayList<>(0);
        /**
         * Item count of the last refresh response; it stays 0 until a refresh completes.
         */
        private int pageLength;
        private long tid = 0;

        public static HotPostsFragment newInstance(long tid) {
            HotPostsFragment f = new HotPostsFragment();
            Bundle args = new Bundle();
            args.putLong(EXTRA_TID, tid);
            f.setArguments(args);
            return f;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            tid = getArguments().getLong(EXTRA_TID);
            init(getBuilder(R.layout.row_explore_post, new ArrayList<ApiData.ExplorePost>(0))
                    .enablePtr()
                    .enableLoadMore()
                    .build());
            recyclerView.addItemDecoration(UiCommon.newRvDivideLine(getContext()));
        }

        @Override
        public void onRowConvert(ViewHolder holder, final ApiData.ExplorePost post, int position) {
            // post.type is used as an ordinal into QuestionType and must be within the enum's
            // range.
            QuestionType questionType = QuestionType.values()[post.type];
            // Posts with a thumbnail use the image layout with tv_title and tv_footer. Posts
            // without one use the text layout with tv_title2 and tv_footer2.
            boolean hasThumbnail = !StringUtil.isEmpty(post.thumbnail);
            holder.setVisible(R.id.iv_thumbnail, hasThumbnail);
            holder.setVisible(R.id.rl_container_img, hasThumbnail);
            holder.setVisible(R.id.ll_container, !hasThumbnail);

            if (hasThumbnail) {
                SimpleDraweeView ivThumbnail = holder.getView(R.id.iv_thumbnail);
                FrescoUtil.setImageUrlThumbnail(ivThumbnail, post.thumbnail);
            }

            int titleId = hasThumbnail ? R.id.tv_title : R.id.tv_title2;
            holder.setText(titleId, post.title);

            int footerId = hasThumbnail ? R.id.tv_footer : R.id.tv_footer2;
            CenterTextView ctvFooter = holder.getView(footerId);
            ctvFooter.setText(post.info);
            WidgetUtil.ctvSetIcon(ctvFooter, questionType.iconId, DrawablePosition.LEFT);

            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the post using its type and qid.
                    startActivity(UiCommon.newIntentViewPost(getContext(), post.type, post.qid));
                }
            });
        }

        private String getNextPageIds() {
            // The next page follows the items shown: with pageLength 10 and 20 items shown,
            // ids[20, 30) are requested, cut at the end of the id list.
            int from = Math.min(getItems().size(), ids.size());
            int to   = Math.min(from + pageLength, ids.size());
            List<Long> subIds = ids.subList(from, to);
            return StringUtil.LongIds2str(subIds);
        }

        @Override
        public void onLoadData(WeplantService service, final boolean isRefresh) {
            // A refresh loads everything for the tid. A load-more asks only for the posts whose
            // ids are returned by getNextPageIds.
            Call<ApiData.AllHotPosts> call = isRefresh ?
                    service.getAllHotPost(tid) : service.getSimplePosts(getNextPageIds());

            httpGo(call, isRefresh, new HttpLoadListCallback<ApiData.AllHotPosts, ApiData.ExplorePost>() {
                @Override
                public void onBeforeUpdate(Response<ApiData.AllHotPosts> resp, List<ApiData.ExplorePost> items) {
                    // Only a refresh resets the page length and the id list, so load-more
                    // responses never change the paging.
                    if (isRefresh) {
                        pageLength = items.size();
                        ids = resp.body().qids;
                    }
                }
            });
        }

        @Override
        protected List<ApiData.ExplorePost> onProvideItemsInResponse(Response resp) {
            // Both calls return AllHotPosts, whose posts field supplies the rows.
            ApiData.AllHotPosts data = (ApiData.AllHotPosts) resp.body();
            return data.posts;
        }
    }
}
