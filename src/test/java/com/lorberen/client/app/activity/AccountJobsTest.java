/*
 * Drives the account screens under Robolectric against a WeplantServer started before and shut
 * down after each test. Each test builds an activity, types into its fields and clicks its
 * buttons, then takes the screen it opened with Flow.follow, or only the started intent with
 * Flow.nextStarted. It then checks both what the app stored in ApiTools and what the server
 * recorded. Replies and SMS codes arrive later than the click, so tests wait for them with await
 * before asserting. Screens started for a result get their result handed back by hand with
 * receiveResult. The helpers verifyPhone, signedIn and signedInWithoutPhone let a test begin
 * partway into a flow.
 */
package com.lorberen.client.app.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.github.zaldetra.library.seedView.SettingRowView;
import com.lorberen.client.Flow;
import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.NetActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Enum.VerifyCodeType;
import com.lorberen.client.app.bean.OAuthInfo;
import com.lorberen.client.app.bean.PostBody;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.BindPhoneUtil;
import com.lorberen.client.app.util.WeplantURLSpan;
import com.lorberen.client.server.WeplantServer;
import com.zhy.utils.SPUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;

import static com.lorberen.client.SignedInHome.await;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Account jobs from the guide, the login screen and Me > Settings, against the server's stand-in: sign up,
 * sign in, third-party sign-in, forgotten password, phone binding, account management, settings and sign out.
 */
@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {
    /**
     * JUnit makes a new test instance for every test method, so each test gets its own server with
     * no users, topics or SMS codes left over from another test.
     */
    private final WeplantServer server = new WeplantServer();

    @Before
    public void setUp() throws Exception {
        // Started first because the helpers below, such as signedIn and createUser, call the
        // server directly before any screen is built.
        server.start();
        // ApiTools and HomeActivity.isRunning are static and outlive a test under Robolectric; a test starts like a
        // fresh app: signed out, no phone, no binding, no home screen running
        ApiTools.getInstance().mAccessToken = ApiTools.getInstance().DEFAULT_ACCESS_TOKEN;
        ApiTools.getInstance().savePhone("");
        ApiTools.getInstance().updateOAuthInfos(new ArrayList<>());
        // isRunning is private, so it is reached through reflection; passing null as the target
        // works because the field is static.
        Field homeRunning = HomeActivity.class.getDeclaredField("isRunning");
        homeRunning.setAccessible(true);
        homeRunning.set(null, false);
    }

    @After
    public void tearDown() throws Exception {
        // Runs even when a test fails, so the server's port is released before the next test
        // starts its own server.
        server.shutdown();
    }

    /** 最近一个 Toast 的文字（Tst 的 Toast 是自定义视图，文字在其中的 TextView 里），没有时为 null */
    private static String lastToast() {
        Toast toast = ShadowToast.getLatestToast();
        // A toast without a custom view falls back to the text the shadow recorded. Otherwise the
        // text is read from the last child of the toast's layout, so this only works while the
        // TextView is that layout's final child.
        if (toast == null || toast.getView() == null) {
            return ShadowToast.getTextOfLatestToast();
        }
        ViewGroup layout = (ViewGroup) toast.getView();
        return ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString();
    }

    /**
     * The id must name an EditText; any other view makes the cast throw and fails the test.
     */
    private static void type(Activity aty, int id, String text) {
        ((EditText) aty.findViewById(id)).setText(text);
    }

    /** 在验证码页输入手机号、请求验证码，再输入服务器"发出"的验证码 */
    private void verifyPhone(Activity aty, String phone) throws Exception {
        type(aty, R.id.et_phone, phone);
        aty.findViewById(R.id.btn_send).performClick();
        // The code exists only after the server has handled the send request, so the test waits
        // for it rather than typing null into the field.
        await(() -> server.lastSmsCode(phone) != null);
        type(aty, R.id.et_verify_code, server.lastSmsCode(phone));
        // Stops after the next-step click; callers either follow to the next screen or wait for
        // the verify screen to finish, depending on whether it was started for a result.
        aty.findViewById(R.id.btn_next_step).performClick();
    }

    /** 如同先前已在本机登录：登录数据来自服务器对 signIn 的回复 */
    private void signedIn(String phone, String password) throws Exception {
        // Goes straight to the API with a blocking execute() instead of through the login screen,
        // then stores the reply as the saved login, so the next screen built sees a signed-in
        // user.
        ApiTools.getInstance().saveLoginData(Api.get().signIn(new PostBody.SignIn(phone, password)).execute().body());
    }

    /** 如同先前已用微信登录、还没有手机号的用户 */
    private long signedInWithoutPhone(String name) {
        // A user made with no phone and no password, as a third-party sign-in leaves it. No openId
        // is bound here; the test that needs one binds it itself.
        long uid = server.createUser(null, null, name);
        ApiData.SignIn signIn = new ApiData.SignIn();
        signIn.uid = uid;
        signIn.name = name;
        // The token is issued by the server, so requests the app sends with the saved login are
        // accepted.
        signIn.token = server.newToken(uid);
        ApiTools.getInstance().saveLoginData(signIn);
        return uid;
    }

    /**
     * The minor text is the row's right-hand value, where the binding state or the masked phone
     * number is shown.
     */
    private static String minorText(Activity aty, int rowId) {
        return ((SettingRowView) aty.findViewById(rowId)).getMinorText();
    }

    /**
     * Only valid right after a click that shows a dialog; it presses whichever AlertDialog
     * Robolectric saw last.
     */
    private static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /**
     * Opens manage-account through the settings row instead of building it directly, so the screen
     * receives the same intent the app sends it.
     */
    private static Activity manageAccount() throws Exception {
        Activity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        setting.findViewById(R.id.srv_manage_account).performClick();
        return Flow.follow(setting);
    }

    @Test
    public void signUpWithSmsCodeThenPickTopicsAndUsersReachesHome() throws Exception {
        long tomato = server.createTopic("番茄");
        long farmer = server.createUser("13900000009", "secret9", "老农");
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_reg).performClick();
        Activity verify = Flow.follow(guide);
        // A phone not yet registered, so the sign-up code request is accepted.
        verifyPhone(verify, "13800000001");

        Activity signUp = Flow.follow(verify);
        assertTrue(signUp instanceof SignUpActivity);
        type(signUp, R.id.et_username, "新农");
        type(signUp, R.id.et_phone, "secret1"); // the password field's id
        signUp.findViewById(R.id.btn_done).performClick();

        // The cast fails the test if sign-up leads to any other screen.
        TopicPlazaNewRegisterActivity plaza = (TopicPlazaNewRegisterActivity) Flow.follow(signUp);
        // Read once after sign-up so the follows recorded on the server can be checked against
        // this new user.
        long me = ApiTools.getInstance().getMe().uid;
        assertEquals("新农", ApiTools.getInstance().getMe().name);
        // Waits until the one topic made above has loaded, then until its row is laid out, before
        // the checkbox can be clicked.
        await(() -> plaza.getFragment() != null && plaza.getFragment().topics.size() == 1);
        await(() -> plaza.getFragment().getRecyclerView().findViewById(R.id.cb_choice) != null);
        plaza.getFragment().getRecyclerView().findViewById(R.id.cb_choice).performClick();
        plaza.findViewById(R.id.tvRight).performClick();

        RecommendUserActivity recommend = (RecommendUserActivity) Flow.follow(plaza);
        // No checkbox is clicked on this screen, yet the last assertion expects the farmer
        // followed, so recommended users start selected.
        await(() -> recommend.findViewById(R.id.cb_select) != null);
        recommend.findViewById(R.id.btn_next).performClick();
        assertTrue(Flow.follow(recommend) instanceof HomeActivity);
        assertEquals(Collections.singletonList(tomato), server.followedTopics(me));
        assertEquals(Collections.singletonList(farmer), server.followedUsers(me));
    }

    @Test
    public void signInWithPhoneAndPasswordStoresTheLoginAndShowsServerErrors() throws Exception {
        long uid = server.createUser("13800000002", "secret2", "种植户");
        Activity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_login).performClick();
        Activity login = Flow.follow(guide);
        type(login, R.id.et_phone, "13800000002");
        assertFalse(login.findViewById(R.id.btn_done).isEnabled()); // 密码为空

        type(login, R.id.et_password, "wrong-pwd");
        login.findViewById(R.id.btn_done).performClick();
        await(() -> "密码错误".equals(lastToast()));
        // A refused sign-in must start no screen.
        assertNull(shadowOf(login).getNextStartedActivity());

        type(login, R.id.et_password, "secret2");
        login.findViewById(R.id.btn_done).performClick();
        assertTrue(Flow.follow(login) instanceof HomeActivity);
        assertEquals(uid, ApiTools.getInstance().getMe().uid);
        // The phone typed on the login screen is kept as the user's phone.
        assertEquals("13800000002", ApiTools.getInstance().getUserPhone());
        // 记下的 token 随请求发出：服务器认得它
        assertEquals(uid, server.uidOfToken((String) SPUtils.getInstance().get("accessToken", "")));
    }

    @Test
    public void weChatAndQqSignInRegisterThisInstallsAccountOnceThenSignItIn() throws Exception {
        // The same script runs once per platform button, each round starting signed out.
        for (int button : new int[]{R.id.btn_wechat_login, R.id.btn_qq_login}) {
            // Cleared so the toast count checked later only covers this round.
            ShadowToast.reset();
            Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
            login.findViewById(button).performClick();
            // With no saved login, the first platform sign-in registers a new account and goes to
            // the topic picker; only the intent is checked, the screen is not built.
            assertEquals(TopicPlazaNewRegisterActivity.class.getName(), Flow.nextStarted(login).getComponent().getClassName());
            long uid = ApiTools.getInstance().getMe().uid;
            assertNull(server.phoneOf(uid));
            // The new account has no phone and exactly one bound openId.
            assertEquals(1, server.openIdsOf(uid).size());
            // Signs out so the second sign-in starts with no saved login.
            ApiTools.getInstance().clearLoginData(login);

            // 退出后再用同一平台登录：还是这个用户
            Activity again = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // The same platform account now maps to the user made above, so it goes straight home
            // with the same uid and shows no toast.
            again.findViewById(button).performClick();
            assertEquals(HomeActivity.class.getName(), Flow.nextStarted(again).getComponent().getClassName());
            assertEquals(uid, ApiTools.getInstance().getMe().uid);
            assertEquals(0, ShadowToast.shownToastCount());
            ApiTools.getInstance().clearLoginData(again);
        }
    }

    /** 在登录页点微信或 QQ 登录：平台把本机的帐号交给 LoginActivity 的回调，有手机号的帐号先看到绑定的提示 */
    private static TipBindActivity platformResult(int button) throws Exception {
        // This only reaches the bind tip when a phone login is already saved; the previous test
        // shows that with no saved login the same button goes to the topic picker or home.
        NetActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(button).performClick();
        return (TipBindActivity) Flow.follow(login);
    }

    @Test
    public void weChatResultForAPhoneAccountBindsWithThePasswordOrSignsInTheWeChatAccount() throws Exception {
        long uid = server.createUser("13800000016", "secret16", "种植户");
        signedIn("13800000016", "secret16");
        TipBindActivity tip = platformResult(R.id.btn_wechat_login);
        tip.findViewById(R.id.btn_bind).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.et_password)).setText("secret16");
        confirm();
        // Binding needs a server reply, so the test waits for the tip to finish before checking
        // the server.
        await(tip::isFinishing);
        assertEquals(1, server.openIdsOf(uid).size());
        assertEquals(HomeActivity.class.getName(), shadowOf(tip).getNextStartedActivity().getComponent().getClassName());

        // 另一个手机帐号：已绑定的微信直接登录为绑定它的用户；没绑定过的 QQ 注册为新用户
        long other = server.createUser("13800000017", "secret17", "果农");
        signedIn("13800000017", "secret17");
        TipBindActivity again = platformResult(R.id.btn_wechat_login);
        again.findViewById(R.id.btn_not_bind).performClick();
        // The WeChat openId is already bound to the first user, so declining to bind signs in as
        // that user, not as the saved one.
        assertEquals(HomeActivity.class.getName(), Flow.nextStarted(again).getComponent().getClassName());
        assertEquals(uid, ApiTools.getInstance().getMe().uid);
        // Signs in again because the previous step replaced the saved login with the first user.
        signedIn("13800000017", "secret17");
        TipBindActivity fresh = platformResult(R.id.btn_qq_login);
        fresh.findViewById(R.id.btn_not_bind).performClick();
        assertEquals(TopicPlazaNewRegisterActivity.class.getName(), Flow.nextStarted(fresh).getComponent().getClassName());
        long me = ApiTools.getInstance().getMe().uid;
        assertTrue(me != uid && me != other);
        // The new account takes its name from the platform's nickname.
        assertEquals(server.openIdsOf(me).get(0).name, ApiTools.getInstance().getMe().name);
    }

    @Test
    public void forgottenPasswordIsResetBySmsCodeAndTheNewOneSignsIn() throws Exception {
        server.createUser("13800000004", "oldpass", "种植户");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.btn_forget_pwd).performClick();
        // The password reset screen is opened for a result, so the test builds the verify screen
        // from that same intent and later feeds its result back.
        Intent forCode = Flow.nextStarted(login);
        Activity verify = Robolectric.buildActivity(InputVerifyCodeActivity.class, forCode).setup().get();
        verifyPhone(verify, "13800000004");
        await(verify::isFinishing);
        // Robolectric does not deliver activity results by itself, so the verify screen's result
        // is handed to the login screen here.
        shadowOf(login).receiveResult(forCode, shadowOf(verify).getResultCode(), shadowOf(verify).getResultIntent());

        Activity setPassword = Flow.follow(login);
        type(setPassword, R.id.cet_new_pwd, "newpass");
        type(setPassword, R.id.cet_repwd, "newpass");
        setPassword.findViewById(R.id.btn_done).performClick();
        await(setPassword::isFinishing);
        // Saving the new password finishes the screen and shows the success toast.
        assertEquals("设置成功", lastToast());

        // The login screen is still open after the reset, so the new password is tried on it
        // directly.
        type(login, R.id.et_phone, "13800000004");
        type(login, R.id.et_password, "newpass");
        login.findViewById(R.id.btn_done).performClick();
        assertTrue(Flow.follow(login) instanceof HomeActivity);
    }

    @Test
    public void phoneIsBoundWithAPasswordThenChangedFromManageAccount() throws Exception {
        long uid = signedInWithoutPhone("微信用户");
        Activity account = manageAccount();
        // A user without a phone sees the phone row as not bound.
        assertEquals("未绑定", minorText(account, R.id.bind_phone));
        account.findViewById(R.id.bind_phone).performClick();
        Activity bind = Flow.follow(account);
        verifyPhone(bind, "13800000005");
        Activity setPassword = Flow.follow(bind);
        type(setPassword, R.id.cet_new_pwd, "secret5");
        type(setPassword, R.id.cet_repwd, "secret5");
        setPassword.findViewById(R.id.btn_done).performClick();
        // The row shows the phone masked, keeping the first three and last four digits:
        // 13800000005 becomes 138****0005.
        await(() -> "138****0005".equals(minorText(account, R.id.bind_phone)));
        assertEquals("13800000005", server.phoneOf(uid));
        // The password set while binding is the one the server now accepts for sign-in.
        assertTrue(Api.get().signIn(new PostBody.SignIn("13800000005", "secret5")).execute().isSuccessful());

        // 已有手机号：确认后更换为新号码
        account.findViewById(R.id.bind_phone).performClick();
        // With a phone already bound, tapping the row first asks for confirmation before opening
        // the code screen.
        confirm();
        Intent forUpdate = Flow.nextStarted(account);
        Activity update = Robolectric.buildActivity(InputVerifyCodeActivity.class, forUpdate).setup().get();
        verifyPhone(update, "13900000005");
        await(update::isFinishing);
        // The change is saved on the server before the code screen finishes, and a success toast
        // is shown.
        assertEquals("绑定成功", lastToast());
        shadowOf(account).receiveResult(forUpdate, shadowOf(update).getResultCode(), shadowOf(update).getResultIntent());
        // The result handed back updates the row at once, so no wait is needed: 13900000005 shows
        // as 139****0005.
        assertEquals("139****0005", minorText(account, R.id.bind_phone));
        assertEquals("13900000005", server.phoneOf(uid));
    }

    @Test
    public void manageAccountShowsBindingsUnbindsWeChatAndChangesThePassword() throws Exception {
        long uid = server.createUser("13800000006", "secret6", "种植户");
        // Binds directly on the server, so manage-account must read the binding and its nickname
        // from there.
        server.bindOpenId(uid, "weixin", "wx-6", "微信昵称");
        signedIn("13800000006", "secret6");
        Activity account = manageAccount();
        assertEquals("138****0006", minorText(account, R.id.bind_phone));
        assertEquals("微信昵称", minorText(account, R.id.bind_wechat));
        assertEquals("未绑定", minorText(account, R.id.bind_qq));

        // Unbinding is allowed here because the user has a phone; the no-phone test below shows
        // the last binding is kept otherwise.
        account.findViewById(R.id.bind_wechat).performClick();
        confirm();
        await(() -> "未绑定".equals(minorText(account, R.id.bind_wechat)));
        assertTrue(server.openIdsOf(uid).isEmpty());
        // A second tap on the now unbound row binds again, and the row shows the nickname of the
        // newly bound openId.
        account.findViewById(R.id.bind_wechat).performClick();
        await(() -> "绑定成功".equals(lastToast()));
        assertEquals(server.openIdsOf(uid).get(0).name, minorText(account, R.id.bind_wechat));

        account.findViewById(R.id.btn_change_pwd).performClick();
        Activity change = Flow.follow(account);
        type(change, R.id.ce_old_pwd, "secret6");
        type(change, R.id.ce_new_pwd, "newpass6");
        type(change, R.id.ce_repeat_new_pwd, "newpass6");
        // The screen checks the old password with the server and then finishes with the success
        // toast.
        change.findViewById(R.id.btn_change_pwd).performClick();
        await(change::isFinishing);
        assertEquals("设置成功", lastToast());
        assertTrue(Api.get().signIn(new PostBody.SignIn("13800000006", "newpass6")).execute().isSuccessful());
    }

    @Test
    public void settingsFromTheMeTabKeepSwitchesClearCacheShowAboutAndSignOutToTheGuide() throws Exception {
        server.createUser("13800000007", "secret7", "种植户");
        signedIn("13800000007", "secret7");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION); // 首页不再请求定位权限
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rb_user).performClick();
        // Lets the tab switch finish so the Me tab's settings button exists before it is clicked.
        Flow.settle();
        home.findViewById(R.id.setting).performClick();
        Activity setting = Flow.follow(home);

        // 开关存下后由读取它们的地方看到，再次打开设置时仍是存下的状态
        setting.findViewById(R.id.srv_switch_notify).findViewById(R.id.cbRight).performClick();
        setting.findViewById(R.id.srv_switch_timeline_topic).findViewById(R.id.cbRight).performClick();
        // The switch states are read through SettingActivity's static accessors, as other code
        // reads them.
        assertFalse(SettingActivity.isNotifySwitchOn());
        assertTrue(SettingActivity.isTimelineTopicSwitchOn());
        // A fresh settings screen must show the saved state, not its default.
        Activity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(((SettingRowView) again.findViewById(R.id.srv_switch_notify)).isChecked());

        setting.findViewById(R.id.srv_cache_size).performClick();
        // Clearing the cache asks for confirmation first; the toast appears after the clear
        // finishes.
        confirm();
        await(() -> "缓存已清除".equals(lastToast()));
        setting.findViewById(R.id.srv_about_us).performClick();
        Activity about = Flow.follow(setting);
        assertEquals("版本 2.8.0", ((TextView) about.findViewById(R.id.tv_version)).getText().toString());

        setting.findViewById(R.id.tv_logout).performClick();
        // Signing out starts the guide with a task-clearing flag, so no earlier screen is left to
        // go back to.
        Intent out = Flow.nextStarted(setting);
        assertEquals(GuideActivity.class.getName(), out.getComponent().getClassName());
        assertTrue((out.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // The saved login is gone, so the app treats the user as signed out.
        assertTrue(ApiTools.getInstance().isNeedLogin());
        Activity guide = Robolectric.buildActivity(GuideActivity.class, out).setup().get();
        assertFalse(guide.isFinishing()); // 引导页留下，不再直接进入首页
    }

    // ---- 这些工作依靠的规则 ----

    @Test
    public void smsCodesAreRefusedForTheWrongPhoneOrCodeAndResendingWaitsAMinute() throws Exception {
        server.createUser("13800000010", "secret10", "种植户");
        Activity verify = Robolectric.buildActivity(SignUpVerifyActivity.class).setup().get();
        Button send = verify.findViewById(R.id.btn_send);
        type(verify, R.id.et_phone, "13800000010");
        send.performClick();
        // A registered phone is refused for sign-up before any code is sent.
        await(() -> "该手机号已注册".equals(lastToast()));
        // The send button stays enabled after a refusal because no resend countdown started.
        assertTrue(send.isEnabled());

        type(verify, R.id.et_phone, "13800000011");
        send.performClick();
        // After a code is sent the button is disabled for the countdown.
        await(() -> server.lastSmsCode("13800000011") != null && !send.isEnabled());
        type(verify, R.id.et_verify_code, "wrong");
        verify.findViewById(R.id.btn_next_step).performClick();
        await(() -> "验证码错误".equals(lastToast()));
        // A wrong code starts no screen.
        assertNull(shadowOf(verify).getNextStartedActivity());
        // Advances the main looper's clock past the one-minute countdown, after which the button
        // is enabled again with resend text.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(send.isEnabled());
        assertEquals("重新发送", send.getText().toString());

        Activity forget = Robolectric.buildActivity(InputVerifyCodeActivity.class,
                InputVerifyCodeActivity.newIntent(verify, VerifyCodeType.FORGET_PASSWORD)).setup().get();
        type(forget, R.id.et_phone, "13800000012");
        forget.findViewById(R.id.btn_send).performClick();
        await(() -> "该手机号尚未注册".equals(lastToast()));
        assertNull(server.lastSmsCode("13800000012"));
    }

    @Test
    public void passwordsAreCheckedOnTheScreenBeforeTheServerChecksTheOldOne() throws Exception {
        server.createUser("13800000013", "secret13", "种植户");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Seven digits is not a valid phone number.
        type(login, R.id.et_phone, "1380000");
        type(login, R.id.et_password, "secret13");
        login.findViewById(R.id.btn_done).performClick();
        // No await here: the phone and length checks happen on the click itself, before any
        // request.
        assertEquals("请输入有效的手机号码", lastToast());
        type(login, R.id.et_phone, "13800000013");
        // A five-character password is refused as too short.
        type(login, R.id.et_password, "short");
        login.findViewById(R.id.btn_done).performClick();
        assertEquals("密码长度不足", lastToast());
        // Lets any pending work run, then checks that neither refused attempt signed the user in.
        Flow.settle();
        assertTrue(ApiTools.getInstance().isNeedLogin());

        signedIn("13800000013", "secret13");
        Activity change = Robolectric.buildActivity(ResetPasswordActivity.class).setup().get();
        type(change, R.id.ce_old_pwd, "not-mine");
        type(change, R.id.ce_new_pwd, "newpass13");
        type(change, R.id.ce_repeat_new_pwd, "newpass14");
        change.findViewById(R.id.btn_change_pwd).performClick();
        // The mismatch between the two new passwords is caught on the screen without a request.
        assertEquals("两次新密码不一致，请重新输入", lastToast());
        type(change, R.id.ce_repeat_new_pwd, "newpass13");
        change.findViewById(R.id.btn_change_pwd).performClick();
        // Only once the new passwords match is the old one sent, and the server refuses it; the
        // screen stays open.
        await(() -> "原密码错误".equals(lastToast()));
        assertFalse(change.isFinishing());
    }

    @Test
    public void withoutAPhoneTheLastBindingStaysAndPostingAsksToBindAPhone() throws Exception {
        long uid = signedInWithoutPhone("微信用户");
        server.bindOpenId(uid, "weixin", "wx-15", "微信昵称");
        OAuthInfo weixin = new OAuthInfo();
        weixin.platform = "weixin";
        weixin.openId = "wx-15";
        weixin.name = "微信昵称";
        // Stores the same binding in the app's saved bindings, matching what the server holds.
        ApiTools.getInstance().updateOAuthInfo(weixin);
        Activity account = manageAccount();
        account.findViewById(R.id.bind_wechat).performClick();
        // The only binding of a user without a phone cannot be removed, and the password cannot be
        // changed until a phone is bound.
        assertEquals("请先绑定手机号码", lastToast());
        // Clears the pending toast handling before the next click's toast is checked.
        Flow.settle();
        account.findViewById(R.id.btn_change_pwd).performClick();
        assertEquals("请先绑定手机号", lastToast());
        assertEquals(1, server.openIdsOf(uid).size());

        // 发帖等操作前的提示：去绑定手机；站内链接 weplant://bind.phone 也打开绑定手机
        boolean[] continued = {false};
        // Confirming the dialog goes to phone binding and never calls the callback, so continued
        // stays false.
        BindPhoneUtil.check(account, mustBind -> continued[0] = true);
        confirm();
        assertEquals(InputVerifyCodeActivity.class.getName(), Flow.nextStarted(account).getComponent().getClassName());
        assertFalse(continued[0]);
        // The in-app link with no type opens the code screen in its bind-phone form, checked by
        // its title and button text.
        WeplantURLSpan.openUrlInApp("weplant://bind.phone", account);
        Activity bind = Flow.follow(account); // 链接不带类型：绑定手机
        assertEquals("绑定手机", ((TextView) bind.findViewById(R.id.tvCenter)).getText().toString());
        assertEquals("下一步", ((TextView) bind.findViewById(R.id.btn_next_step)).getText().toString());

        ApiTools.getInstance().savePhone("13800000015");
        // With a phone saved, check calls back with mustBind false, so continued becomes true.
        BindPhoneUtil.check(account, mustBind -> continued[0] = !mustBind);
        assertTrue(continued[0]);
    }

    @Test
    public void aTopicTagTapUnchecksItsRowAfterASearchAndOnlyCheckedTopicsAreFollowed() throws Exception {
        server.createTopic("番茄");
        long cucumber = server.createTopic("黄瓜");
        long uid = server.createUser("13800000016", "secret16", "新农");
        signedIn("13800000016", "secret16");
        TopicPlazaNewRegisterActivity plaza = Robolectric.buildActivity(TopicPlazaNewRegisterActivity.class).setup().get();
        // Waits for both topics and for both rows to be laid out, since the test clicks rows by
        // position.
        await(() -> plaza.getFragment() != null && plaza.getFragment().topics.size() == 2
                && plaza.getFragment().getRecyclerView().getChildCount() >= 2);
        RecyclerView rows = plaza.getFragment().getRecyclerView();
        plaza.findViewById(R.id.tvRight).performClick();
        // Going on with no topic checked is refused.
        assertEquals("请至少选择一个话题", lastToast());

        rows.getChildAt(0).findViewById(R.id.cb_choice).performClick();
        rows.getChildAt(1).findViewById(R.id.cb_choice).performClick();
        ViewGroup tags = plaza.findViewById(R.id.container_tags);
        // Each checked topic adds one tag to the tag container.
        assertEquals(2, tags.getChildCount());
        // 搜索后列表里是新取来的话题对象，点标签仍取消对应行的勾选
        type(plaza, R.id.et_keyword, "番");
        await(() -> plaza.getFragment().topics.size() == 1);
        // The searched list holds new topic objects, yet the tomato row keeps its check because
        // selection follows the topic, not the object.
        assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.cb_choice)).isChecked());
        // The first tag is tomato; tapping it removes the tag and unchecks the row, leaving only
        // cucumber.
        tags.getChildAt(0).performClick();
        await(() -> !((CheckBox) rows.getChildAt(0).findViewById(R.id.cb_choice)).isChecked());
        assertEquals("黄瓜", ((TextView) tags.getChildAt(0)).getText().toString());

        plaza.findViewById(R.id.tvRight).performClick();
        assertTrue(Flow.follow(plaza) instanceof RecommendUserActivity);
        // Only the topic still checked is followed on the server.
        assertEquals(Collections.singletonList(cucumber), server.followedTopics(uid));
    }
}
