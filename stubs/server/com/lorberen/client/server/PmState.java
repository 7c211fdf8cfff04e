// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: its private
// messages, kept in memory per pair of users.
package com.lorberen.client.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 私信：每两个用户一组对话（与谁先发无关），mid 在全服务器递增，所以按 mid 比较即按发送先后。
 * 所有方法都加锁，因为请求在 MockWebServer 的线程上处理。
 */
public class PmState {

    public static class Message {
        public long mid;
        public long fromUid, toUid;
        public String content;
        /** 发送时间（秒） */
        public long timeSend;
        /** 收信人标为已读的时间（秒），0 表示未读 */
        public long timeRead;
    }

    private final Map<String, List<Message>> dialogs = new HashMap<>();
    private long nextMid = 1;

    private static String dialogKey(long uid1, long uid2) {
        return Math.min(uid1, uid2) + "-" + Math.max(uid1, uid2);
    }

    public synchronized Message send(long fromUid, long toUid, String content) {
        return send(fromUid, toUid, content, System.currentTimeMillis() / 1000);
    }

    /** @param timeSend 发送时间（秒），测试准备早些时候发的消息时用 */
    public synchronized Message send(long fromUid, long toUid, String content, long timeSend) {
        Message msg = new Message();
        msg.mid = nextMid++;
        msg.fromUid = fromUid;
        msg.toUid = toUid;
        msg.content = content;
        msg.timeSend = timeSend;
        String key = dialogKey(fromUid, toUid);
        List<Message> dialog = dialogs.get(key);
        if (dialog == null) {
            dialog = new ArrayList<>();
            dialogs.put(key, dialog);
        }
        dialog.add(msg);
        return msg;
    }

    /** uid 发出或收到的、mid 大于 afterMid 的消息，按 mid 升序 */
    public synchronized List<Message> messagesOf(long uid, long afterMid) {
        List<Message> found = new ArrayList<>();
        for (List<Message> dialog : dialogs.values()) {
            for (Message msg : dialog) {
                if ((msg.fromUid == uid || msg.toUid == uid) && msg.mid > afterMid) {
                    found.add(msg);
                }
            }
        }
        Collections.sort(found, new Comparator<Message>() {
            @Override
            public int compare(Message lhs, Message rhs) {
                return Long.compare(lhs.mid, rhs.mid);
            }
        });
        return found;
    }

    /** readerUid 把 chatterUid 发给他的未读消息标为在 time（秒）已读 */
    public synchronized void markRead(long readerUid, long chatterUid, long time) {
        List<Message> dialog = dialogs.get(dialogKey(readerUid, chatterUid));
        if (dialog == null) {
            return;
        }
        for (Message msg : dialog) {
            if (msg.toUid == readerUid && msg.timeRead == 0) {
                msg.timeRead = time;
            }
        }
    }

    /** 两人之间的全部消息，按发送先后 */
    public synchronized List<Message> dialog(long uid1, long uid2) {
        List<Message> dialog = dialogs.get(dialogKey(uid1, uid2));
        return dialog == null ? new ArrayList<Message>() : new ArrayList<>(dialog);
    }
}
