/*
 * Drives the invite and thanks screens against a local WeplantServer and checks both the UI and
 * the server's state. setUp creates three users, stores the first as the app's login, and gives
 * the third an answer so it shows as the suggested expert. Each test opens a question or answer,
 * clicks through the intro, invite, search, pay and thanks screens, and hands each child's result
 * back with receiveResult. It then checks the screen text against server balances, invitedUids,
 * focusUids and thanks. Balances are in hundredths of a yuan: a 5元 thanks moves 500.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.lorberen.client.Flow;
import com.lorberen.client.R;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.server.WeplantServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.lorberen.client.app.activity.PostScreens.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs of inviting people to answer and of thanking an author with money, from a timeline row. */
@RunWith(RobolectricTestRunner.class)
public class InviteThanksJobsTest {
    /**
     * JUnit makes a new instance for each test, so every test gets its own server, started in
     * setUp and shut down in tearDown.
     */
    private final WeplantServer server = new WeplantServer();
    private long me, asker, expert;

    @Before
    public void setUp() throws Exception {
        server.start();
        ApiData.SignIn signIn = new ApiData.SignIn();
        signIn.phone = "13800000001";
        signIn.name = "种植户";
        // The chained assignment stores the new uid both in me and in the sign-in record, and the
        // server-issued token lets the app's API calls act as that user.
        signIn.uid = me = server.createUser(signIn.phone, "secret1", signIn.name);
        signIn.token = server.newToken(me);
        // The login must be saved before any screen is built, or the screens would run signed out.
        ApiTools.getInstance().saveLoginData(signIn);
        asker = server.createUser("13800000002", "secret1", "老王");
        // 回答过别的问题的人是推荐的专家
        expert = server.createUser("13800000003", "secret1", "农技员");
        // The answer sits on a question of the asker that no test opens, so the expert is
        // suggested on every new question without owning it.
        server.createAnswer(server.createQuestion(asker, "苹果套袋", ""), expert, "<p>花后一月</p>", "");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The question's detail screen, opened from its row at the top of the timeline */
    private Activity question(String title) throws Exception {
        // home, open, find, await, click, text and toast come from PostScreens; here the detail is
        // opened from the row whose tvTitle shows the title.
        HomeActivity home = home(title);
        Activity detail = open(home, find(home, R.id.tvTitle, title), R.id.tvTitle);
        // sv_client becomes visible only once the detail has loaded, so later clicks hit a filled
        // screen.
        await(() -> detail.findViewById(R.id.sv_client).isShown());
        return detail;
    }

    /** Invite the suggested expert and a searched user; following the question stays on. */
    @Test
    public void inviteSuggestedExpertAndSearchedUser() throws Exception {
        long li = server.createUser("13800000004", "secret1", "小李");
        long qid = server.createQuestion(asker, "梨树黑星病", "");
        Activity detail = question("梨树黑星病");
        detail.findViewById(R.id.btn_focus_question).performClick();
        // Following is sent to the server asynchronously; await polls until the server lists me
        // among the question's followers.
        await(() -> server.posts().post(qid).focusUids.contains(me));

        Activity invite = click(detail, detail.findViewById(R.id.btn_invite_bottom));
        // Only suggested experts appear in container_hot_invites, and only the expert has
        // answered, so the single "邀请" button there belongs to them.
        TextView expertButton = find(invite.findViewById(R.id.container_hot_invites), R.id.btn_invite, "邀请");
        expertButton.performClick();
        // Both sides must agree before going on: the server records the invite and the same row's
        // button turns to "已邀请".
        await(() -> server.posts().post(qid).invitedUids.contains(expert)
                && find(invite.findViewById(R.id.container_hot_invites), R.id.btn_invite, "已邀请") != null);

        // 搜索要邀请的人
        Activity search = click(invite, invite.findViewById(R.id.tv_search));
        EditText keyword = search.findViewById(R.id.et_keyword);
        keyword.setText("小李");
        // Sending IME_ACTION_SEARCH to the field starts the keyword search the way the keyboard's
        // search key does.
        keyword.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> find(search, R.id.btn_invite, "邀请") != null);
        find(search, R.id.btn_invite, "邀请").performClick();
        await(() -> server.posts().post(qid).invitedUids.contains(li));

        // 回到问题：仍然想知道答案
        shadowOf(invite).receiveResult(shadowOf(invite).getNextStartedActivityForResult().intent,
                shadowOf(search).getResultCode(), null);
        // Results travel back innermost first: the search screen's code goes to the invite screen,
        // then the invite screen's code goes to the detail, which then refreshes its followers
        // line.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
                shadowOf(invite).getResultCode(), null);
        await(() -> text(detail, R.id.tv_focused_user).contains("种植户"));
        assertTrue(server.posts().post(qid).focusUids.contains(me));
    }

    /** The pay dialog the screen shows */
    private static View payDialog(Activity aty) throws Exception {
        // The cast needs a support FragmentActivity; the pay dialog is the support fragment tagged
        // "confirm".
        FragmentManager fm = ((FragmentActivity) aty).getSupportFragmentManager();
        // The fragment exists before its view is made, so the wait covers both, or getView() would
        // return null.
        await(() -> fm.findFragmentByTag("confirm") != null && fm.findFragmentByTag("confirm").getView() != null);
        return fm.findFragmentByTag("confirm").getView();
    }

    /**
     * The one-click invite: the first time an intro; its fee paid from the wallet invites the suggested experts.
     * A fee that changed before paying (another expert turned up) is refused (406) and the code's own text shown.
     */
    @Test
    public void oneClickInvitePaysTheFeeAndARefusedPaymentShowsTheCodesText() throws Exception {
        // With 1000 credited and a fee of 100 for the one suggested expert, the wallet should hold
        // 900 afterwards.
        server.credit(me, 1000, "充值");
        long qid = server.createQuestion(asker, "桃树流胶", "");
        Activity detail = question("桃树流胶");

        Activity intro = click(detail, detail.findViewById(R.id.btn_invite));
        // The first one-click invite shows an intro screen instead of the pay dialog.
        assertTrue(intro instanceof SimpleIntroActivity);
        intro.findViewById(R.id.tv_button).performClick();
        // Handing the intro's result code back to the detail is what makes the pay dialog appear.
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
                shadowOf(intro).getResultCode(), null);
        payDialog(detail).findViewById(R.id.btn_ok).performClick();
        await(() -> "已发出邀请".equals(text(detail, R.id.btn_invite)));
        // The button is disabled after inviting, so a second tap cannot pay the fee again.
        assertFalse(detail.findViewById(R.id.btn_invite).isEnabled());
        assertEquals(900, server.balance(me));
        assertTrue(server.posts().post(qid).invitedUids.contains(expert));

        // 另一个问题：报价之后又多了一位专家，按旧的费用支付被拒绝
        long qid2 = server.createQuestion(asker, "李子疮痂病", "");
        Activity detail2 = question("李子疮痂病");
        detail2.findViewById(R.id.btn_invite).performClick();
        // The dialog now shows a fee quoted for one expert; the next two lines add a second expert
        // after the quote, so the fee sent on OK no longer matches the server's.
        View pay = payDialog(detail2);
        long other = server.createUser("13800000005", "secret1", "老张");
        server.createAnswer(server.createQuestion(asker, "樱桃裂果", ""), other, "<p>避雨</p>", "");
        pay.findViewById(R.id.btn_ok).performClick();
        // The server refuses the stale fee with 406, and the app shows its own text for that code
        // instead of a server message.
        await(() -> "服务器进水了，请联系小秘书~".equals(toast()));
        assertEquals("一键邀请", text(detail2, R.id.btn_invite));
        assertEquals(900, server.balance(me));
        // After the refusal nothing changes: the button keeps its label, the balance stays at 900
        // and nobody is invited.
        assertTrue(server.posts().post(qid2).invitedUids.isEmpty());
    }

    /** Thank the asker with 5 yuan from the wallet; the button turns to "已感谢" and the money moves. */
    @Test
    public void thankTheAskerFromTheWallet() throws Exception {
        server.credit(me, 2000, "充值");
        server.createQuestion(asker, "大棚怎么通风", "");
        Activity detail = question("大棚怎么通风");

        Activity thanks = click(detail, detail.findViewById(R.id.btn_appreciate));
        assertEquals("老王", text(thanks, R.id.tv_user_name));
        // Settling lets the thanks screen finish its pending work before the amount choices are
        // searched.
        Flow.settle();
        find(thanks, 0, "5元").performClick();
        payDialog(thanks).findViewById(R.id.btn_ok).performClick();
        // The thanks screen finishes only after a successful payment; its result code and intent
        // are then passed to the detail.
        await(thanks::isFinishing);
        shadowOf(detail).receiveResult(shadowOf(detail).getNextStartedActivityForResult().intent,
                shadowOf(thanks).getResultCode(), shadowOf(thanks).getResultIntent());
        assertEquals("已感谢", text(detail, R.id.btn_appreciate));
        // 2000 credited minus the 500 paid leaves 1500, and the asker receives the same 500.
        assertEquals(1500, server.balance(me));
        assertEquals(500, server.balance(asker));
    }

    /**
     * Thanking with 10 yuan or more needs the wallet password: a wrong one is refused and nothing moves, the right one
     * pays and puts me at the head of the answer's thanks. My own answer can't be thanked.
     */
    @Test
    public void largeThanksNeedThePasswordAndMyOwnAnswerCantBeThanked() throws Exception {
        server.credit(me, 2000, "充值");
        long qid = server.createQuestion(asker, "韭菜根蛆", "");
        long aid = server.createAnswer(qid, expert, "<p>灌根</p>", "");
        // The answer screen is built directly from its intent instead of through the timeline.
        AnswerDetailActivity answer = Robolectric.buildActivity(AnswerDetailActivity.class,
                AnswerDetailActivity.newIntent(RuntimeEnvironment.getApplication(), aid)).setup().get();
        await(() -> answer.findViewById(R.id.sv_client).isShown());

        Activity thanks = click(answer, answer.findViewById(R.id.btn_appreciate));
        Flow.settle();
        find(thanks, 0, "10元").performClick();
        View pay = payDialog(thanks);
        // For 10元 the OK button stays disabled until a wallet password is typed.
        assertFalse(pay.findViewById(R.id.btn_ok).isEnabled());
        ((EditText) pay.findViewById(R.id.et_wallet_password)).setText("wrong12");
        pay.findViewById(R.id.btn_ok).performClick();
        await(() -> "支付密码错误".equals(toast()));
        // The wrong password moves no money: the balance is still 2000 and the answer has no
        // thanks.
        assertEquals(2000, server.balance(me));
        assertTrue(server.posts().answer(aid).thanks.isEmpty());

        ((EditText) pay.findViewById(R.id.et_wallet_password)).setText("secret1");
        // The same dialog is reused with the password me was created with, and this time the 1000
        // is paid.
        pay.findViewById(R.id.btn_ok).performClick();
        await(thanks::isFinishing);
        assertEquals(1000, server.balance(expert));
        // The result is delivered straight to onActivityResult with REQUEST_APPRECIATED, the
        // request code the answer screen expects.
        answer.onActivityResult(AnswerDetailActivity.REQUEST_APPRECIATED, shadowOf(thanks).getResultCode(),
                shadowOf(thanks).getResultIntent());
        await(() -> find(answer.findViewById(R.id.container_detail_appreciates), R.id.tv_info, "种植户感谢了") != null);
        // The thanks line shows the amount with two decimals, so 1000 appears as 10.00.
        assertTrue(text(answer, R.id.tv_info).contains("10.00"));

        long mine = server.createAnswer(server.createQuestion(asker, "蒜苗黄尖", ""), me, "<p>缺硫</p>", "");
        AnswerDetailActivity myAnswer = Robolectric.buildActivity(AnswerDetailActivity.class,
                AnswerDetailActivity.newIntent(RuntimeEnvironment.getApplication(), mine)).setup().get();
        await(() -> myAnswer.findViewById(R.id.sv_client).isShown());
        // On my own answer the tap only shows a toast: no thanks screen is started, as the null
        // next-started intent shows.
        myAnswer.findViewById(R.id.btn_appreciate).performClick();
        assertEquals("您不能感谢自己哦~", toast());
        assertEquals(null, shadowOf(myAnswer).getNextStartedActivity());
    }
}
