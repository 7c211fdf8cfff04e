/*
 * Signs a user in against a local WeplantServer, opens the Me tab of HomeActivity and follows each
 * started screen with Flow.follow. One test sends feedback from Settings and checks what the
 * server stored. The other seeds invitees and checks the prize pool, the ranking, my invitee list
 * and the rules page. texts gathers the text of every TextView with one id, and lastToast reads
 * the app's custom toast, so tests can compare what the screens show.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorberen.client.Flow;
import com.lorberen.client.R;
import com.lorberen.client.SignedInHome;
import com.lorberen.client.server.SocialState;
import com.lorberen.client.server.WeplantServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lorberen.client.SignedInHome.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs reached from the Me tab: feedback from Settings, inviting friends and the prize pool. */
@RunWith(RobolectricTestRunner.class)
public class MeTabJobsTest {
    /**
     * Each test instance gets its own server, started in setUp and shut down in tearDown.
     */
    private final WeplantServer server = new WeplantServer();
    private long me;

    @Before
    public void setUp() throws Exception {
        server.start();
        me = SignedInHome.signIn(server, "13800000001", "种植户");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Throws ClassCastException when the view with that id is not a TextView.
     */
    private static String text(Activity aty, int id) {
        return ((TextView) aty.findViewById(id)).getText().toString();
    }

    /** 视图树中 id 为 id 的 TextView 的文字，按先后 */
    private static List<String> texts(View view, int id) {
        // The view is visited before its children and children in index order, so the list follows
        // layout order; the ranking list gives [老王, 种植户], top rank first.
        List<String> found = new ArrayList<>();
        if (view.getId() == id && view instanceof TextView) {
            found.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                found.addAll(texts(((ViewGroup) view).getChildAt(i), id));
            }
        }
        return found;
    }

    /** 最近一个 Toast 的文字（Tst 的 Toast 是自定义视图，文字在其中最后一个 TextView 里） */
    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        ViewGroup layout = (ViewGroup) toast.getView();
        // Throws if no toast has been shown, since getLatestToast then has nothing to return.
        return ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString();
    }

    private static HomeActivity openMe() throws Exception {
        HomeActivity home = SignedInHome.start();
        home.findViewById(R.id.rb_user).performClick();
        // Settling lets the Me tab's views appear before tests click on them.
        Flow.settle();
        return home;
    }

    @Test
    public void feedbackFromSettingsRefusesTooShortTextThenSendsTheBugReport() throws Exception {
        HomeActivity home = openMe();
        home.findViewById(R.id.setting).performClick();
        Activity setting = Flow.follow(home);
        setting.findViewById(R.id.srv_feedback).performClick();
        Activity feedback = Flow.follow(setting);

        EditText detail = feedback.findViewById(R.id.et_detail);
        detail.setText("闪退了");
        feedback.findViewById(R.id.tvRight).performClick();
        // "闪退了" has 3 characters, under the minimum of 5, so the feedback is refused and nothing
        // is sent.
        assertEquals("请至少输入5个字", lastToast());

        ((RadioButton) feedback.findViewById(R.id.rb_program_bug)).performClick();
        // With the program-bug type chosen and 8 characters, the feedback is sent and stored with
        // the type "程序错误".
        detail.setText("点开图片就闪退了");
        feedback.findViewById(R.id.tvRight).performClick();
        // The feedback screen finishes only after the server accepts the report.
        await(feedback::isFinishing);
        assertEquals(1, server.feedbacks().size());
        SocialState.Feedback sent = server.feedbacks().get(0);
        assertEquals(me, sent.uid);
        assertEquals("程序错误", sent.type);
        assertEquals("点开图片就闪退了", sent.content);
    }

    @Test
    public void invitationShowsThePoolMyRankMyInviteesAndTheRules() throws Exception {
        server.setPrizeFund("500");
        long wang = server.createUser("13800000002", "secret1", "老王");
        // 老王 gets 10 invitees and me gets 2, which sets both the count of qualified users and the
        // ranking.
        for (int i = 0; i < 10; i++) {
            server.signUpInvited(wang, "1390000000" + i, "secret1", "老王的朋友" + i);
        }
        server.signUpInvited(me, "13700000001", "secret1", "小李");
        server.signUpInvited(me, "13700000002", "secret1", "小张");

        HomeActivity home = openMe();
        home.findViewById(R.id.invitation_register).performClick();
        Activity invite = Flow.follow(home);
        await(() -> "奖金池：500元".equals(text(invite, R.id.tv_prize_pool)));
        invite.findViewById(R.id.tv_prize_pool).performClick();
        Activity pool = Flow.follow(invite);
        // One user, 老王 with 10 invitees, qualifies; me has 2 and needs 8 more, so 2 + 8 = 10 is
        // the mark the screen reports.
        assertEquals("已有 1 人获得奖金分配资格\n你还需要邀请 8 人，就可拥有分配资格", text(pool, R.id.tv_count_rise));
        // Ranked by invitee count, me with 2 comes second behind 老王 with 10.
        assertEquals("我的排名 2", text(pool, R.id.tv_my_place));
        assertEquals(Arrays.asList("老王", "种植户"), texts(pool.findViewById(R.id.rvf_ranking_list), R.id.tv_name));

        pool.findViewById(R.id.tv_count_invited).performClick();
        Activity invitees = Flow.follow(pool);
        // The wait covers both invitee rows; the check uses containsAll because the order is not
        // asserted.
        await(() -> texts(invitees.getWindow().getDecorView(), R.id.tv1).size() == 2);
        assertEquals("我邀请的用户", text(invitees, R.id.tvCenter));
        assertTrue(texts(invitees.getWindow().getDecorView(), R.id.tv1).containsAll(Arrays.asList("小李", "小张")));

        // The invite screen is still alive under the pool screens, so its rules button can be
        // tapped here.
        invite.findViewById(R.id.tvRight).performClick();
        // getNextStartedActivity only reads the intent the tap started; WebActivity is never
        // built, so only its class and title extra are checked.
        Intent rules = shadowOf(invite).getNextStartedActivity();
        assertEquals(WebActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals("活动规则", rules.getStringExtra("title"));
    }
}
