/*
 * Robolectric tests of another user's profile page, run against a local WeplantServer. They check
 * the page's counters and the follow button, the following and visitor lists, the privacy switches
 * reached through the option board, and search within his posts. signInAs replaces the stored
 * login, so one test can switch to the other user and view my page as him. Screens are built from
 * the intents the page starts, and results are handed back with receiveResult. This class has its
 * own await, which differs from the PostScreens one.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.github.zaldetra.library.seedView.SettingRowView;

import com.lorberen.client.Flow;
import com.lorberen.client.R;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.server.PostState;
import com.lorberen.client.server.WeplantServer;

import cn.finalteam.loadingviewfinal.RecyclerViewFinal;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of a user's profile: the profile page, its user lists, privacy and search. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {
    /**
     * A new server per test, since JUnit makes a new test instance for each test method.
     */
    private final WeplantServer server = new WeplantServer();
    private long me;

    @Before
    public void setUp() throws Exception {
        server.start();
        me = server.createUser("13800000001", "secret1", "种植户");
        // The login is saved before any profile page is built, so pages load as me.
        signInAs(me, "种植户");
    }

    /**
     * The login data holds only the uid, name and a fresh token for that uid; calling this again
     * replaces the earlier login.
     */
    private void signInAs(long uid, String name) {
        ApiData.SignIn signIn = new ApiData.SignIn();
        signIn.uid = uid;
        signIn.name = name;
        signIn.token = server.newToken(uid);
        ApiTools.getInstance().saveLoginData(signIn);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * This await drains the main looper with idle() on each try and does not move the clock
     * forward; it makes up to 1000 tries about 20 ms apart, roughly 20 seconds.
     */
    private static void await(Callable<Boolean> done) throws Exception {
        shadowOf(getMainLooper()).idle(); // 先跑完已排队的（如 ButterKnife 点击防抖的恢复）
        for (int i = 0; i < 1000 && !Flow.holds(done); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(20);
        }
        // The condition is checked once more after the loop, so a state that is never reached
        // fails with this message.
        assertTrue("screen did not reach the expected state", done.call());
    }

    private static String text(Activity aty, int id) {
        return ((TextView) aty.findViewById(id)).getText().toString();
    }

    private static Activity open(Intent intent) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() runs the activity's start lifecycle, so its views exist on return.
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    private UserCenterActivity openProfile(long uid) {
        return Robolectric.buildActivity(UserCenterActivity.class,
                UserCenterActivity.newIntent(RuntimeEnvironment.getApplication(), uid)).setup().get();
    }

    @Test
    public void profileShowsPostsAndCountersFollowsAndOpensChatAndDetails() throws Exception {
        long wang = server.createUser("13800000002", "secret1", "老王");
        // One question and one article give the "2 条" feed count awaited below.
        server.createQuestion(wang, "番茄叶子发黄怎么办", "");
        server.createPost(wang, PostState.TYPE_ARTICLE, "今年的草莓", "<p>大丰收</p>", "");

        UserCenterActivity aty = openProfile(wang);
        await(() -> "2 条".equals(text(aty, R.id.tv_count_feeds)) && aty.findViewById(R.id.btn_follow) != null);
        // On someone else's page the info button reads "详细资料", not "编辑资料".
        assertEquals("详细资料", text(aty, R.id.tv_info));
        // 展开的头部上没有大标题压住计数
        assertFalse(((CollapsingToolbarLayout) aty.findViewById(R.id.toolbar).getParent()).isTitleEnabled());
        TextView follow = aty.findViewById(R.id.btn_follow);
        assertEquals("关注", follow.getText().toString());

        // 关注：按钮和粉丝数跟着变，服务器记下关注
        follow.performClick();
        await(() -> "已关注".equals(follow.getText().toString()));
        // The fans counter's upper text rises from 0 to 1 after the follow.
        assertEquals("1", text(aty.findViewById(R.id.credit_fans), R.id.tv_above));
        assertEquals(Collections.singletonList(wang), server.followedUsers(me));
        // 取消关注要先确认
        follow.performClick();
        // The positive button of the confirmation dialog carries out the unfollow.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(() -> "关注".equals(follow.getText().toString()));
        assertEquals("0", text(aty.findViewById(R.id.credit_fans), R.id.tv_above));

        aty.findViewById(R.id.btn_chat).performClick();
        // Only the started intent is checked; the chat screen is not built.
        assertEquals(PmDialogActivity.class.getName(), shadowOf(aty).getNextStartedActivity().getComponent().getClassName());
        aty.findViewById(R.id.tv_info).performClick();
        Activity info = open(shadowOf(aty).getNextStartedActivity());
        assertTrue(info instanceof UserInfoActivity);
    }

    @Test
    public void followingListFollowsFromARowAndVisitorsListShowsMe() throws Exception {
        long wang = server.createUser("13800000002", "secret1", "老王");
        long li = server.createUser("13800000003", "secret1", "小李");
        // wang follows li, so wang's following list holds one row, 小李.
        server.follow(wang, li);

        UserCenterActivity aty = openProfile(wang);
        await(() -> "1".equals(text(aty.findViewById(R.id.credit_visitors), R.id.tv_above)));
        aty.findViewById(R.id.credit_following).performClick();
        Activity following = open(shadowOf(aty).getNextStartedActivity());
        await(() -> following.findViewById(R.id.tv1) != null);
        assertEquals("关注的人", text(following, R.id.tvCenter));
        assertEquals("小李", text(following, R.id.tv1));
        TextView focus = following.findViewById(R.id.tv_focus);
        assertEquals("关注", focus.getText().toString());
        focus.performClick();
        await(() -> "已关注".equals(focus.getText().toString()));
        // Following from the row of wang's list is recorded for me, not for wang.
        assertEquals(Collections.singletonList(li), server.followedUsers(me));

        // 访客里有我自己，没有关注按钮
        aty.findViewById(R.id.credit_visitors).performClick();
        Activity visitors = open(shadowOf(aty).getNextStartedActivity());
        await(() -> visitors.findViewById(R.id.tv1) != null);
        assertEquals("种植户", text(visitors, R.id.tv1));
        // My own row in the visitor list has no follow button.
        assertEquals(View.GONE, visitors.findViewById(R.id.tv_focus).getVisibility());
    }

    @Test
    public void rightsFromTheProfileMenuHideMyPostsFromHimAndBlockHis() throws Exception {
        long wang = server.createUser("13800000002", "secret1", "老王");
        UserCenterActivity aty = openProfile(wang);
        await(() -> aty.findViewById(R.id.btn_follow) != null);

        ShadowActivity.IntentForResult rightsStart = openRights(aty);
        ManageRightsActivity rights = (ManageRightsActivity) open(rightsStart.intent);
        ((SettingRowView) rights.findViewById(R.id.item_blockingMe)).toggle();
        ((SettingRowView) rights.findViewById(R.id.item_blockUser)).toggle();
        await(() -> server.isDenied(me, wang) && server.isBlocking(me, wang));
        Flow.settle(); // 回复到达权限页
        // The back button closes the rights page; its result is then handed to the profile page.
        rights.findViewById(R.id.ivLeft).performClick();
        shadowOf(aty).receiveResult(rightsStart.intent, shadowOf(rights).getResultCode(),
                shadowOf(rights).getResultIntent());

        // 主页记下了新的权限：再次打开时两个开关都是开的
        Activity again = open(openRights(aty).intent);
        assertTrue(((SettingRowView) again.findViewById(R.id.item_blockingMe)).isChecked());
        assertTrue(((SettingRowView) again.findViewById(R.id.item_blockUser)).isChecked());

        // 老王看我的主页时没有动态
        server.createQuestion(me, "番茄叶子发黄怎么办", "");
        // Switching the login makes the page below load as wang.
        signInAs(wang, "老王");
        UserCenterActivity mine = openProfile(me);
        await(() -> "该用户还没有发表任何动态".equals(text(mine, R.id.tv_no_post)));
    }

    @Test
    public void searchFromTheProfileMenuFindsHisPostsAndAnswersAndOpensOne() throws Exception {
        long wang = server.createUser("13800000002", "secret1", "老王");
        long tomato = server.createQuestion(wang, "番茄叶子发黄", "");
        server.createQuestion(wang, "黄瓜怎么种", "");
        long flower = server.createQuestion(me, "开花了", "");
        // wang's answer holds the keyword, so the question it answers, "开花了", is expected among
        // the results.
        server.createAnswer(flower, wang, "我的番茄也开花了", "");

        UserCenterActivity aty = openProfile(wang);
        await(() -> aty.findViewById(R.id.btn_follow) != null);
        ((Toolbar) aty.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.search, 0);
        Activity search = open(shadowOf(aty).getNextStartedActivity());
        EditText keyword = search.findViewById(R.id.et_keyword);
        // "番茄" matches one of his question titles and his answer's text but not "黄瓜怎么种", so the
        // inner adapter holds 2 results.
        keyword.setText("番茄");
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerViewFinal list = search.findViewById(R.id.rvf);
        await(() -> list.getChildAtPosition(1) != null);
        assertEquals(2, list.getInnerAdapter().getItemCount());
        // The answer's row comes first and shows the title of the question it answers.
        assertTrue(text(list.getChildAtPosition(0), R.id.tv_title).contains("开花了"));
        assertTrue(text(list.getChildAtPosition(1), R.id.tv_title).contains("番茄叶子发黄"));

        list.getChildAtPosition(1).performClick();
        Intent detail = shadowOf(search).getNextStartedActivity();
        assertEquals(QuestionDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail intent carries the question's id under "post_id"; the default 0 would fail
        // the check.
        assertEquals(tomato, detail.getLongExtra("post_id", 0));
    }

    /** 主页菜单"更多" -> 分享面板的"权限设置" -> 主页打开权限页 */
    private static ShadowActivity.IntentForResult openRights(UserCenterActivity aty) throws Exception {
        ((Toolbar) aty.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.manage_dynamic_right, 0);
        // The menu action starts the share board for a result.
        ShadowActivity.IntentForResult boardStart = shadowOf(aty).getNextStartedActivityForResult();
        Activity board = open(boardStart.intent);
        ViewGroup actions = board.findViewById(R.id.container_actions);
        // Every child is cast to TextView, and each one whose text is "权限设置" is clicked.
        for (int i = 0; i < actions.getChildCount(); i++) {
            TextView action = (TextView) actions.getChildAt(i);
            if ("权限设置".equals(action.getText().toString())) action.performClick();
        }
        // Handing the board's result to the profile page is what makes the page start the rights
        // screen, whose start is returned next.
        shadowOf(aty).receiveResult(boardStart.intent, shadowOf(board).getResultCode(), shadowOf(board).getResultIntent());
        return shadowOf(aty).getNextStartedActivityForResult();
    }

    /**
     * Looks up the id inside a given view, such as a counter or a list row, rather than the whole
     * window.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }
}
