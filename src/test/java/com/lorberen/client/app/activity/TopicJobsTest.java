/*
 * Exercises topic screens under Robolectric against a WeplantServer seeded per test: a topic's
 * page, the followed-topics list, and the topic plaza. A fixed topic `apple` and two users exist
 * from setUp, and the `post` helper creates posts by `author` that may carry that topic. Screens
 * are built from the intents their taps start, and a screen's result is handed back by hand with
 * receiveResult, as Robolectric does not run separately built activities together. Views are found
 * by their shown text, so only visible tags and rows count. The follow limit comes from
 * TopicPlazaBaseActivity.FOCUS_MAX_COUNT.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorberen.client.Flow;
import com.lorberen.client.R;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.pfactivity.PfTopicActivity;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.widget.AvatarTextsView;
import com.lorberen.client.server.PostState;
import com.lorberen.client.server.WeplantServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import static com.lorberen.client.SignedInHome.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Topics: a topic's page (from a topic tag of an article), the followed topics (from a profile
 * counter) and the topic plaza; then the rules they rest on: the sub-topic filter with its hottest-first cut, and a
 * plaza row and the tag of the same topic kept in step.
 */
@RunWith(RobolectricTestRunner.class)
public class TopicJobsTest {
    private final WeplantServer server = new WeplantServer();
    /**
     * Set in setUp: `me` is signed in, `author` writes every post the helper makes, and `apple` is
     * the one topic all tests share.
     */
    private long me, author, apple;

    @Before
    public void setUp() throws Exception {
        server.start();
        me = server.createUser("13800000001", "secret1", "我");
        author = server.createUser("13800000002", "secret2", "果农");
        ApiData.SignIn signIn = new ApiData.SignIn();
        signIn.uid = me;
        signIn.name = "我";
        signIn.token = server.newToken(me);
        ApiTools.getInstance().saveLoginData(signIn);
        // The topic is created after both users, so every test starts with exactly one topic on
        // the server.
        apple = server.createTopic("苹果");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The shown TextView under root whose text is text, or null */
    private static View shown(View root, String text) {
        // Hidden views never match; text must not be null.
        if (root instanceof TextView && root.isShown() && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = shown(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The shown topic row (AvatarTextsView) under root whose title is title, or null */
    private static View row(View root, String title) {
        // Matches on the row's tv1 text, so it finds a topic row by its title, whatever its follow
        // state.
        if (root instanceof AvatarTextsView && root.isShown() && title.equals(text(root, R.id.tv1))) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View found = row(((ViewGroup) root).getChildAt(i), title);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** The text of the latest toast, null when none (Tst shows its text last in a custom view) */
    private static String toast() {
        Toast toast = ShadowToast.getLatestToast();
        // Without a custom view the plain toast text is returned, which is null when no toast has
        // been shown.
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        ViewGroup view = (ViewGroup) toast.getView();
        return ((TextView) view.getChildAt(view.getChildCount() - 1)).getText().toString();
    }

    /** 果农发的帖子，带不带"苹果"话题 */
    private long post(int type, String title, boolean onApple) {
        long qid = server.createPost(author, type, title, "<p>" + title + "</p>", "");
        if (onApple) {
            // Adding the topic to the post's map is what ties the post to the topic's feed.
            server.posts().post(qid).topics.put(apple, "苹果");
        }
        return qid;
    }

    /** Opens the share board from the topic page's title bar; returns it and the intent that started it */
    private static Activity openShareBoard(Activity page, Intent[] started) throws Exception {
        page.findViewById(R.id.titlebar).findViewById(R.id.ivRight).performClick();
        // The started intent is stored both so the board can be built from it and so the caller
        // can return the board's result to the page against the same intent.
        started[0] = Flow.nextStarted(page);
        return Robolectric.buildActivity(ShareBoardActivity.class, started[0]).setup().get();
    }

    /**
     * Walks from an article's topic tag into the topic page: its feed, its image strip, following,
     * and blocking through the share board.
     */
    @Test
    public void topicPageFromAnArticleTagShowsItsFeedFollowsAndBlocksThroughTheShareBoard() throws Exception {
        long article = post(PostState.TYPE_ARTICLE, "苹果树冬季修剪", true);
        post(PostState.TYPE_QUESTION, "苹果叶子发黄怎么办", true);
        // This question lacks the topic, so the topic feed should show only the two posts on it.
        post(PostState.TYPE_QUESTION, "小麦什么时候播种", false);
        server.pfUpload(author, server.pfNewBoard(author, "果园", false), "苹果花开了", "", "", "", 0, 0);
        // 首页启动时取"我"的数据，话题页按其中关注的话题显示关注按钮；启动任务做完时请求定位权限
        Flow.nextStarted(Robolectric.buildActivity(HomeActivity.class).setup().get());
        Activity detail = Robolectric.buildActivity(ArticleDetailActivity.class,
                UiCommon.newIntentViewArticle(RuntimeEnvironment.getApplication(), article)).setup().get();
        await(() -> shown(detail.findViewById(R.id.container_relative_topics), "苹果") != null);
        shown(detail.findViewById(R.id.container_relative_topics), "苹果").performClick();
        TopicDetailActivity page = (TopicDetailActivity) Flow.follow(detail);

        // 话题的帖子，新的在前；头部是服务器的话题信息
        await(() -> page.getFragment().getItems().size() == 2);
        // Newest first: the question was posted after the article.
        assertEquals("苹果叶子发黄怎么办", page.getFragment().getItems().get(0).question.title);
        View atv = page.findViewById(R.id.atv);
        await(() -> "2 条内容".equals(text(atv, R.id.tv3)));
        assertEquals("0 人关注", text(atv, R.id.tv2));
        // 话题上的图片条，"全部"进入图片的话题页
        await(() -> page.findViewById(R.id.root_products).isShown());
        page.findViewById(R.id.btn_product_all).performClick();
        assertEquals(PfTopicActivity.class.getName(), Flow.nextStarted(page).getComponent().getClassName());

        // 关注；再点要先确认才取消关注
        atv.findViewById(R.id.tv_focus).performClick();
        // The follower count is taken from the server's reply, going from 0 to 1.
        await(() -> "1 人关注".equals(text(atv, R.id.tv2)));
        assertEquals("已关注", text(atv, R.id.tv_focus));
        atv.findViewById(R.id.tv_focus).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> "0 人关注".equals(text(atv, R.id.tv2)));
        assertEquals("关注", text(atv, R.id.tv_focus));

        // 分享面板：屏蔽话题，再打开时是"取消屏蔽"
        Intent[] started = new Intent[1];
        Activity board = openShareBoard(page, started);
        shown(board.getWindow().getDecorView(), "屏蔽话题").performClick();
        // The board's result reaches the page only through this call; the "已屏蔽" toast depends on
        // it.
        shadowOf(page).receiveResult(started[0], shadowOf(board).getResultCode(), shadowOf(board).getResultIntent());
        await(() -> "已屏蔽".equals(toast()));
        Activity again = openShareBoard(page, started);
        // A second board opened from the same page now offers to undo the block.
        assertNotNull(shown(again.getWindow().getDecorView(), "取消屏蔽"));
    }

    /**
     * Builds 52 sub-topics with 1 to 52 posts each and checks the 50-topic cut and filtering by
     * one checked sub-topic.
     */
    @Test
    public void subTopicsAreTheHottestFiftyAndCheckingOneFiltersTheFeed() throws Exception {
        // 第 j 个帖子带子话题 53-j..52，所以子话题 i 在 i 个帖子上；最新的帖子按 1..52 列出它们，即由冷到热
        long[] subs = new long[53];
        for (int i = 1; i <= 52; i++) {
            subs[i] = server.createTopic("话题" + i);
        }
        for (int j = 1; j <= 52; j++) {
            long qid = post(PostState.TYPE_QUESTION, "帖子" + j, true);
            // For post j the loop adds topics 53-j to 52, so topic i appears on posts j ≥ 53-i,
            // which is i posts; for example topic 52 is on all 52 posts and topic 1 only on post
            // 52.
            for (int i = 53 - j; i <= 52; i++) {
                server.posts().post(qid).topics.put(subs[i], "话题" + i);
            }
        }
        TopicDetailActivity page = Robolectric.buildActivity(TopicDetailActivity.class,
                TopicDetailActivity.newIntent(RuntimeEnvironment.getApplication(), apple, "苹果")).setup().get();
        ViewGroup candidates = page.findViewById(R.id.candidate_tags);
        await(() -> candidates.getChildCount() > 0 && candidates.isShown());
        // Only 50 candidates are shown, so the two coldest, topics 1 and 2, are dropped.
        assertEquals(50, candidates.getChildCount());
        assertEquals("话题52", ((TextView) candidates.getChildAt(0)).getText().toString());
        // Ordered hottest first: topic 52 (52 posts) leads and topic 3 (3 posts) is the 50th at
        // index 49.
        assertEquals("话题3", ((TextView) candidates.getChildAt(49)).getText().toString());

        // 选一个子话题：只剩同时带它的帖子，它移到已选的一行，头像行隐藏
        shown(candidates, "话题3").performClick();
        // Topic 3 is on posts 50, 51 and 52, so the filtered feed holds three posts with the
        // newest, 52, first.
        await(() -> page.getFragment().getItems().size() == 3);
        assertEquals("帖子52", page.getFragment().getItems().get(0).question.title);
        assertNotNull(shown(page.findViewById(R.id.filtered_tags), "话题3"));
        assertNull(shown(candidates, "话题3"));
        assertFalse(page.findViewById(R.id.atv).isShown());
    }
    /**
     * Follows topics from the plaza opened through the followed-topics list and checks that list
     * is replaced by the plaza's result.
     */
    @Test
    public void followedTopicsFromTheProfileCounterGrowAndShrinkThroughThePlaza() throws Exception {
        long pear = server.createTopic("梨");
        long disease = server.createTopic("苹果病害");
        server.followTopic(me, apple);
        Activity profile = Robolectric.buildActivity(UserCenterActivity.class,
                UserCenterActivity.newIntent(RuntimeEnvironment.getApplication(), me)).setup().get();
        // The profile's topic counter shows 1 because `apple` was followed on the server
        // beforehand.
        await(() -> "1".equals(text(profile.findViewById(R.id.credit_topic), R.id.tv_above)));
        profile.findViewById(R.id.credit_topic).performClick();
        Activity followed = Flow.follow(profile);
        await(() -> row(followed.getWindow().getDecorView(), "苹果") != null);
        assertEquals("已关注", text(row(followed.getWindow().getDecorView(), "苹果"), R.id.tv_focus));

        // 关注更多话题：广场上已关注的在标签行；搜索"苹果"后关注苹果病害，清空后关注梨，点标签取消关注苹果
        followed.findViewById(R.id.tv_bottom).performClick();
        Intent plazaIntent = Flow.nextStarted(followed);
        TopicPlazaActivity plaza = Robolectric.buildActivity(TopicPlazaActivity.class, plazaIntent).setup().get();
        View tags = plaza.findViewById(R.id.container_tags);
        // With an empty keyword the plaza lists all three topics, and the followed `apple` already
        // sits in the tag row.
        await(() -> shown(tags, "苹果") != null && plaza.getFragment() != null && plaza.getFragment().topics.size() == 3);
        ((EditText) plaza.findViewById(R.id.et_keyword)).setText("苹果");
        // The keyword "苹果" narrows the list to the two topics whose names contain it.
        await(() -> plaza.getFragment().topics.size() == 2 && row(plaza.getWindow().getDecorView(), "苹果病害") != null);
        row(plaza.getWindow().getDecorView(), "苹果病害").findViewById(R.id.tv_focus).performClick();
        await(() -> shown(tags, "苹果病害") != null);
        ((EditText) plaza.findViewById(R.id.et_keyword)).setText("");
        await(() -> plaza.getFragment().topics.size() == 3 && row(plaza.getWindow().getDecorView(), "梨") != null);
        row(plaza.getWindow().getDecorView(), "梨").findViewById(R.id.tv_focus).performClick();
        await(() -> shown(tags, "梨") != null);
        shown(tags, "苹果").performClick();
        await(() -> shown(tags, "苹果") == null);
        // The server keeps followed topics in follow order, and `apple` is gone after its tag was
        // tapped.
        assertEquals(Arrays.asList(disease, pear), server.followedTopics(me));

        // 回到关注的话题：列表换成广场返回的
        plaza.finish();
        // The plaza's result returned to the followed list is what refreshes it.
        shadowOf(followed).receiveResult(plazaIntent, shadowOf(plaza).getResultCode(), shadowOf(plaza).getResultIntent());
        await(() -> row(followed.getWindow().getDecorView(), "梨") != null);
        assertNotNull(row(followed.getWindow().getDecorView(), "苹果病害"));
        assertNull(row(followed.getWindow().getDecorView(), "苹果"));
    }

    /**
     * Checks that the tag row and the plaza row for one topic follow each other's state.
     */
    @Test
    public void aPlazaRowAndTheTagOfTheSameTopicFollowEachOther() throws Exception {
        server.followTopic(me, apple);
        TopicPlazaActivity plaza = Robolectric.buildActivity(TopicPlazaActivity.class,
                TopicPlazaActivity.newIntent(RuntimeEnvironment.getApplication(), new long[]{apple})).setup().get();
        View tags = plaza.findViewById(R.id.container_tags);
        await(() -> shown(tags, "苹果") != null && row(plaza.getWindow().getDecorView(), "苹果") != null);

        // 点标签取消关注：列表中这一行随之变为"关注"
        shown(tags, "苹果").performClick();
        // Tapping the tag unfollows; the changed follow state shows up as a result intent set on
        // the plaza.
        await(() -> shadowOf(plaza).getResultIntent() != null);

        // 在行上关注又取消：标签随之出现又消失
        row(plaza.getWindow().getDecorView(), "苹果").findViewById(R.id.tv_focus).performClick();
        await(() -> shown(tags, "苹果") != null);
        row(plaza.getWindow().getDecorView(), "苹果").findViewById(R.id.tv_focus).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        await(() -> shown(tags, "苹果") == null);
        assertTrue(server.followedTopics(me).isEmpty());
    }

    @Test
    public void aFollowPastTheLimitIsWarnedAndUndone() throws Exception {
        // Exactly the limit's count of topics is followed first, so any further follow goes past
        // it.
        long[] held = new long[TopicPlazaBaseActivity.FOCUS_MAX_COUNT];
        for (int i = 0; i < held.length; i++) {
            held[i] = server.createTopic("话题" + i);
            server.followTopic(me, held[i]);
        }
        TopicPlazaActivity plaza = Robolectric.buildActivity(TopicPlazaActivity.class,
                TopicPlazaActivity.newIntent(RuntimeEnvironment.getApplication(), held)).setup().get();
        View tags = plaza.findViewById(R.id.container_tags);
        await(() -> shown(tags, "话题0") != null);

        // 已关注 20 个时关注苹果：提示上限，服务器上随即取消，标签和返回的 id 都没有苹果
        ((EditText) plaza.findViewById(R.id.et_keyword)).setText("苹果");
        // Only `apple` matches the keyword, since every held topic is named with the other prefix
        // and a number.
        await(() -> plaza.getFragment().topics.size() == 1 && row(plaza.getWindow().getDecorView(), "苹果") != null);
        row(plaza.getWindow().getDecorView(), "苹果").findViewById(R.id.tv_focus).performClick();
        await(() -> ("只能最多关注" + TopicPlazaBaseActivity.FOCUS_MAX_COUNT + "个话题").equals(toast()));
        await(() -> shadowOf(plaza).getResultIntent() != null);
        // The follow went to the server and was then undone, so `apple` is not left among the
        // followed topics.
        assertFalse(server.followedTopics(me).contains(apple));
        assertNull(shown(tags, "苹果"));
        // The result's focused ids come as one comma-joined string, split here to check that
        // `apple`'s id is missing.
        assertFalse(Arrays.asList(shadowOf(plaza).getResultIntent().getStringExtra(
                TopicPlazaActivity.EXTRA_CURRENT_FOCUSED_IDS).split(",")).contains(String.valueOf(apple)));
    }
}
