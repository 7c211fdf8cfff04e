// Stand-in for the Tencent XG push SDK (not served by any registry; push is not rebuilt): only the members this app calls.
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

/**
 * Plays the SDK's push service, which is not rebuilt: it hands a pass-through message, or the
 * showing or clicking of a notification, to the app's receiver as the SDK's broadcast.
 */
public class XGPushLocal {
    private XGPushLocal() {
    }

    public static void pushTextMessage(Context context, String title, String content, String customContent) {
        send(context, new Intent(XGPushBaseReceiver.ACTION_PUSH_MESSAGE), 0, title, content, customContent);
    }

    public static void notificationShowed(Context context, long msgId, String title, String content,
            String customContent) {
        send(context, new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK, XGPushBaseReceiver.FEEDBACK_SHOWED),
                msgId, title, content, customContent);
    }

    public static void notificationClicked(Context context, long msgId, String title, String content,
            String customContent) {
        send(context, new Intent(XGPushBaseReceiver.ACTION_FEEDBACK)
                .putExtra(XGPushBaseReceiver.EXTRA_FEEDBACK, XGPushBaseReceiver.FEEDBACK_CLICKED),
                msgId, title, content, customContent);
    }

    private static void send(Context context, Intent intent, long msgId, String title, String content,
            String customContent) {
        intent.setPackage(context.getPackageName())
                .putExtra(XGPushBaseReceiver.EXTRA_MSG_ID, msgId)
                .putExtra(XGPushBaseReceiver.EXTRA_TITLE, title)
                .putExtra(XGPushBaseReceiver.EXTRA_CONTENT, content)
                .putExtra(XGPushBaseReceiver.EXTRA_CUSTOM_CONTENT, customContent);
        context.sendBroadcast(intent);
    }
}
