// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: the home
// timeline's own data: ads, what each user blocked from it, the feed ids handed out, what was last seen.
package com.lorberen.client.server;

import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 时间流的内存数据，由 ServerState.feeds 持有。时间流的条目（帖子、回答、评论、广告）在请求时从各自的数据生成，
 * 这里只记：广告；每个条目第一次出现时发给它的 fid（越新越大，加载更多以 fid 为游标）和那时的时间；用户屏蔽的帖子和广告；
 * 用户上次刷新时看到的最新 fid（touchTimelineHasNew 据此回答）和上次刷新"发现"时的最新帖子。所有方法都加锁。
 */
public class FeedState {

    public static class Ad {
        public long adid, uid;
        public String title = "", imgUrls = "", link = "";
        /** 秒 */
        public long time;
        /** 点赞的人、标记"此广告有用"的人 */
        public final Set<Long> ups = new LinkedHashSet<>();
        public final Set<Long> useful = new LinkedHashSet<>();
    }

    private final Map<Long, Ad> ads = new LinkedHashMap<>();
    private long nextAdid = 1;
    /** 条目键（如 "post:12"）-> fid */
    private final Map<String, Long> fids = new HashMap<>();
    /** 条目键 -> 第一次出现的时间（秒），用于没有自己时间的条目（关注） */
    private final Map<String, Long> firstSeen = new HashMap<>();
    private long nextFid = 1;
    /** uid -> 屏蔽的条目（"question:qid"、"ad:adid"） */
    private final Map<Long, Set<String>> blocked = new HashMap<>();
    /** uid -> 上次刷新时的最新 fid */
    private final Map<Long, Long> seenTop = new HashMap<>();
    /** uid -> 上次刷新"发现"时最新帖子的 qid */
    private final Map<Long, Long> exploreSeen = new HashMap<>();

    public synchronized Ad createAd(long uid, String title, String imgUrls, String link) {
        Ad ad = new Ad();
        ad.adid = nextAdid++;
        ad.uid = uid;
        ad.title = title;
        ad.imgUrls = imgUrls == null ? "" : imgUrls;
        ad.link = link == null ? "" : link;
        ad.time = System.currentTimeMillis() / 1000;
        ads.put(ad.adid, ad);
        return ad;
    }

    public synchronized Ad ad(long adid) {
        return ads.get(adid);
    }

    public synchronized List<Ad> ads() {
        return new java.util.ArrayList<>(ads.values());
    }

    /**
     * 按先后给还没有 fid 的条目发 fid。keys 须已按时间先后排好，这样同一次发出的 fid 也是越新越大。
     */
    public synchronized void assignFids(List<String> keys) {
        for (String key : keys) {
            if (!fids.containsKey(key)) {
                fids.put(key, nextFid++);
            }
        }
    }

    /** 条目第一次出现的时间（秒）；还没出现过时记为 now */
    public synchronized long firstSeen(String key, long now) {
        Long time = firstSeen.get(key);
        if (time == null) {
            firstSeen.put(key, now);
            return now;
        }
        return time;
    }

    public synchronized long fid(String key) {
        Long fid = fids.get(key);
        return fid == null ? 0 : fid;
    }

    /** 屏蔽或取消屏蔽，@return 之后是否屏蔽着 */
    public synchronized boolean toggleBlock(long uid, String key) {
        Set<String> set = blocked.get(uid);
        if (set == null) {
            set = new HashSet<>();
            blocked.put(uid, set);
        }
        if (set.remove(key)) {
            return false;
        }
        set.add(key);
        return true;
    }

    public synchronized boolean isBlocked(long uid, String key) {
        Set<String> set = blocked.get(uid);
        return set != null && set.contains(key);
    }

    public synchronized void setSeenTop(long uid, long fid) {
        seenTop.put(uid, fid);
    }

    public synchronized long seenTop(long uid) {
        Long fid = seenTop.get(uid);
        return fid == null ? 0 : fid;
    }

    public synchronized void setExploreSeen(long uid, long qid) {
        exploreSeen.put(uid, qid);
    }

    public synchronized long exploreSeen(long uid) {
        Long qid = exploreSeen.get(uid);
        return qid == null ? 0 : qid;
    }
}
