// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: the notification
// ids handed out and how far each user has read each kind of notification.
package com.lorberen.client.server;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通知的内存数据，由 ServerState.notifications 持有。通知在请求时从帖子、回答、评论、投票、感谢、邀请生成，
 * 这里只记：每条通知第一次出现时发给它的 nid（越新越大，分页以 nid 为游标）和那时的时间；
 * 每个用户每一类通知读到的 nid。所有方法都加锁。
 */
public class NotifyState {

    private final Map<String, Long> nids = new HashMap<>();
    private final Map<String, Long> firstSeen = new HashMap<>();
    private long nextNid = 1;
    /** "uid/类型" -> 读到的 nid */
    private final Map<String, Long> readUpTo = new HashMap<>();

    /** 按先后给还没有 nid 的通知发 nid，keys 须已按先后排好 */
    public synchronized void assignNids(List<String> keys, long now) {
        for (String key : keys) {
            if (!nids.containsKey(key)) {
                nids.put(key, nextNid++);
                firstSeen.put(key, now);
            }
        }
    }

    public synchronized long nid(String key) {
        Long nid = nids.get(key);
        return nid == null ? 0 : nid;
    }

    /** 通知第一次出现的时间（秒），用于没有自己时间的通知（投票） */
    public synchronized long firstSeen(String key) {
        Long time = firstSeen.get(key);
        return time == null ? 0 : time;
    }

    public synchronized void setRead(long uid, String type, long nid) {
        readUpTo.put(uid + "/" + type, Math.max(nid, readUpTo(uid, type)));
    }

    public synchronized long readUpTo(long uid, String type) {
        Long nid = readUpTo.get(uid + "/" + type);
        return nid == null ? 0 : nid;
    }
}
