/*
 * Tests the Timeline tab's post feed end to end under Robolectric. Each test seeds a WeplantServer
 * with questions, answers, ads, uploads and follows, signs a user in, starts HomeActivity and
 * waits for the PostFeedsFragment's feed list before touching any row. The row helper turns a feed
 * index into an adapter position past the list headers, scrolls there and waits for the bound
 * view. The option helper opens a row's option dialog and clicks an entry found by its text
 * through itemOf. Assertions check both the visible row and what the server recorded, because
 * every click goes through the app's HTTP calls.
 */
package com.lorberen.client.app.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorberen.client.R;
import com.lorberen.client.app.activity.GrabNormalActivity;
import com.lorberen.client.app.activity.HomeActivity;
import com.lorberen.client.app.activity.PayStickyActivity;
import com.lorberen.client.app.activity.PhotoGalleryActivity;
import com.lorberen.client.app.activity.QuickCommentActivity;
import com.lorberen.client.app.activity.VideoPlayerActivity;
import com.lorberen.client.app.activity.ViolateReportActivity;
import com.lorberen.client.app.bean.Feed;
import com.lorberen.client.app.bean.QiniuUploadConfig;
import com.lorberen.client.app.bean.Focus;
import com.lorberen.client.app.widget.CommentGroupView;
import com.lorberen.client.server.PostState;
import com.lorberen.client.server.WeplantServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.Callable;

import cn.bingoogolapple.badgeview.BGABadgeRadioButton;
import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

import static android.os.Looper.getMainLooper;
import static com.lorberen.client.SignedInHome.await;
import static com.lorberen.client.SignedInHome.nextScreen;
import static com.lorberen.client.SignedInHome.postFeeds;
import static com.lorberen.client.SignedInHome.signIn;
import static com.lorberen.client.SignedInHome.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Timeline tab's post feed and row actions, against the stand-in's timeline of everyone's posts.
 */
@RunWith(RobolectricTestRunner.class)
public class PostFeedJobsTest {
    /**
     * JUnit builds a new test instance for each test, so each test gets its own server and no
     * server state carries over between tests.
     */
    private final WeplantServer server = new WeplantServer();
    /**
     * Id of the user whose posts fill the feed; the signed-in user is a separate account that
     * signIn creates later.
     */
    private long other;

    @Before
    public void setUp() throws Exception {
        // Must run before createUser and before any screen starts, because both talk to the
        // running server.
        server.start();
        other = server.createUser("13800000009", "secret9", "老王");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void feedPagesPollsForNewPostsAndAPullShowsThem() throws Exception {
        // Twenty-five questions are more than one page: the first load shows 20, and loading more
        // must bring in the other 5.
        for (int i = 1; i <= 25; i++) {
            server.createQuestion(other, "问题" + i, "");
        }
        signIn(server, "13800000001", "种植户");
        HomeActivity home = start();
        PostFeedsFragment feeds = postFeeds(home);
        // The first page holds 20 items, newest first, so index 0 is the last question created,
        // "问题25".
        await(() -> feeds.getFeeds().size() == 20);
        assertEquals("问题25", feeds.getFeeds().get(0).question.title);
        // 当天第一次打开：列表头有天气卡
        await(() -> feeds.getView().findViewById(R.id.tv_hello) != null);

        // 滚到底部：加载更多接上后面的 5 条
        feeds.getRecyclerView().scrollToPosition(feeds.getRecyclerView().getAdapter().getItemCount() - 1);
        // After loading more the list holds 25 items, and the oldest question, "问题1", sits at
        // index 24.
        await(() -> feeds.getFeeds().size() == 25);
        assertEquals("问题1", feeds.getFeeds().get(24).question.title);

        // 别人发了新问题：过了轮询间隔，首页的标签出现红点；下拉后新问题在最上面，提示 1 条新内容，红点消失
        server.createQuestion(other, "新问题", "");
        // Moves the main looper's clock ahead ten minutes so the polling timer fires without any
        // real waiting.
        shadowOf(getMainLooper()).idleFor(Duration.ofMinutes(10));
        BGABadgeRadioButton rbTimeline = home.findViewById(R.id.rb_timeline);
        // Awaited rather than asserted, because the poll's reply arrives off the main thread and
        // reaches the badge only after the looper runs.
        await(rbTimeline::isShowBadge);
        // Starts the pull-to-refresh load; the bubble then reports how many new posts arrived,
        // here exactly 1.
        feeds.postRefresh();
        TextView bubble = feeds.getView().findViewById(R.id.tv_bubble);
        await(() -> "1 条新内容".contentEquals(bubble.getText()));
        assertEquals("新问题", feeds.getFeeds().get(0).question.title);
        // The badge must be cleared by the refresh, so it is checked only after the bubble shows
        // the count.
        assertFalse(rbTimeline.isShowBadge());
    }

    /** 第 index 条（不算列表头）滚到可见处后的行视图 */
    private static View row(PostFeedsFragment feeds, int index) throws Exception {
        RecyclerViewFinal rv = feeds.getRecyclerView();
        // Feed indexes do not count header views such as the weather card, so the adapter position
        // is index plus the header count; with one header, index 0 is position 1.
        int pos = index + rv.getHeaderViewCount();
        rv.scrollToPosition(pos);
        // A view holder exists only after the list has laid out, which happens while the looper
        // runs, so the lookup is retried until it is not null.
        await(() -> rv.findViewHolderForAdapterPosition(pos) != null);
        return rv.findViewHolderForAdapterPosition(pos).itemView;
    }

    /**
     * Casts the view with that id to TextView; a missing id gives a NullPointerException and a
     * non-TextView gives a ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void rowsWantToKnowVoteZanAndFollow() throws Exception {
        // Created in this order and shown newest first, the four items are: question qid at 0, the
        // answer at 1, question q2 at 2 and the ad at 3. The row indexes below rely on this order.
        long adid = server.createAd(other, "优质种子", "", "http://127.0.0.1/seed");
        long q2 = server.createQuestion(other, "番茄叶子发黄", "");
        long aid = server.createAnswer(q2, other, "缺氮，追施尿素", "");
        long qid = server.createQuestion(other, "黄瓜什么时候搭架", "");
        // signIn returns the new user's id, which the server checks below use.
        long me = signIn(server, "13800000001", "种植户");
        PostFeedsFragment feeds = postFeeds(start());
        await(() -> feeds.getFeeds().size() == 4);

        // 行头：作者和时间
        assertEquals("刚刚", text(row(feeds, 0).findViewById(R.id.atv), R.id.tv2));
        // Each step calls row again instead of keeping the view, because a click can rebind the
        // holder and a held view may have been recycled.
        row(feeds, 0).findViewById(R.id.btn_want_answer).performClick();
        // Waits first for the server to record the interest, then for the button to turn checked,
        // so the checked state is known to follow the server's reply.
        await(() -> server.posts().post(qid).focusUids.contains(me));
        await(() -> ((CheckedTextView) row(feeds, 0).findViewById(R.id.btn_want_answer)).isChecked());
        assertEquals("种植户想知道答案", text(row(feeds, 0), R.id.tvSign));

        row(feeds, 1).findViewById(R.id.btn_vote).performClick();
        await(() -> "种植户赞了该回答".equals(text(row(feeds, 1), R.id.tvSign)));
        // votes maps a user id to the vote value, and a single up-vote is stored as 1.
        assertEquals(Integer.valueOf(1), server.posts().answer(aid).votes.get(me));

        // The ad row's like control; its counter must read "1" and the server must list the user
        // in the ad's ups.
        row(feeds, 3).findViewById(R.id.container_zan).performClick();
        await(() -> "1".equals(text(row(feeds, 3), R.id.tv_zan)));
        assertTrue(server.feeds().ad(adid).ups.contains(me));

        // The focus button on the question row follows the question's author, so the server's
        // followed users for me must then include other.
        row(feeds, 0).findViewById(R.id.tv_focus).performClick();
        await(() -> server.followedUsers(me).contains(other));
        await(() -> "已关注".equals(text(row(feeds, 0), R.id.tv_focus)));
    }

    @Test
    public void everyKindOfFeedHasItsRow() throws Exception {
        // A second user and a topic give other two follow events, one for a user and one for a
        // topic, which become FOCUS_EVENT items.
        long li = server.createUser("13800000008", "secret8", "李四");
        long tomato = server.createTopic("番茄");
        server.follow(other, li);
        server.followTopic(other, tomato);
        // One upload into a new board yields the PF_COLLECT item.
        server.pfUpload(other, server.pfNewBoard(other, "大棚", false), "番茄苗", "", "", "", 0, 0);
        // Gives other a balance before the red envelope is published.
        server.credit(other, 1000, "充值");
        server.publishEnvelope(other, "random", 2, 200, "", "恭喜发财");
        server.createAd(other, "优质种子", "", "http://127.0.0.1/seed");
        long qid = server.createQuestion(other, "番茄叶子发黄", "");
        server.createAnswer(qid, li, "缺氮", "");
        // A comment by the second user on the question yields the COMMENT item.
        server.posts().addComment(server.posts().post(qid), li, 0, "同问", "");
        long me = signIn(server, "13800000001", "种植户");
        // me follows other after signing in. The topic stays unfollowed by me, so the test can
        // follow it from the row.
        server.follow(me, other);
        HomeActivity home = start();
        PostFeedsFragment feeds = postFeeds(home);
        // 关注状态在启动任务 loadMe 之后才知道（之前话题都算已关注）：等它完成后下拉刷新一次
        await(() -> !QiniuUploadConfig.getInstance().uptoken.isEmpty() && feeds.getFeeds().size() == 8);
        // Reloading after startup has finished rebinds the rows with the real follow state, so the
        // topic row can show "关注".
        feeds.postRefresh();

        // Collects the type of every item, so the final assertEquals proves that exactly these six
        // types appear and no others.
        java.util.Set<Feed.TimelineType> types = new java.util.HashSet<>();
        for (int i = 0; i < feeds.getFeeds().size(); i++) {
            Feed feed = feeds.getFeeds().get(i);
            types.add(feed.type);
            View row = row(feeds, i);
            if (feed.type == Feed.TimelineType.FOCUS_EVENT) {
                View target = row.findViewById(R.id.atv0);
                // tv1 in the follow target names what was followed: the topic title for a topic
                // event, otherwise the followed user's name.
                assertEquals(feed.focus.type == Focus.Type.TOPIC ? "番茄" : "李四", text(target, R.id.tv1));
                if (feed.focus.type == Focus.Type.TOPIC) {
                    // 在关注话题的动态中关注这个话题
                    int index = i;
                    // Waits because the refresh may still be rebinding rows when the loop reaches
                    // this item.
                    await(() -> "关注".equals(text(row(feeds, index).findViewById(R.id.atv0), R.id.tv_focus)));
                    row(feeds, index).findViewById(R.id.atv0).findViewById(R.id.tv_focus).performClick();
                    // The click on the topic row's button must register me as a follower of the
                    // topic on the server.
                    await(() -> server.followedTopics(me).contains(tomato));
                }
            } else if (feed.type == Feed.TimelineType.PF_COLLECT) {
                // The single upload counts as one collection, which the row shows as "1 人采用".
                assertEquals("1 人采用", text(row, R.id.tv_collect));
            } else if (feed.type == Feed.TimelineType.RED_ENVELOP_PUBLISH) {
                // 打开别人发的红包：去抢
                row.findViewById(R.id.widget_envelop).performClick();
                // nextScreen returns the intent of the next started screen; another user's
                // envelope leads to GrabNormalActivity.
                assertEquals(GrabNormalActivity.class.getName(), nextScreen(home).getComponent().getClassName());
            }
        }
        // EnumSet equality ignores order and checks only membership, so the order of the feed does
        // not matter.
        assertEquals(java.util.EnumSet.of(Feed.TimelineType.QUESTION, Feed.TimelineType.COMMENT,
                Feed.TimelineType.ADVERTISE, Feed.TimelineType.FOCUS_EVENT, Feed.TimelineType.PF_COLLECT,
                Feed.TimelineType.RED_ENVELOP_PUBLISH), types);
    }

    /** 行的选项菜单中选 option */
    private static void option(PostFeedsFragment feeds, int index, String option) throws Exception {
        // 列表刷新时这个位置可能暂时是别的行，或还没有绑定
        await(() -> row(feeds, index).findViewById(R.id.btn_option) != null);
        // The row is fetched again here because the await above may have ended with a different
        // bound view.
        row(feeds, index).findViewById(R.id.btn_option).performClick();
        // A one-element array lets the lambda store the ListView it found, so the list can be used
        // after await returns.
        ListView[] list = new ListView[1];
        await(() -> {
            // The dialog is looked up on every round because it may not exist yet or may be
            // replaced while the list refreshes.
            list[0] = ShadowDialog.getLatestDialog() == null ? null : ShadowDialog.getLatestDialog().findViewById(R.id.listview);
            // The list must be shown and must already hold the wanted option, since its items may
            // be filled in after the dialog opens.
            return list[0] != null && list[0].isShown() && itemOf(list[0], option) >= 0;
        });
        int i = itemOf(list[0], option);
        // performItemClick takes the child view, the position and an id; the same index is passed
        // for both position and id.
        list[0].performItemClick(list[0].getChildAt(i), i, i);
    }

    /**
     * A linear search that compares each item with String.equals. Items that are not equal strings
     * never match, and an empty list or no match returns -1.
     */
    private static int itemOf(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (text.equals(list.getItemAtPosition(i))) {
                return i;
            }
        }
        return -1;
    }

    @Test
    public void rowOptionsQuickCommentAndMedia() throws Exception {
        // Created in this order and shown newest first: question qid at 0, the answer at 1,
        // question q2 at 2, the article at 3 and the ad at 4.
        long adid = server.createAd(other, "优质种子", "", "http://127.0.0.1/seed");
        String video = "http://127.0.0.1/v/a-640x480-d-12.mp4?vframe", image = "http://127.0.0.1/p/b-800x600.jpg";
        // The article's media field carries the video and the image joined by a comma, which gives
        // its row a video view and a small image.
        server.createPost(other, PostState.TYPE_ARTICLE, "大棚", "", video + "," + image);
        long q2 = server.createQuestion(other, "番茄叶子发黄", "");
        server.createAnswer(q2, other, "缺氮，追施尿素", "");
        long qid = server.createQuestion(other, "黄瓜什么时候搭架", "");
        long me = signIn(server, "13800000001", "种植户");
        HomeActivity home = start();
        PostFeedsFragment feeds = postFeeds(home);
        await(() -> feeds.getFeeds().size() == 5);

        // Reporting the answer opens the report screen; pinning the question opens the payment
        // screen for sticky posts.
        option(feeds, 1, "举报此回答");
        assertEquals(ViolateReportActivity.class.getName(), nextScreen(home).getComponent().getClassName());
        option(feeds, 0, "置顶此问题");
        assertEquals(PayStickyActivity.class.getName(), nextScreen(home).getComponent().getClassName());
        // Marking the ad as useful is recorded in the ad's useful set on the server.
        option(feeds, 4, "此广告有用");
        await(() -> server.feeds().ad(adid).useful.contains(me));

        // 快速评论：评论框发出后，评论出现在这一行下面（列表可能刷新，按问题找它的行）
        Callable<Integer> question = () -> {
            for (int i = 0; i < feeds.getFeeds().size(); i++) {
                if (feeds.getFeeds().get(i).question != null && feeds.getFeeds().get(i).question.qid == qid) return i;
            }
            return -1;
        };
        row(feeds, question.call()).findViewById(R.id.btn_comment).performClick();
        Intent commenting = nextScreen(home);
        // Robolectric only records started intents, so the comment screen is built from the
        // recorded intent.
        QuickCommentActivity quick = Robolectric.buildActivity(QuickCommentActivity.class, commenting).setup().get();
        ((TextView) quick.findViewById(R.id.etContent)).setText("搭架要趁早");
        quick.findViewById(R.id.btnSend).performClick();
        // The comment screen finishes after sending, once the server has replied.
        await(quick::isFinishing);
        // Hands the comment screen's result code and data back to home, as if it had returned, so
        // the feed can show the new comment under the row.
        shadowOf(home).receiveResult(commenting, shadowOf(quick).getResultCode(), shadowOf(quick).getResultIntent());
        await(() -> {
            // 列表刷新时这个位置可能暂时是别的行
            CommentGroupView comments = row(feeds, question.call()).findViewById(R.id.cgvComment);
            return comments != null && comments.getVisibility() == View.VISIBLE;
        });
        // The new comment is the question's first and only comment on the server.
        assertEquals("搭架要趁早", server.posts().post(qid).comments.get(0).content);

        // 屏蔽：确认后这一行不见了
        option(feeds, question.call(), "屏蔽此问题");
        // Blocking asks for confirmation in an AlertDialog, and nothing is sent before the
        // positive button is pressed.
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The blocked question's row leaves the list, which drops from 5 items to 4.
        await(() -> feeds.getFeeds().size() == 4);
        // The server keys a block by the post kind and id, here "question:" followed by the qid.
        assertTrue(server.feeds().isBlocked(me, "question:" + qid));

        // 图片和视频
        View mediaRow = row(feeds, 2);
        // Both clicks use the same row view: the small image opens the gallery and the video view
        // opens the player.
        mediaRow.findViewById(R.id.drawee_small_0).performClick();
        assertEquals(PhotoGalleryActivity.class.getName(), nextScreen(home).getComponent().getClassName());
        mediaRow.findViewById(R.id.feed_video_view).performClick();
        assertEquals(VideoPlayerActivity.class.getName(), nextScreen(home).getComponent().getClassName());
    }
}
