/*
 * Builds the discover screen: an outer fragment with a search entry and a button for nearby posts,
 * and a nested pull-to-refresh list of explore posts with a header of followed topics and hot
 * posts. The outer fragment only reacts to visibility: on every resume after the first, and
 * whenever it is unhidden, it asks FocusDataPatch whether followed topics need syncing, and if so
 * it scrolls the child list to the top and then refreshes it. A refresh in the child first syncs
 * followed topics when needed, then requests page 0, and its callback replaces concerns and hots
 * and rebuilds the header. Load-more requests pass the time of the bottom item instead.
 */
package com.lorberen.client.app.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpLoadListCallback;
import com.github.zaldetra.library.seed.util.Callback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.UiBase.BaseFragment;
import com.lorberen.client.app.UiBase.PtrListFragment;
import com.lorberen.client.app.activity.HotPostsActivity;
import com.lorberen.client.app.activity.TopicPlazaActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.DrawablePosition;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.pfactivity.PfNearbyActivity;
import com.lorberen.client.app.util.DynLayout;
import com.lorberen.client.app.util.FocusDataPatch;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.LocateInfo;
import com.lorberen.client.app.util.LocateSp;
import com.lorberen.client.app.util.RadioGroupTab;
import com.lorberen.client.app.util.Stat;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.BadgeDraweeView;
import com.lorberen.client.app.widget.CenterTextView;
import com.lorberen.client.library_ptruigrowth.SimpleListener;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.L;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public class ExploreFragment extends BaseFragment implements RadioGroupTab.OnDoubleClick {
    public static final String TAG = "ExploreFragment";

    /**
     * Set to true in onCreateView, so the resume right after the view is created does not count as
     * coming back. Only later resumes call onBackToVisible.
     */
    private boolean isFirstResume;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        isFirstResume = true;
        View root = inflater.inflate(R.layout.fragment_explore, container, false);
        root.findViewById(R.id.tv_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped view and the shared-element name from resources go to
                // UiCommon.startSearchActivity. The cast requires the host activity to be a
                // BaseActivity.
                UiCommon.startSearchActivity((BaseActivity) getActivity(), v, getString(R.string.search_shared_element_name));
            }
        });

        findView(root, R.id.iv_my_place).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Stat.getInstance().record(StatEvent.discover_thumbtack);
                // The address of the stored location is replaced by a fixed label before the
                // object is passed to the nearby screen.
                LocateInfo myLocate = LocateSp.get();
                myLocate.address = "我";
                startActivity(PfNearbyActivity.newIntent(getContext(), myLocate));
            }
        });
        return root;
    }

    /**
     * The list fragment is looked up by its container id in the child fragment manager. Callers
     * use the result directly, so it must be present in the layout.
     */
    private SubFragment getSubFragment() {
        return (SubFragment) getChildFragmentManager().findFragmentById(R.id.sub_fragment);
    }

    @Override
    public void onDoubleClick() {
        // A double tap on this tab scrolls the list back to the top.
        getSubFragment().onBackTop();
    }

    @Override
    public void onResume() {
        super.onResume();
        L.v(TAG, "onResume");
        if (isFirstResume) {
            isFirstResume = false;
        } else {
            onBackToVisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        L.v(TAG, "onHiddenChanged: " + hidden);
        // Becoming shown again through a hide/show transaction is handled the same way as a later
        // resume.
        if (!hidden) {
            onBackToVisible();
        }
    }

    private void onBackToVisible() {
        L.d(TAG, "onBackToVisible");
        // Nothing happens unless followed-topic data is flagged for syncing. The refresh is posted
        // from the completion callback, so it starts only after the scroll to the top has
        // finished.
        if (FocusDataPatch.getInstance().isNeedSyncConcernTopics()) {
            getSubFragment().scrollTopThen(new Callback.Simple() {
                @Override
                public void onComplete() {
                    getSubFragment().postRefresh();
                }
            });
        }
    }

    /**
     * Its list rows are backed by posts. concerns and hots hold the header data from the latest
     * refresh and start empty, so the header has nothing to show before the first response.
     */
    public static class SubFragment extends PtrListFragment<ApiData.ExplorePost> {
        public static final int REQUEST_UPDATE_TOPIC = 1;
        private ViewGroup headerView;

        public ArrayList<ApiData.ConcernTopic> concerns = new ArrayList<>(0);
        public ArrayList<ApiData.ExplorePost> hots = new ArrayList<>(0);
        public ArrayList<ApiData.ExplorePost> posts = new ArrayList<>(0);

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The builder sets the row layout, the data list, pull-to-refresh with a growth header
            // whose callback records the pull-down stat, and load-more.
            init(getBuilder(R.layout.row_explore_post, posts)
                    .enablePtr()
                    .ptrUIHandler(WidgetUtil.newPtrUIGrowth(getContext(), ptrFrame, new SimpleListener() {
                        @Override
                        public void callback() {
                            Stat.getInstance().record(StatEvent.discover_pulldown);
                        }
                    }))
                    .enableLoadMore()
                    .build());
            recyclerView.addItemDecoration(UiCommon.newRvDivideLine(getContext()));
        }

        @Override
        public void onRowConvert(ViewHolder holder, ApiData.ExplorePost data, int position) {
            setPostItemData(holder.getConvertView(), data);
        }

        @Override
        protected List<ApiData.ExplorePost> onProvideItemsInResponse(Response response) {
            // List items come from the posts field of the body. The cast requires every response
            // handled here to carry an ApiData.Explore body.
            return ((ApiData.Explore) response.body()).posts;
        }

        private void _loadData(final WeplantService service, final boolean isRefresh) {
            // A refresh asks with 0. Load-more sends the time of the current bottom item as the
            // paging cursor: if the last shown post has time 1500, the request is
            // getExplore(1500).
            httpGo(service.getExplore(isRefresh ? 0 : getItemOfBottom().time), isRefresh,
                    new HttpLoadListCallback<ApiData.Explore, ApiData.ExplorePost>() {
                        @Override
                        public void onAfterUpdate(Response<ApiData.Explore> response) {
                            // Header data is replaced only on refresh, so load-more pages keep the
                            // existing concerns and hot posts.
                            if (isRefresh) {
                                concerns = response.body().concerns;
                                hots = response.body().hots;
                                initHeaderView();
                            }
                        }
                    });
        }

        @Override
        public void onLoadData(WeplantService service, final boolean isRefresh) {
            // When a refresh finds followed topics flagged for syncing, the explore request is
            // sent from the sync's completion callback, so it goes out only after the sync ends.
            // Load-more never waits for a sync.
            if (isRefresh && FocusDataPatch.getInstance().isNeedSyncConcernTopics()) {
                FocusDataPatch.getInstance().syncConcernTopics(http, new Callback.Simple(){
                    @Override
                    public void onComplete() {
                        _loadData(service, isRefresh);
                    }
                });
            } else {
                _loadData(service, isRefresh);
            }
        }

        private void initHeaderView() {
            // The header is inflated and added to the list once. Later refreshes reuse it and only
            // refill its dynamic sections. Pull-to-refresh is set to disable itself on horizontal
            // moves at the same moment the header is added.
            if (headerView == null) {
                headerView = (ViewGroup) LayoutInflater.from(getContext())
                        .inflate(R.layout.row_explore_header, recyclerView, false);
                recyclerView.addHeaderView(headerView);
                ptrFrame.disableWhenHorizontalMove(true);
                headerView.findViewById(R.id.tv_more_topic).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The topic ids are collected when the tap happens, so they reflect the
                        // concerns from the latest refresh. For example, concerns with tids 3 and
                        // 8 give the array [3, 8].
                        long[] tids = new long[concerns.size()];
                        int _i = 0;
                        for (ApiData.ConcernTopic concern : concerns) {
                            tids[_i] = concern.tid;
                            ++_i;
                        }
                        startActivityForResult(TopicPlazaActivity.newIntent(getContext(), tids), REQUEST_UPDATE_TOPIC);
                    }
                });
            }
            // This listener is set again on every refresh. Replacing it with an equivalent one
            // does no harm.
            headerView.findViewById(R.id.tv_more_hot).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Stat.getInstance().record(StatEvent.discover_moreessence);
                    startActivity(HotPostsActivity.newIntent(getActivity(), 0));
                }
            });

            // update concerned topics
            DynLayout.addViews((ViewGroup) headerView.findViewById(R.id.parent_concern),
                    R.layout.item_concern, concerns,
                    null,
                    new DynLayout.ItemDataSetter<ApiData.ConcernTopic>() {
                @Override
                protected void onSetData(int position, View view, final ApiData.ConcernTopic item) {
                    final BadgeDraweeView draweeTopic = (BadgeDraweeView) view.findViewById(R.id.drawee_topic);
                    // The badge shows the unread count. A tap opens the topic, then zeroes
                    // item.unread and the badge, so the in-memory topic and the view agree until
                    // the next refresh replaces concerns.
                    WidgetUtil.setBadgeNumber(draweeTopic, item.unread);
                    FrescoUtil.setTopicImage(draweeTopic, item.tid);
                    draweeTopic.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Stat.getInstance().record(StatEvent.discover_topic);
                            UiCommon.viewTopic(getContext(), item.tid, item.title, v);
                            item.unread = 0;
                            WidgetUtil.setBadgeNumber(draweeTopic, 0);
                        }
                    });
                    ((TextView)view.findViewById(R.id.tv_title)).setText(item.title);
                }
            });

            // adds hot posts
            DynLayout.addViews((ViewGroup) headerView.findViewById(R.id.parent_hot),
                    R.layout.row_explore_post, hots,
                    null,
                    new DynLayout.ItemDataSetter<ApiData.ExplorePost>() {
                        @Override
                        protected void onSetData(int position, View view, ApiData.ExplorePost post) {
                            setPostItemData(view, post);
                        }
                    }, 0, 0, new Rect(0, 0, 0, 0));
        }

        private void setPostItemData(View root, final ApiData.ExplorePost post) {
            // post.type is used as an ordinal into QuestionType. It must lie between 0 and the
            // number of constants minus one, or the array access throws.
            final QuestionType qType = QuestionType.values()[post.type];
            final SimpleDraweeView ivThumbnail = (SimpleDraweeView) root.findViewById(R.id.iv_thumbnail);
            // A row holds two variants. With a thumbnail, the image container, tv_title and
            // tv_footer are used. Without one, ll_container, tv_title2 and tv_footer2 are used.
            // For example, an empty thumbnail hides rl_container_img, shows ll_container and puts
            // the title in tv_title2.
            boolean hasThumbnail = !StringUtil.isEmpty(post.thumbnail);
            ivThumbnail.setVisibility(hasThumbnail ? View.VISIBLE : View.GONE);
            root.findViewById(R.id.rl_container_img).setVisibility(hasThumbnail ? View.VISIBLE : View.GONE);
            root.findViewById(R.id.ll_container).setVisibility(hasThumbnail ? View.GONE : View.VISIBLE);
            if (hasThumbnail) {
                FrescoUtil.setImageUrlThumbnail(ivThumbnail, post.thumbnail);
            }
            ((TextView) root.findViewById(hasThumbnail ? R.id.tv_title : R.id.tv_title2)).setText(post.title);
            CenterTextView ctvFooter = (CenterTextView) root.findViewById(hasThumbnail ? R.id.tv_footer : R.id.tv_footer2);
            ctvFooter.setText(post.info);
            // The footer icon is the question type's icon, placed on the left.
            WidgetUtil.ctvSetIcon(ctvFooter, qType.iconId, DrawablePosition.LEFT);
            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Stat.getInstance().record(StatEvent.discover_mainpage);
                    // A tap records the stat, then opens the post screen chosen by the post's type
                    // and qid.
                    startActivity(UiCommon.newIntentViewPost(getContext(), post.type, post.qid));
                }
            });
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            super.onActivityResult(requestCode, resultCode, data);
            if (resultCode != Activity.RESULT_OK) {
                return;
            }
        }
    }
}
