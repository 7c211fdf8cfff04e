/*
 * Signs in, sets a signature on the server's user record, opens the Me tab and waits until the
 * loaded profile shows the signature and the name. It then clicks each of eleven rows in turn and
 * checks the activity each one starts. rows and screens are parallel arrays: the view id at index
 * i pairs with the activity at index i, so adding a row means adding to both at the same place.
 */
package com.lorberen.client.app.fragment;

import android.widget.TextView;

import com.lorberen.client.R;
import com.lorberen.client.app.activity.ArticleDetailActivity;
import com.lorberen.client.app.activity.BookmarksActivity;
import com.lorberen.client.app.activity.BrowsingHistoryActivity;
import com.lorberen.client.app.activity.FocusQuestionsActivity;
import com.lorberen.client.app.activity.HomeActivity;
import com.lorberen.client.app.activity.InvitationRegisterActivity;
import com.lorberen.client.app.activity.MyForwardActivity;
import com.lorberen.client.app.activity.MyWalletActivity;
import com.lorberen.client.app.activity.PmPreviewsActivity;
import com.lorberen.client.app.activity.ProfileBoardsActivity;
import com.lorberen.client.app.activity.SettingActivity;
import com.lorberen.client.app.activity.UserCenterActivity;
import com.lorberen.client.server.WeplantServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.lorberen.client.SignedInHome.await;
import static com.lorberen.client.SignedInHome.nextScreen;
import static com.lorberen.client.SignedInHome.signIn;
import static com.lorberen.client.SignedInHome.start;
import static com.lorberen.client.SignedInHome.tab;
import static org.junit.Assert.assertEquals;

/**
 * The Me tab: my profile from the stand-in, and each row opening its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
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
    public void meShowsMyProfileAndEachRowOpensItsScreen() throws Exception {
        long me = signIn(server, "13800000001", "种植户");
        // Set on the server's record before HomeActivity starts, so the profile the tab loads
        // carries it.
        server.user(me).signature = "种了十年番茄";
        HomeActivity home = start();
        home.findViewById(R.id.rb_user).performClick();
        // The tab fragment and its view may not be ready straight after the click, so both are
        // awaited.
        await(() -> tab(home, "user") != null && tab(home, "user").getView() != null);
        TextView signature = home.findViewById(R.id.tv_signature);
        // contentEquals compares the CharSequence the TextView holds without first turning it into
        // a String.
        await(() -> "种了十年番茄".contentEquals(signature.getText()));
        // The name is read through the tab's own view, where tvCenter is looked up.
        assertEquals("种植户", ((TextView) tab(home, "user").getView().findViewById(R.id.tvCenter)).getText().toString());

        // The ninth pair, srv_vip, leads to ArticleDetailActivity.
        int[] rows = {R.id.ll_user_info, R.id.board, R.id.wonder, R.id.bookmarks, R.id.history, R.id.message,
                R.id.wallet, R.id.forward, R.id.srv_vip, R.id.invitation_register, R.id.setting};
        Class<?>[] screens = {UserCenterActivity.class, ProfileBoardsActivity.class, FocusQuestionsActivity.class,
                BookmarksActivity.class, BrowsingHistoryActivity.class, PmPreviewsActivity.class, MyWalletActivity.class,
                MyForwardActivity.class, ArticleDetailActivity.class, InvitationRegisterActivity.class,
                SettingActivity.class};
        // Each row is looked up again from the tab's view per click, and nextScreen reads the
        // start that click caused before the next one.
        for (int i = 0; i < rows.length; i++) {
            tab(home, "user").getView().findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), nextScreen(home).getComponent().getClassName());
        }
    }
}
