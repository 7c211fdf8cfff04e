// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: who follows
// which topics and users (written at sign-up; shared with the other areas).
package com.lorberen.client.server;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 关注关系的内存数据，由 ServerState.follows 持有：uid 关注的话题、uid 关注的用户，都按关注先后。
 */
public class FollowState {

    private final Map<Long, Set<Long>> topics = new HashMap<>();
    private final Map<Long, Set<Long>> users = new HashMap<>();

    private static Set<Long> of(Map<Long, Set<Long>> map, long uid) {
        Set<Long> set = map.get(uid);
        if (set == null) {
            set = new LinkedHashSet<>();
            map.put(uid, set);
        }
        return set;
    }

    public synchronized void followTopics(long uid, Collection<Long> tids) {
        of(topics, uid).addAll(tids);
    }

    /** 关注用户，不能关注自己 */
    public synchronized void followUsers(long uid, Collection<Long> uids) {
        for (long target : uids) {
            if (target != uid) {
                of(users, uid).add(target);
            }
        }
    }

    /** 关注或取消关注一个话题，返回之后是否关注着 */
    public synchronized boolean toggleTopic(long uid, long tid) {
        Set<Long> set = of(topics, uid);
        if (set.remove(tid)) {
            return false;
        }
        set.add(tid);
        return true;
    }

    /** 关注或取消关注一个用户，返回之后是否关注着 */
    public synchronized boolean toggleUser(long uid, long target) {
        Set<Long> set = of(users, uid);
        if (set.remove(target)) {
            return false;
        }
        set.add(target);
        return true;
    }

    /** 关注的话题改为 tids，按给出的次序（发现页同步关注的话题） */
    public synchronized void setTopics(long uid, Collection<Long> tids) {
        of(topics, uid).clear();
        of(topics, uid).addAll(tids);
    }

    /** 关注了话题 tid 的人数 */
    public synchronized int topicFanCount(long tid) {
        int n = 0;
        for (Set<Long> set : topics.values()) {
            if (set.contains(tid)) {
                n++;
            }
        }
        return n;
    }

    /** uid 关注的话题 */
    public synchronized List<Long> topicsOf(long uid) {
        return new ArrayList<>(of(topics, uid));
    }

    /** uid 关注的用户 */
    public synchronized List<Long> usersOf(long uid) {
        return new ArrayList<>(of(users, uid));
    }

    /** 关注了 uid 的用户（粉丝） */
    public synchronized List<Long> fansOf(long uid) {
        List<Long> fans = new ArrayList<>();
        for (Map.Entry<Long, Set<Long>> e : users.entrySet()) {
            if (e.getValue().contains(uid)) {
                fans.add(e.getKey());
            }
        }
        return fans;
    }
}
