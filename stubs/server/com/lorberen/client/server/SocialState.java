// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: the in-memory
// visits and privacy settings between users (issue 11).
package com.lorberen.client.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用户之间的关系（issue 11），由 ServerState.social 持有：访客、权限（不给他看我的动态、屏蔽他）。
 * 用户本身和资料在 ServerState.User 中，关注在 FollowState 中。开始时为空；所有方法都加锁。
 */
public class SocialState {

    /** uid -> 看过他主页的人，最近的在前，每人一次 */
    private final Map<Long, List<Long>> visitors = new HashMap<>();
    /** uid -> 不给看他动态的人 */
    private final Map<Long, Set<Long>> denied = new HashMap<>();
    /** uid -> 他屏蔽的人 */
    private final Map<Long, Set<Long>> blocked = new HashMap<>();

    private static Set<Long> setOf(Map<Long, Set<Long>> map, long uid) {
        Set<Long> set = map.get(uid);
        if (set == null) {
            set = new LinkedHashSet<>();
            map.put(uid, set);
        }
        return set;
    }

    /** 在 set 中加入或去掉 id，@return 之后是否在其中 */
    private static boolean toggle(Set<Long> set, long id) {
        if (set.remove(id)) {
            return false;
        }
        set.add(id);
        return true;
    }

    /** visitor 看了 uid 的主页：排到访客的最前 */
    public synchronized void visit(long uid, long visitor) {
        List<Long> list = visitors.get(uid);
        if (list == null) {
            list = new ArrayList<>();
            visitors.put(uid, list);
        }
        list.remove(visitor);
        list.add(0, visitor);
    }

    public synchronized List<Long> visitorsOf(long uid) {
        List<Long> list = visitors.get(uid);
        return list == null ? new ArrayList<Long>() : new ArrayList<>(list);
    }

    /** 切换"不给 target 看 uid 的动态"，@return 之后是否不给看 */
    public synchronized boolean toggleDeny(long uid, long target) {
        return toggle(setOf(denied, uid), target);
    }

    public synchronized boolean isDenied(long uid, long target) {
        return setOf(denied, uid).contains(target);
    }

    /** 切换"uid 屏蔽 target"，@return 之后是否屏蔽 */
    public synchronized boolean toggleBlock(long uid, long target) {
        return toggle(setOf(blocked, uid), target);
    }

    public synchronized boolean isBlocking(long uid, long target) {
        return setOf(blocked, uid).contains(target);
    }
}
