/*
 * Drives the client's post-reading screens under Robolectric against an in-process WeplantServer
 * that each test starts fresh and signs one user into. Each test seeds questions, answers,
 * articles, comments or topics straight into the server's state, then opens the home timeline,
 * steps from a row into a detail screen and taps through it. It asserts both what the screens
 * render and what the server then holds. Screens started by a tap are obtained as activities from
 * the current one through the helpers imported from PostScreens and Flow. Results between
 * activities built separately are handed back by hand with receiveResult. Only `me` holds the
 * saved login, so actions on the posts of `asker` and `expert` exercise the paths for posts the
 * user does not own.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorberen.client.Flow;
import com.lorberen.client.R;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.widget.FeedVideoView;
import com.lorberen.client.app.widget.VoteDialog;
import com.lorberen.client.server.PostState;
import com.lorberen.client.server.WeplantServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowVideoView;

import static com.lorberen.client.Flow.follow;
import static com.lorberen.client.app.activity.PostScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs of reading posts, each from the home timeline's rows: a question with its answers, an answer, an
 * article, comment threads, reports, invitations, thanks, sharing, the post lists, photos and videos.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobsTest {
    /**
     * A new server per test instance: JUnit makes a fresh instance for each test, so no posts,
     * users or tokens carry over between tests.
     */
    private final WeplantServer server = new WeplantServer();
    /**
     * User ids set in setUp; `me` is the signed-in reader, while `asker` and `expert` only author
     * the seeded posts.
     */
    private long me, asker, expert;

    @Before
    public void setUp() throws Exception {
        // The server must be running before any user or token is created, because createUser and
        // newToken act on it.
        server.start();
        ApiData.SignIn signIn = new ApiData.SignIn();
        signIn.phone = "13800000001";
        signIn.name = "种植户";
        // The chained assignment stores the new user's id both in the sign-in record and in `me`,
        // so later server checks compare against the same id the client sends.
        signIn.uid = me = server.createUser(signIn.phone, "secret1", signIn.name);
        signIn.token = server.newToken(me);
        // Saving the login data is what makes every later request from the screens act as `me`;
        // without it the vote, favour and comment steps would not be tied to this user.
        ApiTools.getInstance().saveLoginData(signIn);
        asker = server.createUser("13800000002", "secret1", "老王");
        expert = server.createUser("13800000003", "secret1", "农技员");
    }

    @After
    public void tearDown() throws Exception {
        // Stopping the server after each test keeps one test's server from outliving it and
        // overlapping the next test's `server.start()`.
        server.shutdown();
    }

    /** From an answer's row, the question it answers: its answers, a vote, "want to know", a photo. */
    @Test
    public void readQuestionFromAnswerRowVoteFollowAndViewPhoto() throws Exception {
        // The question carries HTML content, and the answer attaches one photo URL, which later
        // drives the gallery check.
        long qid = server.createQuestion(asker, "玉米叶子发黄怎么办", "<p>叶子从下往上黄</p>");
        server.createAnswer(qid, expert, "<p>缺氮，追施尿素</p>", "http://127.0.0.1/corn.jpg");
        HomeActivity home = home("玉米叶子发黄怎么办");

        // Tapping the referred title inside the answer's row opens the question rather than the
        // answer itself.
        Activity detail = open(home, find(home, R.id.tv_refer_title, "玉米叶子发黄怎么办"), R.id.container_refer);
        assertTrue(detail instanceof QuestionDetailActivity);
        // The answer body is loaded asynchronously, so the assertions below wait until its text
        // has rendered.
        await(() -> find(detail, R.id.tv_content, "缺氮，追施尿素") != null);
        assertEquals("玉米叶子发黄怎么办", text(detail, R.id.tv_title));
        assertEquals("1条回答", text(detail, R.id.tv_count_answer));

        // 赞同回答：计数和"已赞"的名单跟着服务器的回复变
        detail.findViewById(R.id.btn_vote).performClick();
        // The vote is only confirmed once the signed-in user's name appears in the voter list,
        // which comes from the server's reply rather than a local change.
        await(() -> find(detail, R.id.tv_sign, "种植户") != null);
        // The vote button's text includes the surrounding spaces, so the count must be matched
        // exactly as " 1 ".
        assertEquals(" 1 ", text(detail, R.id.btn_vote));
        assertEquals(1, server.posts().answers().get(0).count(1));

        // 想知道答案
        detail.findViewById(R.id.btn_focus_question).performClick();
        await(() -> text(detail, R.id.tv_focused_user).contains("种植户"));
        // The server records the follow in the question's focusUids set, keyed by the signed-in
        // user's id.
        assertTrue(server.posts().post(qid).focusUids.contains(me));

        // 回答的图片打开图片浏览
        detail.findViewById(R.id.drawee0).performClick();
        // The gallery is checked as the next started intent rather than an activity, and its
        // `extra_urls` array carries the answer's photo URL first.
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("http://127.0.0.1/corn.jpg", gallery.getStringArrayExtra("extra_urls")[0]);
    }

    /** From an answer's row, the answer: vote up, favour, comment, and report it from the option board. */
    @Test
    public void readAnswerVoteFavourCommentAndReport() throws Exception {
        long qid = server.createQuestion(asker, "番茄裂果", "");
        long aid = server.createAnswer(qid, expert, "<p>水分不均，勤浇少浇</p>", "");
        HomeActivity home = home("水分不均");

        // On an answer row, tapping the content opens AnswerDetailActivity, unlike the referred
        // title, which opens the question.
        AnswerDetailActivity detail = (AnswerDetailActivity) open(home,
                find(home, R.id.tvContent, "水分不均"), R.id.tvContent);
        await(() -> detail.findViewById(R.id.sv_client).isShown());
        assertEquals("番茄裂果", text(detail, R.id.tv_title));

        // 赞同：投票框里选赞同
        detail.findViewById(R.id.btn_vote).performClick();
        // Flow.settle lets the vote dialog fragment attach before it is looked up under the "vote"
        // tag; looked up too early, findFragmentByTag could return null.
        Flow.settle();
        VoteDialog vote = (VoteDialog) detail.getSupportFragmentManager().findFragmentByTag("vote");
        // In this screen a vote goes through the dialog's up action, not straight from the button
        // as in the question screen.
        vote.getDialog().findViewById(R.id.iv_action_up).performClick();
        await(() -> "1".equals(text(detail, R.id.btn_vote)));
        // 收藏
        detail.findViewById(R.id.btn_favor).performClick();
        await(() -> "1".equals(text(detail, R.id.btn_favor)));
        // Favouring an answer is recorded in the answer's own favorUids set on the server.
        assertTrue(server.posts().answer(aid).favorUids.contains(me));

        // 评论
        detail.findViewById(R.id.btn_comment).performClick();
        ((TextView) detail.findViewById(R.id.etContent)).setText("学到了");
        // Sending a comment from the detail screen both adds it to the list and moves the comment
        // counter to "评论 1", as the next asserts show.
        detail.findViewById(R.id.btnSend).performClick();
        await(() -> find(detail, R.id.tv_content, "学到了") != null);
        assertEquals("评论 1", text(detail, R.id.btn_comment));
        assertEquals("学到了", server.posts().answer(aid).comments.get(0).content);

        // 别人的回答：选项里举报，举报的是这个回答
        optionAction(detail, "举报");
        // The report screen is the activity that the option board's "举报" entry started from the
        // detail screen.
        Activity report = follow(detail);
        assertTrue(report instanceof ViolateReportActivity);
        report(report, "抄袭侵权");
        // The report that reaches the server carries the type "answer" and the answer's id, not
        // the question's.
        assertEquals("answer", server.posts().reports().get(0).type);
        assertEquals(aid, server.posts().reports().get(0).id);
    }

    /** From a farm post's row, the post: its topic, a related post, vote, favour. */
    @Test
    public void readFarmPostWithTopicRelatedVoteAndFavour() throws Exception {
        long tid = server.createTopic("草莓");
        long related = server.createQuestion(asker, "草莓白粉病", "");
        // A farm post made with TYPE_FARM opens in ArticleDetailActivity under the farm title, as
        // asserted below.
        long farm = server.createPost(expert, PostState.TYPE_FARM, "我家的草莓园", "<p>今年大丰收</p>", "");
        server.posts().post(related).topics.put(tid, "草莓");
        // Both posts share the topic through their `topics` maps, which is what makes the question
        // show up as related to the farm post.
        server.posts().post(farm).topics.put(tid, "草莓");
        HomeActivity home = home("我家的草莓园");

        Activity detail = open(home, find(home, R.id.tvTitle, "我家的草莓园"), R.id.tvTitle);
        assertTrue(detail instanceof ArticleDetailActivity);
        // Waiting for the related question's title ensures the related section has loaded before
        // the header and topic tags are read.
        await(() -> find(detail, R.id.tv_title2, "草莓白粉病") != null);
        assertEquals("农场详情", text(detail, R.id.tvCenter));
        assertEquals("草莓", ((TextView) ((ViewGroup) detail.findViewById(R.id.container_relative_topics)).getChildAt(0)).getText().toString());

        detail.findViewById(R.id.btn_vote).performClick();
        Flow.settle();
        ((VoteDialog) ((ArticleDetailActivity) detail).getSupportFragmentManager().findFragmentByTag("vote"))
                .getDialog().findViewById(R.id.iv_action_up).performClick();
        await(() -> "1".equals(text(detail, R.id.btn_vote)));
        detail.findViewById(R.id.btn_favor).performClick();
        await(() -> "1".equals(text(detail, R.id.btn_favor)));
        // Favouring this post is checked in the post's focusUids set, the same set the question's
        // "want to know" uses.
        assertTrue(server.posts().post(farm).focusUids.contains(me));

        // 相关帖子打开它的详情
        Activity next = openRow(detail, find(detail, R.id.tv_title2, "草莓白粉病"), R.id.ll_relative);
        assertTrue(next instanceof QuestionDetailActivity);
    }

    /**
     * A question's comment thread: nothing to send while empty; reply to a comment, like and copy it; "@"
     * picks a user to mention; delete my own comment; the question's count follows.
     */
    @Test
    public void commentThreadReplyLikeCopyAndDeleteMine() throws Exception {
        long qid = server.createQuestion(asker, "黄瓜苗期怎么浇水", "");
        // The comment is added straight to the question on the server (reply id 0), so the thread
        // starts with exactly one comment.
        PostState.Comment first = server.posts().addComment(server.posts().post(qid), asker, 0, "大家怎么浇？", "");
        HomeActivity home = home("黄瓜苗期怎么浇水");
        // 时间流中老王的评论，它引用的帖子：先按文章打开，不是文章就转到问题
        Activity article = open(home, find(home, R.id.tv_refer_title, "黄瓜苗期怎么浇水"), R.id.container_refer);
        assertTrue(article instanceof ArticleDetailActivity);
        Activity question = follow(article);
        assertTrue(article.isFinishing() && question instanceof QuestionDetailActivity);
        await(() -> question.findViewById(R.id.sv_client).isShown());
        // The counter reflects the seeded comment before anything is sent from the client.
        assertEquals("评论 1", text(question, R.id.btn_comment));

        Activity thread = click(question, question.findViewById(R.id.btn_comment));
        await(() -> find(thread, R.id.tv_content, "大家怎么浇") != null);
        TextView input = thread.findViewById(R.id.etContent);
        // The send button's enabled state follows the input's text, so it starts disabled.
        assertFalse("nothing typed, nothing to send", thread.findViewById(R.id.btnSend).isEnabled());

        // 回复别人的评论
        commentMenu(thread, "大家怎么浇", "回复");
        // Choosing reply from a comment's menu puts the replied user into the input's hint, and
        // the text sent later is shown with that prefix.
        assertEquals("回复老王:", input.getHint().toString());
        input.setText("少量多次");
        thread.findViewById(R.id.btnSend).performClick();
        await(() -> find(thread, R.id.tv_content, "回复老王：少量多次") != null);
        PostState.Comment reply = server.posts().post(qid).comments.get(1);
        // The stored reply points back to the first comment through replyCid.
        assertEquals(first.cid, reply.replyCid);
        // The input is cleared after a successful send.
        assertEquals("", input.getText().toString());

        // 赞和复制别人的评论
        View firstRow = find(thread, R.id.tv_content, "大家怎么浇");
        while (!(firstRow.getParent() instanceof RecyclerView)) firstRow = (View) firstRow.getParent();
        // firstRow was walked up to the direct child of the RecyclerView, so the like button is
        // found inside the right comment's row, not in another one.
        firstRow.findViewById(R.id.iv_zan).performClick();
        await(() -> first.ups.contains(me));
        commentMenu(thread, "大家怎么浇", "复制");
        ClipboardManager clipboard = (ClipboardManager) thread.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the comment's full stored text, punctuation included, on the clipboard.
        assertEquals("大家怎么浇？", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // 输入 @ 选人：选中的人插入评论，发出的评论带他的链接
        input.append("@");
        // Appending "@" to the input starts AtSearchActivity for a result.
        ShadowActivity.IntentForResult at = shadowOf(thread).getNextStartedActivityForResult();
        assertEquals(AtSearchActivity.class.getName(), at.intent.getComponent().getClassName());
        // The picked user's result is delivered by hand, because the started search activity is
        // never actually run here.
        shadowOf(thread).receiveResult(at.intent, Activity.RESULT_OK,
                new Intent().putExtra(AtSearchActivity.EXTRA_OUT_AT_USER, new UserLite(expert, "农技员")));
        input.append(" 你看呢");
        thread.findViewById(R.id.btnSend).performClick();
        await(() -> server.posts().post(qid).comments.size() == 3);
        // The mention is stored as an anchor to the user's path followed by the typed text, so the
        // stored form differs from what was typed.
        assertEquals("<a href=\"/user/" + expert + "\">@农技员</a> 你看呢", server.posts().post(qid).comments.get(2).content);

        // 删除自己的评论；回到问题，评论数跟着变
        commentMenu(thread, "少量多次", "删除");
        // After deleting my reply the question holds two comments: the seeded one and the mention.
        await(() -> server.posts().post(qid).comments.size() == 2 && find(thread, R.id.tv_content, "少量多次") == null);
        // The thread's result code and intent are handed back to the question screen, which is
        // what updates its counter from 1 to 2.
        shadowOf(question).receiveResult(shadowOf(question).getNextStartedActivityForResult().intent,
                shadowOf(thread).getResultCode(), shadowOf(thread).getResultIntent());
        assertEquals("评论 2", text(question, R.id.btn_comment));
    }

    /** The report screen that the screen opened: picks a reason and submits; the report the server got */
    private PostState.Report reportFrom(Activity from) throws Exception {
        // Callers must first have chosen "举报" so that the next activity started from `from` is the
        // report screen.
        Activity report = follow(from);
        assertTrue(report instanceof ViolateReportActivity);
        report(report, "人身攻击");
        // The newest report is the last one in the server's list, since each call of this helper
        // adds exactly one.
        return server.posts().reports().get(server.posts().reports().size() - 1);
    }

    /** A question, a comment on it and a comment on an answer are reported as what they are. */
    @Test
    public void reportsCarryTheTypeOfWhatIsReported() throws Exception {
        long qid = server.createQuestion(asker, "葡萄裂果", "");
        PostState.Comment onQuestion = server.posts().addComment(server.posts().post(qid), asker, 0, "顶一下", "");
        long aid = server.createAnswer(qid, expert, "<p>控水</p>", "");
        PostState.Comment onAnswer = server.posts().addComment(server.posts().answer(aid), asker, 0, "说得对", "");
        // The home timeline is opened on the answer's text, so its row refers to the question.
        HomeActivity home = home("控水");

        // 问题：选项里的举报
        Activity question = open(home, find(home, R.id.tv_refer_title, "葡萄裂果"), R.id.container_refer);
        await(() -> question.findViewById(R.id.sv_client).isShown());
        optionAction(question, "举报");
        // Reporting from the question's options sends type "question" with the question's id.
        PostState.Report report = reportFrom(question);
        assertEquals("question", report.type);
        assertEquals(qid, report.id);

        // 问题的评论（评论列表）
        Activity thread = click(question, question.findViewById(R.id.btn_comment));
        await(() -> find(thread, R.id.tv_content, "顶一下") != null);
        commentMenu(thread, "顶一下", "举报");
        // A comment under a question is reported as "question-comment" with the comment's cid.
        report = reportFrom(thread);
        assertEquals("question-comment", report.type);
        assertEquals(onQuestion.cid, report.id);

        // 回答的评论（问题中的回答打开的回答详情）
        Activity answer = openRow(question, find(question, R.id.tv_content, "控水"), R.id.lv_answers);
        await(() -> answer.findViewById(R.id.sv_client).isShown());
        commentMenu(answer, "说得对", "举报");
        // A comment under an answer is reported as "answer-comment", so three report types come
        // out of the same screen flow.
        report = reportFrom(answer);
        assertEquals("answer-comment", report.type);
        assertEquals(onAnswer.cid, report.id);
    }

    /** The option board of my own article: the share reaches my forwards, the link is copied, the post deleted. */
    @Test
    public void shareBoardOfMyArticleSharesToMyForwardsCopiesLinkAndDeletes() throws Exception {
        // The article is authored by `me`, so its option board offers the delete entry that posts
        // by others lack.
        long qid = server.createPost(me, PostState.TYPE_ARTICLE, "我的番茄大棚", "<p>今年的番茄</p>", "");
        HomeActivity home = home("我的番茄大棚");
        Activity detail = open(home, find(home, R.id.tvTitle, "我的番茄大棚"), R.id.tvTitle);
        await(() -> detail.findViewById(R.id.sv_client).isShown());

        // The title bar's right icon opens the share board as its own activity.
        Activity board = click(detail, detail.findViewById(R.id.titlebar).findViewById(R.id.ivRight));
        board.findViewById(R.id.tv_share_wx_friend).performClick();
        // The board finishes itself once the share has gone through.
        await(board::isFinishing);
        // My forwards list is built fresh, so it can only show the article if the server recorded
        // the share.
        Activity forwards = Robolectric.buildActivity(MyForwardActivity.class).setup().get();
        await(() -> find(forwards, R.id.tv_title, "我的番茄大棚") != null);

        optionAction(detail, "复制链接");
        assertEquals("已复制", toast());
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied link is built from the post's id under the article path.
        assertEquals("http://h5.example/article/" + qid, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        optionAction(detail, "删除本条");
        // Deleting asks for confirmation first; the positive button confirms it.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(detail::isFinishing);
        // After deletion the server no longer finds the post by its id.
        assertEquals(null, server.posts().post(qid));
    }

    /** A first up-vote wins the server's lucky amount: the reward popup shows it and the wallet gets it; a second vote wins nothing. */
    @Test
    public void firstUpVoteWinsTheLuckyAmountOnce() throws Exception {
        PostState.Sponsor sponsor = new PostState.Sponsor();
        sponsor.name = "丰收农资";
        sponsor.icon = "http://127.0.0.1/logo.png";
        sponsor.link = "weplant://wallet";
        // The luck amount of 88 is shown as "0.88" on the reward screen, while the wallet balance
        // keeps the raw 88.
        server.posts().setVoteLuck(88, sponsor);
        long qid = server.createQuestion(asker, "茄子落花", "");
        server.createAnswer(qid, expert, "<p>蘸花</p>", "");
        HomeActivity home = home("茄子落花");
        Activity detail = open(home, find(home, R.id.tv_refer_title, "茄子落花"), R.id.container_refer);
        await(() -> detail.findViewById(R.id.sv_client).isShown());

        // In the question screen the vote button votes at once and, on a first win, starts
        // RewardActivity directly.
        Activity reward = click(detail, detail.findViewById(R.id.btn_vote));
        assertTrue(reward instanceof RewardActivity);
        assertEquals("0.88", text(reward, R.id.tv_money));
        assertEquals("丰收农资", text(reward, R.id.tv_ad_name));
        assertEquals(88, server.balance(me));

        // 取消后再赞同：没有红包
        detail.findViewById(R.id.btn_vote).performClick();
        // A second tap cancels the vote, so the button goes back to its "点赞" label.
        await(() -> "点赞".equals(text(detail, R.id.btn_vote)));
        detail.findViewById(R.id.btn_vote).performClick();
        await(() -> " 1 ".equals(text(detail, R.id.btn_vote)));
        Flow.settle();
        // After settling, no activity has been started by the re-vote, so no reward popup appeared
        // the second time.
        assertEquals(null, shadowOf(detail).getNextStartedActivity());
        // The balance stays at 88, so the lucky amount was credited once.
        assertEquals(88, server.balance(me));
    }

    /**
     * A video from an answer's row plays (the player starts once prepared, offers a replay at the end); the
     * photos of an answer open the gallery, page by page, with its options.
     */
    @Test
    public void playVideoAndViewPhotos() throws Exception {
        long qid = server.createQuestion(asker, "西瓜怎么嫁接", "");
        server.createAnswer(qid, expert, "<p>看图</p>", "http://127.0.0.1/p1.jpg,http://127.0.0.1/p2.jpg");
        // The video URL is built on the server's own base URL so the player's request stays inside
        // the test.
        String video = server.getBaseUrl() + "v-640x360-d-12.mp4";
        // The answer's attachment is the video URL plus a frame suffix, while the player receives
        // the bare video URL, as asserted below.
        server.createAnswer(qid, asker, "<p>看视频</p>", video + "?vframe/jpg/offset/5");
        HomeActivity home = home("看视频");

        Activity player = click(home, videoView(home));
        assertTrue(player instanceof VideoPlayerActivity);
        assertEquals(video, player.getIntent().getStringExtra(VideoPlayerActivity.EXTRA_VIDEO_URL));
        Flow.settle();
        // FeedVideoView in the player wraps a platform VideoView as its first child, whose shadow
        // exposes the listeners.
        android.widget.VideoView platform = (android.widget.VideoView) ((ViewGroup) player.findViewById(R.id.video_view)).getChildAt(0);
        ShadowVideoView shadow = shadowOf(platform);
        // Firing onPrepared by hand stands in for the media loading; the player starts playback
        // only from this callback.
        shadow.getOnPreparedListener().onPrepared(null);
        assertTrue(platform.isPlaying());
        // Completion shows the replay button, and tapping it hides the button again and restarts
        // playback.
        shadow.getOnCompletionListener().onCompletion(null);
        View replay = player.findViewById(R.id.iv_replay);
        assertTrue(replay.isShown());
        replay.performClick();
        assertFalse(replay.isShown());
        assertTrue(platform.isPlaying());

        // 问题中回答的两张图片
        Activity question = open(home, find(home, R.id.tv_refer_title, "西瓜怎么嫁接"), R.id.container_refer);
        await(() -> find(question, R.id.tv_content, "看图") != null && question.findViewById(R.id.sv_client).isShown());
        View container = find(question, R.id.tv_content, "看图");
        while (container.findViewById(R.id.drawee0) == null) container = (View) container.getParent();
        // `container` was walked up from the answer text until it holds drawee0, so the tap hits
        // the first photo of that answer.
        Activity gallery = click(question, container.findViewById(R.id.drawee0));
        // The cursor shows the current page over the total, so two photos read "1/2" and then
        // "2/2" after paging.
        assertEquals("1/2", text(gallery, R.id.tv_cursor));
        ((ViewPager) gallery.findViewById(R.id.view_pager)).setCurrentItem(1);
        assertEquals("2/2", text(gallery, R.id.tv_cursor));
        gallery.findViewById(R.id.iv_option).performClick();
        await(() -> find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv1, "私信给种友") != null);
        find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.tv1, "私信给种友").performClick();
        // The option dialog's "私信给种友" entry starts SearchUserActivity from the gallery.
        assertEquals(SearchUserActivity.class.getName(), follow(gallery).getClass().getName());
    }

    /** The feed's video view in the screen */
    private static View videoView(Activity aty) {
        // A breadth-first walk of the view tree from the decor view.
        java.util.ArrayDeque<View> views = new java.util.ArrayDeque<>();
        views.add(aty.getWindow().getDecorView());
        while (!views.isEmpty()) {
            View view = views.poll();
            // Only a FeedVideoView that is actually shown counts, so off-screen rows' players are
            // skipped; null is returned when none is found.
            if (view instanceof FeedVideoView && view.isShown()) return view;
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) views.add(((ViewGroup) view).getChildAt(i));
            }
        }
        return null;
    }
}
