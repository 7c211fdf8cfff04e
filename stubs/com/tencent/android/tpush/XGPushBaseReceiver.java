// Stand-in for the Tencent XG push SDK (not served by any registry; push is not rebuilt): only the members this app calls.
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of push callbacks: turns the SDK's broadcasts (see XGPushLocal, which sends them in
 * this build) into the callbacks of the app's subclass.
 */
public abstract class XGPushBaseReceiver extends BroadcastReceiver {
    public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
    public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

    static final String EXTRA_MSG_ID = "msgId";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_CONTENT = "content";
    static final String EXTRA_CUSTOM_CONTENT = "custom_content";
    /** For ACTION_FEEDBACK: FEEDBACK_SHOWED or FEEDBACK_CLICKED */
    static final String EXTRA_FEEDBACK = "feedback";
    static final String FEEDBACK_SHOWED = "showed";
    static final String FEEDBACK_CLICKED = "clicked";

    /**
     * Only a pass-through message or a notification shown or clicked event is dispatched from
     * here, so onRegisterResult, onUnregisterResult, onSetTagResult and onDeleteTagResult are
     * never called in this stub, whereas the SDK also reports those operations to the receiver.
     */
    @Override
    public final void onReceive(Context context, Intent intent) {
        String title = intent.getStringExtra(EXTRA_TITLE);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String customContent = intent.getStringExtra(EXTRA_CUSTOM_CONTENT);
        // A missing msgId becomes 0, and pass-through messages never carry one here.
        long msgId = intent.getLongExtra(EXTRA_MSG_ID, 0);
        if (ACTION_PUSH_MESSAGE.equals(intent.getAction())) {
            onTextMessage(context, new XGPushTextMessage(title, content, customContent));
        } else if (ACTION_FEEDBACK.equals(intent.getAction())) {
            String feedback = intent.getStringExtra(EXTRA_FEEDBACK);
            if (FEEDBACK_SHOWED.equals(feedback)) {
                onNotifactionShowedResult(context, new XGPushShowedResult(msgId, title, content, customContent));
            } else if (FEEDBACK_CLICKED.equals(feedback)) {
                onNotifactionClickedResult(context, new XGPushClickedResult(msgId, title, content, customContent));
            }
        }
    }

    public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message);

    public abstract void onUnregisterResult(Context context, int errorCode);

    public abstract void onSetTagResult(Context context, int errorCode, String tagName);

    public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

    public abstract void onTextMessage(Context context, XGPushTextMessage message);

    public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult message);

    public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult message);
}
