/*
 * Shows a list of topics picked by id, with an optional bottom button that opens
 * TopicPlazaActivity so the user can change which topics are followed. The ids arrive in the
 * launch intent as a long array. initFragment joins them into one string and hands it to
 * TopicListFragment through its arguments, and the fragment requests getTopicInfoByIds with it.
 * When the plaza screen returns RESULT_OK for REQUEST_UPDATE_TOPIC, its comma-separated id list
 * replaces mIds and a new fragment replaces the old one, so the list reloads with the new set.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.UiBase.PtrListFragment;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.DrawablePosition;
import com.lorberen.client.app.bean.Topic;
import com.lorberen.client.app.common.FocusCommon;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.AvatarTextsView;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

// 根据 ids 显示话题列表
public class TopicIdsActivity extends NetActivity {

    /**
     * This key carries two value types: a long array in the activity's intent and the joined id
     * string in the fragment's arguments.
     */
    private static final String EXTRA_IDS = "ids";
    private static final String EXTRA_SHOW_FOCUS_MORE_BTN = "show_focus_more";

    @BindView(R.id.titlebar)
    TitleBarView titlebar;
    @BindView(R.id.vs_bottom)
    ViewStub vsBottom;

    /**
     * Kept so initFragment can tell the first creation, which adds a fragment, from a later
     * reload, which replaces it.
     */
    private TopicListFragment fragment;

    /**
     * The current topic ids. They are replaced after the plaza screen returns, and they are passed
     * to that screen again each time the button opens it.
     */
    public long[] mIds;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_fragment_container);
        ButterKnife.bind(this);

        titlebar.setTitle("关注的话题");

        mIds = getIntent().getLongArrayExtra(EXTRA_IDS);
        boolean showFocusMoreBtn = getIntent().getBooleanExtra(EXTRA_SHOW_FOCUS_MORE_BTN, false);
        if (showFocusMoreBtn) initFocusMoreBtn();

        // After recreation the fragment manager has already restored the fragment, so it is looked
        // up here rather than adding a second one into the same container.
        if (savedInstanceState != null) {
            fragment = (TopicListFragment) getSupportFragmentManager().findFragmentById(R.id.fl_container);
        }
        if (fragment == null) initFragment();
    }

    private void initFragment() {
        String ids = StringUtil.LongIds2str(mIds);
        // A reload triggered by onActivityResult uses commitAllowingStateLoss, so the transaction
        // does not throw if the activity's state was already saved. The first add runs from
        // onCreate and uses a plain commit.
        if (fragment != null) {
            fragment = TopicListFragment.newInstance(ids);
            // 已有 fragment 时替换为新的 fragment
            getSupportFragmentManager().beginTransaction().replace(R.id.fl_container, fragment).commitAllowingStateLoss();
        } else {
            fragment = TopicListFragment.newInstance(ids);
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
        }
    }

    // 关注更多按钮
    private void initFocusMoreBtn() {
        // The bottom bar exists only after the stub is inflated, so tv_bottom can be found only
        // after this call.
        vsBottom.inflate();
        TextView tvBottom = ButterKnife.findById(this, R.id.tv_bottom);
        tvBottom.setBackgroundResource(R.drawable.bg_fills);
        tvBottom.setTextColor(getResources().getColor(R.color.text_highlight));
        tvBottom.setCompoundDrawablePadding(DensityUtils.dp2px(this,4));
        tvBottom.setOnClickListener(v -> {
            // 打开 关注话题列表
            startActivityForResult(TopicPlazaActivity.newIntent(this, mIds), REQUEST_UPDATE_TOPIC);
        });
        WidgetUtil.setTextIcon(this, R.id.tv_bottom, "关注更多话题", R.drawable.icon_plus_green, DrawablePosition.LEFT);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result, or one without an intent, leaves the current list as it is.
        if (resultCode != Activity.RESULT_OK) return;
        if (data == null) return;
        if (requestCode == REQUEST_UPDATE_TOPIC) {
            // The plaza screen returns its followed ids as one comma-separated string; for example
            // "3,8" is split and converted into {3, 8}.
            mIds = StringUtil.stringToLong(data.getStringExtra(TopicPlazaActivity.EXTRA_CURRENT_FOCUSED_IDS).split(","));
            initFragment();
        }
    }

    // requestCode
    public final static int REQUEST_UPDATE_TOPIC = 1;

    /**
     * Builds the launch intent; showFocusMoreBtn decides whether onCreate inflates the bottom
     * button.
     */
    public static Intent newIntent(Context context, long[] ids, boolean showFocusMoreBtn) {
        Intent intent = new Intent(context, TopicIdsActivity.class);
        intent.putExtra(EXTRA_IDS, ids);
        intent.putExtra(EXTRA_SHOW_FOCUS_MORE_BTN, showFocusMoreBtn);
        return intent;
    }

    /**
     * Loads the topics for one fixed id string. No load-more is enabled, so the whole set comes
     * from a single request.
     */
    public static class TopicListFragment extends PtrListFragment<Topic> {

        private String tids;
        public static TopicListFragment newInstance(String ids) {
            TopicListFragment fragment = new TopicListFragment();
            Bundle bundle = new Bundle();
            bundle.putString(EXTRA_IDS, ids);
            fragment.setArguments(bundle);
            return fragment;
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // The id string is read here, before init, because onLoadData uses it for every
            // request.
            tids = getArguments().getString(EXTRA_IDS);
            init(getBuilder(R.layout.row_avatar_text_view, new ArrayList<>())
                .disableNetworkCache()
                .build());

            recyclerView.addItemDecoration(UiCommon.newRvDivideLine(getActivity()));
            recyclerView.setHasFixedSize(true);
        }

        @Override
        public void onRowConvert(ViewHolder holder, Topic topic, int i) {// 初始化 item
            // 填充数据
            AvatarTextsView atv = holder.getView(R.id.atv);
            FocusCommon.atvSetData(getActivity(), atv, topic, http);

            // 点击事件
            holder.itemView.setOnClickListener(v -> {
                UiCommon.viewTopic(getAty(), topic, atv.getAvatarView());
            });
        }

        @Override
        protected List<Topic> onProvideItemsInResponse(Response response) {
            // The body is cast to GetTopicByIds, which is the call type made in onLoadData; its
            // list becomes the rows.
            return ((ApiData.GetTopicByIds)response.body()).list;
        }

        @Override
        public void onLoadData(WeplantService api, boolean refresh) {// 按 ids 加载话题
            Call<ApiData.GetTopicByIds> call;
            // The refresh flag does not change the request: every load asks for all the ids in
            // tids.
            call = api.getTopicInfoByIds(tids);

            httpGo(call, refresh, null);
        }
    }
}
