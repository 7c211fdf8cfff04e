/*
 * Robolectric tests for analytics and online parameters, each run against a fresh local
 * WeplantServer. The first test signs in through the login form, checks the user id Umeng stores,
 * and clicks each home tab to collect page events. The second test sets a startup tab, leaves home
 * with the back key and checks the saved value. It then resets the in-memory parameters and goes
 * through splash, guide and home again to show the value is read back.
 */
package com.lorberen.client.app.util;

import android.app.Activity;
import android.content.Context;
import android.view.KeyEvent;
import android.widget.EditText;

import com.avos.avoscloud.AVAnalytics;
import com.lorberen.client.Flow;
import com.lorberen.client.R;
import com.lorberen.client.app.activity.GuideActivity;
import com.lorberen.client.app.activity.HomeActivity;
import com.lorberen.client.app.activity.LoginActivity;
import com.lorberen.client.app.activity.splash.EntryActivity;
import com.lorberen.client.server.WeplantServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static com.lorberen.client.SignedInHome.await;
import static com.lorberen.client.SignedInHome.nextScreen;
import static com.lorberen.client.SignedInHome.signIn;
import static com.lorberen.client.SignedInHome.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Analytics and online parameters: signing in tells Umeng who the user is, the home tabs record
 * their page events, and the online parameters kept on leaving are loaded by the next start's splash.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {
    /**
     * JUnit makes a new test instance for each test, so each test gets its own server, started in
     * setUp and shut down in tearDown.
     */
    private final WeplantServer server = new WeplantServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    @Test
    public void signInIsToldToUmengAndHomeTabsRecordTheirPages() throws Exception {
        // The returned id is what Umeng must later hold as the account.
        long uid = server.createUser("13800000001", "secret1", "种植户");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.et_phone)).setText("13800000001");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.btn_done).performClick();
        // The login click and Flow.follow must land on HomeActivity; otherwise the cast throws.
        HomeActivity home = (HomeActivity) Flow.follow(login);

        // Umeng 统计的账号（SDK 存在自己的 SharedPreferences 里）
        Context app = RuntimeEnvironment.getApplication();
        // The Umeng SDK writes the account asynchronously, so the check is handed to await. The
        // condition holds once key au_u in the package-specific mobclick_agent_user_ preferences
        // equals the id as a string.
        await(() -> String.valueOf(uid).equals(app.getSharedPreferences("mobclick_agent_user_" + app.getPackageName(),
                Context.MODE_PRIVATE).getString("au_u", null)));

        // The main looper is idled after each click so that work posted by a tab switch runs
        // before the next tab is clicked.
        for (int radio : new int[]{R.id.rb_explore, R.id.rb_notify, R.id.rb_user}) {
            home.findViewById(radio).performClick();
            shadowOf(getMainLooper()).idle();
        }
        // containsAll checks only that the three page events were recorded; their order and any
        // other events do not matter.
        assertTrue(AVAnalytics.getEvents().containsAll(Arrays.asList("discover_page", "notification_page", "me_page")));
    }

    @Test
    public void startupTabKeptOnLeavingIsWhereTheNextStartOpens() throws Exception {
        signIn(server, "13800000001", "种植户");
        // The index is set before HomeActivity is built, so home starts on the fourth tab
        // ("user").
        OnlineParam.getInstance().key.homeStartupTabIndex = 3; // 在线参数：首页先显示"我"
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Pressing back on home is what saves the online parameters.
        home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        // The saved copy stores the index as the string "3" under online_param_jso.
        assertEquals("3", new JsonSp("online_param_jso").getValue("homeStartupTabIndex"));

        // 下次启动：新进程里的在线参数为默认值，由闪屏从保存处读回
        OnlineParam.getInstance().key = new OnlineParam.Key();
        // Each step is built from the intent the previous screen launched: splash, then guide,
        // then home.
        Activity splash = Flow.follow(Robolectric.buildActivity(EntryActivity.class).setup().get());
        Activity guide = Robolectric.buildActivity(GuideActivity.class, nextScreen(splash)).setup().get();
        HomeActivity next = Robolectric.buildActivity(HomeActivity.class, nextScreen(guide)).setup().get();
        // The user tab showing means the new home read index 3 from the saved copy, not from the
        // reset default.
        assertTrue(tab(next, "user").isVisible());
        assertEquals(3, OnlineParam.getInstance().key.homeStartupTabIndex);
    }
}
