package com.lorberen.client.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorberen.client.Flow;
import com.lorberen.client.R;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.server.PostState;
import com.lorberen.client.server.WeplantServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs of reading posts (issue 7), each from the home timeline's rows: a question with its answers, an answer, an
 * article, comment threads, reports, invitations, thanks, sharing, the post lists, photos and videos.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadingJobsTest {
    private final WeplantServer server = new WeplantServer();
    private long me, asker, expert;

    @Before
    public void setUp() throws Exception {
        server.start();
        ApiData.SignIn signIn = new ApiData.SignIn();
        signIn.phone = "13800000001";
        signIn.name = "种植户";
        signIn.uid = me = server.createUser(signIn.phone, "secret1", signIn.name);
        signIn.token = server.newToken(me);
        ApiTools.getInstance().saveLoginData(signIn);
        asker = server.createUser("13800000002", "secret1", "老王");
        expert = server.createUser("13800000003", "secret1", "农技员");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        }
        assertTrue("screen did not reach the expected state", done.call());
    }

    /** The first shown view with this id whose text contains the given text, or null */
    private static TextView find(View view, int id, String text) {
        if (!view.isShown()) return null;
        if (view.getId() == id && view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = find(((ViewGroup) view).getChildAt(i), id, text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static TextView find(Activity aty, int id, String text) {
        return find(aty.getWindow().getDecorView(), id, text);
    }

    private static String text(Activity aty, int id) {
        return ((TextView) aty.findViewById(id)).getText().toString();
    }

    /** The home screen once its timeline shows a row with this text */
    private static HomeActivity home(String rowText) throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await(() -> find(home, R.id.tv_refer_title, rowText) != null || find(home, R.id.tvContent, rowText) != null
                || find(home, R.id.tvTitle, rowText) != null);
        return home;
    }

    /** Clicks the view, or its ancestor with the given id, and starts the activity it opens */
    private static Activity open(Activity from, View view, int clickableId) throws Exception {
        while (view.getId() != clickableId) view = (View) view.getParent();
        view.performClick();
        return Flow.follow(from);
    }

    /** Job 1: from an answer's row, the question it answers: its answers, a vote, "want to know", a photo. */
    @Test
    public void readQuestionFromAnswerRowVoteFollowAndViewPhoto() throws Exception {
        long qid = server.createQuestion(asker, "玉米叶子发黄怎么办", "<p>叶子从下往上黄</p>");
        server.createAnswer(qid, expert, "<p>缺氮，追施尿素</p>", "http://127.0.0.1/corn.jpg");
        HomeActivity home = home("玉米叶子发黄怎么办");

        Activity detail = open(home, find(home, R.id.tv_refer_title, "玉米叶子发黄怎么办"), R.id.container_refer);
        assertTrue(detail instanceof QuestionDetailActivity);
        await(() -> find(detail, R.id.tv_content, "缺氮，追施尿素") != null);
        assertEquals("玉米叶子发黄怎么办", text(detail, R.id.tv_title));
        assertEquals("1条回答", text(detail, R.id.tv_count_answer));

        // 赞同回答：计数和"已赞"的名单跟着服务器的回复变
        detail.findViewById(R.id.btn_vote).performClick();
        await(() -> find(detail, R.id.tv_sign, "种植户") != null);
        assertEquals(" 1 ", text(detail, R.id.btn_vote));
        assertEquals(1, server.posts().answers().get(0).count(1));

        // 想知道答案
        detail.findViewById(R.id.btn_focus_question).performClick();
        await(() -> text(detail, R.id.tv_focused_user).contains("种植户"));
        assertTrue(server.posts().post(qid).focusUids.contains(me));

        // 回答的图片打开图片浏览
        detail.findViewById(R.id.drawee0).performClick();
        Intent gallery = shadowOf(detail).getNextStartedActivity();
        assertEquals(PhotoGalleryActivity.class.getName(), gallery.getComponent().getClassName());
        assertEquals("http://127.0.0.1/corn.jpg", gallery.getStringArrayExtra("extra_urls")[0]);
    }
}
