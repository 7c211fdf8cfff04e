/*
 * Lets the user find people to invite for one question. On open it fetches the profiles of the
 * users the current user follows and lists them. A search, from the title bar's right button or
 * the keyboard's search key, clears the list and pages through searchUser 30 results at a time.
 * Every result is appended to searchResults, the list the adapter displays. Inviting a row stores
 * the user in InvitedUser.Table under the qid and sets RESULT_OK for the caller.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.finalteam.loadingviewfinal.OnLoadMoreListener;
import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.github.zaldetra.library.seedView.ClearEditText;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.InvitedUser;
import com.lorberen.client.app.bean.User;
import com.lorberen.client.app.common.FocusCommon;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.FocusDataPatch;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.widget.AvatarTextsView;
import com.lorberen.client.app.widget.LoadMoreFooterView;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.KeyboardUtils;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class InviteSearchActivity extends NetActivity {
    /**
     * Written by newIntent and read in onCreate, where a missing extra gives 0.
     */
    public static final String EXTRA_QID = "qid";

    /**
     * The search bar that the loading view attaches over while the first page of a search loads.
     */
    @BindView(R.id.search_bar)
    View includeLayout;
    @BindView(R.id.titlebar)
    TitleBarView titleBar;
    @BindView(R.id.et_keyword)
    ClearEditText etKeyword;
    @BindView(R.id.rvf)
    RecyclerViewFinal recyclerView;
    @BindView(R.id.lv_empty_view)
    View emptyView;

    private CommonAdapter commonAdapter;
    private long qid;
    /**
     * Offset of the next page to fetch; triggerSearch resets it to 0 and each successful page adds
     * 30.
     */
    private int mFrom;
    /**
     * The adapter displays this same list, so every add or clear here must be followed by a notify
     * call to keep rows in step.
     */
    private List<User> searchResults = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_simple);
        ButterKnife.bind(this);

        qid = getIntent().getLongExtra(EXTRA_QID, 0);
        emptyView.setVisibility(View.GONE);

        titleBar.setLeftRightClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clears the list by removing its own elements and refreshes the adapter before
                // searching; with an empty keyword the search does nothing, so the list stays
                // empty.
                searchResults.removeAll(searchResults);
                if (commonAdapter != null) commonAdapter.notifyDataSetChanged();
                triggerSearch();
            }
        });
        etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is consumed; returning false leaves other
                // actions to their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchResults.removeAll(searchResults);
                    if (commonAdapter != null) commonAdapter.notifyDataSetChanged();
                    triggerSearch();
                    return true;
                }
                return false;
            }
        });
        etKeyword.setHint("搜索你想邀请的人");
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(UiCommon.newRvDivideLine(this));
        recyclerView.setHasFixedSize(true);
        initLoadMore();

        loadMyFocusUsers();
    }

    private void loadMyFocusUsers() {
        // The followed users' uids are joined into one id string, so all their profiles come from
        // a single request.
        ArrayList<Long> focusMys = FocusDataPatch.getInstance().getFocusData().uids;
        http.go(Api.getCacheShort().getUserInfos(StringUtil.LongIds2str(focusMys)), new HttpCallback<List<User>>() {
            @Override
            public void onSuccess(Call<List<User>> call, Response<List<User>> response) {
                List<User> users = response.body();
                // An empty reply leaves the adapter unset, so the first search's success creates
                // it through setData.
                if (CollectionUtil.isEmpty(users)) return;
                searchResults.addAll(users);
                setData();
            }

            @Override
            public void onError(int code, String message) {
                mLoadingView.setStatusAsRetry();
            }
        });
    }

    private void triggerSearch() {
        // The offset is reset even when the keyword is empty and no request is sent.
        mFrom = 0;
        if (!StringUtil.isEmpty(etKeyword.getText().toString())) {
            // The retry click runs triggerSearch again, which restarts from offset 0 with the
            // current keyword.
            mLoadingView.attach(includeLayout, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mLoadingView.setStatusAsRetry();
                    triggerSearch();
                }
            });
            // The keyboard is closed only after the request has been queued.
            loadData();
            KeyboardUtils.closeKeyboard(etKeyword, this);
        }
    }

    private void initLoadMore() {
        recyclerView.setLoadMoreView(new LoadMoreFooterView(this));
        recyclerView.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void loadMore() {
                L.d("BaseActivity", "onLoadMore");
                loadData();
            }
        });
    }

    private void loadData() {
        // Requests 30 users starting at mFrom; for example, after two full pages the third request
        // starts at 60.
        http.go(Api.get().searchUser(etKeyword.getText().toString(), mFrom, 30),
                new HttpCallback<ApiData.PagedList<User>>() {
                    @Override
                    public void onSuccess(Call<ApiData.PagedList<User>> call, Response<ApiData.PagedList<User>> response) {
                        List<User> results = response.body().list;
                        recyclerView.setHasMore(response.body().hasMore);
                        searchResults.addAll(results);
                        // Advances by the fixed page size even when fewer results came back.
                        mFrom += 30;
                        mLoadingView.detach();
                        // The empty view depends on the total list, so a page with no results
                        // after earlier results keeps the list visible.
                        if (CollectionUtil.isEmpty(searchResults)) {
                            emptyView.setVisibility(View.VISIBLE);
                        } else {
                            emptyView.setVisibility(View.GONE);
                            // the adapter only exists once focus users have been shown
                            if (commonAdapter == null) {
                                setData();
                            } else {
                                // Notifies only the appended range; for example, with 30 rows
                                // already shown and 12 new ones, the insert starts at 30 with a
                                // count of 12.
                                commonAdapter.notifyItemRangeInserted(searchResults.size() - results.size(), results.size());
                            }
                            // Called with a null message, so the warning branch in resetLoadingUi
                            // is not taken from here.
                            resetLoadingUi(response.body().hasMore, null);
                        }
                    }

                    @Override
                    public void onError(int code, String message) {
                        // A failure while the loading view is attached offers a retry; otherwise
                        // the failure goes to the load-more footer with the message.
                        if (mLoadingView.isAttached()) {
                            mLoadingView.setStatusAsRetry();
                        } else {
                            recyclerView.onLoadMoreComplete(true, message);
                        }
                    }

                    // Ends whichever indicator is active: the loading view for the first page or
                    // the footer for later pages.
                    private void resetLoadingUi(boolean hasMore, String message) {
                        if (mLoadingView.isAttached()) {
                            if (!StringUtil.isEmpty(message)) {
                                Tst.warn(InviteSearchActivity.this, message);
                                mLoadingView.setStatusAsRetry();
                            } else {
                                recyclerView.setHasMore(hasMore);
                                mLoadingView.detach();
                            }
                        } else {
                            recyclerView.onLoadMoreComplete(hasMore, message);
                        }
                    }
                });
    }

    private void setData() {
        // Builds a new adapter over the shared searchResults list; both the followed-users load
        // and the first search can call this.
        commonAdapter = new CommonAdapter<User>(this, R.layout.row_invite_search, searchResults) {
            @Override
            protected void convert(ViewHolder holder, final User user, final int pos) {
                AvatarTextsView avatarTextsView = holder.getView(R.id.atv);
                FocusCommon.atvSetData(InviteSearchActivity.this, avatarTextsView, user, null);
                FocusCommon.rowConvertInviteButton(InviteSearchActivity.this, holder, R.id.btn_invite,
                        user.uid, qid, new HttpSuccessCallback<String>() {
                            @Override
                            public void onSuccess(Call<String> call, Response<String> response) {
                                // Saving under qid lets InviteActivity's history and invited flags
                                // show this user once it rebuilds from the table.
                                InvitedUser.Table.save(new InvitedUser(user), qid);
                                commonAdapter.notifyItemChanged(pos);
                                Tst.done(InviteSearchActivity.this, "已邀请");
                                // Sets RESULT_OK on this screen's activity so the caller knows an
                                // invite was sent.
                                getAty().setResult(RESULT_OK);
                            }
                        });
            }
        };
        recyclerView.setAdapter(commonAdapter);
    }

    public static Intent newIntent(Context context, long qid) {
        Intent intent = new Intent(context, InviteSearchActivity.class);
        intent.putExtra(EXTRA_QID, qid);
        return intent;
    }
}
