/*
 * Decides when a search-result page reloads. doSearch reloads only while the page is in the
 * foreground. pagerOnForeground reloads when the trimmed editor text is non-empty and differs from
 * loadedKeyword. reload records the keyword before refreshing, so a later foreground event with
 * the same text does nothing. onDestroyView clears the keyword so that a rebuilt view loads again.
 */
package com.lorberen.client.app.fragment;

import com.github.zaldetra.library.seed.ui.ptr.SeedPtrRecyclerViewFragment;
import com.lorberen.client.app.UiBase.PagerForegroundDelegate;
import com.lorberen.client.app.activity.SearchActivity;
import com.lorberen.client.app.util.StringUtil;
import com.zhy.utils.L;

/**
 * 搜索结果页（SearchActivity 的 ViewPager 中的一页）共用的搜索逻辑。
 * 关键词取自 SearchActivity 的输入框。搜索时本页在前台就立即重新加载，
 * 否则等翻到本页（pagerOnForeground）时，关键词和本页上次加载的不同才重新加载。
 * 结果页都设了 disableAutoLoad，加载只由这里发起。
 */
public class PagerSearchDelegate {
    public static final String TAG = "PagerSearchDelegate";

    private final SeedPtrRecyclerViewFragment<?, ?> fragment;
    private final SearchActivity searchActivity;
    private final PagerForegroundDelegate foregroundDelegate;

    /**
     * 本页上次加载用的关键词，null 表示还没加载过
     */
    private String loadedKeyword;

    public PagerSearchDelegate(SeedPtrRecyclerViewFragment<?, ?> fragment, SearchActivity searchActivity,
                               PagerForegroundDelegate foregroundDelegate) {
        this.fragment = fragment;
        this.searchActivity = searchActivity;
        this.foregroundDelegate = foregroundDelegate;
    }

    /**
     * 当前输入框中的关键词
     */
    public String getKeyword() {
        // The text is trimmed, so "rose " and "rose" count as the same keyword in the comparison
        // in pagerOnForeground.
        return searchActivity.getEditor().getText().toString().trim();
    }

    /**
     * SearchActivity 发起搜索时调用（只对已创建的页）
     */
    public void doSearch() {
        if (foregroundDelegate.isPagerForeground()) {
            reload();
        }
    }

    /**
     * 本页进入前台
     *
     * @param lazyLoad true 表示页面刚创建就在前台
     */
    public void pagerOnForeground(boolean lazyLoad) {
        String keyword = getKeyword();
        L.v(TAG, "pagerOnForeground(lazyLoad=" + lazyLoad + ") keyword=" + keyword + ", loaded=" + loadedKeyword);
        // Example: if "rose" was loaded and the editor now reads "tulip", the page reloads. An
        // empty editor never loads, whatever was loaded before.
        if (!StringUtil.isEmpty(keyword) && !keyword.equals(loadedKeyword)) {
            reload();
        }
    }

    private void reload() {
        // The keyword is set before the refresh starts, so a second foreground call during the
        // load sees the same keyword and skips the reload.
        loadedKeyword = getKeyword();
        fragment.scrollToTop();
        // 页面可能还在 onActivityCreated 中，init 之后再刷新
        fragment.postRefresh();
    }

    /**
     * 视图销毁后，重建时按新页面处理，进入前台会重新加载
     */
    public void onDestroyView() {
        loadedKeyword = null;
    }
}
