/*
 * Lets the user pick someone to @-mention and returns that user to the caller. On start it shows a
 * recent-users list read as JSON from SPUtils; if none is stored, it fetches the current user's
 * followed uids and then those users' details. Typing a keyword searches users on the server, and
 * clearing the box shows the full list again. Tapping a row moves that user to the front of the
 * recent list and saves it. It then sets a RESULT_OK Intent carrying a UserLite and finishes.
 */
package com.lorberen.client.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

import com.alibaba.fastjson.JSON;
import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seedView.ClearEditText;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.ToastType;
import com.lorberen.client.app.bean.User;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.widget.AvatarTextsView;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.L;
import com.zhy.utils.SPUtils;
import com.zhy.utils.Tst;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class AtSearchActivity extends NetActivity {
    /**
     * Key of the result extra that holds the picked user as a UserLite.
     */
    public static final String EXTRA_OUT_AT_USER = "at_user";

    @BindView(R.id.titlebar)
    TitleBarView titleBar;
    @BindView(R.id.et_keyword)
    ClearEditText etKeyword;
    @BindView(R.id.rvf)
    RecyclerViewFinal recyclerViewFinal;
    @BindView(R.id.lv_empty_view)
    View emptyView;

    /**
     * The list shown whenever the keyword is empty. It is either the stored recent users or the
     * followed users fetched from the server, and each pick is pushed onto its front.
     */
    private List<User> atUserList = new ArrayList<>();

    /**
     * JSON form of atUserList. It is written to the preferences only in updateRecentAtUser, so a
     * list fetched in getUserBasicInfoByIds is stored only once a user is picked.
     */
    private String atUserListString;
    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                int count) {

            // Each change that leaves text starts a new search. Clearing the box goes back to the
            // full list without a request.
            if (StringUtil.isEmpty(s.toString())) {
                showList(atUserList);
            } else {
                searchUser();
            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_simple);
        ButterKnife.bind(this);
        etKeyword.setFocusable(true);
        etKeyword.setFocusableInTouchMode(true);
        etKeyword.setHint("搜索你想@的用户");
        etKeyword.addTextChangedListener(mTextWatcher);
        emptyView.setVisibility(View.GONE);
        findViewById(R.id.search_bar).setFocusable(true);
        findViewById(R.id.search_bar).setFocusableInTouchMode(true);

        recyclerViewFinal.setLayoutManager(new LinearLayoutManager(this));
        recyclerViewFinal.setHasFixedSize(true);
        recyclerViewFinal.addItemDecoration(UiCommon.newRvDivideLine(this));

        // Only an empty stored string leads to loadData; any stored list is shown without a
        // network call.
        atUserListString = (String) SPUtils.getInstance()
                .get("recent_contacts_user", "");
        if (StringUtil.isEmpty(atUserListString)) {
            loadData(true);
        } else {
            //有缓存
            atUserList = JSON.parseArray(atUserListString, User.class);
            showList(atUserList);
        }
    }

    /**
     * Works in two passes. With isFirstTime true it asks the cache-only client. A success or a 504
     * error from that pass then calls loadData(false) against the normal client, so stored data
     * can show first and fresh data replace it. Other errors on either pass become a warning
     * toast.
     */
    private void loadData(final boolean isFirstTime) {
        L.d("BaseActivity", "loadData() isFirstTime =" + isFirstTime);

        long uid = ApiTools.getInstance().getMe().uid;
        Call<ApiData.PersonalData> call = isFirstTime ?
                Api.getCacheOnly()
                        .getPersonalData(uid) :
                Api.get().getPersonalData(uid);
        http.go(call, new HttpCallback<ApiData.PersonalData>() {
            @Override
            public void onSuccess(Call<ApiData.PersonalData> call,
                    Response<ApiData.PersonalData> response) {
                ApiData.PersonalData data = response.body();
                L.d("BaseActivity",
                        "loadData() onSuccess isFirstTime =" + isFirstTime);
                // The network pass starts before the cached body is handled, so both replies reach
                // getUserBasicInfoByIds and the later one sets the final adapter.
                if (isFirstTime) {
                    loadData(false);
                }

                // A null body shows the empty view; otherwise the followed uids are resolved to
                // full user records.
                if (data == null) {
                    emptyView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.GONE);
                    ArrayList<Long> ids = data.focusData.focusingUids;
                    getUserBasicInfoByIds(ids);
                }
            }

            @Override
            public void onError(int errCode, String errMsg) {
                L.d("BaseActivity",
                        "loadData() onError isFirstTime =" + isFirstTime);
                if (isFirstTime && errCode == 504) {
                    loadData(false);
                } else {
                    Tst.warn(getAty(), errMsg);
                }
            }
        });
    }

    private void getUserBasicInfoByIds(ArrayList<Long> ids) {
        // A null or empty id list returns without a request and leaves the current rows untouched.
        if (CollectionUtil.isEmpty(ids)) {
            return;
        }
        // All ids are joined into one string by StringUtil.LongIds2str and fetched in a single
        // call.
        http.go(Api.get().getUserInfos(StringUtil.LongIds2str(ids)), new HttpCallback<List<User>>() {
            @Override public void onSuccess(Call<List<User>> call, Response<List<User>> response) {
                atUserList = response.body();
                atUserListString = JSON.toJSONString(atUserList);
                showList(atUserList);
            }

            @Override public void onError(int errCode, String errMsg) {
                Tst.showShort(AtSearchActivity.this, errMsg, ToastType.WARNING);
            }
        });
    }

    private void showList(List<User> users) {
        // Caps the rows at 50; a list of 80 users shows indexes 0 to 49. subList is a view over
        // users, so the full list itself stays unchanged.
        final List<User> finalUsers =
                users.size() > 50 ? users.subList(0, 50) : users;
        // A fresh adapter is built on every call rather than an existing one being refilled.
        final CommonAdapter<User> adapter =
                new CommonAdapter<User>(this, R.layout.row_avatar_text_view, finalUsers) {
            @Override
            protected void convert(ViewHolder holder, final User user, int position) {
                AvatarTextsView atv = (AvatarTextsView) holder.getView(R.id.atv);
                atv.showFocusButton(false);
                atv.setData(user);
                atv.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // The pick is saved to the recent list before the result is set, so it
                        // appears first next time.
                        updateRecentAtUser(user);

                        Intent intent = new Intent();
                        intent.putExtra(EXTRA_OUT_AT_USER, new UserLite(user));
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            }
        };
        recyclerViewFinal.setAdapter(adapter);
        adapter.notifyDataSetChanged();
    }

    private void updateRecentAtUser(User user) {
        // contains and remove go by User.equals, so an equal user already present is moved rather
        // than duplicated; picking C from [A, B, C] gives [C, A, B].
        if (atUserList.contains(user)) {
            atUserList.remove(user);
        }
        atUserList.add(0, user);
        atUserListString = JSON.toJSONString(atUserList);
        // Stored under the same key onCreate reads, so the next launch starts from this order.
        SPUtils.getInstance().put("recent_contacts_user", atUserListString);
    }

    private void searchUser() {
        // The keyword is captured here so the reply can be matched against the box later.
        final String keyword = etKeyword.getText().toString();
        http.go(Api.get().searchUser(keyword), new HttpCallback<ApiData.SearchUserResult>() {
            @Override
            public void onSuccess(Call<ApiData.SearchUserResult> call,
                    Response<ApiData.SearchUserResult> response) {
                mLoadingView.detach();
                // Drops replies for a keyword no longer in the box. If "a" then "ab" are searched
                // and the "a" reply arrives last, it is ignored.
                if (!keyword.equals(etKeyword.getText().toString())) {
                    return;
                }
                ApiData.SearchUserResult result = response.body();
                showList(result.list);
            }

            @Override
            public void onError(int errCode, String errMsg) {
                // On failure the loading view switches to its retry state and the message is shown
                // as a long warning toast.
                mLoadingView.setStatusAsRetry();
                Tst.showLong(AtSearchActivity.this, errMsg, ToastType.WARNING);
            }
        });
    }
}
