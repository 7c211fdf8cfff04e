/*
 * Shows a paged list of the questions the user given by uid follows, fetched as type
 * "focusquestion" 30 at a time, and lets them unfollow several at once. onCreate binds the views,
 * sets up the list and the load-more footer, then requests the first page; each later page comes
 * from the footer's load-more callback. The title bar's right button switches edit mode. That mode
 * slides a bottom-sheet delete button into view and shows a checkbox on every row. Checked posts
 * collect in delItems, and the delete button sends their ids in one request, then removes those
 * rows and adjusts the paging offset and the cached profile count.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.finalteam.loadingviewfinal.OnLoadMoreListener;
import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.SlideType;
import com.lorberen.client.app.bean.MyPost;
import com.lorberen.client.app.bean.Profile;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ProfileUtil;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.widget.LoadMoreFooterView;
import com.lorberen.client.app.widget.NoTouchEventBottomSheetBehavior;
import com.lorberen.client.app.widget.SlideRelativeLayout;
import com.lorberen.client.app.widget.SpaceItemDecoration;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.DensityUtils;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class FocusQuestionsActivity extends NetActivity {
    public static final String TAG = "FocusQuestionsActivity";
    private final String TITLE = "想知道答案";
    private final String RIGHT_TEXT_EDIT = "编辑";
    private final String RIGHT_TEXT_DONE = "完成";

    public static final String EXTRA_UID = "uid";

    @BindView(R.id.titlebar) TitleBarView titleBarView;
    @BindView(R.id.fl_container) FrameLayout rvContainer;
    @BindView(R.id.recycler_view) RecyclerViewFinal recyclerView;
    @BindView(R.id.btn_delete) Button btnDel;

    private CommonAdapter mCommonAdapter;
    /**
     * Each holder the adapter creates is added here and never removed, so toggleEditState can
     * switch every live row at once; rows bound later pick up the mode in initSlideState.
     */
    private List<ViewHolder> mViewHolders = new ArrayList<>();
    private List<MyPost> mPosts = new ArrayList<>();
    /**
     * Posts currently checked for removal; the checkbox listener keeps it free of duplicates, and
     * the delete button is enabled exactly when it is non-empty.
     */
    private List<MyPost> delItems = new ArrayList<>();

    private SlideType mSlideState = SlideType.NORMAL;
    /**
     * Offset of the next page on the server: it grows by 30 after each successful page and shrinks
     * by the number of unfollowed posts, so 60 with 3 removed gives 57 and the next page does not
     * skip rows.
     */
    private int mFrom;
    /**
     * Read from the intent in onCreate; 0 when the caller gave no extra.
     */
    private long uid;


    /**
     * Builds the intent that opens this screen for the given user, carrying uid under EXTRA_UID.
     */
    public static Intent newIntent(Context ctx, long uid) {
        Intent i = new Intent(ctx, FocusQuestionsActivity.class);
        i.putExtra(EXTRA_UID, uid);
        return i;
    }

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_focus_questions);
        ButterKnife.bind(this);
        titleBarView.setData(TITLE, R.drawable.icon_back_black, RIGHT_TEXT_EDIT, -1);

        uid = getIntent().getLongExtra(EXTRA_UID, 0);

        // Tapping retry on the loading view repeats the request with the unchanged mFrom, so a
        // failed page is fetched again rather than skipped.
        mLoadingView.attach(titleBarView, new View.OnClickListener() {
            @Override public void onClick(View v) {
                mLoadingView.setStatusAsLoading();
                loadData();
            }
        });

        initRecycleView();
        initLoadMore();
        loadData();
    }

    private void initLoadMore() {
        recyclerView.setLoadMoreView(new LoadMoreFooterView(this));
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override public void loadMore() {
                L.d(TAG, "onLoadMore");
                loadData();
            }
        });
    }

    private void loadData() {
        // The same method serves the first load, retry and load-more; the page is chosen only by
        // mFrom, with a fixed page size of 30.
        http.go(Api.get().getMyPosts(uid, "focusquestion", mFrom, 30), new HttpCallback<ApiData.PagedList<MyPost>>() {

            @Override public void onSuccess(Call<ApiData.PagedList<MyPost>> call, Response<ApiData.PagedList<MyPost>> response) {
                List<MyPost> posts = response.body().list;
                // The offset grows by the requested page size, not by posts.size().
                mFrom += 30;
                mLoadingView.detach();

                // New posts are appended after the old ones and only the inserted range is
                // notified, so rows already shown keep their state.
                int oldCount = mPosts.size();
                mPosts.addAll(posts);
                mCommonAdapter.notifyItemRangeInserted(oldCount, posts.size());

                // More pages exist while fewer rows are held than the server total: with total 45,
                // the first page gives 30 < 45 and the second gives 45 < 45, which stops loading.
                resetLoadingUi(mPosts.size() < response.body().total, null);
            }

            @Override public void onError(int errorCode, String errorMessage) {
                recyclerView.setHasMore(false); // 失败了也要设置为 false
                resetLoadingUi(false, errorMessage);
            }

            // An attached loading view stands for a load that owns the whole screen, whose errors
            // become a toast plus a retry state; otherwise the result goes to the list footer
            // through onLoadMoreComplete.
            private void resetLoadingUi(boolean hasMore, String errorMessage) {
                if (mLoadingView.isAttached()) {
                    if (!StringUtil.isEmpty(errorMessage)) {
                        Tst.warn(FocusQuestionsActivity.this, errorMessage);
                        mLoadingView.setStatusAsRetry();
                    } else {
                        recyclerView.setHasMore(hasMore);
                        mLoadingView.detach();
                    }

                } else {
                    recyclerView.onLoadMoreComplete(hasMore, errorMessage);
                }
            }
        });
    }

    private void initRecycleView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dp2px(this, 12), true, false));

        // The adapter is handed mPosts itself, so adding to or removing from that list must be
        // followed by the matching notify call.
        mCommonAdapter = new CommonAdapter<MyPost>(this, R.layout.row_question_simple, mPosts) {

            @Override
            public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                // Builds the holder the same way as a plain CommonAdapter but also records it in
                // mViewHolders for toggleEditState.
                int layoutId = mItemViewDelegateManager.getItemViewLayoutId(viewType);
                ViewHolder holder = ViewHolder.createViewHolder(FocusQuestionsActivity.this, parent, layoutId);
                mViewHolders.add(holder);
                setListener(parent, holder, viewType);
                return holder;
            }

            @Override
            protected void convert(final ViewHolder holder, final MyPost item, int position) {
                holder.setText(R.id.tv_time, StringUtil.tsToHuman(item.createTime));
                holder.setText(R.id.tv_title, item.title);
                holder.setText(R.id.item_one, item.countAnswer + "回答");
                holder.setText(R.id.item_two, item.countFocus + "想知道答案");
                holder.setText(R.id.item_three, item.countComment + "评论");
                holder.setText(R.id.item_four, StringUtil.bigNumFormat(item.countView, null, "浏览"));
                holder.setOnClickListener(R.id.ll_item_content, new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        startActivity(UiCommon.newIntentViewQuestion(FocusQuestionsActivity.this, item.qid));
                    }
                });

                CheckBox cb = holder.getView(R.id.item_checkbox);
                // The listener is set before initSlideState restores the check state. A change
                // fired by that restore finds this row's item already in that state and is
                // ignored.
                cb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
                        // Returning when the state already matches keeps delItems from getting the
                        // same post twice.
                        if (item.isChecked() == isCheck) {
                            return;
                        }
                        item.setChecked(isCheck);
                        if (isCheck) {
                            // The row's adapter position at check time is kept on the post so the
                            // delete step can notify the right rows.
                            item.position = holder.getAdapterPosition();
                            L.d(TAG, "holder.getAdapterPosition :" + item.position);
                            delItems.add(item);
                        } else {
                            delItems.remove(item);
                        }
                        //judge delete button state
                        if (delItems.size() > 0 && !btnDel.isEnabled()) {
                            btnDel.setEnabled(true);
                        } else if (delItems.size() <= 0 && btnDel.isEnabled()) {
                            btnDel.setEnabled(false);
                        }
                    }
                });
                // Restores this post's check state and applies the current edit mode to the row,
                // which may be a recycled row from the other mode.
                initSlideState(holder, item);
            }

        };
        recyclerView.setAdapter(mCommonAdapter);

        //=== SET EVENT LISTENER ===
        // edit listener
        titleBarView.setLeftRightClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEditState();
            }
        });
    }

    private void toggleEditState() {
        // Edit mode is judged from the bottom sheet's state, not from mSlideState, so the two are
        // kept in step here.
        NoTouchEventBottomSheetBehavior behavior = (NoTouchEventBottomSheetBehavior) BottomSheetBehavior.from(btnDel);
        if (behavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            titleBarView.setRightText(RIGHT_TEXT_EDIT);
            mSlideState = SlideType.NORMAL;
            behavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        } else {
            titleBarView.setRightText(RIGHT_TEXT_DONE);
            mSlideState = SlideType.SLIDE;
            behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            // The delete listener is set again on each entry into edit mode, replacing the
            // previous one.
            initDelBtn();
        }
        // Holders already created get the animated open or close; rows bound later get the
        // non-animated form in initSlideState.
        for (ViewHolder holder : mViewHolders) {
            SlideRelativeLayout slideRelativeLayout = (SlideRelativeLayout) holder.getView(R.id.rl_slide);
            LinearLayout ll_item_content = (LinearLayout) holder.getView(R.id.ll_item_content);
            CheckBox cb = (CheckBox) holder.getView(R.id.item_checkbox);
            if (mSlideState == SlideType.SLIDE) {
                cb.setVisibility(View.VISIBLE);
                slideRelativeLayout.openAnimation();
                ll_item_content.setClickable(false);
            } else {
                slideRelativeLayout.closeAnimation();
                ll_item_content.setClickable(true);
                cb.setVisibility(View.INVISIBLE);
            }
        }
        L.d(TAG, "editItems viewHolders num:" + mViewHolders.size());
    }

    //批量删除
    private void initDelBtn() {
        btnDel.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // The ids are collected when the button is tapped, and ids.size() is reused after
                // success to lower the profile count.
                final List<Long> ids = new ArrayList<>();
                for (MyPost p : delItems) {
                    ids.add(p.qid);
                }
                String ids2str = StringUtil.ids2str(ids);
                // Sends all checked question ids as one joined string in a single request.
                http.goWait(Api.get().unFocusQuestion(ids2str), new HttpSuccessCallback<String>() {
                    @Override public void onSuccess(Call<String> call, Response<String> response) {
                        // Each earlier removal shifts later rows up by one, so i is subtracted
                        // from each saved position. With positions 2 and 5 in ascending order, it
                        // notifies 2 and then 4.
                        Collections.sort(delItems);
                        int i = 0;
                        for (MyPost p : delItems) {
                            mPosts.remove(p);
                            mCommonAdapter.notifyItemRemoved(p.position - i);
                            L.d(TAG, "remove position :" + (p.position - 1) + "after");
                            i++;
                        }
                        // Unfollowed rows leave the server list too, so the offset is lowered by
                        // the same count to keep the next page aligned.
                        mFrom -= delItems.size();
                        delItems.clear();
                        btnDel.setEnabled(false);
                        // The count is clamped at 0, so 3 - 5 gives 0.
                        Profile mine = ProfileUtil.getProfile();
                        // The count is adjusted only when a profile is cached locally, and it is
                        // written back through ProfileUtil.
                        if (mine != null) {
                            int after = mine.countFocusQuestion - ids.size();
                            mine.countFocusQuestion = (after < 0 ? 0 : after);
                            ProfileUtil.putProfile(mine);
                        }
                    }
                });
            }
        });
    }

    //设置item state
    public void initSlideState(ViewHolder holder, MyPost post) {
        // Called for every bound row, so a recycled holder shows its own post's check state and
        // the current mode.
        SlideRelativeLayout slideRelativeLayout = (SlideRelativeLayout) holder.getView(R.id.rl_slide);
        LinearLayout ll_item_content = (LinearLayout) holder.getView(R.id.ll_item_content);
        CheckBox cb = holder.getView(R.id.item_checkbox);
        // A null post leaves the checkbox as it is.
        if (post != null) {
            cb.setChecked(post.isChecked());
        }
        // Uses the non-animated open and close, so rows scrolled into view appear already in the
        // right state.
        switch (mSlideState) {
            case NORMAL:
                slideRelativeLayout.close();
                ll_item_content.setClickable(true);
                cb.setVisibility(View.INVISIBLE);
                break;
            case SLIDE:
                cb.setVisibility(View.VISIBLE);
                slideRelativeLayout.open();
                ll_item_content.setClickable(false);
                break;
            default:
                break;
        }
    }
}
