/*
 * Lets the user pick up to eight topic tags for the question whose id comes in the launching
 * intent, starting from the topics passed with it. The chosen tags exist only as TextViews inside
 * containerTags, and getTopics reads the selection back from those children. Typing a keyword
 * makes the nested ListFragment search topics on the server; an empty result shows a row offering
 * the typed text itself. Tapping a result row or that row goes through addTopic. The title bar's
 * right button sends the comma-joined titles only when the selection differs from the initial one,
 * and then finishes with RESULT_OK.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.finalteam.loadingviewfinal.HeaderAndFooterRecyclerViewAdapter;

import com.github.zaldetra.library.seed.http.HttpLoadListCallback;
import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.UiBase.PtrListFragment;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.bean.Topic;
import com.lorberen.client.app.bean.TopicLite;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.DynLayout;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.DensityUtils;
import com.zhy.utils.Tst;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

public class EditQuestionTopicsActivity extends BaseActivity {
    /**
     * Intent extra keys: newIntent writes them and onCreate reads them back.
     */
    public static final String EXTRA_QUESTION_TYPE = "type";
    public static final String EXTRA_QID = "id";
    public static final String EXTRA_TOPICS = "topics";

    @BindView(R.id.titlebar)
    TitleBarView titlebar;
    @BindView(R.id.et_keyword)
    EditText etKeyword;
    @BindView(R.id.container_tags)
    ViewGroup containerTags;
    @BindView(R.id.container_custom)
    View containerCustom;
    /**
     * Label inside containerCustom that mirrors the keyword text, so the offered custom topic
     * matches what was typed.
     */
    private TextView tvCustomName;

    /**
     * Titles from the launching intent. hasChanged compares the current tags against these to
     * decide whether a request is needed.
     */
    private List<String> initTopics = new ArrayList<>();
    private QuestionType qType;
    private long qid;

    /**
     * Upper bound on the number of tags, checked in addTopic before any tag is added.
     */
    private static final int MAX_NUM = 8;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_question_topics);
        ButterKnife.bind(this);

        // A missing id extra leaves qid at 0.
        qid = getIntent().getLongExtra(EXTRA_QID, 0);
        // The type travels as an enum ordinal. A missing extra falls back to QUESTION, and an
        // ordinal outside values() throws ArrayIndexOutOfBoundsException.
        qType = QuestionType.values()[getIntent().getIntExtra(EXTRA_QUESTION_TYPE, QuestionType.QUESTION.ordinal())];

        // Unchecked cast of the serializable extra. If the extra is missing the result is null and
        // initTopics stays empty.
        List<TopicLite> topics = (List<TopicLite>) getIntent().getSerializableExtra(EXTRA_TOPICS);
        if (topics != null)
            for (TopicLite topic : topics)
                initTopics.add(topic.title);

        initView();
    }

    private void initView() {
        // Hidden until a search returns no rows.
        showView(containerCustom, false);
        tvCustomName = findById(containerCustom, R.id.tv_name);
        containerCustom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Hides the row and clears its label, then adds the typed keyword as a new topic.
                // On success addTopic empties the keyword field.
                showView(containerCustom, false);
                tvCustomName.setText("");
                addTopic(etKeyword.getText().toString());
            }
        });

        initTitlebar();

        // 默认话题
        DynLayout.addViews(containerTags, R.layout.tv_sub_topic, initTopics,
                new Rect(0, DensityUtils.dp2px(this, 6), DensityUtils.dp2px(this, 8), 0), newItemSetter());

        // On a non-empty keyword the list refreshes, which runs onLoadData with refresh set. On an
        // empty keyword the custom row is hidden and the result list is emptied and redrawn, so
        // stale results do not stay on screen.
        WidgetUtil.etAddTextWatcher(etKeyword, new WidgetUtil.EditorTextChangedListener() {
            @Override
            public void onEditorTextChanged(EditText editor) {
                tvCustomName.setText(etKeyword.getText());
                if (etKeyword.getText().length() > 0)
                    getListFragment().postRefresh();

                else {
                    showView(containerCustom, false);
                    getListFragment().getItems().clear();
                    getListFragment().getRvAdapter().notifyDataSetChanged();
                }
            }
        }, 500);
    }

    private void initTitlebar() {
        titlebar.setLeftRightClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no tags the user may skip. OK finishes with RESULT_OK and sends no request.
                if (getTopics().size() == 0) {
                    Msgbox.showOkCancel(getAty(), "缺少话题！跳过话题编辑吗", new Msgbox.OnOkListener() {
                        @Override
                        public void onOk() {
                            resultOk();
                        }
                    });
                    return;
                }

                // An unchanged selection finishes without contacting the server.
                if (hasChanged())
                    onSubmit();

                else resultOk();
            }
        });
    }

    /**
     * Looks up the fragment placed in the layout under R.id.list_fragment; the cast fails if a
     * different fragment sits there.
     */
    private ListFragment getListFragment() {
        return ((ListFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment));
    }

    /**
     * Collects the tag texts in child order. Every child of containerTags is assumed to be a
     * TextView.
     */
    private List<String> getTopics() {
        List<String> titles = new ArrayList<String>();

        for (int i = 0; i < containerTags.getChildCount(); i++) {
            titles.add(((TextView) containerTags.getChildAt(i)).getText().toString());
        }

        return titles;
    }

    /**
     * Checks the count before checking for duplicates. With eight tags any addition is refused,
     * even a duplicate. The duplicate check is an exact string match, so "A" and "A " count as
     * different topics.
     */
    private void addTopic(String topic) {
        List<String> topics = getTopics();

        if (topics.size() >= MAX_NUM) {
            Tst.warn(this, String.format(Locale.getDefault(), "最多只能添加%d个话题", MAX_NUM));
            return;
        }

        if (topics.contains(topic)) {
            Tst.warn(this, "该话题已添加");
            return;
        }

        // Uses the same item layout, spacing Rect and setter as the initial tags, so added tags
        // look and behave the same.
        DynLayout.addView(containerTags, R.layout.tv_sub_topic, topic,
                new Rect(0, DensityUtils.dp2px(this, 6), DensityUtils.dp2px(this, 8), 0), newItemSetter(), -1);

        // Clearing the field fires the text watcher, which hides the custom row and empties the
        // search results.
        etKeyword.setText("");
    }

    /**
     * Each tag removes itself from containerTags when tapped. Since getTopics reads the container,
     * removing the view is enough to drop the topic.
     */
    private DynLayout.ItemDataSetter<String> newItemSetter() {
        return new DynLayout.ItemDataSetter<String>() {
            @Override
            protected void onSetData(int layoutId, View view, final String topic) {
                TextView tv1 = ((TextView) view);
                tv1.setText(topic);
                tv1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        containerTags.removeView(v);
                    }
                });
            }
        };
    }

    /**
     * The selection counts as changed if the sizes differ or a current title is missing from the
     * initial ones. Example: initial [A, B] and current [B, C] have the same size, but C is not in
     * the initial list, so the result is true.
     */
    public boolean hasChanged() {
        List<String> topics = getTopics();

        return initTopics.size() != topics.size()
                || !initTopics.containsAll(topics);
    }

    private void onSubmit() {
        // Titles are joined in display order, e.g. [A, B] becomes "A,B".
        String topics = StringUtil.join(getTopics(), ",");

        http.goWait(Api.get().editTopic(qid, new PostBody.EditTopic(topics)), new HttpSuccessCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                // Only a successful response finishes the screen; this callback handles nothing
                // else.
                resultOk();
            }
        });
    }

    /**
     * Search list of topic titles. It starts from a fixed list of titles handed to the builder,
     * then shows the server results for the current keyword.
     */
    public static class ListFragment extends PtrListFragment<String> {
        private List<String> items = new ArrayList<>();

        @Override
        public EditQuestionTopicsActivity getAty() {
            return ((EditQuestionTopicsActivity) getActivity());
        }

        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);

            items.addAll(Arrays.asList(new String[]{"葡萄", "柑橘", "猕猴桃", "番茄", "苹果",
                    "草莓", "瓜类", "杂草", "水稻", "玉米", "蔬菜", "辣椒", "马铃薯", "樱桃", "芒果", "苗木", "桃树",
                    "黄瓜", "小麦", "西瓜", "火龙果", "橙子", "无花果"}));
            // disableAutoLoad is set on the builder; in the shown code, loading starts from the
            // activity's postRefresh call when a keyword is typed.
            ListBuilder<String> builder = getBuilder(R.layout.row_tv1, items)
                    .disableAutoLoad()
                    .emptyTip("");
            init(builder.build());
            recyclerView.addItemDecoration(UiCommon.newRvDivideLine(getContext()));
            recyclerView.setOnItemClickListener(new HeaderAndFooterRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                    // Tapping a row adds that title as a tag, subject to the same limit and
                    // duplicate checks as a typed topic.
                    getAty().addTopic(getItems().get(position));
                }
            });

            // Scrolling the results hides the soft keyboard opened for the keyword field.
            WidgetUtil.setRecyclerViewOnScrollHideKeyboard(getContext(), recyclerView, getAty().etKeyword);
        }

        @Override
        public void onRowConvert(ViewHolder holder, String topic, int position) {
            holder.setText(R.id.tv1, topic);
        }

        @Override
        protected void onLoadData(WeplantService api, boolean refresh) {
            // A refresh starts at offset 0. Loading more passes the current item count, e.g. 30
            // after a first page of 30, and the page size is 30.
            httpGo(api.getTopics(refresh ? 0 : getItems().size(), 30, getAty().etKeyword.getText().toString()),
                    refresh, new HttpLoadListCallback<ApiData.PagedList<Topic>, String>() {
                        @Override
                        public void onBeforeUpdate(Response<ApiData.PagedList<Topic>> response, List<String> items) {
                            // Shows the custom row only when the parsed items are empty, so a
                            // keyword with no match can still be added as a new topic.
                            showView(getAty().containerCustom, items.size() == 0);
                        }
                    });
        }

        @Override
        protected List<String> onProvideItemsInResponse(Response response) {
            List<String> topics = new ArrayList<>();

            for (Topic topic : ((ApiData.PagedList<Topic>) response.body()).list)
                topics.add(topic.title);

            return topics;
        }
    }

    /**
     * Stores the type as its ordinal, which onCreate turns back into the enum.
     */
    public static Intent newIntent(Context context, QuestionType qType, long qid, ArrayList<TopicLite> topics) {
        Intent intent = new Intent(context, EditQuestionTopicsActivity.class);
        intent.putExtra(EXTRA_QID, qid);
        intent.putExtra(EXTRA_QUESTION_TYPE, qType.ordinal());
        intent.putExtra(EXTRA_TOPICS, topics);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // Back always asks for confirmation, even with no edits. OK finishes with RESULT_OK and
        // sends nothing.
        Msgbox.showOkCancel(this, "放弃添加话题？", new Msgbox.OnOkListener() {
            @Override
            public void onOk() {
                resultOk();
            }
        });
    }

    /**
     * The result intent carries no data, so the caller only learns that the screen closed with
     * RESULT_OK.
     */
    private void resultOk() {
        setResult(RESULT_OK, new Intent());
        finish();
    }
}
