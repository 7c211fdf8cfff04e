/*
 * Lets the user pick one user and returns it to the caller as a UserLite under
 * EXTRA_OUT_SELECTED_USER with RESULT_OK. Typing updates searchKeyword and refreshes the embedded
 * ListFragment; the delay argument passed is 500. With an empty keyword, the fragment loads recent
 * private-message contacts followed by followed users, capped at PRELOAD_LENGTH, and re-sorts the
 * reply into that order. With a keyword, it pages through a server user search.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.zaldetra.library.seed.http.HttpLoadListCallback;
import com.github.zaldetra.library.seedView.ClearEditText;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.UiBase.PtrListFragment;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.PmMessage;
import com.lorberen.client.app.bean.PmPreview;
import com.lorberen.client.app.bean.User;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.FocusDataPatch;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.AvatarTextsView;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.L;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Response;

public class SearchUserActivity extends NetActivity {
    public final static String TAG = "SearchUserActivity";
    /**
     * Result key; its value is a UserLite built from the chosen User.
     */
    public final static String EXTRA_OUT_SELECTED_USER = "selected_user";
    public final static String EXTRA_IN_TITLE = "title";
    /**
     * Label for the preload list, also shown when a keyword search returns no items.
     */
    public final static String PRELOAD_LIST_TIP = "最近联系人";
    @BindView(R.id.titlebar)
    TitleBarView titlebar;

    @BindView(R.id.et_keyword)
    ClearEditText etKeyword;

    @BindView(R.id.tv_list_tip)
    TextView tvListTip;

    /**
     * Read by ListFragment on each load; empty selects preload mode, so the first load shows
     * contacts.
     */
    private String searchKeyword = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_user);
        ButterKnife.bind(this);

        // The title comes from the extra that newIntentForPmShare or newIntentForPmForward sets.
        titlebar.setTitle(getIntent().getStringExtra(EXTRA_IN_TITLE));

        tvListTip.setText(PRELOAD_LIST_TIP);

        WidgetUtil.etAddTextWatcher(etKeyword, new WidgetUtil.EditorTextChangedListener() {
            @Override
            public void onEditorTextChanged(EditText editor) {
                // The keyword is stored before postRefresh so the reload reads the new text.
                searchKeyword = editor.getText().toString();
                getListFragment().postRefresh();
            }
        }, 500);
    }

    private ListFragment getListFragment() {
        // Looks up the fragment hosted in the layout under R.id.list_fragment; the cast needs that
        // fragment to be a ListFragment.
        return (ListFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
    }

    /**
     * 无关键词时：最近私信联系人，其次关注的人
     * 有关键词时：搜索全平台用户
     */
    public static class ListFragment extends PtrListFragment<User> {
        /**
         * More than 99 preload ids are cut with subList(0, 99), whose end is exclusive. For
         * example, 120 ids become the first 99.
         */
        public final static int PRELOAD_LENGTH = 99;
        /**
         * Used both as the requested page size and as the step of the search offset.
         */
        public final static int PAGE_LENGTH = 100;

        /**
         * Non-null only while the current load is a preload; onProvideItemsInResponse uses it to
         * restore the order.
         */
        private List<Long> preloadIds;

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            init(getBuilder(R.layout.row_atv_with_action, new ArrayList<User>())
                    .enableLoadMore()
                    .disableRefreshAfterFirstLoad()
                    .dataPageLength(PAGE_LENGTH).build());

            recyclerView.addItemDecoration(UiCommon.newRvDivideLine(getActivity()));

            // Scrolling the list hides the keyboard opened for etKeyword.
            WidgetUtil.setRecyclerViewOnScrollHideKeyboard(getContext(), recyclerView, getAty().etKeyword);
        }

        @Override
        public SearchUserActivity getAty() {
            return (SearchUserActivity) getActivity();
        }

        @Override
        protected void onLoadData(WeplantService api, boolean isRefresh) {
            // Reset on every load so that keyword-search replies are never re-sorted by a stale id
            // list.
            preloadIds = null;
            if (StringUtil.isEmpty(getAty().searchKeyword)) {
                // LinkedHashSet keeps the first-seen order and drops duplicates, so contacts come
                // before followed users. For example, contacts [5, 3] and followed [3, 7] give [5,
                // 3, 7].
                Set<Long> ids = new LinkedHashSet<>();
                //最近联系人
                List<PmPreview> previews = PmMessage.getPreviews(0);
                for (PmPreview preview : previews)
                    ids.add(preview.msg.chatterUid);

                //关注用户
                ids.addAll(FocusDataPatch.getInstance().getFocusData().uids);

                preloadIds = new ArrayList<>();
                preloadIds.addAll(ids);
                if(ids.size() > PRELOAD_LENGTH)
                    preloadIds = preloadIds.subList(0, PRELOAD_LENGTH);
                // The ids are joined into one string for a single user-info request.
                httpGo(api.getUserInfos(StringUtil.LongIds2str(preloadIds)), isRefresh,
                        new HttpLoadListCallback<List<User>, User>() {
                            @Override
                            public void onBeforeUpdate(Response<List<User>> response, List<User> items) {
                                super.onBeforeUpdate(response, items);
                                getAty().tvListTip.setText(PRELOAD_LIST_TIP);
                            }
                        });
            }
            else
                httpGo(api.searchUser(getAty().searchKeyword, isRefresh ? 0 : getItems().size(), PAGE_LENGTH), isRefresh,
                        new HttpLoadListCallback<ApiData.PagedList<User>, User>(){
                            @Override
                            public void onBeforeUpdate(Response<ApiData.PagedList<User>> response, List<User> items) {
                                super.onBeforeUpdate(response, items);
                                // Switches to the results label when the page has items, and falls
                                // back to the preload label when it has none.
                                getAty().tvListTip.setText(
                                        CollectionUtil.isEmpty(items) ? PRELOAD_LIST_TIP : "搜索结果");
                            }
                        });
        }

        @Override
        protected List<User> onProvideItemsInResponse(Response response) {
            // Tells the two reply shapes apart: a plain List comes from getUserInfos, and a
            // PagedList comes from searchUser.
            if(response.body() instanceof List) {
                L.d(TAG, "onProvideItemsInResponse: firstLoad");
                final List<User> list = (List<User>) response.body();
                if(preloadIds != null)
                    Collections.sort(list, new Comparator<User>() {
                        @Override
                        public int compare(User lhs, User rhs) {
                            // Restores the preloadIds order whatever order the server returns. A
                            // uid not found gets -1 and sorts first. Indices stay in -1..98, so
                            // the subtraction cannot overflow.
                            return preloadIds.indexOf(lhs.uid) - preloadIds.indexOf(rhs.uid);
                        }
                    });
                return list;
            }
            // Search replies are paged, so the users are taken from the list field.
            return ((ApiData.PagedList) response.body()).list;
        }

        @Override
        public void onRowConvert(ViewHolder holder, final User item, int position) {
            ((AvatarTextsView) holder.getView(R.id.atv)).setData(item);
            // The action button is hidden on the current user's own row, so they cannot pick
            // themselves.
            holder.setVisible(R.id.tv_action, !ApiTools.getInstance().isMe(item.uid));
            holder.setOnClickListener(R.id.tv_action, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Picking a row returns the user to the caller and closes the screen at once.
                    Intent data = new Intent();
                    data.putExtra(EXTRA_OUT_SELECTED_USER, new UserLite(item));
                    getAty().setResult(RESULT_OK, data);
                    getAty().finish();
                }
            });
        }

    }

    /**
     * Both factories open the same picker and differ only in the title extra.
     */
    public static Intent newIntentForPmShare(Context context) {
        return new Intent(context, SearchUserActivity.class)
                .putExtra(EXTRA_IN_TITLE, "想要分享给谁？");
    }

    public static Intent newIntentForPmForward(Context context) {
        return new Intent(context, SearchUserActivity.class)
                .putExtra(EXTRA_IN_TITLE, "想要转发给谁？");
    }

}
