/*
 * Searches one user's content by keyword and lists the matches. The uid arrives in the intent
 * built by newIntent. A search starts from the title bar's right button or from the keyboard's
 * search action, and both go through triggerSearch. triggerSearch attaches the loading view, sends
 * the request through loadData and then hides the keyboard. On success, loadData toggles the empty
 * view and hands the list to initRecycleView, which builds a fresh adapter for each result;
 * tapping a row opens that question's screen.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.finalteam.loadingviewfinal.HeaderAndFooterRecyclerViewAdapter;
import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seedView.ClearEditText;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.bean.QuestionLite;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.ScreenTool;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.lorberen.client.app.widget.TrimmedTextView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.DensityUtils;
import com.zhy.utils.KeyboardUtils;

import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class SearchUserCenterActivity extends NetActivity {
    public static final String EXTRA_UID = "uid";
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

    /**
     * Read once in onCreate and sent with every search; it stays 0 when the intent has no uid
     * extra.
     */
    private long mUid;

    /**
     * initRecycleView runs once per successful search, and decorations stack on a RecyclerView, so
     * without this flag each search would add another divider.
     */
    private boolean mDividerAdded;

    /**
     * Builds the intent shape onCreate reads, with the uid stored under EXTRA_UID.
     */
    public static Intent newIntent(Context context, long uid) {
        Intent intent = new Intent(context, SearchUserCenterActivity.class);
        intent.putExtra(EXTRA_UID, uid);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_simple);
        ButterKnife.bind(this);

        // Hidden until a search returns, so the empty hint does not show before the first query.
        emptyView.setVisibility(View.GONE);
        mUid = getIntent().getLongExtra(EXTRA_UID, 0);

        // 标题栏
        titleBar.setLeftRightClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The left listener is null, so only the right button is wired; it searches with
                // whatever text is in the box when it is clicked.
                triggerSearch(etKeyword.getText().toString());
            }
        });

        etKeyword.setHint("搜索TA的内容");
        etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; returning false for other actions lets
                // the editor handle them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    triggerSearch(etKeyword.getText().toString());
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void triggerSearch(String keyword) {
        // Blank input is ignored, so no loading view or request starts for an empty box.
        if (StringUtil.isEmpty(keyword)) {
            return;
        }

        // Attached before the request so loadData's callbacks have a loading view to detach or
        // switch to retry. Its click listener repeats the search with the box's current text, not
        // the keyword of the failed call.
        mLoadingView.attach(includeLayout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mLoadingView.setStatusAsRetry();
                triggerSearch(etKeyword.getText().toString());
            }
        });

        loadData(keyword);

        // The keyboard closes right after the request is sent, not when it completes.
        KeyboardUtils.closeKeyboard(etKeyword, SearchUserCenterActivity.this);
    }

    private void loadData(String keyword) {
        // Always asks for the "all" scope with the fixed arguments 0 and 100. Each success builds
        // a new adapter, so the shown results are replaced rather than extended.
        http.go(Api.get().searchUserDynamic(mUid,"all", keyword, 0, 100), new HttpCallback<ApiData.UserDynamics>() {
            @Override
            public void onSuccess(Call<ApiData.UserDynamics> call, final Response<ApiData.UserDynamics> response) {
                mLoadingView.detach();

                // An empty list shows the empty view, but the list is still passed on so the
                // previous rows are replaced.
                if(CollectionUtil.isEmpty(response.body().list)){
                    emptyView.setVisibility(View.VISIBLE);
                }else{
                    emptyView.setVisibility(View.GONE);
                }

                initRecycleView(response.body().list);
            }

            @Override
            public void onError(int code, String msg) {
                mLoadingView.setStatusAsRetry();
            }
        });
    }

    private void initRecycleView(final List<QuestionLite> data) {
        // A new adapter is built per search over the response list, and the click handler below
        // reads the same list, so a position maps to the row's item.
        CommonAdapter adapter = new CommonAdapter<QuestionLite>(this,
                R.layout.row_search_result_question, data) {
            // countShow and fmt are adapter fields, but every convert call assigns both before
            // use, so no value carries over between rows.
            int countShow;
            String fmt;

            @Override
            protected void convert(ViewHolder vh, QuestionLite item, int pos) {
                // 计数：关注数、回答数或浏览数
                if (item.qType == QuestionType.QUESTION) {
                    // Questions show their answer count once they have answers, and otherwise
                    // their focus count. For example, countAnswer 0 with countFocus 5 gives "5
                    // 人想知道答案", and countAnswer 3 gives "3 回答". Other types show the view count.
                    if (item.countAnswer == 0) {
                        countShow = item.countFocus;
                        fmt = "%d 人想知道答案";
                    } else {
                        countShow = item.countAnswer;
                        fmt = "%d 回答";
                    }
                } else {
                    countShow = item.countView;
                    fmt = "%d 浏览";
                }
                TextView tvCount = vh.getView(R.id.tv_count);
                // INVISIBLE rather than GONE keeps the row's layout the same when the count is 0.
                tvCount.setVisibility(countShow > 0 ? View.VISIBLE : View.INVISIBLE);
                tvCount.setText(String.format(Locale.getDefault(), fmt, countShow));


                // 标题
                TrimmedTextView tvTitle = vh.getView(R.id.tv_title);
                // The width is the screen width minus 24dp and is set before the title text and
                // its type icon.
                tvTitle.initWidth(ScreenTool.getScreenWidth(SearchUserCenterActivity.this) - DensityUtils.dp2px(SearchUserCenterActivity.this, 24));
                tvTitle.setTextWithEndIcon(item.title, item.qType.iconId);

                // 时间/地点
                vh.setText(R.id.tv_time_location, String.format(Locale.getDefault(), "%s  %s",
                        StringUtil.tsToHuman(item.timeCreate),
                        item.location
                ));
            }
        };

        // The layout manager and click listener are simply set again on each search; only the
        // divider needs a flag, because decorations accumulate.
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        if (!mDividerAdded) {
            recyclerView.addItemDecoration(UiCommon.newRvDivideLine(this));
            mDividerAdded = true;
        }
        recyclerView.setOnItemClickListener(new HeaderAndFooterRecyclerViewAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView.ViewHolder vh, int pos) {
                QuestionLite item = data.get(pos);
                startActivity(UiCommon.newIntentViewQuestion(SearchUserCenterActivity.this, item.qid, item.qType));
            }
        });
        recyclerView.setAdapter(adapter);
    }
}
