/*
 * Runs private-message flows against a local WeplantServer with three users, signed in as me. The
 * flows are the inbox opened from the Me tab, a chat opened from an inbox row or a user intent,
 * and sharing a post or a gallery image through the user picker. Helpers read RecyclerView rows
 * (texts, unread badges, status icons, bubbles) and compare them with the server's copy of the
 * dialog from serverDialog. Pushes go in through WeplantPush.onData, network state through the
 * shadow ConnectivityManager, and child results through receiveResult. Sends are asynchronous, so
 * each check first awaits the expected state.
 */
package com.lorberen.client.app.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorberen.client.Flow;
import com.lorberen.client.R;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.PmMessage;
import com.lorberen.client.app.bean.PushData;
import com.lorberen.client.app.bean.QiniuUploadConfig;
import com.lorberen.client.app.bean.Enum.PostType;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.http.Api;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.PmContent;
import com.lorberen.client.app.util.WeplantPush;
import com.lorberen.client.app.widget.BadgeDraweeView;
import com.lorberen.client.server.PmState;
import com.lorberen.client.server.WeplantServer;

import cn.bingoogolapple.badgeview.BGABadgeViewHelper;

import me.iwf.photopicker.PhotoPicker;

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
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.lorberen.client.SignedInHome.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Private messages: the inbox (Me > 私信), a chat, and sharing to a user by message; then the rules
 * they rest on: the retry queue, each message's send status and the refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class PmJobsTest {
    /**
     * Each test instance has its own server, started in setUp and shut down in tearDown.
     */
    private final WeplantServer server = new WeplantServer();
    private long me, wheat, corn;

    @Before
    public void setUp() throws Exception {
        server.start();
        me = server.createUser("13800000001", "secret1", "我");
        wheat = server.createUser("13800000002", "secret2", "小麦");
        corn = server.createUser("13800000003", "secret3", "玉米");
        // The stored login carries only uid, name and a server-issued token, which is enough for
        // the message API to act as me.
        ApiData.SignIn signIn = new ApiData.SignIn();
        signIn.uid = me;
        signIn.name = "我";
        signIn.token = server.newToken(me);
        ApiTools.getInstance().saveLoginData(signIn);
        // The app registered its Api for the list screens at start, before the server was up: register it again
        Api.get();
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    /** The row of the screen's list that shows text in one of its views, or null */
    private static View row(Activity activity, String text) {
        // getChildCount on a RecyclerView counts only attached rows, so rows scrolled out of view
        // are never searched; the first matching row wins.
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (viewWithText(list.getChildAt(i), text) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static View viewWithText(View view, String text) {
        // The whole text must match exactly; the search is depth-first and returns the first
        // match, or null when none is found.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The inbox's first row */
    private static View topRow(Activity inbox) {
        RecyclerView list = inbox.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The first attached child that has a tv1 view counts as the first row; children
            // without tv1 are skipped.
            if (list.getChildAt(i).findViewById(R.id.tv1) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** The unread badge on the row's avatar: its number, or 0 when hidden */
    private static int badge(View row) {
        BGABadgeViewHelper helper = ((BadgeDraweeView) row.findViewById(R.id.iv_headimg)).getBadgeViewHelper();
        // A hidden badge counts as 0 whatever text it keeps; a shown badge must hold a number, or
        // parseInt throws.
        return helper.isShowBadge() ? Integer.parseInt(helper.getBadgeText()) : 0;
    }

    /** Home > Me > 私信 */
    private static Activity openInbox() throws Exception {
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.rb_user).performClick();
        Flow.settle();
        home.findViewById(R.id.message).performClick();
        Activity inbox = Flow.follow(home);
        assertTrue(inbox instanceof PmPreviewsActivity);
        return inbox;
    }

    /** The texts of the chat's bubbles (an image shows as "[图片]"), top to bottom */
    private static List<String> bubbles(Activity chat) {
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // A row with content_text counts as text; a row with only drawee_image counts as
            // "[图片]"; rows with neither are left out.
            TextView text = row.findViewById(R.id.content_text);
            if (text != null) {
                texts.add(text.getText().toString());
            } else if (row.findViewById(R.id.drawee_image) != null) {
                texts.add("[图片]");
            }
        }
        return texts;
    }

    /** The status icon of a chat's row: the drawable's resource, 0 when there is none, -1 while the row is not shown */
    private static int statusIcon(View row) {
        if (row == null) {
            // -1 differs from 0 (no icon), so a wait for a delivered row cannot pass before the
            // row exists.
            return -1;
        }
        ImageView status = row.findViewById(R.id.iv_status);
        // getCreatedFromResId gives the drawable's resource id, which tests compare with
        // R.drawable.pm_icon_failed; a hidden icon gives 0.
        return status.getVisibility() == View.VISIBLE ? shadowOf(status.getDrawable()).getCreatedFromResId() : 0;
    }

    /** The chat's last row showing an image, or null */
    private static View lastImageRow(Activity chat) {
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        // The scan runs from the last attached row back, so it returns the newest image row.
        for (int i = list.getChildCount() - 1; i >= 0; i--) {
            if (list.getChildAt(i).findViewById(R.id.drawee_image) != null) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the chat's image button and picks a new photo in the picker; returns the photo's file */
    private static File sendPhoto(Activity chat) throws Exception {
        File photo = new File(chat.getCacheDir(), "leaf.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A real 40x30 PNG is written so the upload has bytes that can later be compared with
            // the server's copy.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.findViewById(R.id.iv_image).performClick();
        // The picker is never built: its intent is taken and answered with RESULT_OK and the
        // photo's path under KEY_SELECTED_PHOTOS, as the picker would answer.
        Intent picker = shadowOf(chat).getNextStartedActivity();
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(Arrays.asList(photo.getPath()))));
        return photo;
    }

    /** The chat with a user, opened as a profile's 私信 button opens it */
    private static ActivityController<PmDialogActivity> openChat(long uid, String name) throws Exception {
        // The controller is returned so a test can later pause, stop and destroy the chat.
        ActivityController<PmDialogActivity> chat = Robolectric.buildActivity(PmDialogActivity.class,
                UiCommon.newIntentBeginChat(RuntimeEnvironment.getApplication(), uid, name)).setup();
        Flow.settle();
        return chat;
    }

    private static void send(Activity chat, String text) {
        ((EditText) chat.findViewById(R.id.et_content)).setText(text);
        chat.findViewById(R.id.btn_send).performClick();
    }

    /** Taps the failed icon of a chat's row and confirms "重试发送吗？" */
    private static void retry(View row) {
        row.findViewById(R.id.iv_status).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("重试发送吗？", shadowOf(confirm).getMessage().toString());
        // The message is checked before confirming, so a different dialog would fail the test
        // instead of being confirmed.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The text of the latest toast (Tst's toast is a custom view, its text in the last TextView) */
    private static String lastToast() {
        ViewGroup layout = (ViewGroup) ShadowToast.getLatestToast().getView();
        return ((TextView) layout.getChildAt(layout.getChildCount() - 1)).getText().toString();
    }

    private static void setOnline(boolean online) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network means offline; a connected Wi-Fi network means online.
        shadowOf(cm).setActiveNetworkInfo(online ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** Contents of the dialog on the server, in order */
    private List<String> serverDialog(long uid1, long uid2) {
        List<String> contents = new ArrayList<>();
        // Keeps the server's order of the dialog and only the content of each message.
        for (PmState.Message msg : server.pmDialog(uid1, uid2)) {
            contents.add(msg.content);
        }
        return contents;
    }

    @Test
    public void inboxFromMeShowsChatsWithUnreadBadgesAndClearsThemAfterReading() throws Exception {
        server.sendPm(wheat, me, "你好", 300);
        server.sendPm(corn, me, "玉米长得好", 200);
        server.sendPm(wheat, me, "在吗", 100);
        Activity inbox = openInbox();

        // 先读本地库（空），再从服务器取来存下，按对话重建：每人一行，最新一条和未读数
        await(() -> row(inbox, "小麦") != null && row(inbox, "玉米") != null);
        assertEquals("在吗", text(row(inbox, "小麦"), R.id.tv2));
        // 小麦 sent two unread messages and 玉米 one, so the badges show 2 and 1 and the stored total
        // is 3.
        assertEquals(2, badge(row(inbox, "小麦")));
        assertEquals(1, badge(row(inbox, "玉米")));
        assertEquals(3, (int) PmMessage.spGetTotalUnreadCount());

        // 推送告知新消息：列表重新取，玉米的未读加一
        server.sendPm(corn, me, "收到吗", 0);
        PushData push = new PushData();
        push.moduleType = "message";
        push.senderUid = corn;
        // The push's unreadCount of 4 is the earlier 3 plus the new message from 玉米.
        push.unreadCount = 4;
        WeplantPush.onData(inbox, push);
        await(() -> badge(row(inbox, "玉米")) == 2);
        assertEquals("收到吗", text(row(inbox, "玉米"), R.id.tv2));

        // 打开小麦的对话：标为已读（服务器和本地）；不发消息就返回，这一行的小红点消失
        row(inbox, "小麦").performClick();
        Intent chatIntent = Flow.nextStarted(inbox);
        Activity chat = Robolectric.buildActivity(PmDialogActivity.class, chatIntent).setup().get();
        // Opening the chat marks the dialog read on the server; the second stored message getting
        // a read time shows it.
        await(() -> server.pmDialog(me, wheat).get(1).timeRead > 0);
        await(() -> PmMessage.getUnreadCountOfChatter(wheat) == 0);
        chat.finish();
        // The chat is closed with RESULT_CANCELED and nothing sent, yet the inbox still clears
        // that row's badge; 玉米's stays at 2.
        shadowOf(inbox).receiveResult(chatIntent, Activity.RESULT_CANCELED, null);
        await(() -> badge(row(inbox, "小麦")) == 0);
        assertEquals(2, badge(row(inbox, "玉米")));
    }

    @Test
    public void chatFromInboxSendsTextAndImageReceivesRepliesAndComesToTheTop() throws Exception {
        server.sendPm(wheat, me, "你好", 300);
        server.sendPm(corn, me, "玉米长得好", 200);
        Activity inbox = openInbox();
        await(() -> row(inbox, "小麦") != null);
        row(inbox, "小麦").performClick();
        Intent chatIntent = Flow.nextStarted(inbox);
        PmDialogActivity chat = Robolectric.buildActivity(PmDialogActivity.class, chatIntent).setup().get();
        await(() -> bubbles(chat).equals(Arrays.asList("你好")));

        // 发文字：先显示在对话中，经 PmService 发出，送达后不再显示状态图标
        ((EditText) chat.findViewById(R.id.et_content)).setText("今天浇水了");
        chat.findViewById(R.id.btn_send).performClick();
        // Both must hold: the server has the message after "你好", and the row has lost its status
        // icon once delivery is done.
        await(() -> serverDialog(me, wheat).equals(Arrays.asList("你好", "今天浇水了"))
                && statusIcon(row(chat, "今天浇水了")) == 0);

        // 对方回复，推送到达：取来新消息并存入本地（服务器的时间以秒计：隔开一秒，先后才分明）
        Thread.sleep(1100);
        server.sendPm(wheat, me, "好的", 0);
        PushData push = new PushData();
        push.moduleType = "message";
        push.senderUid = wheat;
        WeplantPush.onData(chat, push);
        await(() -> bubbles(chat).equals(Arrays.asList("你好", "今天浇水了", "好的")));
        // The reply is stored locally too: the local store now holds three rows for this chat.
        assertEquals(3, PmMessage.getRows(wheat, true).size());

        // 发图片：从相册选出，先上传到存储服务，再把地址作为 <img> 发出
        Thread.sleep(1100);
        File photo = sendPhoto(chat);
        await(() -> serverDialog(me, wheat).size() == 4);
        // The photo goes out as an image whose url ends in the uploaded file's name; the text
        // after the last '/' looks up the stored upload to compare its bytes with the file.
        String img = new PmContent.Image().fromHtml(serverDialog(me, wheat).get(3)).url;
        assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()),
                server.uploadedFile(img.substring(img.lastIndexOf('/') + 1))));
        await(() -> bubbles(chat).equals(Arrays.asList("你好", "今天浇水了", "好的", "[图片]")));

        // 返回私信列表：这个对话移到顶部，显示最新一条
        chat.finish();
        // The chat's own result code and intent go back to the inbox, which moves this dialog to
        // the top.
        shadowOf(inbox).receiveResult(chatIntent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        // An image's preview in the inbox is "[图片]", the same label bubbles uses.
        await(() -> "[图片]".equals(text(topRow(inbox), R.id.tv2)));
        assertEquals("小麦", text(topRow(inbox), R.id.tv1));
    }

    /** In the user picker: find the user by name and tap its action; returns the picker's result to the caller */
    private static void pickUser(Activity caller, Intent picker, String keyword, String name) throws Exception {
        // The picker runs from the intent the caller started, so its result goes back to that
        // caller.
        Activity search = Robolectric.buildActivity(SearchUserActivity.class, picker).setup().get();
        // Without a keyword the picker's default list must already contain the user, as the
        // recent-contacts case below needs.
        if (keyword != null) {
            ((EditText) search.findViewById(R.id.et_keyword)).setText(keyword);
        }
        await(() -> row(search, name) != null);
        row(search, name).findViewById(R.id.tv_action).performClick();
        // Tapping a user's action finishes the picker at once; its result is then handed back.
        assertTrue(search.isFinishing());
        shadowOf(caller).receiveResult(picker, shadowOf(search).getResultCode(), shadowOf(search).getResultIntent());
    }

    @Test
    public void shareBoardAndPhotoGallerySendToAUserByMessage() throws Exception {
        // 帖子的分享面板 > 私信：搜索选人，预览并附言，发出后进入与他的对话
        Activity board = Robolectric.buildActivity(ShareBoardActivity.class, UiCommon.newIntentSharePostWithAction(
                RuntimeEnvironment.getApplication(), 7, "番茄怎么打顶", "打顶的时机",
                "http://example.org/question/7", PostType.QUESTION, false, 1)).setup().get();
        // The board's 私信 option starts the user picker; the share screen opens only after the
        // picker's result comes back.
        board.findViewById(R.id.tv_share_pm).performClick();
        pickUser(board, Flow.nextStarted(board), "玉米", "玉米");
        Activity share = Flow.follow(board);
        assertEquals("分享给：玉米", ((TextView) share.findViewById(R.id.tv_title)).getText().toString());
        assertTrue(viewWithText(share.findViewById(R.id.content_container), "番茄怎么打顶") != null);
        ((EditText) share.findViewById(R.id.et_message)).setText("值得一看");
        share.findViewById(R.id.tv_send).performClick();
        Activity chat = Flow.follow(share);
        assertTrue(chat instanceof PmDialogActivity);
        // The share sends two messages, the post's link card and then the note; the wait also
        // needs the note's row to lose its status icon.
        await(() -> serverDialog(me, corn).size() == 2 && statusIcon(row(chat, "值得一看")) == 0);
        // The first message parses as a link with the post's title and address.
        PmContent.HRef href = new PmContent.HRef().fromHtml(serverDialog(me, corn).get(0));
        assertEquals("番茄怎么打顶", href.title);
        assertEquals("http://example.org/question/7", href.urlHref);
        assertEquals("值得一看", serverDialog(me, corn).get(1));

        // 看大图 > 私信给种友：刚聊过的玉米在最近联系人中，选他后把图片地址发给他
        String url = server.getBaseUrl() + "leaf.jpg";
        Activity gallery = Robolectric.buildActivity(PhotoGalleryActivity.class,
                PhotoGalleryActivity.newIntent(RuntimeEnvironment.getApplication(), url)).setup().get();
        gallery.findViewById(R.id.iv_option).performClick();
        // The options sheet is the latest dialog; its decor view is searched for the option.
        View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        await(() -> viewWithText(sheet, "私信给种友") != null);
        viewWithText(sheet, "私信给种友").performClick();
        // No keyword is typed: 玉米 must be listed already as a recent contact from the share above.
        pickUser(gallery, Flow.nextStarted(gallery), null, "玉米");
        assertTrue(Flow.follow(gallery) instanceof PmDialogActivity);
        await(() -> serverDialog(me, corn).size() == 3);
        // The third message of the dialog carries the gallery image's address unchanged.
        assertEquals(url, new PmContent.Image().fromHtml(serverDialog(me, corn).get(2)).url);
    }

    @Test
    public void failedSendsWaitInOrderAndGoOutOnceOnRetryOrReconnect() throws Exception {
        ActivityController<PmDialogActivity> first = openChat(wheat, "小麦");
        // Going offline before sending makes both messages fail and wait in the retry queue.
        setOnline(false);
        send(first.get(), "一");
        send(first.get(), "二");
        await(() -> statusIcon(row(first.get(), "一")) == R.drawable.pm_icon_failed
                && statusIcon(row(first.get(), "二")) == R.drawable.pm_icon_failed);
        assertEquals("请连接网络", lastToast());
        // Nothing reached the server while offline.
        assertTrue(serverDialog(me, wheat).isEmpty());

        // 重新打开对话：仍在重发队列中的消息显示为失败
        first.pause().stop().destroy();
        // The chat is rebuilt from scratch, yet both messages still show as failed because they
        // remain in the retry queue.
        PmDialogActivity chat = openChat(wheat, "小麦").get();
        await(() -> statusIcon(row(chat, "一")) == R.drawable.pm_icon_failed
                && statusIcon(row(chat, "二")) == R.drawable.pm_icon_failed);

        // 联网后重试其中一条：队列中的消息按先后各发出一次
        setOnline(true);
        // Retrying only the second message sends the whole queue: both go out in their original
        // order, each once, as the next two checks prove.
        retry(row(chat, "二"));
        await(() -> statusIcon(row(chat, "一")) == 0 && statusIcon(row(chat, "二")) == 0);
        assertEquals(Arrays.asList("一", "二"), serverDialog(me, wheat));

        // 断网时发的消息，网络恢复（系统广播）后自动发出
        setOnline(false);
        send(chat, "三");
        await(() -> statusIcon(row(chat, "三")) == R.drawable.pm_icon_failed);
        setOnline(true);
        // The connectivity broadcast alone, with no tap, sends the message queued while offline.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        await(() -> statusIcon(row(chat, "三")) == 0);
        // The messages stay in order and none is sent twice across the retry and the reconnect.
        assertEquals(Arrays.asList("一", "二", "三"), serverDialog(me, wheat));
    }

    @Test
    public void blankTextIsRefusedAndAnImageWaitsForTheUploadConfig() throws Exception {
        // 上传参数由首页的启动任务取得，此时还没有
        QiniuUploadConfig.getInstance().uptoken = "";
        // The empty uptoken stands for a missing upload config when the chat opens.
        PmDialogActivity chat = openChat(wheat, "小麦").get();
        ((EditText) chat.findViewById(R.id.et_content)).setText("  ");
        // Text made only of spaces keeps the send button disabled, and a forced click adds no
        // bubble.
        assertFalse(chat.findViewById(R.id.btn_send).isEnabled());
        chat.findViewById(R.id.btn_send).performClick();
        Flow.settle();
        assertTrue(bubbles(chat).isEmpty());

        sendPhoto(chat);
        // Without an upload config the image row turns failed and a toast explains why.
        await(() -> statusIcon(lastImageRow(chat)) == R.drawable.pm_icon_failed);
        assertEquals("上传参数错误", lastToast());

        // 首页启动后取得上传参数，重试即上传并发出
        Robolectric.buildActivity(HomeActivity.class).setup();
        await(() -> !QiniuUploadConfig.getInstance().uptoken.isEmpty());
        retry(lastImageRow(chat));
        // The retry uploads and sends the image; it is the dialog's only message, since the blank
        // text never went out.
        await(() -> serverDialog(me, wheat).size() == 1 && statusIcon(lastImageRow(chat)) == 0);
        // The image's url starts with the local server's base address, so the upload went to that
        // server.
        assertTrue(new PmContent.Image().fromHtml(serverDialog(me, wheat).get(0)).url.startsWith(server.getBaseUrl()));
        assertTrue(bubbles(chat).equals(Arrays.asList("[图片]")));
    }
}
