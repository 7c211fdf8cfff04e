/*
 * Signs a user in on a WeplantServer that each test starts and shuts down, starts the home screen,
 * and checks its startup requests, tabs and badges. The SignedInHome helpers do the signing in,
 * start home, fetch tab fragments by tag and read the next started screen. Results that depend on
 * the server are waited for with await; tab switches are settled by idling the main looper before
 * visibility is checked.
 */
package com.lorberen.client.app.activity;

import android.view.View;

import com.lorberen.client.R;
import com.lorberen.client.app.bean.PushData;
import com.lorberen.client.app.bean.QiniuUploadConfig;
import com.lorberen.client.app.fragment.ExploreFragment;
import com.lorberen.client.app.fragment.MeFragment;
import com.lorberen.client.app.fragment.NotifyFragment;
import com.lorberen.client.app.fragment.TimelineFragment;
import com.lorberen.client.app.util.WeplantPush;
import com.lorberen.client.library_ptruigrowth.PtrHeaderGrowth;
import com.lorberen.client.server.WeplantServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import cn.bingoogolapple.badgeview.BGABadgeRadioButton;
import in.srain.cube.views.ptr.PtrFrameLayout;

import static android.os.Looper.getMainLooper;
import static com.lorberen.client.SignedInHome.await;
import static com.lorberen.client.SignedInHome.nextScreen;
import static com.lorberen.client.SignedInHome.postFeeds;
import static com.lorberen.client.SignedInHome.signIn;
import static com.lorberen.client.SignedInHome.start;
import static com.lorberen.client.SignedInHome.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Home: the startup jobs, the four tabs, the tab badges that UiEvents drive, the growth pull header.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {
    /**
     * One server per test instance, so no data carries between tests.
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
    public void homeRunsItsStartupJobsShowsEachTabAndItsBadges() throws Exception {
        // Signs in before home starts, since the startup jobs checked below run under the
        // signed-in user.
        long uid = signIn(server, "13800000001", "种植户");
        HomeActivity home = start();
        // push registration -> signInDevice; the upload config is kept for later uploads
        await(() -> server.deviceIdOf(uid) != null && !QiniuUploadConfig.getInstance().uptoken.isEmpty());
        assertTrue(tab(home, "timeline") instanceof TimelineFragment.AsTab);
        // The feed list inside the timeline tab uses the growth header for pull-to-refresh.
        PtrFrameLayout ptrFrame = postFeeds(home).getView().findViewById(R.id.ptr_frame);
        assertTrue(ptrFrame.getHeaderView() instanceof PtrHeaderGrowth);
        // the title bar's "+" sits at its right end and opens the publish menu
        View titlebar = tab(home, "timeline").getView().findViewById(R.id.titlebar);
        View plus = titlebar.findViewById(R.id.ivRight);
        assertEquals(titlebar.getWidth(), plus.getRight());
        plus.performClick();
        assertEquals(NewContentActivity.class.getName(), nextScreen(home).getComponent().getClassName());

        int[] radios = {R.id.rb_explore, R.id.rb_notify, R.id.rb_user, R.id.rb_timeline};
        String[] tags = {"explore", "notify", "user", "timeline"};
        // Each radio click must leave exactly its own tab visible and the other three hidden or
        // not yet made; the tag is the assertion message, naming the tab that failed.
        for (int i = 0; i < radios.length; i++) {
            home.findViewById(radios[i]).performClick();
            // Idling runs the pending fragment transaction so the visibility checks see the
            // switched tab.
            shadowOf(getMainLooper()).idle();
            for (String tag : tags) {
                assertEquals(tag, tag.equals(tags[i]), tab(home, tag) != null && tab(home, tag).isVisible());
            }
        }
        assertTrue(tab(home, "explore") instanceof ExploreFragment);
        assertTrue(tab(home, "notify") instanceof NotifyFragment);
        assertTrue(tab(home, "user") instanceof MeFragment);
        // 通知和"我"两页的标题栏没有返回箭头（不会关掉首页）
        for (String tag : new String[]{"notify", "user"}) {
            assertEquals(tag, View.GONE, tab(home, tag).getView().findViewById(R.id.titlebar).findViewById(R.id.ivLeft).getVisibility());
        }

        // a pushed notification count reaches the Notify tab's badge
        PushData push = new PushData();
        push.moduleType = "up";
        push.unreadCount = 2;
        // An "up" push with an unread count of 2 is handed to the push handler as if it had
        // arrived from the push service.
        WeplantPush.onData(home, push);
        BGABadgeRadioButton rbNotify = home.findViewById(R.id.rb_notify);
        // The badge is updated after the push is handled, so the test waits for it before reading
        // the text "2".
        await(rbNotify::isShowBadge);
        assertEquals("2", rbNotify.getBadgeViewHelper().getBadgeText());
        // 启动时只读缓存的广告配置还没有缓存：不算错误，不提示
        assertEquals(0, ShadowToast.shownToastCount());
    }
}
