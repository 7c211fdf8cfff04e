/*
 * Seeds the server with another user, a topic, an answered question and a second question tagged
 * with that topic, which the signed-in user follows. It then opens the Explore tab of HomeActivity
 * and waits for its sub-fragment's lists to load. From there it checks the header views built from
 * those lists: the followed topic with its unread badge, and the hot post. Every click is checked
 * by the activity it starts, read back through nextScreen, and the badge is also checked for
 * clearing on the click itself.
 */
package com.lorberen.client.app.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorberen.client.R;
import com.lorberen.client.app.activity.HomeActivity;
import com.lorberen.client.app.activity.HotPostsActivity;
import com.lorberen.client.app.activity.QuestionDetailActivity;
import com.lorberen.client.app.activity.SearchActivity;
import com.lorberen.client.app.activity.TopicDetailActivity;
import com.lorberen.client.app.widget.BadgeDraweeView;
import com.lorberen.client.server.WeplantServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lorberen.client.SignedInHome.await;
import static com.lorberen.client.SignedInHome.nextScreen;
import static com.lorberen.client.SignedInHome.signIn;
import static com.lorberen.client.SignedInHome.start;
import static com.lorberen.client.SignedInHome.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Explore tab: the posts, the header of followed topics with their unread badges and of hot posts, the search
 * box, and where each of them leads.
 */
@RunWith(RobolectricTestRunner.class)
public class ExploreJobsTest {
    private final WeplantServer server = new WeplantServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void exploreShowsPostsFollowedTopicsWithUnreadAndHotPosts() throws Exception {
        long other = server.createUser("13800000009", "secret9", "老王");
        long tomato = server.createTopic("番茄");
        // The answered question is expected in the hot list, and the tagged one at the head of the
        // posts.
        long hot = server.createQuestion(other, "番茄叶子发黄", "");
        server.createAnswer(hot, other, "缺氮", "");
        server.tagPost(server.createQuestion(other, "番茄怎么打杈", ""), tomato);
        // Content is seeded before sign-in and the follow happens before HomeActivity starts, so
        // the first load already sees both.
        long me = signIn(server, "13800000001", "种植户");
        server.followTopic(me, tomato);
        HomeActivity home = start();
        home.findViewById(R.id.rb_explore).performClick();
        // The tab fragment and its view may not exist right after the click, so wait for both
        // before looking inside.
        await(() -> tab(home, "explore") != null && tab(home, "explore").getView() != null);
        ExploreFragment.SubFragment list = (ExploreFragment.SubFragment) tab(home, "explore")
                .getChildFragmentManager().findFragmentById(R.id.sub_fragment);
        // Waits for the sub-fragment's load to fill posts and the followed-topic list.
        await(() -> list.posts.size() == 2 && list.concerns.size() == 1);
        assertEquals("番茄怎么打杈", list.posts.get(0).title);
        assertEquals(hot, list.hots.get(0).qid);

        // 关注的话题带着未读角标，点开话题页后角标消失
        ViewGroup concerns = home.findViewById(R.id.parent_concern);
        // The header rows follow the order of concerns, so child 0 is the one followed topic.
        assertEquals("番茄", ((TextView) concerns.getChildAt(0).findViewById(R.id.tv_title)).getText().toString());
        BadgeDraweeView topic = concerns.getChildAt(0).findViewById(R.id.drawee_topic);
        assertTrue(topic.isShowBadge());
        topic.performClick();
        assertEquals(TopicDetailActivity.class.getName(), nextScreen(home).getComponent().getClassName());
        // The badge is already gone right after the click, with no reload in between.
        assertFalse(topic.isShowBadge());

        ViewGroup hots = home.findViewById(R.id.parent_hot);
        // The first hot row opens the question detail, and the more and search links each open
        // their own screen.
        hots.getChildAt(0).performClick();
        assertEquals(QuestionDetailActivity.class.getName(), nextScreen(home).getComponent().getClassName());
        home.findViewById(R.id.tv_more_hot).performClick();
        assertEquals(HotPostsActivity.class.getName(), nextScreen(home).getComponent().getClassName());
        home.findViewById(R.id.tv_search).performClick();
        assertEquals(SearchActivity.class.getName(), nextScreen(home).getComponent().getClassName());
    }
}
