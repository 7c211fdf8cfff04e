/*
 * Shows three paged search-result lists (users, topics and question content) that share one base:
 * the base takes the keyword from a PagerSearchDelegate and loads each page through a Retrofit
 * call that the subclass supplies. Each subclass gives its row layout, how it binds a row, the API
 * call for its kind and what a row tap opens. The host activity has to be both a SearchActivity
 * and an EditorGetter, because the base casts getActivity() to each.
 */
package com.lorberen.client.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.LayoutRes;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import cn.finalteam.loadingviewfinal.HeaderAndFooterRecyclerViewAdapter;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.PagerPtrListFragment;
import com.lorberen.client.app.activity.SearchActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.QuestionType;
import com.lorberen.client.app.bean.QuestionLite;
import com.lorberen.client.app.bean.Topic;
import com.lorberen.client.app.bean.User;
import com.lorberen.client.app.common.FocusCommon;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.http.WeplantService;
import com.lorberen.client.app.util.EditorGetter;
import com.lorberen.client.app.util.FocusDataPatch;
import com.lorberen.client.app.util.ScreenTool;
import com.lorberen.client.app.util.SearchExecutor;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.AvatarTextsView;
import com.lorberen.client.app.widget.TrimmedTextView;
import com.zhy.adapter.recyclerview.base.ViewHolder;
import com.zhy.utils.DensityUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Response;

/**
 * 搜索结果：人物、话题、内容
 */
public class SearchResultFragment {

    /**
     * Base for the result lists, with T as the row item type. doSearch and onLoadData use
     * searchDelegate without creating it, so initBase or pagerOnForeground must have run first.
     */
    public static abstract class ResultBase<T> extends PagerPtrListFragment<T>
            implements SearchExecutor {
        public static final String TAG = SearchResultFragment.class.getSimpleName() + "$ResultBase";
        /**
         * Created once per fragment instance, then reused; it supplies the keyword for every page
         * request.
         */
        private PagerSearchDelegate searchDelegate;

        /**
         * Can be called more than once; the null check means the first caller creates the delegate
         * and later calls keep it.
         */
        private void createSearchDelegate() {
            if (searchDelegate == null) {
                searchDelegate =
                        new PagerSearchDelegate(this, (SearchActivity) getActivity(), delegate);
            }
        }

        /**
         * Builds the list with load-more turned on and auto-load turned off, creates the delegate
         * first so loads can read its keyword, then hides the keyboard on scroll and routes row
         * taps to rowOnClick.
         */
        protected void initBase(@LayoutRes int layoutResId, List<T> items) {
            createSearchDelegate();
            init(getBuilder(layoutResId, items).enableLoadMore().disableAutoLoad().build());

            // 滚动列表时收起输入框的键盘
            WidgetUtil.setRecyclerViewOnScrollHideKeyboard(getContext(), recyclerView,
                    ((EditorGetter) getActivity()).getEditor());

            // The clicked position is used directly as an index into getItems().
            recyclerView.setOnItemClickListener(new HeaderAndFooterRecyclerViewAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(RecyclerView.ViewHolder vh, int position) {
                    rowOnClick(getItems().get(position), vh.itemView);
                }
            });
        }

        @Override
        public void doSearch() {
            searchDelegate.doSearch();
        }

        @Override
        public void pagerOnForeground(boolean isForeground) {
            // Creates the delegate here as well, so it exists whichever of this and initBase runs
            // first.
            createSearchDelegate();
            searchDelegate.pagerOnForeground(isForeground);
        }

        @Override
        public void onLoadData(WeplantService api, boolean refresh) {
            // A refresh always starts at 0; loading more continues after the rows already shown.
            // For example, with 20 rows and a page length of 10, the request uses offset 20 and
            // length 10.
            final int offset = refresh ? 0 : getItems().size();
            final int length = getPageLength();
            final Call<ApiData.PagedList<T>> call =
                    provideSearchApi(searchDelegate.getKeyword(), offset, length);
            // The result is handled by httpGo, which passes the response to
            // onProvideItemsInResponse below.
            httpGo(call, refresh, null);
        }

        protected abstract Call<ApiData.PagedList<T>> provideSearchApi(String keyword, int offset,
                                                                       int length);

        protected abstract void rowOnClick(T t, View view);

        @Override
        protected List<T> onProvideItemsInResponse(Response response) {
            // Unchecked cast: the response body is expected to be the PagedList that
            // provideSearchApi asked for.
            return ((ApiData.PagedList<T>) response.body()).list;
        }

        @Override
        public void onDestroyView() {
            super.onDestroyView();
            // Runs after super.onDestroyView so the delegate is released after the view.
            searchDelegate.onDestroyView();
        }
    }

    public static class ResultUser extends ResultBase<User> {
        /**
         * Passed to initBase as the list behind the rows.
         */
        private List<User> items = new ArrayList<>();

        public static ResultUser newInstance() {
            return new ResultUser();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            // Tag that labels this list in the delegate's logs.
            delegate.setLogTag("用户");
            initBase(R.layout.row_search_user, items);
        }

        @Override
        protected void rowOnClick(User user, View view) {
            AvatarTextsView atv = (AvatarTextsView) view.findViewById(R.id.atv);
            UiCommon.viewUser(getContext(), user.uid, atv.getAvatarView());
        }

        @Override
        public void onRowConvert(ViewHolder vh, User user, int position) {
            AvatarTextsView atv = (AvatarTextsView) vh.getView(R.id.atv);
            // 覆盖服务器返回的是否有关注状态
            user.focusedByMe = FocusDataPatch.getInstance().isUserFocusedByMe(user.uid);
            // Both flags are looked up by uid before atvSetData reads them.
            user.focusingMe = FocusDataPatch.getInstance().isUserFocusingMe(user.uid);
            FocusCommon.atvSetData(getContext(), atv, user, http);
        }

        @Override
        protected Call<ApiData.PagedList<User>> provideSearchApi(String keyword, int offset,
                                                                 int length) {
            return Api.get().searchUser(keyword, offset, length);
        }

    }

    /**
     * Topic results; the row and the tap both use the AvatarTextsView with id atv.
     */
    public static class ResultTopic extends ResultBase<Topic> {
        private List<Topic> items = new ArrayList<>();

        public static ResultTopic newInstance() {
            return new ResultTopic();
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            delegate.setLogTag("话题");
            initBase(R.layout.row_search_topic, items);
        }

        @Override
        protected void rowOnClick(Topic topic, View view) {
            AvatarTextsView atv = (AvatarTextsView) view.findViewById(R.id.atv);
            UiCommon.viewTopic(getContext(), topic, atv.getAvatarView());
        }

        @Override
        public void onRowConvert(ViewHolder vh, Topic topic, int position) {
            AvatarTextsView atv = (AvatarTextsView) vh.getView(R.id.atv);
            // Topics are bound as they arrived, with no local focus-state override.
            FocusCommon.atvSetData(getContext(), atv, topic, http);
        }

        @Override
        protected Call<ApiData.PagedList<Topic>> provideSearchApi(String keyword, int offset,
                                                                  int length) {
            return Api.get().searchTopic(keyword, offset, length);
        }
    }

    /**
     * Question content results, shown with a divider between rows and a count line chosen by
     * question type.
     */
    public static class ResultQuestion extends ResultBase<QuestionLite> {
        private List<QuestionLite> items = new ArrayList<>();

        public static ResultQuestion newInstance() {
            return new ResultQuestion();
        }

        @Override
        protected void rowOnClick(QuestionLite q, View view) {
            Intent intent = UiCommon.newIntentViewQuestion(getContext(), q.qid, q.qType);
            startActivity(intent);
        }

        @Override
        public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);
            delegate.setLogTag("内容");
            initBase(R.layout.row_search_result_question, items);
            recyclerView.addItemDecoration(UiCommon.newRvDivideLine(getContext()));
        }

        @Override
        public void onRowConvert(ViewHolder vh, QuestionLite q, int position) {
            // Picks the number and the label. A QUESTION with no answers shows its focus count,
            // for example 5 becomes "5 人想知道答案". A QUESTION with answers shows the answer count.
            // Any other type shows its view count.
            int count = 0;
            String countFmt = "";
            if (q.qType == QuestionType.QUESTION) {
                if (q.countAnswer == 0) {
                    count = q.countFocus;
                    countFmt = "%d 人想知道答案";
                } else {
                    count = q.countAnswer;
                    countFmt = "%d 回答";
                }
            } else {
                count = q.countView;
                countFmt = "%d 浏览";
            }

            TextView tvcount = vh.getView(R.id.tv_count);
            // INVISIBLE instead of GONE, so a zero count still keeps its space in the row.
            tvcount.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
            tvcount.setText(String.format(Locale.getDefault(), countFmt, count));

            TrimmedTextView tv = vh.getView(R.id.tv_title);
            // Text width is the screen width minus 24dp. It is set before the text so the view can
            // trim the title to fit next to the type icon.
            int screenWidth = ScreenTool.getScreenWidth(getActivity()) - DensityUtils.dp2px(getActivity(), 24);
            tv.initWidth(screenWidth);
            tv.setTextWithEndIcon(q.title, q.qType.iconId);

            // Creation time in readable form and the location, separated by two spaces.
            vh.setText(R.id.tv_time_location,
                    String.format(Locale.getDefault(), "%s  %s", StringUtil.tsToHuman(q.timeCreate), q.location));
        }

        @Override
        protected Call<ApiData.PagedList<QuestionLite>> provideSearchApi(String keyword, int offset, int length) {
            return Api.get().searchQuestion(keyword, offset, length);
        }
    }

}
