/*
 * Drives the app's launch path under Robolectric against a local WeplantServer. One test signs in,
 * turns on the startup-splash flag on the server and starts HomeActivity so that it fetches and
 * caches the ad config. It then checks that a fresh EntryActivity routes to AdmobSplashActivity,
 * which asks for permissions, keeps the back key and forwards to GuideActivity. The other test
 * starts WelcomeActivity on its own and waits for its countdown label before tapping it. JUnit
 * builds a new test object per method, so each test gets its own server, started in setUp and shut
 * down in tearDown.
 */
package com.lorberen.client.app.activity.splash;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorberen.client.app.activity.GuideActivity;
import com.lorberen.client.app.activity.HomeActivity;
import com.lorberen.client.app.activity.WelcomeActivity;
import com.lorberen.client.R;
import com.lorberen.client.server.WeplantServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import static com.lorberen.client.SignedInHome.await;
import static com.lorberen.client.SignedInHome.nextScreen;
import static org.robolectric.Shadows.shadowOf;
import static com.lorberen.client.SignedInHome.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The Admob splash: when the ad config that home's start stored says so, the next start shows the ad
 * SDK's splash, which has no ad and goes on to the guide. WelcomeActivity, the older splash, counts
 * down and its skip button goes on to the guide.
 */
@RunWith(RobolectricTestRunner.class)
public class AdmobSplashJobsTest {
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
    public void storedAdConfigChoosesTheAdmobSplashWhichGoesOnToTheGuide() throws Exception {
        // Sets the flag before HomeActivity is built, so the config it fetches on start already
        // carries it.
        signIn(server, "13800000001", "种植户");
        server.setAdmobStartupSplash(true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // 首页启动时取广告配置，存入接口缓存
        await(() -> WeplantSplashActivity.getCallOfAd(home, true).execute().isSuccessful());

        // nextScreen reads the intent EntryActivity started. The config cached by the await above
        // is what decides the target, so the await must finish before EntryActivity is built.
        Intent chosen = nextScreen(Robolectric.buildActivity(EntryActivity.class).setup().get());
        assertEquals(AdmobSplashActivity.class.getName(), chosen.getComponent().getClassName());
        // Starts the splash with the very intent EntryActivity chose, as the app itself would.
        Activity splash = Robolectric.buildActivity(AdmobSplashActivity.class, chosen).setup().get();
        // 广告下方的标志居中
        View logo = ((ViewGroup) splash.findViewById(R.id.flContainer).getParent()).getChildAt(1);
        // Centred means equal margins, so left plus right equals the container width: a 100-wide
        // logo in a 300-wide container sits at 100..200, and 100 + 200 = 300.
        assertEquals(splash.findViewById(R.id.flContainer).getWidth(), logo.getLeft() + logo.getRight());
        // 缺少的权限先向用户申请，有了回答才加载广告
        ShadowActivity.PermissionsRequest asked = shadowOf(splash).getLastRequestedPermission();
        // A new int array is all zeros, which is PackageManager.PERMISSION_GRANTED, so every
        // permission the splash asked for is answered as granted.
        splash.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        // 返回键不能跳过广告
        assertTrue(splash.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        // With no ad to show, the splash goes on to the guide and finishes itself.
        assertEquals(GuideActivity.class.getName(), nextScreen(splash).getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void olderWelcomeSplashCountsDownAndSkipGoesOnToTheGuide() throws Exception {
        // setup() runs the activity through create, start and resume, which is where the countdown
        // begins.
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        TextView skip = welcome.findViewById(R.id.tv_count_down);
        // 缓存里没有广告：不显示广告，倒计时照常开始
        await(() -> skip.getText().toString().matches("跳过 \\d"));
        // The countdown label doubles as the skip button, and the guide is started right away
        // without waiting for the count to end.
        skip.performClick();
        assertEquals(GuideActivity.class.getName(), nextScreen(welcome).getComponent().getClassName());
        assertTrue(welcome.isFinishing());
    }
}
