/*
 * Checks under Robolectric how the app answers pushes and links: a local push message must post a
 * notification, and each push payload or URL delivered to HomeActivity, through newIntent or as
 * its start intent, must start the matching screen with the right post id. Each test starts its
 * own WeplantServer and shuts it down afterwards; sign-in state is set per test, and the
 * signed-out case clears it first. The push and link helpers build the two intent shapes home
 * reads.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;

import com.lorberen.client.R;
import com.lorberen.client.app.bean.PushData;
import com.lorberen.client.app.pfactivity.ImageDetailActivity;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.WeplantPush;
import com.lorberen.client.server.WeplantServer;
import com.tencent.android.tpush.XGPushLocal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.lorberen.client.SignedInHome.await;
import static com.lorberen.client.SignedInHome.nextScreen;
import static com.lorberen.client.SignedInHome.signIn;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * Push and links: a pushed message shows a notification whose tap opens the item on the home
 * screen; the home screen opens what a pushed item or a weplant:// link points at.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private final WeplantServer server = new WeplantServer();
    /**
     * Robolectric's application context, used for the push call and the notification service.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void assertOpens(Intent started, Class<? extends Activity> screen, long postId) {
        assertEquals(screen.getName(), started.getComponent().getClassName());
        // The default of -1 makes a missing post_id fail the comparison instead of reading as 0.
        assertEquals(postId, started.getLongExtra("post_id", -1));
    }

    @Test
    public void pushedAnswerShowsANotificationWhoseTapOpensTheAnswer() throws Exception {
        long me = signIn(server, "13800000001", "种植户");
        long wheat = server.createUser("13800000002", "secret2", "小麦");
        long qid = server.createQuestion(me, "番茄叶子发黄", "怎么办");
        long aid = server.createAnswer(qid, wheat, "少浇水", "");
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class).setup();

        // The payload names the answer kind and carries both qid and aid; tapping the notification
        // later must open this aid.
        XGPushLocal.pushTextMessage(app, "", "小麦 回答了你的问题", "{\"moduleType\":\"general\",\"unreadCount\":1,"
                + "\"isForce\":true,\"message\":\"小麦 回答了你的问题\",\"type\":\"answer\",\"qid\":" + qid
                + ",\"aid\":" + aid + "}");
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification is posted asynchronously, so poll for it under the app's fixed push
        // notification id.
        await(() -> shadowOf(manager).getNotification(WeplantPush.PUSH_NOTIF_ID) != null);
        Notification notification = shadowOf(manager).getNotification(WeplantPush.PUSH_NOTIF_ID);
        assertEquals("小麦 回答了你的问题", shadowOf(notification).getContentText().toString());

        // 点通知：首页（singleTask）收到推送的内容，打开那个回答
        home.newIntent(shadowOf(notification.contentIntent).getSavedIntent());
        assertOpens(nextScreen(home.get()), AnswerDetailActivity.class, aid);
    }

    private static Intent push(String type, long qid, int isArticle, long senderUid) {
        PushData data = new PushData();
        data.isForce = true;
        data.type = type;
        data.qid = qid;
        data.isArticle = isArticle;
        data.senderUid = senderUid;
        data.senderName = "小麦";
        // The push data travels as an extra on a MAIN intent, the same shape whether home receives
        // it at start or through newIntent.
        return new Intent(Intent.ACTION_MAIN).putExtra(HomeActivity.EXTRA_PUSH_NOTIFY, data);
    }

    private static Intent link(String url) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(url));
    }

    @Test
    public void homeOpensEachKindOfPushAndLink() throws Exception {
        signIn(server, "13800000001", "种植户");
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = controller.get();

        // isArticle chooses the screen: 0 opens a question, 1 an article; a message push with
        // senderUid 9 opens a chat instead of a post.
        controller.newIntent(push("invite-me", 7, 0, 0));
        assertOpens(nextScreen(home), QuestionDetailActivity.class, 7);
        controller.newIntent(push("broadcast", 8, 1, 0));
        assertOpens(nextScreen(home), ArticleDetailActivity.class, 8);
        controller.newIntent(push("message", 0, 0, 9));
        Intent chat = nextScreen(home);
        assertEquals(PmDialogActivity.class.getName(), chat.getComponent().getClassName());

        controller.newIntent(link("weplant://open?aid=11"));
        assertOpens(nextScreen(home), AnswerDetailActivity.class, 11);
        controller.newIntent(link("weplant://open?qid=12"));
        assertOpens(nextScreen(home), QuestionDetailActivity.class, 12);
        controller.newIntent(link("http://plantsite.example/h5/article?qid=13"));
        assertOpens(nextScreen(home), ArticleDetailActivity.class, 13);
        controller.newIntent(link("http://plantsite.example/h5/luckymoney/14"));
        assertOpens(nextScreen(home), RedEnvelopDetailActivity.class, 14);
        // 方案图片的链接：没有共享的 View，直接打开
        controller.newIntent(link("http://plantsite.example/collection/15"));
        assertEquals(ImageDetailActivity.class.getName(), nextScreen(home).getComponent().getClassName());
        controller.newIntent(link("weplant://bind.phone"));
        assertEquals(InputVerifyCodeActivity.class.getName(), nextScreen(home).getComponent().getClassName());
        controller.newIntent(link("weplant://avatar.edit"));
        assertEquals(ChangeAvatarActivity.class.getName(), nextScreen(home).getComponent().getClassName());
    }

    @Test
    public void pushTappedWhileSignedOutOpensItsItemAfterLogin() throws Exception {
        // 没有人登录（单例比一个测试活得长：先登出）
        ApiTools.getInstance().clearLoginData(app);
        server.createUser("13800000001", "secret1", "种植户");
        // With nobody signed in, home started with a push opens login instead of the item.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, push("invite-me", 7, 0, 0)).setup().get();

        // The pending push survives two hops: home's intent to login, then login's intent back to
        // home, which finally opens question 7.
        Activity login = Robolectric.buildActivity(LoginActivity.class, nextScreen(home)).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_done).performClick();
        Activity homeAgain = Robolectric.buildActivity(HomeActivity.class, nextScreen(login)).setup().get();
        assertOpens(nextScreen(homeAgain), QuestionDetailActivity.class, 7);
    }
}
