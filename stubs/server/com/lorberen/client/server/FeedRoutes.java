// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: the replies of
// the home timeline's endpoints: the feed, "has new" polling, blocking a post or an ad, ad likes.
package com.lorberen.client.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Comment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * 由 ApiDispatcher 的路由调用。时间流按 FeedParser.Timeline 读的形状生成：所有人的帖子（"X 提出了问题"）、
 * 回答（"X 回答了问题"）、对帖子的评论（comment-post）和广告（ad），我关注的人关注了谁或哪个话题
 * （focus-user、focus-topic）、采用了哪张图片（collect），新的在前，每页 20 条；
 * 去掉我屏蔽的帖子、广告、话题和用户。读 state.posts 时以它加锁。
 */
class FeedRoutes {
    /** 时间流每页的条数，与列表的 DEFAULT_PAGE_LENGTH 相同 */
    static final int PAGE = 20;
    /** 每个条目带的最新评论数 */
    private static final int COMMENTS_SHOWN = 3;

    private final ServerState state;
    private final PostState posts;
    private final FeedState feeds;

    FeedRoutes(ServerState state) {
        this.state = state;
        this.posts = state.posts;
        this.feeds = state.feeds;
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

    private String nameOf(long uid) {
        ServerState.User user = state.userOfUid(uid);
        return user == null ? "" : user.name;
    }

    /** 一个时间流条目：生成时的先后（时间、同一秒内按 id）和它的 JSON */
    private static class Item {
        String key;
        long time, order;
        long authorId;
        JSONObject json;
    }

    private static JSONArray pictures(String imgUrls) {
        JSONArray array = new JSONArray();
        if (imgUrls != null && !imgUrls.isEmpty()) {
            Collections.addAll(array, (Object[]) imgUrls.split(","));
        }
        return array;
    }

    private static String firstPicture(String imgUrls) {
        return imgUrls == null || imgUrls.isEmpty() ? "" : imgUrls.split(",")[0];
    }

    /** 投了赞同的人的名字，先投的在前 */
    private JSONArray upVoterNames(PostState.Content content) {
        JSONArray names = new JSONArray();
        for (Map.Entry<Long, Integer> vote : content.votes.entrySet()) {
            if (vote.getValue() == 1) {
                names.add(nameOf(vote.getKey()));
            }
        }
        return names;
    }

    private Comment commentBean(PostState.Content target, PostState.Comment c, long me) {
        Comment comment = new Comment();
        comment.cid = c.cid;
        comment.uid = c.uid;
        comment.name = nameOf(c.uid);
        comment.replyCid = c.replyCid;
        for (PostState.Comment replied : target.comments) {
            if (replied.cid == c.replyCid) {
                comment.replyName = nameOf(replied.uid);
            }
        }
        comment.content = c.content;
        comment.location = c.location;
        comment.time = c.time;
        comment.countUp = c.ups.size();
        comment.up = c.ups.contains(me);
        return comment;
    }

    /** 最新的几条评论，新的在前 */
    private JSONArray latestComments(PostState.Content target, long me) {
        JSONArray array = new JSONArray();
        for (int i = target.comments.size() - 1; i >= 0 && array.size() < COMMENTS_SHOWN; i--) {
            array.add(commentBean(target, target.comments.get(i), me));
        }
        return array;
    }

    private JSONObject base(String type, long time, long uid, String title, String location) {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("timestamp", time);
        json.put("uid", uid);
        json.put("name", nameOf(uid));
        json.put("title", title);
        json.put("location", location);
        return json;
    }

    private JSONObject postJson(PostState.Post p, long me) {
        JSONObject post = new JSONObject();
        post.put("qid", p.qid);
        post.put("title", p.title);
        post.put("detail", p.content);
        post.put("isArticle", p.type);
        post.put("countAnswer", p.answers.size());
        post.put("focused", p.focusUids.contains(me));
        JSONArray focuses = new JSONArray();
        for (long uid : p.focusUids) {
            focuses.add(nameOf(uid));
        }
        post.put("focuses", focuses);
        post.put("countUp", p.count(1));
        post.put("countDown", p.count(-1));
        post.put("countComment", p.comments.size());
        post.put("pictures", pictures(p.imgUrls));
        return post;
    }

    private static String publishedTitle(String name, int type) {
        switch (type) {
            case PostState.TYPE_ARTICLE:
                return name + " 发表了帖子";
            case PostState.TYPE_FARM:
                return name + " 发表了农场";
            default:
                return name + " 提出了问题";
        }
    }

    private static Integer myVote(PostState.Content content, long me) {
        Integer vote = content.votes.get(me);
        return vote == null ? 0 : vote;
    }

    private JSONArray topicsOf(PostState.Post p) {
        JSONArray topics = new JSONArray();
        for (Map.Entry<Long, String> topic : p.topics.entrySet()) {
            JSONObject t = new JSONObject();
            t.put("tid", topic.getKey());
            t.put("title", topic.getValue());
            topics.add(t);
        }
        return topics;
    }

    /** 帖子、回答、评论、广告，按先后排好（还没有 fid） */
    private List<Item> collect(long me) {
        List<Item> items = new ArrayList<>();
        synchronized (posts) {
            for (PostState.Post p : posts.posts()) {
                Item item = new Item();
                item.key = "post:" + p.qid;
                item.time = p.time;
                item.order = p.qid;
                item.authorId = p.authorId;
                item.json = base("post", p.time, p.authorId, publishedTitle(nameOf(p.authorId), p.type), p.location);
                item.json.put("votes", upVoterNames(p));
                item.json.put("myVote", myVote(p, me));
                item.json.put("topics", topicsOf(p));
                item.json.put("post", postJson(p, me));
                item.json.put("comments", latestComments(p, me));
                if (state.wallet.isStickyFor(p.qid, me)) {
                    item.json.put("tag", "sticky"); // 付费置顶给我看的帖子
                }
                items.add(item);

                for (PostState.Comment c : p.comments) {
                    Item ci = new Item();
                    ci.key = "comment:" + c.cid;
                    ci.time = c.time;
                    ci.order = c.cid;
                    ci.authorId = c.uid;
                    String postName = p.type == PostState.TYPE_QUESTION ? "问题" : "帖子";
                    ci.json = base("comment-post", c.time, c.uid, nameOf(c.uid) + " 评论了" + postName, c.location);
                    ci.json.put("qid", p.qid);
                    ci.json.put("postTitle", p.title);
                    ci.json.put("thumbnail", firstPicture(p.imgUrls));
                    ci.json.put("postComment", commentBean(p, c, me));
                    items.add(ci);
                }
            }
            for (PostState.Answer a : posts.answers()) {
                PostState.Post p = posts.post(a.qid);
                if (p == null) {
                    continue;
                }
                Item item = new Item();
                item.key = "answer:" + a.aid;
                item.time = a.time;
                item.order = a.aid;
                item.authorId = a.authorId;
                item.json = base("answer", a.time, a.authorId, nameOf(a.authorId) + " 回答了问题", a.location);
                item.json.put("postTitle", p.title);
                item.json.put("thumbnail", firstPicture(p.imgUrls));
                item.json.put("votes", upVoterNames(a));
                item.json.put("myVote", myVote(a, me));
                JSONObject answer = new JSONObject();
                answer.put("aid", a.aid);
                answer.put("qid", a.qid);
                answer.put("content", a.content);
                answer.put("countComment", a.comments.size());
                answer.put("countUp", a.count(1));
                answer.put("countDown", a.count(-1));
                answer.put("favored", a.favorUids.contains(me));
                answer.put("pictures", pictures(a.imgUrls));
                item.json.put("answer", answer);
                item.json.put("comments", latestComments(a, me));
                items.add(item);
            }
        }
        for (FeedState.Ad ad : feeds.ads()) {
            Item item = new Item();
            item.key = "ad:" + ad.adid;
            item.time = ad.time;
            item.order = ad.adid;
            item.authorId = ad.uid;
            item.json = base("ad", ad.time, ad.uid, ad.title, "");
            item.json.put("adid", ad.adid);
            item.json.put("pictures", pictures(ad.imgUrls));
            item.json.put("link", ad.link);
            synchronized (feeds) {
                item.json.put("up", ad.ups.contains(me));
                item.json.put("countUp", ad.ups.size());
            }
            items.add(item);
        }
        focusAndCollects(items, me);
        // 发出的红包：publish-luckymoney 条目，字段由 WalletState 给出
        for (JSONObject envelope : state.wallet.envelopeFeeds(me)) {
            Item item = new Item();
            item.key = "luckymoney:" + envelope.getLongValue("lmid");
            item.time = envelope.getLongValue("timestamp");
            item.order = envelope.getLongValue("lmid");
            item.authorId = envelope.getLongValue("uid");
            item.json = envelope;
            items.add(item);
        }
        Collections.sort(items, new Comparator<Item>() {
            @Override
            public int compare(Item lhs, Item rhs) {
                if (lhs.time != rhs.time) {
                    return lhs.time < rhs.time ? -1 : 1;
                }
                return Long.compare(lhs.order, rhs.order);
            }
        });
        return items;
    }

    private String focusCount(int count) {
        return count + "个关注者";
    }

    /** 我关注的人的动态：关注了别人（focus-user）、关注了话题（focus-topic）、采用了图片（collect） */
    private void focusAndCollects(List<Item> items, long me) {
        long now = System.currentTimeMillis() / 1000;
        List<Long> myUsers = state.follows.usersOf(me);
        List<Long> myTopics = state.follows.topicsOf(me);
        List<ServerState.Topic> topics = state.searchTopics(null);
        for (long u : myUsers) {
            for (long target : state.follows.usersOf(u)) {
                Item item = new Item();
                item.key = "focus-user:" + u + ":" + target;
                item.time = feeds.firstSeen(item.key, now);
                item.authorId = u;
                item.json = base("focus-user", item.time, u, nameOf(u) + " 关注了", "");
                item.json.put("focusedUid", target);
                item.json.put("focusedByMe", myUsers.contains(target));
                item.json.put("focusingMe", state.follows.usersOf(target).contains(me));
                JSONArray info = new JSONArray();
                info.add(nameOf(target));
                info.add(focusCount(state.follows.fansOf(target).size()));
                info.add("");
                item.json.put("info", info);
                items.add(item);
            }
            for (long tid : state.follows.topicsOf(u)) {
                Item item = new Item();
                item.key = "focus-topic:" + u + ":" + tid;
                item.time = feeds.firstSeen(item.key, now);
                item.authorId = u;
                item.json = base("focus-topic", item.time, u, nameOf(u) + " 关注了话题", "");
                item.json.put("tid", tid);
                item.json.put("focused", myTopics.contains(tid));
                JSONArray info = new JSONArray();
                for (ServerState.Topic topic : topics) {
                    if (topic.tid == tid) {
                        info.add(topic.title);
                    }
                }
                info.add(focusCount(state.follows.topicFanCount(tid)));
                info.add("");
                item.json.put("info", info);
                items.add(item);
            }
            for (PfState.Board board : state.pf.boardsOf(me, u)) {
                for (PfState.Collection c : state.pf.collectionsIn(board.bid)) {
                    PfState.Product product = state.pf.product(c.pid);
                    if (c.uid != u || product == null || !state.pf.isVisible(me, c)) {
                        continue;
                    }
                    Item item = new Item();
                    item.key = "collect:" + c.clid;
                    item.time = c.time;
                    item.order = c.clid;
                    item.authorId = u;
                    item.json = base("collect", c.time, u, nameOf(u) + " 采用了图片", c.address);
                    item.json.put("bid", c.bid);
                    item.json.put("pid", c.pid);
                    item.json.put("clid", c.clid);
                    item.json.put("url", product.url);
                    synchronized (state.pf) {
                        item.json.put("countLike", product.likes.size());
                    }
                    item.json.put("countCollect", state.pf.collectionsOf(me, c.pid).size());
                    items.add(item);
                }
            }
        }
    }

    /** 我的时间流（新的在前），已去掉我屏蔽的帖子、广告、话题和用户 */
    private List<Item> timeline(long me) {
        List<Item> items = collect(me);
        List<String> keys = new ArrayList<>();
        for (Item item : items) {
            keys.add(item.key);
        }
        feeds.assignFids(keys);

        List<Item> visible = new ArrayList<>();
        for (Item item : items) {
            item.json.put("fid", feeds.fid(item.key));
            if (!isHidden(me, item)) {
                visible.add(0, item);
            }
        }
        return visible;
    }

    private boolean isHidden(long me, Item item) {
        if (item.authorId != me && state.social.isBlocking(me, item.authorId)) {
            return true;
        }
        if (item.key.startsWith("ad:")) {
            return feeds.isBlocked(me, "ad:" + item.json.getLongValue("adid"));
        }
        long qid = item.json.containsKey("post") ? item.json.getJSONObject("post").getLongValue("qid")
                : item.json.containsKey("answer") ? item.json.getJSONObject("answer").getLongValue("qid")
                : item.json.getLongValue("qid");
        if (feeds.isBlocked(me, "question:" + qid)) {
            return true;
        }
        PostState.Post p = posts.post(qid);
        if (p != null) {
            synchronized (posts) {
                for (long tid : p.topics.keySet()) {
                    if (state.topicState.isBlocked(me, tid)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    // 比 fid 旧的一页（fid 为 0 时最新的一页）；刷新时记下我看到的最新 fid
    MockResponse getFeeds(ServerState.User me, long fromFid) {
        JSONArray page = new JSONArray();
        List<Item> items = timeline(me.uid);
        for (Item item : items) {
            long fid = item.json.getLongValue("fid");
            if ((fromFid == 0 || fid < fromFid) && page.size() < PAGE) {
                page.add(item.json);
            }
        }
        if (fromFid == 0) {
            feeds.setSeenTop(me.uid, items.isEmpty() ? 0 : items.get(0).json.getLongValue("fid"));
        }
        return new MockResponse()
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(page.toJSONString());
    }

    // 上次刷新之后有没有别人发的新条目
    MockResponse touchHasNew(ServerState.User me) {
        ApiData.TouchHasNew reply = new ApiData.TouchHasNew();
        long seen = feeds.seenTop(me.uid);
        for (Item item : timeline(me.uid)) {
            if (item.json.getLongValue("fid") > seen && item.authorId != me.uid) {
                reply.updated = true;
            }
        }
        return json(reply);
    }

    // 屏蔽帖子（question）或广告（ad），再调用则取消
    MockResponse toggleBlock(ServerState.User me, String type, long id) {
        if ("question".equals(type) ? posts.post(id) == null : feeds.ad(id) == null) {
            return error(404, "内容不存在");
        }
        ApiData.CheckBlock reply = new ApiData.CheckBlock();
        reply.blocked = feeds.toggleBlock(me.uid, type + ":" + id);
        return json(reply);
    }

    // 给广告点赞，再调用则取消
    MockResponse zanAd(ServerState.User me, long adid) {
        FeedState.Ad ad = feeds.ad(adid);
        if (ad == null) {
            return error(404, "广告不存在");
        }
        ApiData.Zan reply = new ApiData.Zan();
        synchronized (feeds) {
            if (!ad.ups.remove(me.uid)) {
                ad.ups.add(me.uid);
            }
            reply.up = ad.ups.contains(me.uid);
            reply.countUp = ad.ups.size();
        }
        return json(reply);
    }

    // 标记或取消"此广告有用"
    MockResponse adToggleUseful(ServerState.User me, long adid) {
        FeedState.Ad ad = feeds.ad(adid);
        if (ad == null) {
            return error(404, "广告不存在");
        }
        synchronized (feeds) {
            if (!ad.useful.remove(me.uid)) {
                ad.useful.add(me.uid);
            }
        }
        return json(new JSONObject());
    }
}
