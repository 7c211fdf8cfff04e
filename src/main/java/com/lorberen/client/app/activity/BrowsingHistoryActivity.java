/*
 * Shows the browsing history kept by BrowsingHistory as a text-only list inside a fragment
 * container. The activity sets the title and adds the fragment only on a first start. On
 * re-creation it relies on the fragment manager to restore the fragment, so no second copy is
 * added. The fragment feeds the history items to a LocalDataListFragment row builder. Each row
 * shows the item's title, visit time and type icon and opens the matching post when tapped.
 */
package com.lorberen.client.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.LocalDataListFragment;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.BrowsingHistory;
import com.lorberen.client.app.bean.Enum.DrawablePosition;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.CenterTextView;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

public class BrowsingHistoryActivity extends NetActivity {
    @BindView(R.id.titlebar)
    TitleBarView titlebar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.common_fragment_container);
        ButterKnife.bind(this);

        titlebar.setTitle("最近浏览");
        // Guards against stacking a second fragment after rotation or process restore.
        if (savedInstanceState == null) {
            BrowsingHistoryFragment fragment = new BrowsingHistoryFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, fragment).commit();
        }
    }

    public static class BrowsingHistoryFragment
            extends LocalDataListFragment<BrowsingHistory.Item> {
        @Override
        public void onActivityCreated(@Nullable Bundle saveInstanceState) {
            super.onActivityCreated(saveInstanceState);
            // The list is built from the item list held by BrowsingHistory at the time the
            // activity is created.
            init(getBuilder(R.layout.row_explore_post, BrowsingHistory.getInstance().getItems())
                    .build());

            recyclerView.addItemDecoration(UiCommon.newRvDivideLine(getContext()));
        }

        @Override
        public void onRowConvert(ViewHolder holder, final BrowsingHistory.Item item, int position) {
            // Reuses the explore-post row but hides both image views and shows only the text
            // container.
            holder.getView(R.id.rl_container_img).setVisibility(View.GONE);
            holder.getView(R.id.iv_thumbnail).setVisibility(View.GONE);
            holder.getView(R.id.ll_container).setVisibility(View.VISIBLE);

            // item.type is used as an index into QuestionType.values(), so it must lie between 0
            // and the enum's size minus one or an ArrayIndexOutOfBoundsException is thrown.
            QuestionType questionType = QuestionType.values()[item.type];
            holder.setText(R.id.tv_title2, item.title);
            CenterTextView footer2 = (CenterTextView) holder.getView(R.id.tv_footer2);
            footer2.setText(StringUtil.tsToHuman(item.timeVisit));
            WidgetUtil.ctvSetIcon(footer2, questionType.iconId, DrawablePosition.LEFT);

            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View v) {
                    // The same type and qid go to UiCommon.newIntentViewPost to open the post this
                    // row stands for.
                    startActivity(
                            UiCommon.newIntentViewPost(getContext(), item.type, item.qid));
                }
            });
        }
    }
}
