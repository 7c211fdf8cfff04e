/*
 * Shows a pull-to-refresh, load-more list of timeline feeds and handles what the user does to
 * them. Refresh and load-more pages come from subclasses through provideApi, provideType and
 * onApiSuccess, and are parsed by FeedHttpResponse. A scroll calculator plays and pauses feed
 * videos as rows become active. Fresco image loading is paused during fast vertical flings and
 * resumed at rest. Results from the ask, answer, comment, red-envelope and option screens arrive
 * in onActivityResult, which edits the shared feeds list in place and notifies the adapter.
 */
package com.lorberen.client.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;

import butterknife.ButterKnife;

import cn.finalteam.loadingviewfinal.HeaderAndFooterRecyclerViewAdapter;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpLoadListCallback;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.github.zaldetra.library.seed.ui.base.UiFeatures;
import com.github.zaldetra.library.seed.ui.ptr.SeedPtrRecyclerViewFragment;
import com.github.zaldetra.library.seedView.DrawableItemDecoration;
import com.waynell.videolist.visibility.calculator.SingleListViewItemActiveCalculator;
import com.waynell.videolist.visibility.items.ListItem;
import com.waynell.videolist.visibility.scroll.ItemsProvider;
import com.waynell.videolist.visibility.scroll.RecyclerViewItemPositionGetter;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.PtrListFragment;
import com.lorberen.client.app.activity.AskActivity;
import com.lorberen.client.app.activity.HomeActivity;
import com.lorberen.client.app.activity.PayStickyActivity;
import com.lorberen.client.app.activity.QuickCommentActivity;
import com.lorberen.client.app.activity.RedEnvelopDetailActivity;
import com.lorberen.client.app.activity.RedEnvelopShareTipActivity;
import com.lorberen.client.app.activity.ViolateReportActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Comment;
import com.lorberen.client.app.bean.Enum.BlockType;
import com.lorberen.client.app.bean.Enum.FeedModuleType;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.bean.Enum.StickyType;
import com.lorberen.client.app.bean.Enum.ViolateType;
import com.lorberen.client.app.bean.FAnswer;
import com.lorberen.client.app.bean.FQuestion;
import com.lorberen.client.app.bean.FRedEnvelop;
import com.lorberen.client.app.bean.Feed;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.BindPhoneUtil;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.DimensUtil;
import com.lorberen.client.app.util.FeedHttpResponse;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.util.Stat;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.UrlUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.CommentGroupView;
import com.lorberen.client.app.widget.FeedVideoView;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.KeyboardUtils;
import com.zhy.utils.L;
import com.zhy.utils.NetUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Subclasses must supply the request, the module type and the success hook; they may also override
 * onBeforeInit, onAfterInit, onCheckCanPtr and onApiError.
 */
public abstract class AbsPostFeedsFragment extends PtrListFragment<Feed> implements
        UiFeatures.BackTopListener {

    public static final String TAG = "AbsPostFeedsFragment";

    public static final int REQUEST_CHILD_BASE = 150;
    /**
     * Request codes for startActivityForResult, dispatched by the switch in onActivityResult, so
     * each value must stay distinct from the others.
     */
    public static final int REQUEST_NEW_CONTENT = 104;
    public static final int REQUEST_CODE_NEW_ANSWER = 109;
    public static final int REQUEST_CODE_NEW_COMMENT = 113;
    public static final int REQUEST_SET_POST_STICKY = 111;
    public static final int REQUEST_RED_ENVELOP_GRAB_RESULT = 110;
    public static final int REQUEST_RED_ENVELOP_PUBLISHED = 112;
    public static final int REQUEST_CODE_FEED_OPTION = 102;
    public static final int REQUEST_RED_ENVELOP_SHARE = 114;

    /**
     * Created at the end of initViews, so it is null until onActivityCreated has run.
     */
    protected QuickComment quickComment;

    /**
     * The single backing list passed to the adapter builder; every push, remove and flag change
     * below edits it in place and then notifies the adapter.
     */
    private ArrayList<Feed> feeds = new ArrayList<>();

    /**
     * Decides which row is active after scrolling and calls setActive or deactivate on the
     * provider's ListItem.
     */
    private SingleListViewItemActiveCalculator rvVisibleCalc;
    /**
     * Refreshed from the recycler view's height on every fling before it is used.
     */
    private int RECYCLER_VIEW_HEIGHT = 0;
    /**
     * Keeps preLoadMoreData to one request at a time; it is cleared on both success and error.
     */
    private boolean isPreLoading;
    /**
     * Text for the refresh bubble, set by the refresh error tipper and by onBeforeUpdate (for
     * example "3 条新内容"); it is null when nothing new arrived.
     */
    protected String ptrBubbleMsg;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflates fragment_feeds through the base class's extended helper instead of the plain
        // inflater.
        return super.onCreateViewEx(R.layout.fragment_feeds, inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The view must already exist here, because initViews looks up views such as etContent
        // through getView().
        initViews();
    }

    /**
     * Divider between timeline rows; its height comes from the timeline vertical spacing
     * dimension.
     */
    private static DrawableItemDecoration newDivider(Context ctx) {
        return new DrawableItemDecoration(ctx, R.drawable.divider_timeline_item,
                DimensUtil.get(ctx, R.dimen.list_item_vertical_space_timeline), 0);
    }

    /**
     * Gives the visibility calculator one shared ListItem for every position, so the checks inside
     * must work from the position and view they are given.
     */
    private ItemsProvider newItemsProvider() {
        return new ItemsProvider() {
            private ListItem listItemActiveListener = new ListItem() {
                @Override
                public void setActive(View newActiveView, int newActiveViewPosition) {
                    L.v(TAG, "setActive, pos = " + newActiveViewPosition);
                    // Positions count header views, so they are shifted onto the feeds index; with
                    // one header, position 3 maps to feed 2, and header positions are ignored.
                    if (newActiveViewPosition < recyclerView.getHeaderViewCount()) {
                        return;
                    } else {
                        int pos = newActiveViewPosition - recyclerView.getHeaderViewCount();
                        if (!hasVideo(pos)) {
                            return;
                        }
                    }

                    // Only plays when the row really holds a visible, valid video view.
                    FeedVideoView itemView = getVideoView(newActiveView);
                    if (!isVideoValid(itemView)) {
                        return;
                    }
                    // Autoplay happens on Wi-Fi only; deactivate pauses whatever the network is.
                    if (NetUtils.isWifi(getContext())) {
                        itemView.play();
                    }
                }

                @Override
                public void deactivate(View currentView, int position) {
                    L.v(TAG, "deactivate, pos = " + position);
                    if (position < recyclerView.getHeaderViewCount()) {
                        return;
                    } else {
                        int pos = position - recyclerView.getHeaderViewCount();
                        if (!hasVideo(pos)) {
                            return;
                        }
                    }

                    FeedVideoView itemView = getVideoView(currentView);
                    if (!isVideoValid(itemView)) {
                        return;
                    }
                    itemView.pause();
                }

                // Bounds are checked so a footer row or a stale position past the list end reads
                // as no video.
                private boolean hasVideo(int adapterPos) {
                    if (adapterPos < 0 || adapterPos >= getFeeds().size()) {
                        return false;
                    }
                    Feed feed = getFeeds().get(adapterPos);
                    return UrlUtil.isVideo(feed.getImageUrlJoin());
                }

                // The video view may sit in either the horizontal or the vertical image container,
                // so the horizontal one is searched first and the vertical one is the fallback.
                private FeedVideoView getVideoView(View currentView) {
                    if (currentView == null) {
                        return null;
                    }
                    RecyclerView.ViewHolder viewHolder = recyclerView.getChildViewHolder(currentView);
                    FeedVideoView itemView = null;
                    // Only rows bound with the adapter library's ViewHolder can hold a video; any
                    // other holder returns null.
                    if (viewHolder instanceof ViewHolder) {
                        ViewHolder feedRow = (ViewHolder) viewHolder;
                        ViewGroup containerH = feedRow.getView(R.id.container_image_align_h);
                        itemView = null;
                        if (containerH != null) {
                            itemView = (FeedVideoView) containerH.
                                    findViewById(R.id.feed_video_view);
                        }
                        if (itemView == null) {
                            ViewGroup containerV = feedRow.getView(R.id.container_image_align_v);
                            itemView = null;
                            if (containerV != null) {
                                itemView = (FeedVideoView) containerV.
                                        findViewById(R.id.feed_video_view);
                            }
                        }
                    }
                    return itemView;
                }

                // A video counts only when the view exists, is VISIBLE and reports itself valid.
                private boolean isVideoValid(FeedVideoView itemView) {
                    return itemView != null
                            && itemView.getVisibility() == View.VISIBLE
                            && itemView.isValid();
                }
            };

            @Override
            public ListItem getListItem(int position) {
                return listItemActiveListener;
            }

            @Override
            public int listItemSize() {
                // The size comes from feeds, so header views are not counted here.
                return feeds.size();
            }
        };
    }

    private void initViews() {

        // Registers one delegate per feed row kind; the shared feeds list becomes the adapter's
        // data.
        SeedPtrRecyclerViewFragment.ConfigBuilder<Feed> builder =
                getBuilder(feeds,
                        new FeedPostDelegate(this),
                        new FeedRedEnvelopDelegate(this),
                        new FeedFocusEventDelegate(this),
                        new FeedFocusBillboardDelegate(this),
                        new FeedAdvertiseDelegate(this),
                        new FeedPfCollectDelegate(this),
                        new FeedAdmobDelegate(this));

        // Lets a subclass adjust the builder before the fragment adds its own refresh and
        // load-more settings.
        onBeforeInit(builder);

        builder.enablePtr()
                .enableLoadMore()
                .customRefreshErrorTipper(new SeedPtrRecyclerViewFragment.RefreshErrorTipper() {
                    @Override
                    public void onTipError(String msg) {
                        ptrBubbleMsg = msg;
                    }
                })
                .customCanDoRefresh(new SeedPtrRecyclerViewFragment.CanDoRefreshChecker() {
                    @Override
                    public boolean canDoRefresh() {
                        // Pull-to-refresh is allowed only when the subclass agrees and the list
                        // cannot scroll further up, that is, when it is at the top.
                        return onCheckCanPtr() && !recyclerView.canScrollVertically(-1);
                    }
                });


        // The builder is built and applied before onAfterInit and before recyclerView is used
        // below.
        init(builder.build());

        onAfterInit();

        recyclerView.addItemDecoration(newDivider(getContext()));
        // Item animations are off, so the notifyItemChanged and notifyItemInserted calls redraw
        // rows without animating them.
        recyclerView.setItemAnimator(null);
        recyclerView.setOnItemClickListener(new HeaderAndFooterRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder holder, int position) {
                // The clicked position is used directly as an index into feeds.
                openDetailActivity(feeds.get(position), false);
            }
        });

        /**
         * Video list: 根据可见项自动播放/暂停视频
         */
        rvVisibleCalc = new SingleListViewItemActiveCalculator(
                newItemsProvider(),
                new RecyclerViewItemPositionGetter((LinearLayoutManager) recyclerView.getLayoutManager(), recyclerView));
        // Passes scroll events to the visibility calculator and resumes image loading once
        // scrolling stops.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // The latest scroll state, kept so onScrolled can hand it to the calculator.
            private int scrollState;
            @Override
            public void onScrollStateChanged(final RecyclerView recyclerView, int newState) {
                // Guards against a callback arriving after the fragment's recyclerView reference
                // has been cleared.
                if (AbsPostFeedsFragment.this.recyclerView == null) {
                    return;
                }
                scrollState = newState;
                // The active-row check runs only when the list has come to rest and the adapter
                // has items.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && getRvAdapter().getItemCount() > 0) {
                    rvVisibleCalc.onScrollStateIdle();

                    /**
                     * resume 一下图片加载, 争取立即显示
                     */
                    if (Fresco.getImagePipeline().isPaused()) {
                        L.v(TAG, "fresco load resume");
                        Fresco.getImagePipeline().resume();
                    }

                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                rvVisibleCalc.onScrolled(scrollState);
            }
        });

        // Fresco is paused while a fast vertical fling is running, so images are not decoded for
        // rows that scroll past. Returning false leaves the fling to the default handling.
        recyclerView.setOnFlingListener(new RecyclerView.OnFlingListener() {
            @Override
            public boolean onFling(int velocityX, int velocityY) {
                // A slower fling resumes loading if an earlier fast fling had paused it.
                if (isVerticalFling(velocityY)) {
                    if (!Fresco.getImagePipeline().isPaused()) {
                        Fresco.getImagePipeline().pause();
                    }
                } else if (Fresco.getImagePipeline().isPaused()) {
                    Fresco.getImagePipeline().resume();
                }
                return false;
            }
        });

        quickComment = new QuickComment();
    }

    /**
     * A fling counts as fast when its vertical speed is at least six list heights; with a height
     * of 1000 px, a velocity of -7000 gives 7000 >= 6000, so it is true.
     */
    private boolean isVerticalFling(int velocityY) {
        RECYCLER_VIEW_HEIGHT = recyclerView.getHeight();
        return Math.abs(velocityY) >= (RECYCLER_VIEW_HEIGHT * 6.0F);
    }

    /**
     * 这里需要从尾部遍历 Feed List
     * 如果遇到其他类型没有 fid 的 Feed item
     * 则不能用 0 做 fid 传给后台
     */
    protected long getBottomFeedId() {
        // Walks from the tail and returns the last positive fid, because rows of other kinds may
        // carry none. With fids [9, 8, 0] the result is 8, and a list with no positive fid returns
        // 0.
        for (int i = getItems().size() - 1; i >= 0; i--) {
            if (getItems().get(i).fid > 0) {
                return getItems().get(i).fid;
            }
        }
        return 0;
    }

    /**
     * Advertise rows are left out, so ads do not count as new content in calcUpdatedCount.
     */
    private List<Long> getIds(List<Feed> feeds) {
        List<Long> ids = new ArrayList<>();
        for (Feed feed : feeds) {
            if (feed.type != Feed.TimelineType.ADVERTISE) {
                ids.add(feed.fid);
            }
        }
        return ids;
    }

    /**
     * Counts the non-ad ids in latest that old lacks; with old ids [5, 4, 3] and latest [7, 6, 5]
     * the count is 2. If either list is empty the count is 0, so a first load shows no bubble.
     */
    private int calcUpdatedCount(List<Feed> old, List<Feed> latest) {
        if (CollectionUtil.isEmpty(old) || CollectionUtil.isEmpty(latest)) {
            return 0;
        }
        List<Long> oldLst = getIds(old);
        List<Long> latestLst = getIds(latest);
        int countNew = 0;
        // A linear contains per id makes this quadratic in the page size.
        for (long e : latestLst) {
            if (!oldLst.contains(e)) {
                countNew++;
            }
        }
        return countNew;
    }

    @Override
    protected void onLoadData(WeplantService item, boolean refresh) {
        // A refresh asks from feed id 0; load-more continues from the bottom feed id.
        Call<String> api = provideApi(item, refresh ? 0 : getBottomFeedId());
        httpGo(api, refresh, true, new HttpLoadListCallback<String, Feed>() {

            @Override
            public void onBeforeUpdate(Response<String> response, List<Feed> newItems) {
                // Runs before the list is replaced, so getItems() still holds the old page for the
                // comparison.
                int updatedCount = calcUpdatedCount(getItems(), newItems);
                if (updatedCount > 0) {
                    ptrBubbleMsg = updatedCount + " 条新内容";
                } else {
                    ptrBubbleMsg = null;
                }
            }

            @Override
            public void onAfterUpdate(Response<String> response) {
                // Passes the successful response on to the subclass once the list has been
                // updated.
                onApiSuccess(response);
            }

            @Override
            public void onUpdateError(int code, String msg) {
                onApiError(code, msg);
            }
        });
    }

    /**
     * Optional error hook; by default it does nothing.
     */
    protected void onApiError(int code, String msg) {

    }

    /**
     * feedId is 0 for a refresh and otherwise the bottom feed id to page from.
     */
    protected abstract Call<String> provideApi(WeplantService api, long feedId);

    protected abstract FeedModuleType provideType();

    protected abstract void onApiSuccess(Response<String> response);

    @Override
    protected List<Feed> onProvideItemsInResponse(Response resp) {
        return FeedHttpResponse.getFeeds(provideType(), (String) resp.body());
    }

    /**
     * Subclasses can return false to block pull-to-refresh.
     */
    protected boolean onCheckCanPtr() {
        return true;
    }

    @Override
    public void onRowConvert(ViewHolder holder, Feed item, int position) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        L.d(TAG, "onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
        // Each case that inserts a row calls pushFeed and then onNewPushed, which notifies
        // position 0 and scrolls to the top.
        switch (requestCode) {
            case REQUEST_NEW_CONTENT:
                if (resultCode == Activity.RESULT_OK) {
                    pushFeed((ApiData.Ask)data.getSerializableExtra("ask_data"));
                    onNewPushed();
                }
                break;

            case REQUEST_CODE_NEW_ANSWER:
                if (resultCode == Activity.RESULT_OK) {
                    ApiData.Reply reply = (ApiData.Reply) data.getSerializableExtra("reply_data");
                    pushFeed(reply);
                    onNewPushed();
                }
                break;

            case REQUEST_CODE_NEW_COMMENT: {
                // The comment case runs for any result code and reads data without a null check;
                // quickComment.onResult handles both cancel and success.
                String content = data.getStringExtra("out_content");
                long uid = data.getLongExtra("out_uid", 0);
                Comment comment = data.getParcelableExtra("new_comment");
                quickComment.onResult(resultCode == Activity.RESULT_OK,
                        content,
                        uid,
                        comment);
                break;
            }

            case REQUEST_RED_ENVELOP_PUBLISHED:
                if (resultCode == Activity.RESULT_OK) {
                    ApiData.RedEnvelopPublish luckyMoney =
                            (ApiData.RedEnvelopPublish) data.getSerializableExtra("published_data");
                    // After publishing, the share-tip screen opens and its result comes back as
                    // REQUEST_RED_ENVELOP_SHARE, which then opens the share intent with the
                    // current user's name.
                    Intent intent = RedEnvelopShareTipActivity.newIntent(getActivity(), luckyMoney);
                    startActivityForResult(intent, REQUEST_RED_ENVELOP_SHARE);
                    pushFeed(luckyMoney);
                    onNewPushed();
                }
                break;

            case REQUEST_RED_ENVELOP_SHARE:
                if (resultCode == Activity.RESULT_OK) {
                    ApiData.RedEnvelopPublish out = (ApiData.RedEnvelopPublish) data.getSerializableExtra("out_data");
                    startActivity(UiCommon.newIntentShareRedEnvelop(getActivity(),
                            out.luckymoneyId, ApiTools.getInstance().getMe().name, out.wishMessage, false));
                }
                break;

            case REQUEST_RED_ENVELOP_GRAB_RESULT:
                // The id defaults to 0 and must be positive for anything to change.
                long redId = 0;
                if (data != null) {
                    redId = data.getLongExtra("RedEnvelopId", 0);
                }
                // Every loaded feed whose red envelope has a matching lmid is marked opened, and
                // the whole list is then redrawn.
                if (resultCode == Activity.RESULT_OK && redId > 0) {
                    for (Feed feed : getFeeds()) {
                        if (feed.redEnvelop != null) {
                            if (feed.redEnvelop.lmid == redId) {
                                feed.redEnvelop.opened = true;
                            }
                        }
                    }
                    getRvAdapter().notifyDataSetChanged();
                }
                break;

            case REQUEST_CODE_FEED_OPTION:
                if (data == null) {
                    break;
                }
                // The row index arrives as a long extra and is cast to int; the default of -1
                // means no row and is ignored.
                int pos = (int) data.getLongExtra("param_long", -1);
                final String option = data.getStringExtra("selected_text");
                if (pos >= 0 && getView() != null) {
                    // onOptionSelect runs 100 ms later and only while the fragment still has a
                    // view.
                    getView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            onOptionSelect(option, pos);
                        }
                    }, 100);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Options are matched by the text prefixes or substrings shown below; pos indexes feeds
     * directly and must still be in range when this runs.
     */
    private void onOptionSelect(String option, final int pos) {
        final Feed feed = feeds.get(pos);
        if (option.startsWith("举报")) {
            ViolateType type;
            long id;
            // The report target is chosen in order: an answer, then a post comment, then the
            // question id.
            if (feed.answer != null) {
                type = ViolateType.ANSWER;
                id = feed.answer.aid;
            } else if (feed.postComment != null) {
                type = ViolateType.QUESTION_COMMENT;
                id = feed.postComment.cid;
            } else {
                type = ViolateType.QUESTION;
                id = feed.getQid();
            }
            startActivity(ViolateReportActivity.newIntent(
                    getContext(), type, id));
        } else if (option.contains("置顶")) {
            if (option.startsWith("全局")) {
                startActivityForResult(PayStickyActivity.newIntent(getActivity(),  feed.getQid(), StickyType.STICKY_GLOBAL), REQUEST_SET_POST_STICKY);
            } else {
                startActivityForResult(PayStickyActivity.newIntent(getActivity(), feed.getQid(), StickyType.STICKY_LOCAL), REQUEST_SET_POST_STICKY);
            }
        } else if (option.startsWith("屏蔽")) {
            // Blocking asks for confirmation first; an ad row blocks by ad id and records a stat
            // event, and any other row blocks by question id.
            Msgbox.showOkCancel(getContext(), "屏蔽后相关内容不再出现，确认要屏蔽吗？", new Msgbox.OnOkListener() {
                @Override
                public void onOk() {
                    BlockType type;
                    long id;
                    // 广告的 id 是广告 id
                    // BlockType.BLOCK_ADVERTISE
                    // 问题的 id 是 Question id
                    if (feed.advertise != null) {
                        Stat.getInstance().record(StatEvent.block_ad);

                        type = BlockType.BLOCK_ADVERTISE;
                        id = feed.advertise.adid;
                    } else {
                        type = BlockType.BLOCK_POST;
                        id = feed.getQid();
                    }
                    Call<ApiData.CheckBlock> call = Api.get().toggleBlock(type.toString(), id);
                    http.goWait(call, new HttpSuccessCallback<ApiData.CheckBlock>() {
                        @Override
                        public void onSuccess(Call<ApiData.CheckBlock> call, Response<ApiData.CheckBlock> response) {
                            // Removes the row by its original pos once the server confirms, so it
                            // assumes the list has not shifted since the option was chosen.
                            feeds.remove(pos);
                            getRvAdapter().notifyItemRemoved(pos);
                        }
                    });
                }
            });
        } else if (option.startsWith("此广告") && option.endsWith("用") && feed.advertise != null) {
            http.goNoResult(Api.get().adToggleUseful(feed.advertise.adid));
        }
    }

    /**
     * Returns the first QUESTION-type feed with this qid, or null if it is not in the loaded list.
     */
    private FQuestion getQuestionByQid(long qid) {
        for (Feed feed : feeds) {
            if (feed.type == Feed.TimelineType.QUESTION
                    && feed.question != null
                    && feed.question.qid == qid) {
                return feed.question;
            }
        }
        return null;
    }

    /**
     * Looks the feed up by indexOf, which uses Feed.equals, and does nothing when the feed is not
     * in the list.
     */
    protected void notifyItemChanged(Feed item) {
        int pos = feeds.indexOf(item);
        L.d(TAG, "notifyFeedChange: pos = " + pos);
        if (pos >= 0) {
            getRvAdapter().notifyItemChanged(pos);
        }
    }

    /**
     * Assumes pushFeed has just inserted at index 0 of feeds.
     */
    private void onNewPushed() {
        getRvAdapter().notifyItemInserted(0);
        scrollToTop();
    }

    /**
     * Builds a local question feed from the ask result and puts it at the top, before any server
     * refresh.
     */
    private void pushFeed(ApiData.Ask input) {
        Feed feed = new Feed(0);

        String name = ApiTools.getInstance().getMe().name;
        // The title is picked by qType ordinal: QUESTION, ARTICLE or FARM each add their own
        // phrase, and any other value leaves only the user's name.
        feed.title = input.qType == QuestionType.QUESTION.ordinal() ?
                name + " 提出了问题" :
                (input.qType == QuestionType.ARTICLE.ordinal() ?
                        name + " 发表了帖子" :
                        (input.qType == QuestionType.FARM.ordinal() ?
                                name + " 发表了农场" : name));

        FQuestion question = new FQuestion();
        question.qid = input.qid;
        question.title = input.title;
        question.detail = input.detail;
        question.imgUrls = input.imgUrls;
        question.focused = true;
        question.focuses = name;
        // qType must be a valid QuestionType ordinal, or this indexing throws.
        question.type = QuestionType.values()[input.qType];
        feed.question = question;

        feeds.add(0, feed);
    }

    /**
     * Needs the answered question to be among the loaded feeds for its title and image; if it is
     * not, nothing is inserted.
     */
    private void pushFeed(ApiData.Reply input) {
        if (input == null) {
            return;
        }
        String name = ApiTools.getInstance().getMe().name;
        Feed feed = new Feed(0);
        feed.title = name + " 回答了问题";
        feed.location = input.location;
        FQuestion question = getQuestionByQid(input.qid);
        if (question == null) {
            return;
        }
        feed.referText = question.title;
        // Only the first comma-separated image is used; "a.jpg,b.jpg" gives "a.jpg", while an
        // empty string splits to one empty entry and is skipped.
        String[] strings = question.imgUrls.split(",");
        if (strings.length > 0 && strings[0].length() > 0){
            feed.referImgUrl = strings[0];
        }

        FAnswer item = new FAnswer();
        item.qid = input.qid;
        item.aid = input.aid;
        item.content = input.content;
        item.imgUrls = input.imgUrls;
        feed.answer = item;

        feeds.add(0, feed);
    }

    /**
     * Inserts a RED_ENVELOP_PUBLISH row for the envelope just published, titled with the current
     * user's name.
     */
    private void pushFeed(ApiData.RedEnvelopPublish input) {
        FRedEnvelop item = new FRedEnvelop();
        item.lmid = input.luckymoneyId;
        item.locked = input.locked;
        item.message = input.wishMessage;

        Feed feed = new Feed(0);
        feed.type = Feed.TimelineType.RED_ENVELOP_PUBLISH;
        feed.title = String.format("%s 发了个红包", ApiTools.getInstance().getMe().name);
        feed.redEnvelop = item;

        feeds.add(0, feed);
    }

    protected SeedPtrRecyclerViewFragment.ConfigBuilder<Feed> onBeforeInit(SeedPtrRecyclerViewFragment.ConfigBuilder<Feed> builder) {
        return builder;
    }

    protected void onAfterInit() {
    }

    /**
     * Answer rows open the answer, or its question when forceView is true; question rows open the
     * question with its type, red-envelope rows open the envelope detail, and any other row only
     * records the stat event.
     */
    public void openDetailActivity(Feed feed, boolean forceView) {
        Stat.getInstance().record(StatEvent.feeds_mainpage);
        if (feed.answer != null) {
            Intent intent;
            if (forceView) {
                intent = UiCommon.newIntentViewQuestion(getContext(), feed.answer.qid);
            } else {
                intent = UiCommon.newIntentViewAnswer(getContext(), feed.answer.aid);
            }
            startActivity(intent);
        } else if (feed.question != null) {
            startActivity(UiCommon.newIntentViewQuestion(getContext(), feed.question.qid, feed.question.type));
        } else if (feed.redEnvelop != null) {
            startActivity(RedEnvelopDetailActivity.newIntent(getContext(), feed.redEnvelop.lmid, 0L));
        }
    }

    /**
     * Returns the live list, not a copy; callers that change it must notify the adapter
     * themselves.
     */
    public ArrayList<Feed> getFeeds() {
        return feeds;
    }

    /**
     * 预加载下一页数据
     */
    public final void preLoadMoreData() {
        // Fetches the page after the bottom feed id; the response is not added to feeds here.
        if (isPreLoading) {
            return;
        }
        L.d(TAG, "do preloadMoreData");

        isPreLoading = true;
        Call<String> api = provideApi(Api.get(), getBottomFeedId());
        http.go(api, new HttpCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                L.d(TAG, "preLoadMoreData onSuccess");
                isPreLoading = false;
            }

            @Override
            public void onError(int code, String message) {
                isPreLoading = false;
            }
        });
    }

    /**
     * The ask screen opens only after the phone-binding check says no binding is required; its
     * result arrives as REQUEST_NEW_CONTENT.
     */
    public void startNewPost(final QuestionType type) {
        BindPhoneUtil.check(getContext(), new BindPhoneUtil.ContinueListener() {
            @Override
            public void onContinue(boolean mustBind) {
                // When binding is required, BindPhoneUtil handles it and this flow stops.
                if (mustBind) {
                    return;
                }
                startActivityForResult(AskActivity.newIntent(getContext(), type), REQUEST_NEW_CONTENT);
            }
        });
    }

    /**
     * Runs the inline comment flow. begin checks phone binding, prepare opens the keyboard and
     * hides the home bottom bar, the list is scrolled, and QuickCommentActivity opens. Its result
     * returns through onActivityResult to onResult, which calls end to save the draft and restore
     * the UI.
     */
    class QuickComment {
        private EditText etContent;

        /**
         * 输入框关闭前编辑的内容, 方便用户后续继续编辑
         * 发对象的 id 作为键
         */
        private LongSparseArray<String> contentSaves = new LongSparseArray<>(0);
        /**
         * The comment group being edited; it is set in prepare and handed back and cleared in end.
         */
        private CommentGroupView cgv;

        /**
         * The bottom bar's visibility saved before hiding, so end can restore it rather than
         * always showing it.
         */
        private boolean bottomBarIsShown;

        public QuickComment() {

            // Looks up the input field in the fragment view, so construction needs getView() to be
            // non-null.
            etContent = ButterKnife.findById(getView(), R.id.etContent);
        }

        /**
         * Quick commenting applies only to the TIMELINE module type.
         */
        public boolean isSupport() {
            return provideType() == FeedModuleType.TIMELINE;
        }

        public void begin(final View anchorView,
                          final int anchorOffset,
                          final View topParentView,
                          final Feed fParent,
                          final CommentGroupView.CommentDisplay cmtParent,
                          final CommentGroupView cgv) {
            // Same phone-binding gate as startNewPost; begin0 runs only when no binding is
            // required.
            BindPhoneUtil.check(getAty(), new BindPhoneUtil.ContinueListener() {
                @Override
                public void onContinue(boolean mustBind) {
                    if (mustBind) {
                        return;
                    }
                    begin0(anchorView, anchorOffset, topParentView, fParent, cmtParent, cgv);
                }
            });
        }

        /**
         * The draft key is the replied-to user's uid, which matches the out_uid that onResult
         * later passes to end.
         */
        private void begin0(final View anchorView, final int anchorOffset, final View topParentView, final Feed fParent, final CommentGroupView.CommentDisplay cmtParent, final CommentGroupView cgv) {
            Stat.getInstance().record(StatEvent.feeds_comment);
            // 软键盘显示之前保存快速编辑之前的临时内容
            final String contentSave = prepare(cgv,
                    fParent, cmtParent.user.uid);
            // 延迟后再滚动列表并打开评论输入
            cgv.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 点击 View 顶端 的位置
                    int top = WidgetUtil.getNestTop(anchorView, topParentView);

                    // 列表维度的 anchor y 坐标位置
                    ViewGroup containerInputArea = ButterKnife.findById(getView(), R.id.container_input_area);
                    // The target line is the list height minus the input area height; with 1600
                    // and 200 it is 1400.
                    int anchorOnListY = recyclerView.getMeasuredHeight() - containerInputArea.getMeasuredHeight();

                    // 点击 View 顶端与目标位置的 offset
                    int offset = anchorOnListY - top - anchorOffset;

                    // The offset puts the anchor's top just above the input area; with top 300 and
                    // anchorOffset 50 the offset is 1400 - 300 - 50 = 1050, and the row is found
                    // by indexOf(fParent).
                    WidgetUtil.linearRecyclerViewScrollTo(recyclerView,
                            getFeeds().indexOf(fParent), offset);

                    // The comment screen starts on the next frame, after the scroll has been
                    // applied.
                    cgv.post(new Runnable() {
                        @Override
                        public void run() {
                            // start comment activity
                            getAty().startActivityForResult(QuickCommentActivity.newIntent(getAty(),
                                    fParent.getPostType(), fParent.getPostId(),
                                    cmtParent.user, cmtParent.cid, contentSave), REQUEST_CODE_NEW_COMMENT);
                        }
                    });
                }
            }, 400);

        }

        /**
         * Saves the text that was not submitted under its key so the next prepare for the same key
         * gets it back.
         */
        final CommentGroupView end(String uncommentedContent, long pubStamp) {
            // 保存编辑好但是未提交的文本
            contentSaves.put(pubStamp, uncommentedContent);
            // 安全退出编辑
            recyclerView.requestFocus();
            recyclerView.post(new Runnable() {
                @Override
                public void run() {
                    KeyboardUtils.closeKeyboard(etContent, getContext());
                }
            });
            // The bottom bar is restored before the comment group is handed back and cleared.
            bottomBarRestore();
            CommentGroupView cgv = this.cgv;
            this.cgv = null;
            return cgv;
        }

        final String prepare(CommentGroupView cgv, Feed feed, long pubStamp) {
            // Resize mode keeps the input area above the keyboard, which the offset in begin0
            // relies on.
            getAty().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            KeyboardUtils.openKeyboard(etContent, getContext());
            this.cgv = cgv;
            // 为 CommentGroupView 保存 传递给评论 Activity 的参数，方便获取
            cgv.setTag(feed);
            bottomBarHide();
            // Returns the saved draft for this key, or null if there is none.
            return contentSaves.get(pubStamp);
        }

        /**
         * Only HomeActivity has a bottom bar; in any other host both this and bottomBarRestore do
         * nothing.
         */
        private void bottomBarHide() {
            if (!(getAty() instanceof HomeActivity)) {
                return;
            }
            HomeActivity parent = (HomeActivity) getAty();
            bottomBarIsShown = parent.isBottomBarShown();
            parent.showBottomBar(false);
        }

        private void bottomBarRestore() {
            if (!(getAty() instanceof HomeActivity)) {
                return;
            }
            HomeActivity parent = (HomeActivity) getAty();
            parent.showBottomBar(bottomBarIsShown);
        }

        /**
         * Always calls end first, so the draft is saved and the keyboard closed even when the
         * comment was cancelled.
         */
        private void onResult(boolean ok, String content, long uid, Comment comment) {
            CommentGroupView cgv = end(content, uid);
            if (!ok) { // 输入取消
                return;
            }
            // 显示评论时统一用格式化后的文本
            comment.content = StringUtil.extractTextFromHtml(comment.content);
            // The feed comes from the tag that prepare set, so prepare must have run for this cgv.
            Feed feedTagged = (Feed) cgv.getTag();
            // With no comments yet, the whole row is rebound so it can show the comment container,
            // and the feed's count is raised for later checks. With existing comments, the new
            // item is appended to the visible group instead.
            if (feedTagged.comments.size() == 0) { // 需要显示评论容器，依赖于评论数据和上层评论计数
                // 根据特定的 position 刷新
                getRvAdapter().notifyItemChanged(getFeeds().indexOf(feedTagged));
                // 需要在数据层递增评论数，用于后续再次用于判定是否需要显示容器
                if (feedTagged.question != null) {
                    feedTagged.question.countComment++;
                } else if (feedTagged.answer != null) {
                    feedTagged.answer.countComment++;
                }
            } else {
                if (cgv.getVisibility() != View.VISIBLE) {
                    // 显示容器
                    cgv.setVisibility(View.VISIBLE);
                }
                // 手动追加评论项
                cgv.pushItem(new CommentGroupView.CommentDisplay(comment));
            }
            // The model list is updated last, with the newest comment first.
            feedTagged.comments.add(0, comment);
        }
    }
}
