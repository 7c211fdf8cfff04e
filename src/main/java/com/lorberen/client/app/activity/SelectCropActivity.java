/*
 * Lets the user attach one crop topic to the question or post named by the intent's qid and type.
 * A fixed grid of popular crops, tracked by rgHots, is shown while the keyword box is empty.
 * Typing hides the grid and refreshes the nested ListFragment, which searches crop topics by the
 * keyword. The grid and the list both route choices through setSelectTopic, which keeps
 * selectTopic, the grid check and the title bar's right button in step. Finishing sends the
 * earlier topics plus the choice to the server, while skipping returns the same RESULT_OK without
 * a request.
 */
package com.lorberen.client.app.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Checkable;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.finalteam.loadingviewfinal.HeaderAndFooterRecyclerViewAdapter;

import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.github.zaldetra.library.seedView.ClearEditText;
import com.github.zaldetra.library.seedView.RadioGroupDelegate;
import com.github.zaldetra.library.seedView.SeedGridLayout;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.BaseActivity;
import com.lorberen.client.app.UiBase.PtrListFragment;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.bean.Topic;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.DynLayout;
import com.lorberen.client.app.util.Msgbox;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.adapter.recyclerview.base.ViewHolder;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 选择农作物
 */
public class SelectCropActivity extends BaseActivity {
    public static final String EXTRA_QID = "id";
    public static final String EXTRA_QUESTION_TYPE = "type";
    public static final String EXTRA_OTHER_TOPICS = "topics";
    
    /**
     * Identifies the question or post whose topics onSubmit edits; it is 0 when the extra is
     * absent.
     */
    private long qid;
    private QuestionType qType;
    /**
     * This list is replaced in onCreate by the intent's list, and onSubmit sends it together with
     * the chosen crop.
     */
    private List<String> otherTopics = new ArrayList<>();
    /**
     * setSelectTopic maps a topic to a grid index by its position in this list, so the order must
     * match the cells that initView adds from it.
     */
    private List<String> hots = new ArrayList<>();

    /**
     * Built over containerHots in onCreate, before initView adds cells to its view group.
     */
    private RadioGroupDelegate rgHots;
    /**
     * Holds the chosen crop title, or null when nothing is chosen. The right title button reads
     * it, and so do ListFragment rows when drawing their check mark.
     */
    private String selectTopic;

    @BindView(R.id.titlebar)
    TitleBarView titlebar;
    @BindView(R.id.et_keyword)
    ClearEditText etKeyword;
    @BindView(R.id.container_hots)
    SeedGridLayout containerHots;
    @BindView(R.id.tv_tip)
    TextView tvTip;

    /**
     * The type travels as its ordinal and onCreate maps it back with QuestionType.values(), so
     * both sides depend on the enum's order.
     */
    public static Intent newIntent(Context context, QuestionType qType, long qid, ArrayList<String> topics) {
        return new Intent(context, SelectCropActivity.class)
                .putExtra(EXTRA_QID, qid)
                .putExtra(EXTRA_QUESTION_TYPE, qType.ordinal())
                .putExtra(EXTRA_OTHER_TOPICS, topics)
                ;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_crop);
        ButterKnife.bind(this);

        qid = getIntent().getLongExtra(EXTRA_QID, 0);
        // Defaults to QUESTION's ordinal when the extra is missing.
        qType = QuestionType.values()[getIntent().getIntExtra(EXTRA_QUESTION_TYPE, QuestionType.QUESTION.ordinal())];
        otherTopics = getIntent().getStringArrayListExtra(EXTRA_OTHER_TOPICS);
        
        rgHots = new RadioGroupDelegate(containerHots);
        // Filled before initView, which lays out one cell per entry in this order.
        hots.addAll(Arrays.asList("葡萄", "柑橘", "猕猴桃", "番茄", "苹果", "草莓",
                "瓜类", "水稻", "玉米", "蔬菜", "辣椒", "马铃薯",
                "樱桃", "芒果", "桃树", "黄瓜", "小麦", "西瓜",
                "火龙果", "橙子", "无花果", "大豆", "茶", "柚子"));

        initView();
    }


    /**
     * Leaving without a choice asks first; confirming finishes with RESULT_OK and sends nothing.
     */
    private void onIgnore() {
        Msgbox.showOkCancel(this, "放弃选择作物吗？", new Msgbox.OnOkListener() {
            @Override
            public void onOk() {
                resultOk();
            }
        });
    }

    private void onSubmit(String newTopic) {
        // Copies otherTopics so the field stays unchanged if the request fails and the user tries
        // again. The new topic goes last before the list is joined with commas.
        List<String> allTopics = new ArrayList<>(otherTopics);
        allTopics.add(newTopic);
        String topics = StringUtil.join(allTopics, ",");
        // The activity finishes only from the success callback, that is, after the server accepts
        // the edit.
        http.goWait(Api.get().editTopic(qid, new PostBody.EditTopic(topics)), new HttpSuccessCallback<String>() {
            @Override
            public void onSuccess(Call<String> call, Response<String> response) {
                resultOk();
            }
        });
    }

    private void resultOk() {
        // The result intent carries no extras, so the caller gets the same RESULT_OK for both skip
        // and submit.
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public void onBackPressed() {
        onIgnore();
    }

    private void initView() {
        titlebar.setLeftRightClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onIgnore();
            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no choice, the right button acts as a skip and asks for confirmation.
                if (selectTopic == null) {
                    onIgnore();
                } else {
                    onSubmit(selectTopic);
                }
            }
        });

        // The tip text depends on whether the target is a question or a post.
        tvTip.setText(getResources().getString(qType == QuestionType.QUESTION ? R.string.SelectPlantTopicTipsForQuestion : R.string.SelectPlantTopicTipsForPost));
        DynLayout.addViews(rgHots.getViewGroup(), R.layout.tv_tag_sticky, hots, null, new DynLayout.ItemDataSetter<String>() {
            @Override
            protected void onSetData(int pos, View view, String item) {
                CheckedTextView ctv = (CheckedTextView) view;
                // Each cell starts unchecked. A click updates rgHots first and then sets
                // selectTopic from the cell text, which setSelectTopic maps back to the same
                // index.
                ctv.setChecked(false);
                ctv.setText(item);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        rgHots.onChildClicked((Checkable) v);
                        setSelectTopic(((CheckedTextView)v).getText().toString());
                    }
                });
            }
        });

        WidgetUtil.etAddTextWatcher(etKeyword, new WidgetUtil.EditorTextChangedListener() {
            @Override
            public void onEditorTextChanged(EditText et) {
                // An empty box shows the grid and empties the search list; any text hides the grid
                // and refreshes the list for the new keyword. In both cases the current choice is
                // cleared, because it may belong to the view being hidden.
                boolean showHots = (etKeyword.getText().length() == 0);
                showView(rgHots.getViewGroup(), showHots);
                setSelectTopic(null);
                if (!showHots) {
                    getListFragment().postRefresh();
                } else {
                    getListFragment().getItems().clear();
                    getListFragment().getRvAdapter().notifyDataSetChanged();
                }
            }
        }, 500);
    }

    private void setSelectTopic(String topic) {
        if (topic == null) {
            rgHots.clearChecked();
        } else {
            // A topic picked from the search list that is not in hots clears the grid check, so
            // the grid never marks a cell other than the chosen topic.
            int pos = hots.indexOf(topic);
            if (pos >= 0){
                rgHots.setCheckedIndex(pos);
            }else{
                rgHots.clearChecked();
            }
        }

        // Stored after the grid update; list rows read it on their next bind.
        selectTopic = topic;

        // Null and an empty string both count as no choice for the label and its colour.
        titlebar.setRightText(StringUtil.isEmpty(topic) ? "跳过" : "完成");
        titlebar.setRightTextColor(StringUtil.isEmpty(topic) ? R.color.text_minor : R.color.text_highlight);
    }

    private ListFragment getListFragment() {
        // Finds the fragment declared in the activity layout under list_fragment.
        return (ListFragment)getSupportFragmentManager().findFragmentById(R.id.list_fragment);
    }


    /**
     * Lists crop topics matching the activity's keyword. It reads etKeyword and selectTopic from
     * the hosting SelectCropActivity, so it depends on being placed inside that activity.
     */
    public static class ListFragment extends PtrListFragment<String> {
        @Override
        public SelectCropActivity getAty() {
            return (SelectCropActivity) super.getAty();
        }


        @Override
        public void onActivityCreated(@Nullable Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Auto loading is disabled, so the list loads only when the text watcher calls
            // postRefresh.
            super.init(super
                    .getBuilder(R.layout.row_text1_check, new ArrayList<String>())
                    .disableAutoLoad()
                    .emptyTip("暂无相关作物")
                    .build());

            recyclerView.addItemDecoration(UiCommon.newRvDivideLine(getContext()));
            recyclerView.setOnItemClickListener(new HeaderAndFooterRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh, int pos) {
                    // After a pick from the list, the whole adapter is redrawn so the previously
                    // checked row loses its mark.
                    getAty().setSelectTopic(getItems().get(pos));
                    getRvAdapter().notifyDataSetChanged();
                }
            });

            // Scrolling the results hides the keyboard opened for etKeyword.
            WidgetUtil.setRecyclerViewOnScrollHideKeyboard(getContext(), recyclerView, getAty().etKeyword);
        }

        @Override
        protected void onLoadData(WeplantService service, boolean refresh) {
            // Passes 0 on a refresh and otherwise the number of items already loaded; with 30
            // items shown, for example, the next request gets 30.
            httpGo(service.searchTopicCropOnly(
                    getAty().etKeyword.getText().toString(),
                    refresh ? 0 : getItems().size(), 30
                    ),
                    refresh, null);
        }

        @Override
        protected List<String> onProvideItemsInResponse(Response resp) {
            // Keeps only each topic's title, so rows and selectTopic compare plain strings.
            ApiData.PagedList<Topic> result = (ApiData.PagedList<Topic>)resp.body();
            List<String> list = new ArrayList<String>();
            for(Topic item : result.list){
                list.add(item.title);
            }
            return list;
        }


        @Override
        public void onRowConvert(ViewHolder vh, String item, int pos) {
            vh.getConvertView().setBackgroundColor(Color.WHITE);
            vh.setText(R.id.textView, item);
            // Shows the check mark on the row whose text equals selectTopic, which can also be a
            // crop that appears in the grid.
            vh.setVisible(R.id.ivSelected, item.equals(getAty().selectTopic));
        }
    }
}
