/*
 * A shared screen for choosing followed topics: a keyword box, a horizontal strip of tags for the
 * ids in currentFocusedIds, and a paged topic list in TopicsFragment. Typing sets the fragment's
 * keyword and refreshes the list. Subclasses decide what adding and removing mean by calling
 * addTag and removeTag, and by implementing tagOnClick. The fragment is added through a posted
 * runnable and is always found again by FRAGMENT_TAG. addTag and removeTag keep the id list and
 * the tag views in step.
 */
package com.lorberen.client.app.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.finalteam.loadingviewfinal.HeaderAndFooterRecyclerViewAdapter;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.UiBase.PtrListFragment;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Topic;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.DynLayout;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.TitleBarView;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Response;

public abstract class TopicPlazaBaseActivity extends NetActivity {

    @BindView(R.id.titlebar)
    TitleBarView titlebar;
    @BindView(R.id.et_keyword)
    EditText etKeyword;
    @BindView(R.id.container_tags)
    ViewGroup containerTags;
    @BindView(R.id.sv_tags)
    HorizontalScrollView svTags;
    // 当前关注的话题 id
    protected List<Long> currentFocusedIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_topic_plaza);
        ButterKnife.bind(this);

        // The tag strip starts empty whatever the layout holds, so every tag comes from addTag or
        // from a subclass.
        containerTags.removeAllViews();
        // 关键字输入处理
        WidgetUtil.etAddTextWatcher(etKeyword, new WidgetUtil.EditorTextChangedListener() {
            @Override
            public void onEditorTextChanged(EditText editText) {
                // postRefresh reloads from offset 0 in onLoadData, which passes the new keyword to
                // getTopics.
                getFragment().keyword = etKeyword.getText().toString();// 更新搜索关键字
                getFragment().postRefresh();// 更新话题列表
            }
        }, 500);
    }

    // 把 Fragment 初始化放入
    protected void initFragment(Fragment frag) {
        // The add is posted, so getFragment returns the fragment only after this runnable has run
        // and its commit has gone through.
        post(new Runnable() {
            @Override
            public void run() {
                getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_placeholder, frag, FRAGMENT_TAG).commit();
            }
        });
    }

    // 只刷新对应 item 的状态
    protected void updateListItem(Topic topic) {
        // The row position comes from indexOf on the fragment's topics, so only that one row is
        // rebound.
        getFragment().getRvAdapter().notifyItemChanged(getFragment().topics.indexOf(topic));
    }

    protected void setTagData(TextView tv, Topic data) {
        tv.setText(data.title);
        // The topic is stored as the view's tag so that removeTag can find this view again.
        tv.setTag(data);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {// 交给子Activity 作出相应的动作
                tagOnClick((TextView) v, data);
            }
        });
    }

    public static final int FOCUS_MAX_COUNT = 20;

    /**
     * Returns false and changes nothing when the list already holds 20 ids. For example, with 20
     * topics followed a 21st is refused, and the caller then undoes the tick or the follow.
     */
    public boolean addTag(Topic topic) {
        if (currentFocusedIds.size() >= FOCUS_MAX_COUNT) return false;

        currentFocusedIds.add(topic.tid);// 选中了top.tid

        DynLayout.addView(containerTags, R.layout.tv_sub_topic, topic,
            null, new DynLayout.ItemDataSetter<Topic>() {
                @Override
                protected void onSetData(int i, View v, Topic data) {
                    setTagData((TextView) v, data);
                    // The scroll is posted so it runs after the new tag is laid out, leaving the
                    // newest tag visible at the right end.
                    svTags.post(new Runnable() {
                        @Override
                        public void run() {
                            svTags.fullScroll(View.FOCUS_RIGHT);// 滚动到最右边
                        }
                    });
                }
            }, -1);

        return true;
    }

    public void removeTag(Topic topic) {
        currentFocusedIds.remove(topic.tid);// 去除选中

        // Finds the tag view whose tag is this topic, as set in setTagData.
        WidgetUtil.removeViewByTag(containerTags, topic);
    }

    // 当前的 fragment
    protected TopicsFragment getFragment() {
        return (TopicsFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
    }

    abstract void tagOnClick(TextView clickedView, Topic data);

    /**
     * A paged, searchable list of all topics. Its topics list is the adapter's data, which is how
     * the activity reads and updates rows.
     */
    public abstract static class TopicsFragment extends PtrListFragment<Topic> {
        @Override
        public TopicPlazaBaseActivity getAty() {
            return (TopicPlazaBaseActivity) getActivity();
        }

        // 当前的关键字
        public String keyword = "";
        // row_topic_choice
        public List<Topic> topics = new ArrayList<>(0);

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            init(getBuilder(R.layout.row_topic_choice, topics)
                .enableLoadMore()
                .disableNetworkCache()
                .emptyTip("暂无相关话题")
                .build());

            // Scrolling the list hides the keyboard opened by the keyword box.
            WidgetUtil.setRecyclerViewOnScrollHideKeyboard(getContext(), recyclerView, getAty().etKeyword);
            recyclerView.setOnItemClickListener(new HeaderAndFooterRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder viewHolder, int i) {
                    // The click position is used directly as an index into topics.
                    handleItemClick(viewHolder.itemView, topics.get(i));
                }
            });
        }

        @Override
        protected List<Topic> onProvideItemsInResponse(Response response) {
            return ((ApiData.PagedList)response.body()).list;
        }

        @Override
        public void onLoadData(WeplantService api, boolean refresh) {
            // A refresh restarts at offset 0; a load-more continues after the loaded rows. For
            // example, with 20 rows shown the next request starts at 20.
            int from = refresh ? 0 : getItems().size();

            httpGo(Api.get().getTopics(from, getPageLength(), keyword), refresh, null);
        }

        abstract void handleItemClick(View view, Topic data);
    }

    /**
     * The fragment is added under this tag, and getFragment looks it up by it.
     */
    private static final String FRAGMENT_TAG = "the_fragment";
}
