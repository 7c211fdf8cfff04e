/*
 * Robolectric test of the signed-out start. It launches EntryActivity, follows each started screen
 * as the system would, and checks that the chain reaches the splash and then the guide. It then
 * waits for the first guide page's image to load through Fresco, clicks the register and login
 * buttons, and checks the intent each click starts. A local WeplantServer is started before each
 * test and shut down after it.
 */
package com.lorberen.client;

import android.app.Activity;
import android.view.ViewGroup;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorberen.client.app.activity.GuideActivity;
import com.lorberen.client.app.activity.LoginActivity;
import com.lorberen.client.app.activity.SignUpVerifyActivity;
import com.lorberen.client.app.activity.splash.EntryActivity;
import com.lorberen.client.app.activity.splash.WeplantSplashActivity;
import com.lorberen.client.server.WeplantServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import static com.lorberen.client.SignedInHome.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The start: the launcher, with no cached ad config, goes through the splash to the guide and its buttons. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    /**
     * JUnit creates one test instance per test method, so every test gets a new server.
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
    public void signedOutStartShowsTheGuideWhoseButtonsOpenSignUpAndLogin() throws Exception {
        // follow skips started intents that have no component, then builds and sets up the
        // activity the first app intent names.
        Activity splash = Flow.follow(Robolectric.buildActivity(EntryActivity.class).setup().get());
        assertTrue(splash instanceof WeplantSplashActivity);
        Activity guide = Flow.follow(splash);
        assertTrue(guide instanceof GuideActivity);
        // 引导页的图片（res:// 经 Fresco）加载出来
        ViewGroup pages = guide.findViewById(R.id.vp_guides);
        // Polled rather than asserted at once, because the hierarchy has an image only after the
        // main looper delivers Fresco's result.
        await(() -> ((SimpleDraweeView) pages.getChildAt(0)).getHierarchy().hasImage());

        guide.findViewById(R.id.btn_reg).performClick();
        // nextStarted takes the intent off the queue, so the login check below sees only the start
        // caused by the second click.
        assertEquals(SignUpVerifyActivity.class.getName(), Flow.nextStarted(guide).getComponent().getClassName());
        guide.findViewById(R.id.btn_login).performClick();
        assertEquals(LoginActivity.class.getName(), Flow.nextStarted(guide).getComponent().getClassName());
    }
}
