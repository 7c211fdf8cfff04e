/*
 * Runs a keyword search screen that first shows a recommendation panel of hot keywords fetched
 * from the server and saved search history, then switches to a tabbed pager of result pages. A
 * search can start from the title bar's right button, the keyboard search action, a hot keyword
 * chip or a history row. Each of these fills the keyword field and goes through triggerSearch.
 * triggerSearch hides the panel, asks every created page that implements SearchExecutor to search,
 * and stores the keyword as a HistorySearch row. The keyword field is exposed through getEditor.
 */
package com.lorberen.client.app.activity;

import android.graphics.Rect;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.zaldetra.library.seed.http.HttpSuccessCallback;
import com.google.samples.apps.iosched.ui.widget.SlidingTabLayout;
import com.joanzapata.android.BaseAdapterHelper;
import com.joanzapata.android.QuickAdapter;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.FragmentPagerAdapterBase;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.SearchType;
import com.lorberen.client.app.bean.Enum.StatEvent;
import com.lorberen.client.app.bean.HistorySearch;
import com.lorberen.client.app.fragment.PfBoardSearchResultFragment;
import com.lorberen.client.app.fragment.PfProductSearchResultFragment;
import com.lorberen.client.app.fragment.SearchResultFragment;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.DynLayout;
import com.lorberen.client.app.util.EditorGetter;
import com.lorberen.client.app.util.SearchExecutor;
import com.lorberen.client.app.util.Stat;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.FlowLayout;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.DensityUtils;
import com.zhy.utils.Tst;

import retrofit2.Call;
import retrofit2.Response;

public class SearchActivity extends NetActivity implements EditorGetter {
    public final static String TAG = "SearchActivity";
    /**
     * The page count comes from SearchType.values().length, but getItem only knows positions 0 to
     * 4 and titles come from SearchType.values()[position]. The case order here must therefore
     * follow SearchType's constant order.
     */
    private FragmentPagerAdapterBase mPagerAdapter =
            new FragmentPagerAdapterBase(getSupportFragmentManager(), this) {
                @Override
                public int getCount() {
                    return SearchType.values().length;
                }

                @Override
                public Fragment getItem(int position) {
                    switch (position) {
                        case 0:
                            return new SearchResultFragment.ResultQuestion();

                        case 1:
                            return new SearchResultFragment.ResultTopic();

                        case 2:
                            return new SearchResultFragment.ResultUser();

                        case 3:
                            return new PfProductSearchResultFragment();

                        case 4:
                            return new PfBoardSearchResultFragment();
                    }
                    // Reached only for a position outside 0..4, which happens if SearchType has
                    // more than five constants.
                    return null;
                }

                @Override
                public CharSequence getPageTitle(int position) {
                    return SearchType.values()[position].toString();
                }
            };

    @BindView(R.id.et_keyword)
    EditText etKeyword;

    @BindView(R.id.container_recommend_search)
    ViewGroup containerRecommendSearch;

    @BindView(R.id.container_hot_search)
    ViewGroup containerHotSearch;

    @BindView(R.id.flow_hot_search)
    FlowLayout flowHotSearch;

    @BindView(R.id.lv_history_search)
    ListView lvHistory;


    @BindView(R.id.titlebar)
    TitleBarView titlebar;

    @BindView(R.id.view_page)
    ViewPager viewPage;

    @BindView(R.id.container_tab)
    ViewGroup containerTab;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.bind(this);
        initView();

        // Records the seek statistics event once per activity creation.
        Stat.getInstance().record(StatEvent.seek);
    }

    @Override
    public void finish() {
        super.finish();
        // Set after super.finish() so the fade replaces the default exit animation.
        overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
    }

    @Override
    public void onBackPressed() {
        // While results are showing, the first back press only brings the recommendation panel
        // back, and a second press leaves the screen.
        if(containerRecommendSearch.getVisibility() == View.VISIBLE)
            super.onBackPressed();
        else {
            containerRecommendSearch.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        // The left click listener is null and the right button triggers a search.
        titlebar.setLeftRightClickListener(null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doSearch();
            }
        });

        etKeyword.setHint(getResources().getString(R.string.search_content_tip));
        etKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is consumed; returning false for other actions leaves
                // them to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    return true;
                }
                return false;
            }
        });

        initViewPager();
        initHotSearch();
        initHistoryListView();

        // Start state: the recommendation panel is visible and the result tabs stay hidden until
        // the first valid search.
        containerRecommendSearch.setVisibility(View.VISIBLE);
        containerTab.setVisibility(View.GONE);
    }

    private void doSearch() {
        triggerSearch(etKeyword.getText().toString());
    }

    private void initViewPager() {
        viewPage.setAdapter(mPagerAdapter);

        // The sliding tab strip builds its tabs from the pager's adapter, so the adapter must
        // already be set on viewPage before setViewPager is called.
        SlidingTabLayout layout = (SlidingTabLayout) findViewById(R.id.sliding_tab);
        layout.setCustomTabView(R.layout.widget_tab_title, R.id.tv_tab);
        layout.setSelectedIndicatorColors(getResources().getColor(R.color.topic_tag));
        layout.setDistributeEvenly(true);

        layout.setViewPager(viewPage);
    }

    private void initHotSearch() {
        // Stays hidden unless the request succeeds with a non-empty keyword list, so an empty
        // reply leaves no blank header.
        containerHotSearch.setVisibility(View.GONE);
        // Requests up to 20 hot keywords through the short-cache API.
        http.go(Api.getCacheShort().getHotSearchKeywords(20),
                new HttpSuccessCallback<ApiData.HotSearch>() {
                    @Override
                    public void onSuccess(Call<ApiData.HotSearch> call, Response<ApiData.HotSearch> response) {
                        if(CollectionUtil.isEmpty(response.body().list))
                            return;

                        containerHotSearch.setVisibility(View.VISIBLE);
                        // 12 dp in pixels; the spacing Rect below is left 0, top 12dp, right 12dp,
                        // bottom 0.
                        final int item_padding = DensityUtils.dp2px(SearchActivity.this, 12);
                        DynLayout.addViews(flowHotSearch, R.layout.tv_hot_search, response.body().list,
                                new Rect(0, item_padding, item_padding, 0), new DynLayout.ItemDataSetter<String>(){
                                    @Override
                                    protected void onSetData(int index, View item, final String keyword) {
                                        TextView tv = (TextView) item;
                                        tv.setText(keyword);
                                        tv.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                // Tapping a chip copies its keyword into the field,
                                                // moves the cursor to the end, and runs the normal
                                                // search path.
                                                etKeyword.setText(keyword);
                                                WidgetUtil.setCursorPositionToEnd(etKeyword);
                                                doSearch();
                                            }
                                        });
                                    }
                                });
                    }
                });
    }

    private void initHistoryListView() {
        // History rows are read once from HistorySearch.Table.getRows() when the list is set up.
        final QuickAdapter lvAdapter = new QuickAdapter<HistorySearch>(SearchActivity.this,
                        R.layout.row_search_history, HistorySearch.Table.getRows()) {
                    @Override
                    protected void convert(BaseAdapterHelper helper, final HistorySearch item) {
                        helper.setText(R.id.tv_keyword, item.text);
                        helper.setOnClickListener(R.id.iv_delete, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The row is removed from the adapter's list and the list is
                                // redrawn before the stored record is deleted with item.delete().
                                QuickAdapter adapter = (QuickAdapter) lvHistory.getAdapter();
                                adapter.getDataList().remove(item);
                                adapter.notifyDataSetChanged();
                                item.delete();
                            }
                        });
                    }
                };
        lvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes the adapter's data list directly, because the list has no
                // header rows.
                etKeyword.setText(((HistorySearch) lvAdapter.getDataList().get(position)).text);
                WidgetUtil.setCursorPositionToEnd(etKeyword);
                doSearch();
            }
        });
        lvHistory.setAdapter(lvAdapter);
    }

    @Override
    public EditText getEditor() {
        return etKeyword;
    }

    private void triggerSearch(String keyword) {
        // An empty keyword shows a warning and returns before any panel change or history save.
        if(StringUtil.isEmpty(keyword)) {
            Tst.warn(this, "请输入搜索词");
            return;
        }

        containerRecommendSearch.setVisibility(View.GONE);
        containerTab.setVisibility(View.VISIBLE);
        // getFragment can return null for a page that has not been created yet, and instanceof is
        // false for null, so such pages are skipped.
        for(int i = 0; i < SearchType.values().length; i++) {
            Fragment frag = mPagerAdapter.getFragment(i);
            if(frag instanceof SearchExecutor)
                ((SearchExecutor) frag).doSearch();
        }

        // The keyword is saved only after the search has been dispatched to the pages.
        new HistorySearch(keyword).save();
    }
}
