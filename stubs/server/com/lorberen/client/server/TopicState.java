// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: the topics each
// user has blocked and the keywords searched.
package com.lorberen.client.server;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 由 ServerState.topicState 持有：用户屏蔽的话题；搜索过的关键字及次数（热门搜索按次数排）。所有方法都加锁。
 */
public class TopicState {

    /** uid -> 他屏蔽的话题 */
    private final Map<Long, Set<Long>> blocked = new HashMap<>();
    /** 关键字 -> 搜索次数，按第一次搜索的先后 */
    private final Map<String, Integer> searches = new LinkedHashMap<>();

    private Set<Long> blockedOf(long uid) {
        Set<Long> set = blocked.get(uid);
        if (set == null) {
            set = new HashSet<>();
            blocked.put(uid, set);
        }
        return set;
    }

    public synchronized boolean isBlocked(long uid, long tid) {
        return blockedOf(uid).contains(tid);
    }

    /** 屏蔽或取消屏蔽，返回之后是否屏蔽着 */
    public synchronized boolean toggleBlock(long uid, long tid) {
        if (blockedOf(uid).remove(tid)) {
            return false;
        }
        blockedOf(uid).add(tid);
        return true;
    }

    /** 记下一次搜索 */
    public synchronized void searched(String keyword) {
        Integer count = searches.get(keyword);
        searches.put(keyword, count == null ? 1 : count + 1);
    }

    /** 搜索次数最多的 count 个关键字，次数相同时先搜过的在前 */
    public synchronized List<String> hotKeywords(int count) {
        List<Map.Entry<String, Integer>> entries = new ArrayList<>(searches.entrySet());
        Collections.sort(entries, new Comparator<Map.Entry<String, Integer>>() {
            @Override
            public int compare(Map.Entry<String, Integer> lhs, Map.Entry<String, Integer> rhs) {
                return rhs.getValue() - lhs.getValue();
            }
        });
        List<String> hot = new ArrayList<>();
        for (Map.Entry<String, Integer> entry : entries.subList(0, Math.min(count, entries.size()))) {
            hot.add(entry.getKey());
        }
        return hot;
    }
}
