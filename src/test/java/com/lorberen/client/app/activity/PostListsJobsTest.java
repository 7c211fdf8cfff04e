/*
 * Robolectric tests of the screens that list posts, each run against a local WeplantServer. Each
 * test seeds the server with questions, answers, favours or focuses, builds the home screen
 * through the PostScreens helpers, walks to one list and checks which rows show and which detail
 * screen a tapped row starts. setUp starts the server and saves login data for the user held in me
 * before any screen is built, so the lists load as that user. The other two accounts only author
 * content. tearDown shuts the server down after every test.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;

import com.lorberen.client.R;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.server.PostState;
import com.lorberen.client.server.WeplantServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lorberen.client.app.activity.PostScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The lists of posts to read, each from the tab or shortcut the user starts at: hot posts, unanswered
 * questions, bookmarks, browsing history and "want to know" questions.
 */
@RunWith(RobolectricTestRunner.class)
public class PostListsJobsTest {
    /**
     * JUnit builds a new test instance for each test method, so every test gets its own server and
     * starts with no data.
     */
    private final WeplantServer server = new WeplantServer();
    /**
     * User ids returned by createUser; me is the signed-in reader, while asker writes questions
     * and expert writes answers.
     */
    private long me, asker, expert;

    @Before
    public void setUp() throws Exception {
        server.start();
        ApiData.SignIn signIn = new ApiData.SignIn();
        signIn.phone = "13800000001";
        signIn.name = "种植户";
        // The chained assignment puts the new uid in both me and signIn.uid, so the token minted
        // on the next line belongs to the same user.
        signIn.uid = me = server.createUser(signIn.phone, "secret1", signIn.name);
        signIn.token = server.newToken(me);
        // This must happen before home() builds HomeActivity, or the screens would start without a
        // stored login.
        ApiTools.getInstance().saveLoginData(signIn);
        asker = server.createUser("13800000002", "secret1", "老王");
        expert = server.createUser("13800000003", "secret1", "农技员");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Scrolls to the last adapter position, which in the hot list is the load-more footer;
     * bringing it into view is what the test relies on to fetch the next page. With 21 items it
     * scrolls to position 20.
     */
    private static void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
    }

    /** Hot posts from the Explore tab's "更多": the hottest first, the next page after the first 20, a tap opens one. */
    @Test
    public void hotPostsPageOnAndOpen() throws Exception {
        // There are 25 answered questions here plus the hottest one below, 26 in all: the first
        // page of 20 leaves 6 for the second page.
        for (int i = 1; i <= 25; i++) {
            server.createAnswer(server.createQuestion(asker, "热门问题" + i, ""), expert, "<p>答</p>", "");
        }
        // The second answer below is what the test relies on to put this question on the first
        // page, ahead of the 25 with one answer each.
        long hottest = server.createQuestion(asker, "最热的问题", "");
        server.createAnswer(hottest, expert, "<p>一</p>", "");
        server.createAnswer(hottest, asker, "<p>二</p>", "");
        HomeActivity home = home("最热的问题");
        home.findViewById(R.id.rb_explore).performClick();
        // The null check is needed because the Explore tab's views may not be inflated yet when
        // the tab is first clicked.
        await(() -> home.findViewById(R.id.tv_more_hot) != null && home.findViewById(R.id.tv_more_hot).isShown());

        Activity hot = click(home, home.findViewById(R.id.tv_more_hot));
        RecyclerView list = hot.findViewById(R.id.recycler_view);
        // Id 0 makes find match any TextView holding the text.
        await(() -> find(hot, 0, "最热的问题") != null);
        // There are 20 rows on the first page plus the footer.
        assertEquals(20 + 1, list.getAdapter().getItemCount()); // 加载更多的底部视图
        scrollToEnd(list);
        // After the second page, the count is 26 rows plus the footer, so 27.
        await(() -> list.getAdapter().getItemCount() == 26 + 1);
        // Scrolling again brings the last loaded row into view; find skips views that are not
        // shown, so "热门问题1" can only be found once it is laid out.
        scrollToEnd(list);
        assertTrue(find(hot, 0, "热门问题1") != null);

        // openRow climbs from the title to the list's direct child, so the whole row is clicked.
        Activity question = openRow(hot, find(hot, 0, "热门问题1"), list.getId());
        assertTrue(question instanceof QuestionDetailActivity);
    }

    /** Unanswered questions from the timeline's "回答" shortcut: only those without an answer; a tap opens one. */
    @Test
    public void unansweredQuestionsFromTheShortcut() throws Exception {
        // The answered question must stay out of the unanswered list.
        server.createAnswer(server.createQuestion(asker, "已经有人答了", ""), expert, "<p>答</p>", "");
        server.createQuestion(asker, "还没人回答", "");
        HomeActivity home = home("还没人回答");

        Activity unanswered = click(home, home.findViewById(R.id.shortcut_new_answer));
        await(() -> find(unanswered, R.id.tvTitle, "还没人回答") != null);
        // This runs once the unanswered question has shown, so the list has loaded and its absence
        // is meaningful.
        assertNull(find(unanswered, R.id.tvTitle, "已经有人答了"));
        // The found view already has id tvTitle, so open clicks it without climbing.
        Activity question = open(unanswered, find(unanswered, R.id.tvTitle, "还没人回答"), R.id.tvTitle);
        assertTrue(question instanceof QuestionDetailActivity);
    }

    /** Bookmarks and browsing history from the Me tab: the favoured answer and article, the post read, each opens. */
    @Test
    public void bookmarksAndHistoryFromTheMeTab() throws Exception {
        long qid = server.createQuestion(asker, "草莓烂果", "");
        long aid = server.createAnswer(qid, expert, "<p>通风降湿</p>", "");
        long article = server.createPost(expert, PostState.TYPE_ARTICLE, "草莓种植手记", "<p>手记</p>", "");
        // The favour is put on the answer, which the test expects on the first bookmarks page.
        server.posts().toggleFavor(server.posts().answer(aid), me);
        // The focus is put on the article, which the test expects on the second bookmarks page.
        server.posts().toggleFocus(server.posts().post(article), me);
        HomeActivity home = home("草莓种植手记");
        // 读过的帖子记入浏览历史
        Activity read = open(home, find(home, R.id.tvTitle, "草莓种植手记"), R.id.tvTitle);
        // Waits until the article's content shows before leaving it, so the read has taken place
        // before history is opened.
        await(() -> read.findViewById(R.id.sv_client).isShown());
        home.findViewById(R.id.rb_user).performClick();
        await(() -> home.findViewById(R.id.bookmarks) != null && home.findViewById(R.id.bookmarks).isShown());

        Activity bookmarks = click(home, home.findViewById(R.id.bookmarks));
        await(() -> find(bookmarks, R.id.tv_title, "通风降湿") != null);
        // Rows on the first page hold answers, so tapping one starts AnswerDetailActivity.
        assertTrue(openRow(bookmarks, find(bookmarks, R.id.tv_title, "通风降湿"), R.id.recycler_view)
                instanceof AnswerDetailActivity);
        ((ViewPager) bookmarks.findViewById(R.id.view_page)).setCurrentItem(1);
        await(() -> find(bookmarks, R.id.tv_title, "草莓种植手记") != null);

        // The click goes through home again, which still shows the Me tab; click first drops any
        // intents home started earlier.
        Activity history = click(home, home.findViewById(R.id.history));
        await(() -> find(history, R.id.tv_title2, "草莓种植手记") != null);
        assertTrue(openRow(history, find(history, R.id.tv_title2, "草莓种植手记"), R.id.recycler_view)
                instanceof ArticleDetailActivity);
    }

    /** "Want to know" questions from the Me tab: edit, tick one and delete it; the server forgets it. */
    @Test
    public void wantToKnowQuestionsRemoveTicked() throws Exception {
        long first = server.createQuestion(asker, "葱蛆怎么治", "");
        long second = server.createQuestion(asker, "姜瘟怎么防", "");
        // Both questions are focused by me, so both appear in the "want to know" list.
        server.posts().toggleFocus(server.posts().post(first), me);
        server.posts().toggleFocus(server.posts().post(second), me);
        HomeActivity home = home("姜瘟怎么防");
        home.findViewById(R.id.rb_user).performClick();
        await(() -> home.findViewById(R.id.wonder) != null && home.findViewById(R.id.wonder).isShown());

        Activity wonder = click(home, home.findViewById(R.id.wonder));
        await(() -> find(wonder, R.id.tv_title, "葱蛆怎么治") != null && find(wonder, R.id.tv_title, "姜瘟怎么防") != null);
        // The title bar's right button is what the test taps before it ticks a row's check box.
        wonder.findViewById(R.id.titlebar).findViewById(R.id.tvRight).performClick();
        // Climbs from the title to the row root rl_slide, which holds that row's check box.
        View row = find(wonder, R.id.tv_title, "姜瘟怎么防");
        while (row.getId() != R.id.rl_slide) row = (View) row.getParent();
        ((CheckBox) row.findViewById(R.id.item_checkbox)).setChecked(true);
        wonder.findViewById(R.id.btn_delete).performClick();
        await(() -> find(wonder, R.id.tv_title, "姜瘟怎么防") == null);
        // Only the ticked question loses my focus on the server; the unticked one keeps it.
        assertFalse(server.posts().post(second).focusUids.contains(me));
        assertTrue(server.posts().post(first).focusUids.contains(me));
    }
}
