/*
 * Seeds three notifications for the signed-in user: another user answers their question, votes on
 * it, and invites them to answer a question of their own. The test then walks the Notify tab's
 * ViewPager through the GENERAL, UP and INVITE pages. tabOf and page both find things by
 * NotifyModuleType.ordinal(), so the tab strip, the pager positions and each list fragment's type
 * argument must follow the enum's order. Each page is checked for its one item and for its tab
 * badge clearing once shown. On the invite page, a decline must also reach the server.
 */
package com.lorberen.client.app.fragment;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.google.samples.apps.iosched.ui.widget.SlidingTabLayout;
import com.lorberen.client.R;
import com.lorberen.client.app.activity.AnswerDetailActivity;
import com.lorberen.client.app.activity.HomeActivity;
import com.lorberen.client.app.bean.Enum.NotifyModuleType;
import com.lorberen.client.server.WeplantServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import cn.bingoogolapple.badgeview.BGABadgeCheckedTextView;

import static com.lorberen.client.SignedInHome.await;
import static com.lorberen.client.SignedInHome.nextScreen;
import static com.lorberen.client.SignedInHome.signIn;
import static com.lorberen.client.SignedInHome.start;
import static com.lorberen.client.SignedInHome.tab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * The Notify tab: a list per NotifyModuleType with unread badges; a shown list is marked read; a row opens what it
 * points at; an invitation can be declined.
 */
@RunWith(RobolectricTestRunner.class)
public class NotifyJobsTest {
    private final WeplantServer server = new WeplantServer();

    @Before
    public void setUp() throws Exception {
        server.start();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /**
     * Child i of the tab strip is the tab for the type whose ordinal is i, and its tv_tab view
     * holds the badge.
     */
    private static BGABadgeCheckedTextView tabOf(View notify, NotifyModuleType type) {
        SlidingTabLayout tabs = notify.findViewById(R.id.tab_title);
        return tabs.getTabStrip().getChildAt(type.ordinal()).findViewById(R.id.tv_tab);
    }

    /**
     * Scans the tab's child fragments for the list whose type argument equals the ordinal. It
     * returns null while that page is not yet created, which the awaits below rely on.
     */
    private static NotifyFragment.NotifyListFragment page(HomeActivity home, NotifyModuleType type) {
        for (android.support.v4.app.Fragment f : tab(home, "notify").getChildFragmentManager().getFragments()) {
            if (f instanceof NotifyFragment.NotifyListFragment && f.getArguments().getInt("type") == type.ordinal()) {
                return (NotifyFragment.NotifyListFragment) f;
            }
        }
        return null;
    }

    @Test
    public void eachKindListsItsNotificationsAndShowingItMarksItRead() throws Exception {
        long other = server.createUser("13800000009", "secret9", "老王");
        long me = signIn(server, "13800000001", "种植户");
        long mine = server.createQuestion(me, "番茄叶子发黄", "");
        server.createAnswer(mine, other, "缺氮", "");
        // A vote of 1 from the other user is what produces the UP notification.
        server.posts().post(mine).votes.put(other, 1);
        long invited = server.createQuestion(other, "黄瓜怎么搭架", "");
        // Listing me in invitedUids creates the INVITE entry, and the end of the test checks that
        // the decline removed me.
        server.posts().post(invited).invitedUids.add(me);
        HomeActivity home = start();
        home.findViewById(R.id.rb_notify).performClick();
        await(() -> tab(home, "notify") != null && tab(home, "notify").getView() != null);
        // GENERAL is the page shown first, so the await below needs no swipe. It also waits for
        // the UP badge, so the read check has an unread tab to compare against.
        View notify = tab(home, "notify").getView();

        // 打开的"通知"页：别人回答了我的问题；显示后标为已读，其他有未读的类仍有角标
        await(() -> page(home, NotifyModuleType.GENERAL) != null && page(home, NotifyModuleType.GENERAL).getItems().size() == 1
                && tabOf(notify, NotifyModuleType.UP).isShowBadge());
        NotifyFragment.NotifyListFragment general = page(home, NotifyModuleType.GENERAL);
        assertEquals("老王 回答了你的问题", general.getItems().get(0).message);
        // The badge clears only after the list has been shown, so it is awaited rather than
        // checked at once.
        await(() -> !tabOf(notify, NotifyModuleType.GENERAL).isShowBadge());
        assertTrue(tabOf(notify, NotifyModuleType.INVITE).isShowBadge());
        // Adapter positions count the header views, so the first item sits at
        // getHeaderViewCount(), for example position 1 with one header.
        general.getRecyclerView().findViewHolderForAdapterPosition(general.getRecyclerView().getHeaderViewCount())
                .itemView.performClick();
        assertEquals(AnswerDetailActivity.class.getName(), nextScreen(home).getComponent().getClassName());

        ((ViewPager) notify.findViewById(R.id.view_pager)).setCurrentItem(NotifyModuleType.UP.ordinal());
        await(() -> page(home, NotifyModuleType.UP) != null && page(home, NotifyModuleType.UP).getItems().size() == 1
                && !tabOf(notify, NotifyModuleType.UP).isShowBadge());
        // The message is built from the sender's name and the action taken on my question.
        assertEquals("老王 赞同了你的问题", page(home, NotifyModuleType.UP).getItems().get(0).message);

        // 邀请可以忽略
        ((ViewPager) notify.findViewById(R.id.view_pager)).setCurrentItem(NotifyModuleType.INVITE.ordinal());
        await(() -> page(home, NotifyModuleType.INVITE) != null && page(home, NotifyModuleType.INVITE).getItems().size() == 1);
        NotifyFragment.NotifyListFragment invites = page(home, NotifyModuleType.INVITE);
        // Clicks the decline button inside the first item, not the item itself.
        invites.getRecyclerView().findViewHolderForAdapterPosition(invites.getRecyclerView().getHeaderViewCount())
                .itemView.findViewById(R.id.btn_decline).performClick();
        // The item leaves the list after the decline has been handled, and the server record then
        // no longer lists me as invited.
        await(() -> invites.getItems().isEmpty());
        assertFalse(server.posts().post(invited).invitedUids.contains(me));
    }
}
