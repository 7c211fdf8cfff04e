/*
 * Exercises wallet, payment and red-envelope screens end to end against a local test server that
 * holds balances in cents for a signed-in user. Each test opens screens the way a user would and
 * steps from one to the next with follow and SignedInHome.nextScreen. deliverResult hands a
 * finished child's result back, and texts, clickText and lastToast read the screens. Payments go
 * through a dialog fragment tagged confirm. Assertions then compare toasts and the server balance;
 * for example, 5000 cents less a 20 yuan envelope leaves 3000.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CollapsingToolbarLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorberen.client.Flow;
import com.lorberen.client.R;
import com.lorberen.client.SignedInHome;
import com.lorberen.client.app.bean.Enum.StickyType;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.server.WeplantServer;
import com.lorberen.client.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.zhy.utils.SPUtils;

import butterknife.internal.DebouncingOnClickListener;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static com.lorberen.client.Flow.follow;
import static com.lorberen.client.SignedInHome.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Wallet, payment and red-envelope jobs from Me > Wallet, the "+" menu and a feed row, against the server's
 * stand-in. Billing is not rebuilt: a balance comes only from test code (server.credit) or from other users' money.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    /** SignedInHome.signIn 给用户设的密码，也是付款时的支付密码 */
    private static final String PASSWORD = "secret1";

    private final WeplantServer server = new WeplantServer();
    /**
     * Id returned by signIn, used to credit the user and to read the balance on the server.
     */
    private long uid;

    @Before
    public void setUp() throws Exception {
        // ButterKnife 的 @OnClick 点一次后关上一个静态开关，到主线程的下一轮才打开；测试之间主线程的队列被清空，
        // 前一个测试若以这样的点击结束，开关就一直关着，这里的点击都会被忽略
        Field enabled = DebouncingOnClickListener.class.getDeclaredField("enabled");
        enabled.setAccessible(true);
        // The field is static, so null serves as the target object.
        enabled.setBoolean(null, true);
        server.start();
        uid = SignedInHome.signIn(server, "13800000001", "种植户");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** 界面上看得见的全部文字 */
    private static List<String> texts(Activity aty) {
        List<String> texts = new ArrayList<>();
        // Walks the whole view tree of the activity's window, starting from its decor view.
        collect(aty.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        // isShown also checks ancestors, so a hidden view ends the walk for its whole subtree.
        if (!view.isShown()) return;
        // Empty texts are left out, so the list holds only visible words such as labels and
        // amounts.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static String text(Activity aty, int id) {
        return ((TextView) aty.findViewById(id)).getText().toString();
    }

    private static void type(Activity aty, int id, String text) {
        ((EditText) aty.findViewById(id)).setText(text);
    }

    /** 点界面上文字为 text 的那个视图 */
    private static void clickText(Activity aty, String text) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches by case-insensitive containment. The loop therefore keeps only
        // a shown view whose text is exactly equal, and the first such view is clicked.
        aty.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown() && ((TextView) v).getText().toString().equals(text)) {
                v.performClick();
                return;
            }
        }
        // If nothing shown has exactly that text, the test fails instead of clicking nothing.
        throw new AssertionError("no view shows " + text);
    }

    /** 最近一个 Toast 的文字（Tst 的 Toast 是自定义视图，文字在最后一个 TextView 里） */
    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            // Null when no toast has been shown.
            return null;
        }
        ViewGroup layout = (ViewGroup) toast.getView();
        return ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString();
    }

    private static void confirmDialog() {
        // Clicks the positive button of the most recent alert dialog, which is the confirmation
        // step before a withdrawal is sent.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** 把 child 结束时的结果交给启动它的 parent，如同系统所做 */
    private static void deliverResult(Activity parent, Activity child) {
        // Only a finishing child has a final result to deliver.
        assertTrue(child.isFinishing());
        // The child's own start intent identifies the request, followed by the result code and
        // data the child set.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    private static HomeActivity openHome() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        Flow.settle();
        return home;
    }

    /** 首页的"我" */
    private static HomeActivity openMe() throws Exception {
        HomeActivity home = openHome();
        // rb_user is the Me tab on Home.
        home.findViewById(R.id.rb_user).performClick();
        Flow.settle();
        return home;
    }

    /** 首页 -> "我" -> 钱包 */
    private MyWalletActivity openWallet() throws Exception {
        HomeActivity home = openMe();
        home.findViewById(R.id.wallet).performClick();
        return (MyWalletActivity) follow(home);
    }

    private static void clickToolbarMenu(Activity aty, int itemId) throws Exception {
        Toolbar toolbar = aty.findViewById(R.id.toolbar);
        // The toolbar menu may be filled in after setup, so the test waits for the item before
        // firing it.
        await(() -> toolbar.getMenu().findItem(itemId) != null);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
    }

    @Test
    public void walletShowsBalanceIncomeAndHelp() throws Exception {
        // 1250 cents shows as 12.5 for the balance and as + 12.5 on the income row.
        server.credit(uid, 1250, "测试入账");
        server.addWalletHelp("如何提现？", "余额满10元可提现到支付宝");
        MyWalletActivity wallet = openWallet();
        await(() -> texts(wallet).contains("测试入账"));
        assertTrue(texts(wallet).contains("12.5"));
        assertTrue(texts(wallet).contains("+ 12.5"));
        // 标题只在标题栏里，不在展开的头部上
        assertFalse(((CollapsingToolbarLayout) wallet.findViewById(R.id.collapsing_toolbar)).isTitleEnabled());
        assertEquals("我的钱包", ((Toolbar) wallet.findViewById(R.id.toolbar)).getTitle().toString());

        clickToolbarMenu(wallet, R.id.wallet_help);
        Activity help = follow(wallet);
        await(() -> texts(help).contains("如何提现？"));
    }

    @Test
    public void rechargeByAlipayStaysUnpaidAndAWechatPayResultReturnsToTheWallet() throws Exception {
        MyWalletActivity wallet = openWallet();
        await(() -> texts(wallet).contains("收入合计"));
        // Recharge starts RechargeActivity. Its intent is built into a controller so that the
        // screen can later be paused and stopped as if covered.
        clickText(wallet, "充值");
        ActivityController<RechargeActivity> recharge =
                Robolectric.buildActivity(RechargeActivity.class, SignedInHome.nextScreen(wallet)).setup();
        // 没有安装微信：说明原因并改选支付宝；支付宝的替身回答未支付，界面留着，余额不变
        RadioButton wechat = recharge.get().findViewById(R.id.rb_wechat);
        assertFalse(wechat.isEnabled());
        assertEquals("微信支付（没有安装微信）", wechat.getText().toString());
        // A lone dot is not an amount, so OK stays disabled.
        type(recharge.get(), R.id.et_amount, ".");
        assertFalse(recharge.get().findViewById(R.id.btn_ok).isEnabled());
        type(recharge.get(), R.id.et_amount, "20");
        recharge.get().findViewById(R.id.btn_ok).performClick();
        Flow.settle();
        assertFalse(recharge.get().isFinishing());
        assertEquals(0, server.balance(uid));

        // 微信支付时本页被微信盖住；微信把结果发给 App 的 WXPayEntryActivity，由它转给本页
        recharge.pause().stop();
        // A successful pay response, packed into a bundle in the SDK's message format and
        // addressed to the app's WXPayEntryActivity.
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        MMessageActV2.Args fromWechat = new MMessageActV2.Args();
        fromWechat.targetPkgName = wallet.getPackageName();
        fromWechat.targetClassName = WXPayEntryActivity.class.getName();
        fromWechat.bundle = new Bundle();
        resp.toBundle(fromWechat.bundle);
        fromWechat.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        fromWechat.content = "weixin://sendresp";
        // The intent that send starts is taken as the next screen, and WXPayEntryActivity is built
        // from it so that it forwards the response to the recharge screen.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), fromWechat);
        Robolectric.buildActivity(WXPayEntryActivity.class, SignedInHome.nextScreen(recharge.get())).setup();
        // The recharge screen has set RESULT_OK from the forwarded pay response.
        assertEquals(Activity.RESULT_OK, shadowOf(recharge.get()).getResultCode());
        deliverResult(wallet, recharge.get());
        // On receiving that result, the wallet starts MyWalletActivity again.
        assertEquals(MyWalletActivity.class.getName(), SignedInHome.nextScreen(wallet).getComponent().getClassName());
    }

    @Test
    public void withdrawToAlipayTakesTheAmountOffTheBalance() throws Exception {
        // 5000 cents is 50 yuan, and withdrawing 20 yuan leaves 3000 cents.
        server.credit(uid, 5000, "测试入账");
        MyWalletActivity wallet = openWallet();
        await(() -> texts(wallet).contains("50"));
        clickText(wallet, "提现");
        Activity choice = follow(wallet);
        choice.findViewById(R.id.account_alipay).performClick();
        Activity draw = follow(choice);
        type(draw, R.id.et_alipay_account, "13800000001");
        type(draw, R.id.et_alipay_name, "张三");
        type(draw, R.id.et_amount, "20");
        // The amount after the fee for 20 is 18, so a tenth is taken off.
        assertEquals("18", text(draw, R.id.tv_amount_taxed));
        draw.findViewById(R.id.btn_ok).performClick();
        confirmDialog();
        await(draw::isFinishing);
        assertEquals("提现请求已提交", lastToast());
        assertEquals(3000, server.balance(uid));
        // Results pass back in order: from the withdraw form to the account choice, then from the
        // choice to the wallet, which then starts MyWalletActivity again.
        deliverResult(choice, draw);
        deliverResult(wallet, choice);
        assertEquals(MyWalletActivity.class.getName(), SignedInHome.nextScreen(wallet).getComponent().getClassName());
    }

    @Test
    public void flowMateExchangesForwardingEarningsIntoTheWallet() throws Exception {
        // The user's question gets 120 forwarded reads, the user is approved as flow mate, and one
        // earning period pays 1250 cents for those 120 reads.
        long qid = server.createQuestion(uid, "番茄叶子发黄怎么办", "");
        server.forwardRead(uid, qid, 120);
        server.approveFlowMate(uid);
        server.addFlowEarning(uid, "2026-12-07", "2026-12-13", 120, 1250);
        HomeActivity home = openMe();
        // 首页启动时 loadMe 记下流量主的审核状态
        await(() -> Integer.valueOf(1).equals(SPUtils.getInstance().get("flowmate", 0)));
        home.findViewById(R.id.forward).performClick();
        Activity forwards = follow(home);
        await(() -> texts(forwards).contains("番茄叶子发黄怎么办"));
        assertTrue(texts(forwards).contains("120"));

        clickText(forwards, "兑换流量");
        Activity cash = follow(forwards);
        // The 1250-cent earning is offered as 12.5 yuan, and exchanging it moves all of it into
        // the balance.
        await(() -> texts(cash).contains("可兑换12.5元"));
        // The start and end of the earning period appear on two lines, joined by a newline.
        assertTrue(texts(cash).contains("2026-12-07 至\n2026-12-13"));
        clickText(cash, "可兑换12.5元");
        await(cash::isFinishing);
        assertEquals("兑换成功", lastToast());
        assertEquals(1250, server.balance(uid));

        // A new exchange screen is opened to reach the records list, which shows the exchange as +
        // 12.5.
        clickText(forwards, "兑换流量");
        Activity cashAgain = follow(forwards);
        clickText(cashAgain, "兑换记录");
        Activity records = follow(cashAgain);
        await(() -> texts(records).contains("+ 12.5"));
        assertTrue(texts(records).contains("流量兑换"));
    }

    /** 在付款弹窗中输入支付密码并确认 */
    private static void confirmPay(FragmentActivity aty, String password) throws Exception {
        // The confirm dialog fragment appears after the click is handled, so the test waits for
        // its tag before reading its view.
        await(() -> aty.getSupportFragmentManager().findFragmentByTag("confirm") != null);
        View dialog = aty.getSupportFragmentManager().findFragmentByTag("confirm").getView();
        ((EditText) dialog.findViewById(R.id.et_wallet_password)).setText(password);
        dialog.findViewById(R.id.btn_ok).performClick();
    }

    @Test
    public void publishAnEnvelopeFromThePlusMenuPaysFromTheWalletAndOffersToShareIt() throws Exception {
        server.credit(uid, 5000, "测试入账");
        HomeActivity home = openHome();
        // The plus button sits on the timeline fragment. Its menu's red envelope item ends with a
        // result on which Home opens the publish screen.
        home.getSupportFragmentManager().findFragmentByTag("timeline").getView().findViewById(R.id.ivRight).performClick();
        Activity menu = follow(home);
        menu.findViewById(R.id.tvRedEnvelop).performClick();
        deliverResult(home, menu);
        FragmentActivity publish = (FragmentActivity) follow(home);
        // Two envelopes totalling 20 yuan make the send button show that total.
        type(publish, R.id.et_num, "2");
        type(publish, R.id.et_balance, "20");
        type(publish, R.id.et_wish_msg, "新年快乐");
        await(() -> publish.findViewById(R.id.btn_send).isEnabled());
        assertEquals("塞钱 ￥20元", text(publish, R.id.btn_send));
        Flow.settle();
        publish.findViewById(R.id.btn_send).performClick();
        confirmPay(publish, PASSWORD);
        await(publish::isFinishing);
        // 50 yuan less 20 leaves 3000 cents.
        assertEquals(3000, server.balance(uid));

        // 发出后：时间流顶上多了这个红包，并提示分享；分享打开分享面板
        deliverResult(home, publish);
        Activity tip = follow(home);
        Flow.settle();
        assertTrue(texts(home).contains("新年快乐"));
        clickText(tip, "分享");
        deliverResult(home, tip);
        assertTrue(follow(home) instanceof ShareBoardActivity);
    }

    @Test
    public void grabAnEnvelopeFromAFeedRowThankTheSenderAndFindItInMyEnvelopes() throws Exception {
        long sender = server.createUser("13900000002", "secret2", "老农");
        server.credit(sender, 1000, "测试入账");
        // The sender spreads 1000 cents at random over 2 envelopes with no key.
        server.publishEnvelope(sender, "random", 2, 1000, "", "恭喜发财");
        HomeActivity home = openHome();
        await(() -> texts(home).contains("恭喜发财"));
        // widget_envelop is the envelope row in the feed; an envelope without a key opens the
        // plain grab screen.
        home.findViewById(R.id.widget_envelop).performClick();
        Activity grab = follow(home);
        assertTrue(grab instanceof GrabNormalActivity);
        grab.findViewById(R.id.iv_grab).performClick();
        await(grab::isFinishing);
        deliverResult(home, grab);

        // 抢到的金额入了钱包；金额列表里我的那行可以写感言，发表后打开红包详情
        Activity amounts = follow(grab);
        long grabbed = server.balance(uid);
        // With 1000 cents in two shares and at least 10 cents in each, one share lies between 10
        // and 990 cents.
        assertTrue(grabbed >= 10 && grabbed <= 990);
        // The amount shown is the grabbed cents divided by 100, passed through niceFormat,
        // followed by yuan.
        assertTrue(texts(amounts).contains(StringUtil.niceFormat(grabbed / 100.0) + "元"));
        assertTrue(texts(amounts).contains("已领取1/2个"));
        // Writing a thanks opens an input screen. Publishing it makes the amounts list open the
        // envelope detail, which then shows the thanks.
        clickText(amounts, "写感言");
        Activity input = follow(amounts);
        type(input, R.id.etContent, "谢谢老农");
        clickText(input, "发表");
        Activity detail = follow(amounts);
        await(() -> texts(detail).contains("谢谢老农"));

        home.findViewById(R.id.rb_user).performClick();
        Flow.settle();
        home.findViewById(R.id.wallet).performClick();
        MyWalletActivity wallet = (MyWalletActivity) follow(home);
        // The red_envelope toolbar item lists the user's envelopes, where the grabbed one appears
        // with the sender and the amount.
        clickToolbarMenu(wallet, R.id.red_envelope);
        Activity mine = follow(wallet);
        await(() -> texts(mine).contains("老农"));
        assertTrue(texts(mine).contains(StringUtil.niceFormat(grabbed / 100.0)));
    }

    @Test
    public void payToPinAPostFromItsFeedRowForTheFansOfTheAuthorAndOfAPickedUser() throws Exception {
        long author = server.createUser("13900000002", "secret2", "老农");
        long picked = server.createUser("13900000003", "secret3", "张三");
        // Two fans follow the author and one follows the user picked later, so the pin coverage
        // goes from 2 to 3.
        server.follow(server.createUser("13900000004", "secret4", "粉丝甲"), author);
        server.follow(server.createUser("13900000005", "secret5", "粉丝乙"), author);
        server.follow(server.createUser("13900000006", "secret6", "粉丝丙"), picked);
        server.createQuestion(author, "番茄怎么施肥", "");
        server.credit(uid, 1000, "测试入账");
        HomeActivity home = openHome();
        await(() -> texts(home).contains("番茄怎么施肥"));
        home.findViewById(R.id.btn_option).performClick();
        await(() -> ShadowDialog.getLatestDialog() != null);
        ListView options = ShadowDialog.getLatestDialog().findViewById(R.id.listview);
        // The second option in the row's menu is the pin option.
        assertEquals("置顶此问题", options.getItemAtPosition(1));
        options.performItemClick(options.getChildAt(1), 1, 1);
        Activity sticky = follow(home);
        // Pinning costs 0.1 yuan for each covered fan, so the author's 2 fans make 0.2.
        await(() -> texts(sticky).contains("合计 ：￥0.2"));
        assertTrue(texts(sticky).contains("有效覆盖人数：2 人"));

        // "更多"：搜索并选中张三，他的粉丝也计入
        sticky.findViewById(R.id.ctv_more_btn).performClick();
        Activity select = follow(sticky);
        type(select, R.id.et_keyword, "张三");
        RecyclerView users = select.findViewById(R.id.rvf_user_list);
        await(() -> users.findViewById(R.id.tv_name) != null);
        assertEquals("张三", text(select, R.id.tv_name));
        users.findContainingItemView(users.findViewById(R.id.tv_name)).performClick();
        // Backing out of the picker ends it, and its result carries the picked user back to the
        // pin screen.
        select.onBackPressed();
        deliverResult(sticky, select);
        // The picked user's fan raises the coverage to 3 and the total to 0.3.
        await(() -> texts(sticky).contains("合计 ：￥0.3"));
        assertTrue(texts(sticky).contains("有效覆盖人数：3 人"));

        clickText(sticky, "支付");
        confirmPay((FragmentActivity) sticky, PASSWORD);
        await(sticky::isFinishing);
        assertEquals("操作成功", lastToast());
        // 1000 cents less 30 for 3 fans leaves 970.
        assertEquals(970, server.balance(uid));
    }

    /** 提现的金额检查：余额不足 10 元不能提现；金额须在 10 元和余额之间、至多两位小数；余额不够时服务器拒绝 */
    @Test
    public void withdrawRefusesSmallBalancesAmountsOutOfRangeAndWhatTheBalanceDoesNotCover() throws Exception {
        // 999 cents is 9.99 yuan, below the 10 yuan minimum, so the wallet shows a dialog and
        // starts no screen.
        server.credit(uid, 999, "测试入账");
        MyWalletActivity wallet = Robolectric.buildActivity(MyWalletActivity.class).setup().get();
        await(() -> texts(wallet).contains("9.99"));
        clickText(wallet, "提现");
        assertEquals("您的账户余额不足10元，无法提现",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(shadowOf(wallet).getNextStartedActivity());

        // 提现页按打开时的余额 50 元检查；服务器上的余额其实只有 9.99 元
        Activity draw = Robolectric.buildActivity(DrawCashActivity.class,
                DrawCashActivity.newIntent(wallet, 50f)).setup().get();
        type(draw, R.id.et_alipay_account, "13800000001");
        type(draw, R.id.et_alipay_name, "张三");
        // Each amount breaks one rule: under 10, over the 50 passed in, three decimals, and no
        // number at all.
        for (String amount : new String[]{"9.99", "50.01", "10.001", "."}) {
            type(draw, R.id.et_amount, amount);
            assertFalse(amount, draw.findViewById(R.id.btn_ok).isEnabled());
        }
        type(draw, R.id.et_amount, "10");
        assertTrue(draw.findViewById(R.id.btn_ok).isEnabled());
        // An account that is neither a phone number nor an email address is refused on the device,
        // before any request is sent.
        type(draw, R.id.et_alipay_account, "zhangsan");
        draw.findViewById(R.id.btn_ok).performClick();
        assertEquals("支付宝帐号格式错误 \n 请输入手机号或电子邮件地址", lastToast());

        // A valid email passes the device checks. The server then refuses 10 yuan against 9.99,
        // and the balance stays at 999.
        type(draw, R.id.et_alipay_account, "zhang@example.com");
        draw.findViewById(R.id.btn_ok).performClick();
        confirmDialog();
        await(() -> "余额不足".equals(lastToast()));
        assertFalse(draw.isFinishing());
        assertEquals(999, server.balance(uid));
    }

    /** 在发红包页填个数和金额并点"塞钱" */
    private static void send(FragmentActivity publish, String count, String amount) throws Exception {
        type(publish, R.id.et_num, count);
        type(publish, R.id.et_balance, amount);
        // The test waits for the form to enable send before clicking it.
        await(() -> publish.findViewById(R.id.btn_send).isEnabled());
        publish.findViewById(R.id.btn_send).performClick();
    }

    /**
     * 付款的规则：每个红包至少 0.1 元；余额支付满 10 元要支付密码，错的被拒绝；不满 10 元不要密码；
     * 余额不够的支付被服务器拒绝（页面上的余额已过时）。
     */
    @Test
    public void envelopePaymentChecksAmountPasswordAndBalance() throws Exception {
        server.credit(uid, 1500, "测试入账");
        FragmentActivity publish = Robolectric.buildActivity(PublishRedEnvelopActivity.class).setup().get();
        Flow.settle();
        // 改换红包类型清空金额：再改个数时不能塞钱
        type(publish, R.id.et_num, "2");
        type(publish, R.id.et_balance, "20");
        Flow.settle();
        publish.findViewById(R.id.tv_toggle_type).performClick();
        Flow.settle();
        type(publish, R.id.et_num, "3");
        Flow.settle();
        assertFalse(publish.findViewById(R.id.btn_send).isEnabled());
        publish.findViewById(R.id.tv_toggle_type).performClick();
        // 0.5 yuan over 10 envelopes is 0.05 each, below the 0.1 minimum.
        send(publish, "10", "0.5");
        assertEquals("单个红包金额不能小于0.1元", lastToast());

        // 12 yuan reaches the 10 yuan threshold, so the dialog asks for a password and OK stays
        // disabled until one is typed.
        send(publish, "1", "12");
        await(() -> publish.getSupportFragmentManager().findFragmentByTag("confirm") != null);
        View dialog = publish.getSupportFragmentManager().findFragmentByTag("confirm").getView();
        assertFalse(dialog.findViewById(R.id.btn_ok).isEnabled());
        confirmPay(publish, "wrong-password");
        await(() -> "支付密码错误".equals(lastToast()));
        // The wrong password is refused and nothing is taken from the 1500 cents.
        assertEquals(1500, server.balance(uid));

        // ivLeft closes the confirm dialog, so the next send can open a fresh one.
        dialog.findViewById(R.id.ivLeft).performClick();
        await(() -> publish.getSupportFragmentManager().findFragmentByTag("confirm") == null);
        // 5 yuan is under 10, so the password field is hidden and OK pays at once; 1500 less 500
        // leaves 1000.
        send(publish, "1", "5");
        await(() -> publish.getSupportFragmentManager().findFragmentByTag("confirm") != null);
        View small = publish.getSupportFragmentManager().findFragmentByTag("confirm").getView();
        assertEquals(View.GONE, small.findViewById(R.id.et_wallet_password).getVisibility());
        small.findViewById(R.id.btn_ok).performClick();
        await(publish::isFinishing);
        assertEquals(1000, server.balance(uid));

        // 另开一页：它读到的余额是 10 元，付款前余额已被别处用掉
        FragmentActivity again = Robolectric.buildActivity(PublishRedEnvelopActivity.class).setup().get();
        Flow.settle();
        // This 500-cent envelope leaves 500 cents on the server, less than the 8 yuan paid next,
        // so that payment is refused and 500 remains.
        server.publishEnvelope(uid, "fixed", 1, 500, "", "先发一个");
        send(again, "1", "8");
        confirmPay(again, PASSWORD);
        await(() -> "余额不足".equals(lastToast()));
        assertFalse(again.isFinishing());
        assertEquals(500, server.balance(uid));
    }

    /** 口令红包要对上口令；抢完后来的人进入失败页，看到原因 */
    @Test
    public void lockedEnvelopeNeedsItsKeyAndAnEmptiedOneShowsWhy() throws Exception {
        long sender = server.createUser("13900000002", "secret2", "老农");
        server.credit(sender, 100, "测试入账");
        // One envelope of 100 cents locked by a key. A wrong key keeps the screen open, and the
        // right key takes all 100 cents.
        long lmid = server.publishEnvelope(sender, "random", 1, 100, "芝麻开门", "猜口令");
        Activity detail = Robolectric.buildActivity(RedEnvelopDetailActivity.class,
                RedEnvelopDetailActivity.newIntent(RuntimeEnvironment.getApplication(), lmid, 0)).setup().get();
        await(() -> texts(detail).contains("猜口令"));
        detail.findViewById(R.id.widget_envelop).performClick();
        Activity locked = follow(detail);
        assertTrue(locked instanceof GrabLockedActivity);
        type(locked, R.id.et_key, "芝麻");
        locked.findViewById(R.id.btn_grab).performClick();
        await(() -> "口令不对，再想想".equals(lastToast()));
        assertFalse(locked.isFinishing());
        type(locked, R.id.et_key, "芝麻开门");
        locked.findViewById(R.id.btn_grab).performClick();
        await(locked::isFinishing);
        assertTrue(follow(locked) instanceof GrabAmountListActivity);
        assertEquals(100, server.balance(uid));

        // A second user signs in. The only envelope is already taken, so the detail screen opens
        // the failure screen.
        SignedInHome.signIn(server, "13900000003", "来晚了");
        Activity late = Robolectric.buildActivity(RedEnvelopDetailActivity.class,
                RedEnvelopDetailActivity.newIntent(RuntimeEnvironment.getApplication(), lmid, 0)).setup().get();
        await(() -> texts(late).contains("猜口令"));
        late.findViewById(R.id.widget_envelop).performClick();
        Activity failed = follow(late);
        assertTrue(failed instanceof GrabFailedActivity);
        assertEquals("手慢了，红包派完了", text(failed, R.id.tv_error_message));
    }

    /** 置顶被拒绝时显示服务器给的原因：两页同时置顶同一帖，后付的那页被拒，不扣钱 */
    @Test
    public void pinningAPostAlreadyPinnedIsRefusedWithTheServersReason() throws Exception {
        long author = server.createUser("13900000002", "secret2", "老农");
        server.follow(server.createUser("13900000004", "secret4", "粉丝甲"), author);
        long qid = server.createQuestion(author, "番茄怎么施肥", "");
        server.credit(uid, 1000, "测试入账");
        // Both pin screens are built from the same intent for the same question, and each shows a
        // total of 0.1 for the author's one fan.
        Intent pin = PayStickyActivity.newIntent(RuntimeEnvironment.getApplication(), qid, StickyType.STICKY_LOCAL);
        FragmentActivity first = Robolectric.buildActivity(PayStickyActivity.class, pin).setup().get();
        FragmentActivity second = Robolectric.buildActivity(PayStickyActivity.class, pin).setup().get();
        await(() -> texts(first).contains("合计 ：￥0.1") && texts(second).contains("合计 ：￥0.1"));
        clickText(first, "支付");
        confirmPay(first, PASSWORD);
        await(first::isFinishing);
        clickText(second, "支付");
        confirmPay(second, PASSWORD);
        await(() -> "此帖已在置顶中".equals(lastToast()));
        assertFalse(second.isFinishing());
        // Only the first payment of 10 cents went through, so 1000 less 10 leaves 990.
        assertEquals(990, server.balance(uid));
    }
}
