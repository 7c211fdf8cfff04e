// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: the replies of
// the Notify tab's endpoints: the notifications of each kind, unread kinds, marking read, declining invites.
package com.lorberen.client.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Notification;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * 由 ApiDispatcher 的路由调用。我的通知在请求时从 state.posts 生成，分四类（NotifyModuleType 的 apiParam）：
 * general（别人回答了我的问题或我想知道答案的问题、评论了我的帖子或回答、回复了我的评论）、
 * up（赞同我的帖子或回答、赞我的评论、感谢我）、invite（邀请我回答）、product（图集，这里没有）。
 * 新的在前，以 nid 分页；读到哪一条按类记在 state.notifications。读 state.posts 时以它加锁。
 */
class NotifyRoutes {
    static final String GENERAL = "general", UP = "up", INVITE = "invite", PRODUCT = "product";

    private final ServerState state;
    private final PostState posts;
    private final NotifyState notifications;

    NotifyRoutes(ServerState state) {
        this.state = state;
        this.posts = state.posts;
        this.notifications = state.notifications;
    }

    private static MockResponse json(Object bean) {
        return new MockResponse()
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(JSON.toJSONString(bean));
    }

    private static MockResponse error(int code, String msg) {
        JSONObject body = new JSONObject();
        body.put("msg", msg);
        return json(body).setResponseCode(code);
    }

    /** 路径中的类型（NotifyModuleType.toString()，GENERAL 是 "general-focus"）-> 本类的类别名，未知时 null */
    static String kindOf(String type) {
        switch (type) {
            case "general-focus":
            case GENERAL:
                return GENERAL;
            case UP:
            case INVITE:
            case PRODUCT:
                return type;
            default:
                return null;
        }
    }

    /** 一条通知：类别、键（发 nid 用）、先后和内容 */
    private static class Item {
        String kind, key;
        long time;
        Notification n = new Notification();
    }

    private String nameOf(long uid) {
        ServerState.User user = state.userOfUid(uid);
        return user == null ? "" : user.name;
    }

    private static String plain(String html) {
        return html == null ? "" : html.replaceAll("<[^>]*>", "").trim();
    }

    private static String firstPicture(String imgUrls) {
        return imgUrls == null || imgUrls.isEmpty() ? "" : imgUrls.split(",")[0];
    }

    private static String postName(PostState.Post p) {
        switch (p.type) {
            case PostState.TYPE_ARTICLE:
                return "帖子";
            case PostState.TYPE_FARM:
                return "农场";
            default:
                return "问题";
        }
    }

    private Item item(String kind, String key, long time, long sender, String message, PostState.Post p) {
        Item item = new Item();
        item.kind = kind;
        item.key = key;
        item.time = time;
        item.n.senderUid = sender;
        item.n.name = nameOf(sender);
        item.n.message = message;
        item.n.refTitle = p.title;
        item.n.isArticle = p.type;
        item.n.thumbnail = firstPicture(p.imgUrls);
        item.n.type = kind;
        return item;
    }

    private static PostState.Comment commentOf(PostState.Content target, long cid) {
        for (PostState.Comment c : target.comments) {
            if (c.cid == cid) {
                return c;
            }
        }
        return null;
    }

    /** 对帖子或回答的评论：回复了我的评论，或评论了我的内容 */
    private void commentsOn(List<Item> items, long me, PostState.Post p, PostState.Answer a) {
        PostState.Content target = a == null ? p : a;
        for (PostState.Comment c : target.comments) {
            if (c.uid == me) {
                continue;
            }
            PostState.Comment replied = commentOf(target, c.replyCid);
            String message;
            if (replied != null && replied.uid == me) {
                message = nameOf(c.uid) + " 回复了你的评论";
            } else if (target.authorId == me) {
                message = nameOf(c.uid) + " 评论了你的" + (a == null ? postName(p) : "回答");
            } else {
                continue;
            }
            Item item = item(GENERAL, "comment:" + c.cid, c.time, c.uid, message, p);
            if (a == null) {
                item.n.cqid = p.qid;
            } else {
                item.n.caid = a.aid;
            }
            item.n.repliedCid = c.cid;
            item.n.repliedComment = replied == null ? "" : plain(replied.content);
            item.n.content = plain(c.content);
            items.add(item);
        }
    }

    /** 赞同、赞评论、感谢 */
    private void upsOn(List<Item> items, long me, PostState.Post p, PostState.Answer a, long now) {
        PostState.Content target = a == null ? p : a;
        String what = a == null ? postName(p) : "回答";
        String id = a == null ? "post:" + p.qid : "answer:" + a.aid;
        if (target.authorId == me) {
            for (Map.Entry<Long, Integer> vote : target.votes.entrySet()) {
                if (vote.getValue() == 1 && vote.getKey() != me) {
                    String key = "vote:" + id + ":" + vote.getKey();
                    long seen = notifications.firstSeen(key);
                    Item item = item(UP, key, seen == 0 ? now : seen, vote.getKey(),
                            nameOf(vote.getKey()) + " 赞同了你的" + what, p);
                    item.n.qid = p.qid;
                    item.n.aid = a == null ? 0 : a.aid;
                    items.add(item);
                }
            }
            for (int i = 0; i < target.thanks.size(); i++) {
                PostState.Thanks t = target.thanks.get(i);
                Item item = item(UP, "thanks:" + id + ":" + i, t.time, t.uid,
                        String.format(Locale.US, "%s 感谢了你的%s %.2f 元", nameOf(t.uid), what, t.amount), p);
                item.n.qid = p.qid;
                item.n.aid = a == null ? 0 : a.aid;
                item.n.amount = t.amount;
                items.add(item);
            }
        }
        for (PostState.Comment c : target.comments) {
            if (c.uid != me) {
                continue;
            }
            for (long uid : c.ups) {
                if (uid == me) {
                    continue;
                }
                String key = "cup:" + c.cid + ":" + uid;
                long seen = notifications.firstSeen(key);
                Item item = item(UP, key, seen == 0 ? now : seen, uid, nameOf(uid) + " 赞了你的评论", p);
                if (a == null) {
                    item.n.cqid = p.qid;
                } else {
                    item.n.caid = a.aid;
                }
                item.n.repliedCid = c.cid;
                item.n.repliedComment = plain(c.content);
                items.add(item);
            }
        }
    }

    /** 我的全部通知，已发 nid，新的在前 */
    private List<Item> notificationsOf(long me) {
        long now = System.currentTimeMillis() / 1000;
        List<Item> items = new ArrayList<>();
        synchronized (posts) {
            for (PostState.Post p : posts.posts()) {
                for (PostState.Answer a : p.answers) {
                    if (a.removed || a.authorId == me) {
                        continue;
                    }
                    String message;
                    if (p.authorId == me) {
                        message = nameOf(a.authorId) + " 回答了你的问题";
                    } else if (p.focusUids.contains(me)) {
                        message = nameOf(a.authorId) + " 回答了你想知道答案的问题";
                    } else {
                        continue;
                    }
                    Item item = item(GENERAL, "answer:" + a.aid, a.time, a.authorId, message, p);
                    item.n.qid = p.qid;
                    item.n.aid = a.aid;
                    item.n.content = plain(a.content);
                    items.add(item);
                }
                commentsOn(items, me, p, null);
                upsOn(items, me, p, null, now);
                for (PostState.Answer a : p.answers) {
                    if (!a.removed) {
                        commentsOn(items, me, p, a);
                        upsOn(items, me, p, a, now);
                    }
                }
                if (p.invitedUids.contains(me) && p.authorId != me) {
                    Item item = item(INVITE, "invite:" + p.qid, p.time, p.authorId,
                            nameOf(p.authorId) + " 邀请你回答问题", p);
                    item.n.qid = p.qid;
                    items.add(item);
                }
            }
        }
        Collections.sort(items, new Comparator<Item>() {
            @Override
            public int compare(Item lhs, Item rhs) {
                return lhs.time != rhs.time ? Long.compare(lhs.time, rhs.time) : lhs.key.compareTo(rhs.key);
            }
        });
        List<String> keys = new ArrayList<>();
        for (Item item : items) {
            keys.add(item.key);
        }
        notifications.assignNids(keys, now);
        for (Item item : items) {
            item.n.nid = notifications.nid(item.key);
            item.n.timeSend = item.time;
        }
        Collections.sort(items, new Comparator<Item>() {
            @Override
            public int compare(Item lhs, Item rhs) {
                return Long.compare(rhs.n.nid, lhs.n.nid);
            }
        });
        return items;
    }

    // type 类的通知：比 nid 为 from 的旧的 count 条（from 为 0 时最新的）
    MockResponse fetch(ServerState.User me, String type, int count, long from) {
        String kind = kindOf(type);
        if (kind == null) {
            return error(404, "没有这类通知");
        }
        ApiData.NotifyFetch reply = new ApiData.NotifyFetch();
        for (Item item : notificationsOf(me.uid)) {
            if (item.kind.equals(kind) && (from == 0 || item.n.nid < from) && reply.items.size() < count) {
                reply.items.add(item.n);
            }
        }
        return json(reply);
    }

    // 有未读通知的类别，以及未读的感谢金额
    MockResponse checkUnread(ServerState.User me) {
        ApiData.NotifyCheckUnread reply = new ApiData.NotifyCheckUnread();
        for (Item item : notificationsOf(me.uid)) {
            if (item.n.nid > notifications.readUpTo(me.uid, item.kind)) {
                if (!reply.types.contains(item.kind)) {
                    reply.types.add(item.kind);
                }
                reply.amount += item.n.amount;
            }
        }
        return json(reply);
    }

    // type 类的通知全部标为已读
    MockResponse setRead(ServerState.User me, String type) {
        String kind = kindOf(type);
        if (kind == null) {
            return error(404, "没有这类通知");
        }
        for (Item item : notificationsOf(me.uid)) {
            if (item.kind.equals(kind)) {
                notifications.setRead(me.uid, kind, item.n.nid);
            }
        }
        return json(new JSONObject());
    }

    // 忽略回答 qid 的邀请
    MockResponse declineInvite(ServerState.User me, long qid) {
        PostState.Post p = posts.post(qid);
        if (p == null) {
            return error(404, "问题不存在");
        }
        synchronized (posts) {
            if (!p.invitedUids.remove(me.uid)) {
                return error(400, "没有邀请你回答这个问题");
            }
        }
        return json(new JSONObject());
    }
}
