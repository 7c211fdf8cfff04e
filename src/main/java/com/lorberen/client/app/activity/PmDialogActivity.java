/*
 * Runs a one-to-one chat screen. The chatter comes from the launching intent, the layout's list
 * fragment shows the messages, and a bound PmService sends text, uploads picked photos and
 * forwards messages, with the resulting messages appended to the fragment. Until
 * onServiceConnected sets service, sending is refused with a warning. The static sTopChatterUid is
 * set in onResume and reset in onPause, so other code can tell whose chat is in front. Photo picks
 * and forward targets come back through onActivityResult, and pushed messages from this chatter
 * trigger a fragment refresh through the event callback.
 */
package com.lorberen.client.app.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.lorberen.client.R;
import com.lorberen.client.app.UiBase.EventNetActivity;
import com.lorberen.client.app.bean.PmMessage;
import com.lorberen.client.app.bean.UserLite;
import com.lorberen.client.app.common.UiCommon;
import com.lorberen.client.app.event.UiEvent;
import com.lorberen.client.app.service.PmService;
import com.lorberen.client.app.util.CollectionUtil;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WidgetUtil;
import com.lorberen.client.app.widget.TitleBarView;
import com.zhy.utils.L;
import com.zhy.utils.Tst;

import java.util.ArrayList;
import java.util.List;

import me.iwf.photopicker.PhotoPicker;

/**
 * 与一个用户的私信对话。消息列表是布局中的 PmMessageListFragment（R.id.list_fragment），
 * 发送经由绑定的 PmService。有消息新增时以 RESULT_OK 带回 "latest_chatter"，私信列表据此把该对话置顶。
 */
public class PmDialogActivity extends EventNetActivity {
    public static final String TAG = "PmDialogActivity";

    /**
     * The key is private, so callers go through the newIntent factory methods.
     */
    private static final String EXTRA_CHATTER = "chatter";
    /**
     * 打开后要发给对方的消息（分享、转发）
     */
    private static final String EXTRA_FORWARD_MESSAGES = "forward_messages";
    /**
     * 调试用：直接显示这些消息，不读数据库
     */
    private static final String EXTRA_TEST_MESSAGES = "test_messages";
    public static final String EXTRA_OUT_LATEST_CHATTER = "latest_chatter";

    /**
     * Request codes used to route results in onActivityResult.
     */
    private static final int REQUEST_PICK_PHOTOS = 1;
    private static final int REQUEST_FORWARD_USER = 2;
    private static final int MAX_PHOTO_COUNT = 9;

    /**
     * 正在前台聊天的对象，推送来自他时不弹系统通知；0 表示不在聊天页
     */
    public static long sTopChatterUid = 0;

    private TitleBarView titlebar;
    EditText etContent;
    private TextView btnSend;

    public UserLite mChatter;

    private PmService service;
    /**
     * serviceBound records whether bindService accepted the binding, so onDestroy unbinds only
     * then. It is separate from service, which stays null until the connection arrives.
     */
    private boolean serviceBound;
    /**
     * 等待选择转发对象的消息
     */
    private PmMessage forwardingMsg;

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            L.d(TAG, "onServiceConnected");
            service = ((PmService.MyBinder) binder).getService();
            // The fragment is notified only after service is set, so anything it does in
            // onServiceBound can reach the service through getService().
            getFragment().onServiceBound();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            service = null;
        }
    };

    public static Intent newIntent(Context context, UserLite chatter) {
        return new Intent(context, PmDialogActivity.class)
                .putExtra(EXTRA_CHATTER, chatter);
    }

    /**
     * 打开与 messages 的对象的对话，并把这些消息发出去（都是发给同一个人的）
     */
    public static Intent newIntentSendMessages(Context context, ArrayList<PmMessage> messages) {
        // The chatter is taken from the first message only. An empty list throws
        // IndexOutOfBoundsException, so at least one message is required.
        PmMessage first = messages.get(0);
        return newIntent(context, new UserLite(first.chatterUid, first.chatterName))
                .putExtra(EXTRA_FORWARD_MESSAGES, messages);
    }

    /**
     * 打开与 chatter 的对话，并把 url（如图片地址）发给他
     */
    public static Intent newIntentSendUrl(Context context, UserLite chatter, String url) {
        ArrayList<PmMessage> messages = new ArrayList<>(1);
        messages.add(PmMessage.newFromUrl(chatter, url));
        return newIntent(context, chatter)
                .putExtra(EXTRA_FORWARD_MESSAGES, messages);
    }

    /**
     * 调试：显示给定的消息
     */
    public static Intent newIntentTestView(Context context, ArrayList<PmMessage> messages) {
        // Like newIntentSendMessages, this needs a non-empty list and takes the chatter from the
        // first message.
        PmMessage first = messages.get(0);
        return newIntent(context, new UserLite(first.chatterUid, first.chatterName))
                .putExtra(EXTRA_TEST_MESSAGES, messages);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The list fragment reads mChatter and etContent, so both are ready before it is created.
        mChatter = (UserLite) getIntent().getSerializableExtra(EXTRA_CHATTER);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pm_dialog);
        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        etContent = (EditText) findViewById(R.id.et_content);
        btnSend = (TextView) findViewById(R.id.btn_send);
        btnSend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickSend();
            }
        });
        findViewById(R.id.iv_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickImage();
            }
        });

        // mChatter must be present in the intent, because every later use, including onResume and
        // the event handler, reads it without a null check.
        titlebar.setTitle(mChatter.name);

        // Send starts disabled, and the watcher enables it only when the text has a non-whitespace
        // character. onClickSend still trims and checks again.
        btnSend.setEnabled(false);
        etContent.addTextChangedListener(WidgetUtil.newEditorTextWatcher(etContent,
                new WidgetUtil.EditorTextChangedListener() {
                    @Override
                    public void onEditorTextChanged(EditText editor) {
                        btnSend.setEnabled(!StringUtil.isEmptyOrAllWhiteSpace(editor.getText().toString()));
                    }
                }));

        // BIND_AUTO_CREATE starts PmService if it is not running. The return value is kept so that
        // onDestroy unbinds only an accepted binding.
        serviceBound = bindService(new Intent(this, PmService.class), connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // This is set on every resume, so coming back from a sub-screen restores it after onPause
        // reset it to 0.
        sTopChatterUid = mChatter.uid;
    }

    @Override
    protected void onPause() {
        super.onPause();
        sTopChatterUid = 0;
    }

    @Override
    protected void onDestroy() {
        // The service is detached and nulled before unbinding. A binding that never connected is
        // still unbound through serviceBound.
        if (service != null) {
            service.detachView();
            service = null;
        }
        if (serviceBound) {
            unbindService(connection);
        }
        super.onDestroy();
    }

    private PmMessageListFragment getFragment() {
        return (PmMessageListFragment) getSupportFragmentManager().findFragmentById(R.id.list_fragment);
    }

    /**
     * 绑定 PmService 之前为 null
     */
    public PmService getService() {
        return service;
    }

    public void onClickSend() {
        // The trimmed text is what gets sent, so leading and trailing spaces never reach the other
        // user.
        String text = etContent.getText().toString().trim();
        if (StringUtil.isEmpty(text)) {
            return;
        }
        if (service == null) {
            Tst.warn(this, "正在连接，请稍候再发");
            return;
        }
        // The service returns the message object it sends, and the fragment shows it at once. The
        // input is cleared only after that hand-off, so text typed while the service is not yet
        // connected is kept.
        PmMessage msg = service.sendMsgPlainText(text);
        getFragment().append(msg);
        etContent.setText("");
    }

    public void onClickImage() {
        UiCommon.getPhotoPickerBuilder()
                .setPhotoCount(MAX_PHOTO_COUNT)
                .start(this, REQUEST_PICK_PHOTOS);
    }

    /**
     * 长按已发送的消息选择"转发"：先选转发给谁
     */
    public void onClickForward(PmMessage msg) {
        forwardingMsg = msg;
        startActivityForResult(SearchUserActivity.newIntentForPmForward(this), REQUEST_FORWARD_USER);
    }

    /**
     * 本对话有新消息（发出或收到）
     */
    public void onNewMessageGenerate(UserLite chatter) {
        // Each call replaces the pending result, so the last chatter wins. The caller receives it
        // only when this screen finishes.
        setResult(RESULT_OK, new Intent().putExtra(EXTRA_OUT_LATEST_CHATTER, chatter));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data is treated as a cancel for both request codes.
        if (resultCode != RESULT_OK || data == null) {
            return;
        }

        switch (requestCode) {
            case REQUEST_PICK_PHOTOS: {
                List<String> photos = data.getStringArrayListExtra(PhotoPicker.KEY_SELECTED_PHOTOS);
                if (CollectionUtil.isEmpty(photos)) {
                    return;
                }
                if (service == null) {
                    Tst.warn(this, "正在连接，请稍候再发");
                    return;
                }
                // All picked paths go to the service in a single call, and the messages it returns
                // are appended together.
                getFragment().append(service.uploadFiles(photos));
                break;
            }
            case REQUEST_FORWARD_USER: {
                UserLite target = (UserLite) data.getSerializableExtra(SearchUserActivity.EXTRA_OUT_SELECTED_USER);
                if (target == null || forwardingMsg == null) {
                    return;
                }
                // The forward copy keeps only the original content, addressed to the new target.
                // forwardingMsg is cleared at once, so a later result cannot forward it again.
                PmMessage forward = new PmMessage(target, forwardingMsg.content);
                forwardingMsg = null;
                // Only when the target is this chatter and the service is connected is the message
                // sent here. Otherwise a new dialog for the target is opened carrying it under
                // EXTRA_FORWARD_MESSAGES, and that also happens for this chatter while the service
                // is not yet bound.
                if (target.uid == mChatter.uid && service != null) {
                    // 转发给当前的对象，就在本对话中发
                    service.sendMsgForward(forward);
                    getFragment().append(forward);
                } else {
                    ArrayList<PmMessage> messages = new ArrayList<>(1);
                    messages.add(forward);
                    startActivity(newIntentSendMessages(this, messages));
                }
                break;
            }
        }
    }

    /**
     * 对方发来新私信（推送），加载新消息
     */
    public void onEventMainThread(UiEvent.NewPmMessage event) {
        // Pushes from other senders are ignored on this screen.
        if (event.senderUid == mChatter.uid) {
            getFragment().postRefresh();
        }
    }
}
