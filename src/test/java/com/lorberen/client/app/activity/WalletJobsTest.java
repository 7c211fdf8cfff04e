package com.lorberen.client.app.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorberen.client.Flow;
import com.lorberen.client.R;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.server.WeplantServer;
import com.lorberen.client.wxapi.WXPayEntryActivity;
import com.zhy.utils.SPUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Wallet, payment and red-envelope jobs (issue 9) from Me > Wallet, the "+" menu and a feed row, against the server's
 * stand-in. Billing is not rebuilt: a balance comes only from test code (server.credit) or from other users' money.
 */
@RunWith(RobolectricTestRunner.class)
public class WalletJobsTest {
    private static final String PHONE = "13800000001";
    private static final String PASSWORD = "secret1";

    private final WeplantServer server = new WeplantServer();
    private long uid;

    @Before
    public void setUp() throws Exception {
        server.start();
        uid = signIn(PHONE, PASSWORD, "种植户");
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** 在服务器上建用户并以他登录（ApiTools 是单例，每个测试重新写入） */
    private long signIn(String phone, String password, String name) {
        ApiData.SignIn signIn = new ApiData.SignIn();
        signIn.uid = server.createUser(phone, password, name);
        signIn.token = server.newToken(signIn.uid);
        signIn.name = name;
        signIn.phone = phone;
        ApiTools.getInstance().saveLoginData(signIn);
        return signIn.uid;
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("the screen did not reach the expected state", done.call());
    }

    /** 界面上看得见的全部文字 */
    private static List<String> texts(Activity aty) {
        List<String> texts = new ArrayList<>();
        collect(aty.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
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
        aty.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (v.isShown() && ((TextView) v).getText().toString().equals(text)) {
                v.performClick();
                return;
            }
        }
        throw new AssertionError("no view shows " + text);
    }

    /** 最近一个 Toast 的文字（Tst 的 Toast 是自定义视图，文字在最后一个 TextView 里） */
    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        if (toast == null) {
            return null;
        }
        ViewGroup layout = (ViewGroup) toast.getView();
        return ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString();
    }

    private static void confirmDialog() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** 把 child 结束时的结果交给启动它的 parent，如同系统所做 */
    private static void deliverResult(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    /** 首页的"我" */
    private static HomeActivity openMe() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rb_user).performClick();
        Flow.settle();
        return home;
    }

    /** 首页 -> "我" -> 钱包 */
    private MyWalletActivity openWallet() throws Exception {
        HomeActivity home = openMe();
        home.findViewById(R.id.wallet).performClick();
        return (MyWalletActivity) Flow.follow(home);
    }

    private static void clickToolbarMenu(Activity aty, int itemId) throws Exception {
        Toolbar toolbar = aty.findViewById(R.id.toolbar);
        await(() -> toolbar.getMenu().findItem(itemId) != null);
        toolbar.getMenu().performIdentifierAction(itemId, 0);
    }

    @Test
    public void walletShowsBalanceIncomeAndHelp() throws Exception {
        server.credit(uid, 1250, "测试入账");
        server.addWalletHelp("如何提现？", "余额满10元可提现到支付宝");
        MyWalletActivity wallet = openWallet();
        await(() -> texts(wallet).contains("测试入账"));
        assertTrue(texts(wallet).contains("12.5"));
        assertTrue(texts(wallet).contains("+ 12.5"));

        clickToolbarMenu(wallet, R.id.wallet_help);
        Activity help = Flow.follow(wallet);
        await(() -> texts(help).contains("如何提现？"));
    }

    @Test
    public void rechargeByAlipayStaysUnpaidAndAWechatPayResultReturnsToTheWallet() throws Exception {
        MyWalletActivity wallet = openWallet();
        await(() -> texts(wallet).contains("收入合计"));
        clickText(wallet, "充值");
        ActivityController<RechargeActivity> recharge =
                Robolectric.buildActivity(RechargeActivity.class, Flow.nextStarted(wallet)).setup();
        // 没有安装微信：说明原因并改选支付宝；支付宝的替身回答未支付，界面留着，余额不变
        RadioButton wechat = recharge.get().findViewById(R.id.rb_wechat);
        assertFalse(wechat.isEnabled());
        assertEquals("微信支付（没有安装微信）", wechat.getText().toString());
        type(recharge.get(), R.id.et_amount, "20");
        recharge.get().findViewById(R.id.btn_ok).performClick();
        Flow.settle();
        assertFalse(recharge.get().isFinishing());
        assertEquals(0, server.balance(uid));

        // 微信支付时本页被微信盖住；微信把结果发给 App 的 WXPayEntryActivity，由它转给本页
        recharge.pause().stop();
        PayResp resp = new PayResp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        MMessageActV2.Args fromWechat = new MMessageActV2.Args();
        fromWechat.targetPkgName = wallet.getPackageName();
        fromWechat.targetClassName = WXPayEntryActivity.class.getName();
        fromWechat.bundle = new Bundle();
        resp.toBundle(fromWechat.bundle);
        fromWechat.bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        fromWechat.content = "weixin://sendresp";
        MMessageActV2.send(RuntimeEnvironment.getApplication(), fromWechat);
        Robolectric.buildActivity(WXPayEntryActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        assertEquals(Activity.RESULT_OK, shadowOf(recharge.get()).getResultCode());
        deliverResult(wallet, recharge.get());
        assertEquals(MyWalletActivity.class.getName(), Flow.nextStarted(wallet).getComponent().getClassName());
    }

    @Test
    public void withdrawToAlipayTakesTheAmountOffTheBalance() throws Exception {
        server.credit(uid, 5000, "测试入账");
        MyWalletActivity wallet = openWallet();
        await(() -> texts(wallet).contains("50"));
        clickText(wallet, "提现");
        Activity choice = Flow.follow(wallet);
        choice.findViewById(R.id.account_alipay).performClick();
        Activity draw = Flow.follow(choice);
        type(draw, R.id.et_alipay_account, "13800000001");
        type(draw, R.id.et_alipay_name, "张三");
        type(draw, R.id.et_amount, "20");
        assertEquals("18", text(draw, R.id.tv_amount_taxed));
        draw.findViewById(R.id.btn_ok).performClick();
        confirmDialog();
        await(draw::isFinishing);
        assertEquals("提现请求已提交", lastToast());
        assertEquals(3000, server.balance(uid));
        deliverResult(choice, draw);
        deliverResult(wallet, choice);
        assertEquals(MyWalletActivity.class.getName(), Flow.nextStarted(wallet).getComponent().getClassName());
    }

    @Test
    public void flowMateExchangesForwardingEarningsIntoTheWallet() throws Exception {
        long qid = server.createQuestion(uid, "番茄叶子发黄怎么办", "");
        server.forwardRead(uid, qid, 120);
        server.approveFlowMate(uid);
        server.addFlowEarning(uid, "2026-12-07", "2026-12-13", 120, 1250);
        HomeActivity home = openMe();
        // 首页启动时 loadMe 记下流量主的审核状态
        await(() -> Integer.valueOf(1).equals(SPUtils.getInstance().get("flowmate", 0)));
        home.findViewById(R.id.forward).performClick();
        Activity forwards = Flow.follow(home);
        await(() -> texts(forwards).contains("番茄叶子发黄怎么办"));
        assertTrue(texts(forwards).contains("120"));

        clickText(forwards, "兑换流量");
        Activity cash = Flow.follow(forwards);
        await(() -> texts(cash).contains("可兑换12.5元"));
        assertTrue(texts(cash).contains("2026-12-07 至\n2026-12-13"));
        clickText(cash, "可兑换12.5元");
        await(cash::isFinishing);
        assertEquals("兑换成功", lastToast());
        assertEquals(1250, server.balance(uid));

        clickText(forwards, "兑换流量");
        Activity cashAgain = Flow.follow(forwards);
        clickText(cashAgain, "兑换记录");
        Activity records = Flow.follow(cashAgain);
        await(() -> texts(records).contains("+ 12.5"));
        assertTrue(texts(records).contains("流量兑换"));
    }

    /** 提现的金额检查：余额不足 10 元不能提现；金额须在 10 元和余额之间、至多两位小数；余额不够时服务器拒绝 */
    @Test
    public void withdrawRefusesSmallBalancesAmountsOutOfRangeAndWhatTheBalanceDoesNotCover() throws Exception {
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
        for (String amount : new String[]{"9.99", "50.01", "10.001"}) {
            type(draw, R.id.et_amount, amount);
            assertFalse(amount, draw.findViewById(R.id.btn_ok).isEnabled());
        }
        type(draw, R.id.et_amount, "10");
        assertTrue(draw.findViewById(R.id.btn_ok).isEnabled());
        type(draw, R.id.et_alipay_account, "zhangsan");
        draw.findViewById(R.id.btn_ok).performClick();
        assertEquals("支付宝帐号格式错误 \n 请输入手机号或电子邮件地址", lastToast());

        type(draw, R.id.et_alipay_account, "zhang@example.com");
        draw.findViewById(R.id.btn_ok).performClick();
        confirmDialog();
        await(() -> "余额不足".equals(lastToast()));
        assertFalse(draw.isFinishing());
        assertEquals(999, server.balance(uid));
    }
}
