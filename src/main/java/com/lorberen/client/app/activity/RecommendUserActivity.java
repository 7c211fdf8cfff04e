/*
 * Loads recommended users from the server into a checkbox list and lets the user toggle rows. On
 * the next button, every checked user is followed in one request before the screen closes. Each
 * row's checkbox state lives in the item's isSelect, so selection survives row recycling and
 * getSelectedIds reads it straight from the list. The loading view is cleared on success and
 * switched to a retry state showing the error message on failure. done() chooses the exit: return
 * ids to a calling activity, start HomeActivity when it is not running, or just finish.
 */
package com.lorberen.client.app.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.drawee.view.SimpleDraweeView;
import com.github.zaldetra.library.seed.http.HttpCallback;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.FocusDataPatch;
import com.lorberen.client.app.util.FrescoUtil;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.CommonAdapter;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.Tst;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 推荐关注的用户：默认全选，"下一步"一次关注选中的用户。
 * 以 startActivityForResult 打开时返回 focusIds（ArrayList&lt;Long&gt;）；注册流程中则接着进入首页。
 */
public class RecommendUserActivity extends NetActivity {
    public static final String EXTRA_OUT_FOCUS_IDS = "focusIds";

    @BindView(R.id.title_bar)
    TitleBarView titleBar;
    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.btn_next)
    Button btnNext;

    /**
     * This list backs the adapter, and getSelectedIds reads selections from it.
     */
    private final List<ApiData.RecommendUserItem> items = new ArrayList<>();
    private CommonAdapter<ApiData.RecommendUserItem> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend_user);
        ButterKnife.bind(this);

        titleBar.setTitle("推荐关注");
        initList();

        // 加载失败时点击重试
        mLoadingView.attach(titleBar, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A retry puts the loading state back before reloading, so it replaces the retry
                // prompt.
                mLoadingView.setStatusAsLoading();
                loadData();
            }
        });
        loadData();
    }

    private void initList() {
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(UiCommon.newRvDivideLine(this));
        adapter = new CommonAdapter<ApiData.RecommendUserItem>(this, R.layout.row_recommend_user, items) {
            @Override
            protected void convert(ViewHolder holder, final ApiData.RecommendUserItem item, int position) {
                FrescoUtil.setAvatarImage((SimpleDraweeView) holder.getView(R.id.iv_avatar), item.uid);
                holder.setText(R.id.tv_name, item.name);
                // The info text is shown when present. Otherwise the signature, passed through
                // ApiTools.getSignature, is shown.
                holder.setText(R.id.tv_info, StringUtil.isEmpty(item.info) ? ApiTools.getSignature(item.signature) : item.info);
                final CheckBox cbSelect = holder.getView(R.id.cb_select);
                // The row is recycled, so the old listener goes before the state is restored.
                cbSelect.setOnCheckedChangeListener(null);
                cbSelect.setChecked(item.isSelect);
                cbSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        // The choice is written back to the item, so it holds after the row
                        // scrolls away and is reused.
                        item.isSelect = isChecked;
                    }
                });
                holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A tap anywhere on the row toggles the box, which fires the listener
                        // above and updates isSelect.
                        cbSelect.toggle();
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
    }

    private void loadData() {
        http.go(Api.get().getRecommendUsers(), new HttpCallback<List<ApiData.RecommendUserItem>>() {
            @Override
            public void onSuccess(Call<List<ApiData.RecommendUserItem>> call, Response<List<ApiData.RecommendUserItem>> response) {
                mLoadingView.detach();
                // The list is cleared first, so a retry replaces the rows instead of appending. A
                // null body leaves the list empty.
                items.clear();
                if (response.body() != null) {
                    items.addAll(response.body());
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(int code, String errorMsg) {
                mLoadingView.setStatusAsRetry(errorMsg);
            }
        });
    }

    private ArrayList<Long> getSelectedIds() {
        ArrayList<Long> ids = new ArrayList<>();
        for (ApiData.RecommendUserItem item : items) {
            if (item.isSelect) {
                ids.add(item.uid);
            }
        }
        return ids;
    }

    @OnClick(R.id.btn_next)
    public void onNextStep() {
        // The ids are taken before the request and kept final, so the callback follows and reports
        // exactly the users that were sent.
        final ArrayList<Long> ids = getSelectedIds();
        // 一个都没选，直接下一步
        if (ids.isEmpty()) {
            done(ids);
            return;
        }

        // The ids are joined by StringUtil.LongIds2str into one request. Only a success callback
        // is given, and done() runs only from it, so in the shown code a failed request leaves the
        // screen open for another try.
        http.goWait(Api.get().followUserMulti(StringUtil.LongIds2str(ids)), new HttpSuccessCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                for (long uid : ids) {
                    // Each followed uid is reported to FocusDataPatch as followed before the toast
                    // and exit.
                    FocusDataPatch.getInstance().onFocusedUser(uid, true);
                }
                Tst.done(getAty(), "已关注 " + ids.size() + " 位用户");
                done(ids);
            }
        });
    }

    private void done(ArrayList<Long> focusIds) {
        // An empty selection takes this same exit, returning an empty list to a caller. When
        // HomeActivity is already running and there is no caller, the screen just finishes.
        if (getCallingActivity() != null) {
            // 由 startActivityForResult 打开（如 UserIdsActivity），返回新关注的用户
            setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUT_FOCUS_IDS, focusIds));
        } else if (!HomeActivity.isRunning()) {
            // 注册流程：关注完进入首页
            startActivity(new Intent(this, HomeActivity.class));
        }
        finish();
    }
}
