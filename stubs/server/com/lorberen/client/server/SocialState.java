// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: the in-memory
// visits and privacy settings between users, profile covers, feedback,
// invitations and app versions.
package com.lorberen.client.server;

import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 用户之间的关系，由 ServerState.social 持有：访客、权限（不给他看我的动态、屏蔽他）；
 * 还有主页背景图片、意见反馈、邀请注册活动和发布的 App 版本。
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

    /** 背景图片（封面）：原图和缩略图 */
    public static class Cover {
        public byte[] image, thumbnail;
    }

    /** 可选的背景图片，编号即下标加 1 */
    private final List<Cover> covers = new ArrayList<>();

    /** @return 新背景图片的编号 */
    public synchronized int addCover(byte[] image, byte[] thumbnail) {
        Cover cover = new Cover();
        cover.image = image;
        cover.thumbnail = thumbnail;
        covers.add(cover);
        return covers.size();
    }

    /** @return 编号为 id 的背景图片，没有时 null */
    public synchronized Cover cover(int id) {
        return id >= 1 && id <= covers.size() ? covers.get(id - 1) : null;
    }

    public synchronized int coverCount() {
        return covers.size();
    }

    /** 一条意见反馈 */
    public static class Feedback {
        public long uid;
        public String type, content, contact;
        /** 秒 */
        public long time;
    }

    private final List<Feedback> feedbacks = new ArrayList<>();

    public synchronized void addFeedback(long uid, String type, String content, String contact) {
        Feedback feedback = new Feedback();
        feedback.uid = uid;
        feedback.type = type;
        feedback.content = content;
        feedback.contact = contact;
        feedback.time = System.currentTimeMillis() / 1000;
        feedbacks.add(feedback);
    }

    /** 收到的反馈，按先后 */
    public synchronized List<Feedback> feedbacks() {
        return new ArrayList<>(feedbacks);
    }

    /** 邀请人 -> 通过他的邀请注册的人，按注册先后；邀请人按第一次邀请成功的先后 */
    private final Map<Long, List<Long>> invitees = new LinkedHashMap<>();
    /** 邀请注册活动的奖金池（元） */
    private String prizeFund = "0";

    public synchronized void addInvitee(long inviter, long invitee) {
        List<Long> list = invitees.get(inviter);
        if (list == null) {
            list = new ArrayList<>();
            invitees.put(inviter, list);
        }
        list.add(invitee);
    }

    /** 邀请人和他们邀请的人，邀请人数多的在前，人数相同时先邀请成功的在前 */
    public synchronized List<Map.Entry<Long, List<Long>>> inviteRanking() {
        List<Map.Entry<Long, List<Long>>> ranking = new ArrayList<>();
        for (Map.Entry<Long, List<Long>> entry : invitees.entrySet()) {
            ranking.add(new AbstractMap.SimpleEntry<Long, List<Long>>(entry.getKey(), new ArrayList<>(entry.getValue())));
        }
        // 稳定排序：人数相同的保持先后
        Collections.sort(ranking, new Comparator<Map.Entry<Long, List<Long>>>() {
            @Override
            public int compare(Map.Entry<Long, List<Long>> lhs, Map.Entry<Long, List<Long>> rhs) {
                return rhs.getValue().size() - lhs.getValue().size();
            }
        });
        return ranking;
    }

    public synchronized void setPrizeFund(String fund) {
        prizeFund = fund;
    }

    public synchronized String prizeFund() {
        return prizeFund;
    }

    /** 发布的一个 App 版本 */
    public static class AppVersion {
        public int versionCode;
        public String versionName, updateNote;
        public byte[] apk;
    }

    /** 发布的 App 版本，按发布先后 */
    private final List<AppVersion> appVersions = new ArrayList<>();

    public synchronized void publishApp(int versionCode, String versionName, String updateNote, byte[] apk) {
        AppVersion version = new AppVersion();
        version.versionCode = versionCode;
        version.versionName = versionName;
        version.updateNote = updateNote;
        version.apk = apk;
        appVersions.add(version);
    }

    /** @return 版本号最大的发布，没有发布过时 null */
    public synchronized AppVersion latestApp() {
        AppVersion latest = null;
        for (AppVersion version : appVersions) {
            if (latest == null || version.versionCode > latest.versionCode) {
                latest = version;
            }
        }
        return latest;
    }

    /** @return 版本号为 versionCode 的发布，没有时 null */
    public synchronized AppVersion app(int versionCode) {
        for (AppVersion version : appVersions) {
            if (version.versionCode == versionCode) {
                return version;
            }
        }
        return null;
    }
}
