package com.lorberen.client;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.lorberen.client.app.activity.HomeActivity;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.QiniuUploadConfig;
import com.lorberen.client.app.fragment.PostFeedsFragment;
import com.lorberen.client.app.fragment.TimelineFragment;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.server.WeplantServer;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The home screen as a signed-in user reaches it: the login data stored as LoginActivity stores it (the stored token
 * of a later start), then HomeActivity with its startup jobs and the Timeline tab.
 */
public final class SignedInHome {
    private SignedInHome() {
    }

    /** Makes a user on the stand-in and stores his login data in the app; @return his uid */
    public static long signIn(WeplantServer server, String phone, String name) {
        long uid = server.createUser(phone, "secret1", name);
        ApiData.SignIn signIn = new ApiData.SignIn();
        signIn.uid = uid;
        signIn.name = name;
        signIn.phone = phone;
        signIn.token = server.newToken(uid);
        ApiTools.getInstance().saveLoginData(signIn);
        // as in a new process, no upload token until HomeStartupJobs fetches one (the singleton outlives a test)
        QiniuUploadConfig.getInstance().uptoken = "";
        return uid;
    }

    public static HomeActivity start() {
        return Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** Runs the main looper until done, replies from the stand-in arriving meanwhile */
    public static void await(Callable<Boolean> done) throws Exception {
        shadowOf(getMainLooper()).idle(); // 先跑完已排队的（如 ButterKnife 点击防抖的恢复）
        for (int i = 0; i < 1000 && !Flow.holds(done); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("the screen did not reach the expected state", done.call());
    }

    /**
     * The next screen of this app that the activity starts, passing over system requests (the location permission
     * that HomeActivity's start asks for)
     */
    public static Intent nextScreen(Activity from) throws InterruptedException {
        Intent next;
        do {
            next = Flow.nextStarted(from);
        } while (next.getComponent() == null);
        return next;
    }

    public static Fragment tab(HomeActivity home, String tag) {
        return home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The post feed, page 0 of the Timeline tab */
    public static PostFeedsFragment postFeeds(HomeActivity home) {
        return (PostFeedsFragment) ((TimelineFragment.AsTab) tab(home, "timeline")).getSubFragment(0);
    }
}
