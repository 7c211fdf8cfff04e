package com.lorberen.client.app.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorberen.client.Flow;
import com.lorberen.client.R;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.PmMessage;
import com.lorberen.client.app.bean.PushData;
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

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs of issue 10, private messages: the inbox (Me > 私信), a chat, and sharing to a user by message; then the rules
 * they rest on: the retry queue, each message's send status and the refusals.
 */
@RunWith(RobolectricTestRunner.class)
public class PmJobsTest {
    private final WeplantServer server = new WeplantServer();
    private long me, wheat, corn;

    @Before
    public void setUp() throws Exception {
        server.start();
        me = server.createUser("13800000001", "secret1", "我");
        wheat = server.createUser("13800000002", "secret2", "小麦");
        corn = server.createUser("13800000003", "secret3", "玉米");
        ApiData.SignIn signIn = new ApiData.SignIn();
        signIn.uid = me;
        signIn.name = "我";
        signIn.token = server.newToken(me);
        ApiTools.getInstance().saveLoginData(signIn);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private static void await(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 250 && !done.call(); i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue("screen did not reach the expected state", done.call());
    }

    /** The row of the inbox whose name is chatterName, or null */
    private static View previewRow(Activity inbox, String chatterName) {
        RecyclerView list = inbox.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView name = row.findViewById(R.id.tv1);
            if (name != null && chatterName.equals(name.getText().toString())) {
                return row;
            }
        }
        return null;
    }

    /** The inbox's first row */
    private static View topRow(Activity inbox) {
        RecyclerView list = inbox.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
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
            TextView text = row.findViewById(R.id.content_text);
            if (text != null) {
                texts.add(text.getText().toString());
            } else if (row.findViewById(R.id.drawee_image) != null) {
                texts.add("[图片]");
            }
        }
        return texts;
    }

    /**
     * The status icon of the chat's bubble showing text: the drawable's resource, 0 when there is none, -1 while no
     * such bubble is shown
     */
    private static int statusIcon(Activity chat, String text) {
        RecyclerView list = chat.findViewById(R.id.recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView bubble = row.findViewById(R.id.content_text);
            if (bubble != null && text.equals(bubble.getText().toString())) {
                ImageView status = row.findViewById(R.id.iv_status);
                return status.getVisibility() == View.VISIBLE
                        ? shadowOf(status.getDrawable()).getCreatedFromResId() : 0;
            }
        }
        return -1;
    }

    /** Contents of the dialog on the server, in order */
    private List<String> serverDialog(long uid1, long uid2) {
        List<String> contents = new ArrayList<>();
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
        await(() -> previewRow(inbox, "小麦") != null && previewRow(inbox, "玉米") != null);
        assertEquals("在吗", text(previewRow(inbox, "小麦"), R.id.tv2));
        assertEquals(2, badge(previewRow(inbox, "小麦")));
        assertEquals(1, badge(previewRow(inbox, "玉米")));
        assertEquals(3, (int) PmMessage.spGetTotalUnreadCount());

        // 推送告知新消息：列表重新取，玉米的未读加一
        server.sendPm(corn, me, "收到吗", 0);
        PushData push = new PushData();
        push.moduleType = "message";
        push.senderUid = corn;
        push.unreadCount = 4;
        WeplantPush.onData(inbox, push);
        await(() -> badge(previewRow(inbox, "玉米")) == 2);
        assertEquals("收到吗", text(previewRow(inbox, "玉米"), R.id.tv2));

        // 打开小麦的对话：标为已读（服务器和本地）；不发消息就返回，这一行的小红点消失
        previewRow(inbox, "小麦").performClick();
        Intent chatIntent = Flow.nextStarted(inbox);
        Activity chat = Robolectric.buildActivity(PmDialogActivity.class, chatIntent).setup().get();
        await(() -> server.pmDialog(me, wheat).get(1).timeRead > 0);
        await(() -> PmMessage.getUnreadCountOfChatter(wheat) == 0);
        chat.finish();
        shadowOf(inbox).receiveResult(chatIntent, Activity.RESULT_CANCELED, null);
        await(() -> badge(previewRow(inbox, "小麦")) == 0);
        assertEquals(2, badge(previewRow(inbox, "玉米")));
    }

    @Test
    public void chatFromInboxSendsTextAndImageReceivesRepliesAndComesToTheTop() throws Exception {
        server.sendPm(wheat, me, "你好", 300);
        server.sendPm(corn, me, "玉米长得好", 200);
        Activity inbox = openInbox();
        await(() -> previewRow(inbox, "小麦") != null);
        previewRow(inbox, "小麦").performClick();
        Intent chatIntent = Flow.nextStarted(inbox);
        PmDialogActivity chat = Robolectric.buildActivity(PmDialogActivity.class, chatIntent).setup().get();
        await(() -> bubbles(chat).equals(Arrays.asList("你好")));

        // 发文字：先显示在对话中，经 PmService 发出，送达后不再显示状态图标
        ((EditText) chat.findViewById(R.id.et_content)).setText("今天浇水了");
        chat.findViewById(R.id.btn_send).performClick();
        await(() -> serverDialog(me, wheat).equals(Arrays.asList("你好", "今天浇水了"))
                && statusIcon(chat, "今天浇水了") == 0);

        // 对方回复，推送到达：取来新消息并存入本地
        server.sendPm(wheat, me, "好的", 0);
        PushData push = new PushData();
        push.moduleType = "message";
        push.senderUid = wheat;
        WeplantPush.onData(chat, push);
        await(() -> bubbles(chat).equals(Arrays.asList("你好", "今天浇水了", "好的")));
        assertEquals(3, PmMessage.getRows(wheat, true).size());

        // 发图片：从相册选出，先上传到存储服务，再把地址作为 <img> 发出
        File photo = new File(chat.getCacheDir(), "leaf.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        chat.findViewById(R.id.iv_image).performClick();
        Intent picker = shadowOf(chat).getNextStartedActivity();
        shadowOf(chat).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra(
                PhotoPicker.KEY_SELECTED_PHOTOS, new ArrayList<>(Arrays.asList(photo.getPath()))));
        await(() -> serverDialog(me, wheat).size() == 4);
        String img = new PmContent.Image().fromHtml(serverDialog(me, wheat).get(3)).url;
        assertTrue(Arrays.equals(Files.readAllBytes(photo.toPath()),
                server.uploadedFile(img.substring(img.lastIndexOf('/') + 1))));
        await(() -> bubbles(chat).equals(Arrays.asList("你好", "今天浇水了", "好的", "[图片]")));

        // 返回私信列表：这个对话移到顶部，显示最新一条
        chat.finish();
        shadowOf(inbox).receiveResult(chatIntent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        await(() -> "[图片]".equals(text(topRow(inbox), R.id.tv2)));
        assertEquals("小麦", text(topRow(inbox), R.id.tv1));
    }
}
