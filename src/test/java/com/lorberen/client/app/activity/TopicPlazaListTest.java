/*
 * Drives the topic plaza list against a local test server seeded with 25 topics, checking paging
 * and refresh through the topics held by the plaza's fragment. The first page loads 20 topics, and
 * scrolling to the footer appends the remaining 5. Because that page is shorter than 20, the
 * footer reads as exhausted and further scrolls fetch nothing. Typing a keyword reloads the first
 * page in place of the list, and the footer offers more again.
 */
package com.lorberen.client.app.activity;

import android.widget.EditText;
import android.widget.TextView;

import com.lorberen.client.R;
import com.lorberen.client.server.WeplantServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import static com.lorberen.client.SignedInHome.await;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The list engine (SeedPtrRecyclerViewFragment) through the topic plaza, whose topics come in pages of 20: the first
 * page, a load-more that appends the short last page, and a keyword refresh that replaces the list; the load-more
 * footer follows the length of the last page.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicPlazaListTest {
    private final WeplantServer server = new WeplantServer();

    @Before
    public void setUp() throws Exception {
        server.start();
        // Twenty-five topics make one full page of 20 plus a short page of 5, and that short page
        // is what ends paging.
        for (int i = 1; i <= 25; i++) {
            server.createTopic("话题" + i);
        }
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** 像用户一样滚到列表最底部（加载更多的底部视图） */
    private static void scrollToEnd(TopicPlazaBaseActivity.TopicsFragment list) {
        // Scrolls to the last adapter position, which is the load-more footer, so the fragment
        // sees that the end was reached.
        list.getRecyclerView().scrollToPosition(list.getRecyclerView().getAdapter().getItemCount() - 1);
    }

    @Test
    public void pagesAppendAndRefreshReplaces() throws Exception {
        TopicPlazaActivity aty = Robolectric.buildActivity(TopicPlazaActivity.class,
                TopicPlazaActivity.newIntent(RuntimeEnvironment.getApplication(), null)).setup().get();
        await(() -> aty.getFragment() != null && aty.getFragment().topics.size() == 20);
        TopicPlazaBaseActivity.TopicsFragment list = aty.getFragment();
        assertEquals("话题1", list.topics.get(0).title);

        // 滚到底部加载下一页：追加最后 5 个，不足一页即没有更多，再滚到底部也不再请求
        scrollToEnd(list);
        await(() -> list.topics.size() == 25);
        assertEquals("话题21", list.topics.get(20).title);
        // Topic 26 is added after the short page. If another request went out, the list would grow
        // to 26, so the later check for 25 shows that no request was made.
        server.createTopic("话题26");
        scrollToEnd(list);
        await(() -> aty.findViewById(R.id.tv_load_more) != null);
        // Alternates running the main looper with sleeping, for about 0.9 seconds in all, so that
        // any stray load-more request would have time to return before the size is checked.
        for (int i = 0; i < 30; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertEquals(25, list.topics.size());
        TextView footer = aty.findViewById(R.id.tv_load_more);
        assertEquals("没有更多了", footer.getText().toString());

        // 输入关键字刷新：第一页替换整个列表，满一页又可以加载更多
        ((EditText) aty.findViewById(R.id.et_keyword)).setText("话题");
        await(() -> list.topics.size() != 25);
        assertEquals(20, list.topics.size());
        assertEquals("话题1", list.topics.get(0).title);
        assertEquals("上拉加载更多", footer.getText().toString());
    }
}
