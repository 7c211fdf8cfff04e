// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: the replies of
// the topic and search endpoints: a topic's page and feed, follows, blocks, topics by ids, search.
package com.lorberen.client.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Topic;
import com.lorberen.client.app.bean.TopicLite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;

/**
 * 由 ApiDispatcher 的路由调用。话题在 ServerState 中，帖子的话题在 PostState.Post.topics 中，关注在
 * ServerState.follows，屏蔽和搜索次数在 ServerState.topicState。读帖子的字段时以 state.posts 加锁。
 * viewer 是请求所带 token 的用户，未登录时为 null（这些接口不登录也能看）。
 */
class TopicRoutes {
    /** 话题页每次最多回复的帖子数 */
    static final int FEED_PAGE = 20;
    /** 话题页的热门内容条数 */
    static final int HOT_COUNT = 3;

    private final ServerState state;

    TopicRoutes(ServerState state) {
        this.state = state;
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

    /** 请求所带 token 的用户，没有时 null */
    ServerState.User viewer(HttpUrl url) {
        return state.userOfToken(url.queryParameter("token"));
    }

    private ServerState.Topic topicOf(long tid) {
        for (ServerState.Topic topic : state.searchTopics(null)) {
            if (topic.tid == tid) {
                return topic;
            }
        }
        return null;
    }

    private String nameOf(long uid) {
        ServerState.User user = state.userOfUid(uid);
        return user == null ? "" : user.name;
    }

    /** 含话题 tid 的帖子数 */
    private int countRef(long tid) {
        int n = 0;
        synchronized (state.posts) {
            for (PostState.Post post : state.posts.posts()) {
                if (post.topics.containsKey(tid)) {
                    n++;
                }
            }
        }
        return n;
    }

    /** 话题在 viewer 看来的样子：关注人数、内容数、是否已关注 */
    Topic bean(ServerState.Topic t, ServerState.User viewer) {
        Topic topic = new Topic();
        topic.tid = t.tid;
        topic.id = t.tid;
        topic.title = t.title;
        topic.countFocus = state.follows.topicFanCount(t.tid);
        topic.countRef = countRef(t.tid);
        topic.focused = viewer != null && state.follows.topicsOf(viewer.uid).contains(t.tid);
        return topic;
    }

    private static List<Long> ids(String joined) {
        List<Long> ids = new ArrayList<>();
        for (String id : joined.split(",")) {
            if (!id.trim().isEmpty()) {
                ids.add(Long.parseLong(id.trim()));
            }
        }
        return ids;
    }

    /** 话题广场：标题含关键字的话题（关键字为空时全部），从第 from 个起取 count 个 */
    MockResponse plaza(HttpUrl url, String keyword, int from, int count) {
        ServerState.User viewer = viewer(url);
        List<Topic> found = new ArrayList<>();
        for (ServerState.Topic topic : state.searchTopics(keyword)) {
            found.add(bean(topic, viewer));
        }
        return json(page(found, from, count));
    }

    // ---- 话题页 ----

    /** 含话题 tid 和 filterIds 中每个话题的帖子，新的在前 */
    private List<PostState.Post> postsOf(long tid, List<Long> filterIds) {
        List<PostState.Post> found = new ArrayList<>();
        for (PostState.Post post : state.posts.posts()) {
            if (post.topics.containsKey(tid) && post.topics.keySet().containsAll(filterIds)) {
                found.add(post);
            }
        }
        return found;
    }

    /** 帖子的热度：赞同、回答、评论的个数之和 */
    private static int heat(PostState.Post post) {
        return post.count(1) + post.answers.size() + post.comments.size();
    }

    private static String info(PostState.Post post) {
        return post.type == PostState.TYPE_QUESTION ? post.answers.size() + " 回答" : post.count(1) + " 赞同";
    }

    private List<String> names(Iterable<Long> uids) {
        List<String> names = new ArrayList<>();
        for (long uid : uids) {
            names.add(nameOf(uid));
        }
        return names;
    }

    /** 话题页中的一条：FeedParser.TopicContent 读的键 */
    private JSONObject feedOf(PostState.Post post, ServerState.User viewer) {
        JSONObject feed = new JSONObject();
        feed.put("timestamp", post.time);
        feed.put("fid", post.qid);
        feed.put("uid", post.authorId);
        feed.put("name", nameOf(post.authorId));
        List<Long> upVoters = new ArrayList<>();
        for (Map.Entry<Long, Integer> vote : post.votes.entrySet()) {
            if (vote.getValue() == 1) {
                upVoters.add(vote.getKey());
            }
        }
        feed.put("votes", names(upVoters));
        Integer myVote = viewer == null ? null : post.votes.get(viewer.uid);
        feed.put("myVote", myVote == null ? 0 : myVote);
        feed.put("location", post.location);
        feed.put("qid", post.qid);
        feed.put("postTitle", post.title);
        feed.put("detail", post.content);
        feed.put("isArticle", post.type);
        feed.put("countAnswer", post.answers.size());
        feed.put("focused", viewer != null && post.focusUids.contains(viewer.uid));
        feed.put("focuses", names(post.focusUids));
        feed.put("countUp", post.count(1));
        feed.put("countDown", post.count(-1));
        feed.put("countComment", post.comments.size());
        feed.put("pictures", post.imgUrls.isEmpty() ? new ArrayList<String>() : Arrays.asList(post.imgUrls.split(",")));
        return feed;
    }

    /**
     * 话题页：meta；第一页（fromTime 为 0）还有话题上的图片（PfRoutes.topicStrip）、热门内容和下属话题（与所选话题同在帖子上的其他话题，count 为帖子数）；
     * explore 是含本话题和所选话题、早于 fromTime 的帖子，新的在前，每页 FEED_PAGE 条，最后一条与其后同一秒的也放进本页，
     * 这样下一页按"早于本页最后一条"取不会漏掉。
     */
    MockResponse feedsTopic(HttpUrl url, long tid, long fromTime, String filterIds) {
        ServerState.Topic topic = topicOf(tid);
        if (topic == null) {
            return error(404, "话题不存在");
        }
        ServerState.User viewer = viewer(url);
        List<Long> filters = ids(filterIds);
        JSONObject reply = new JSONObject();
        reply.put("meta", bean(topic, viewer));
        if (fromTime == 0) {
            reply.put("products", new PfRoutes(state).topicStrip(viewer, tid));
        }
        JSONArray explore = new JSONArray();
        synchronized (state.posts) {
            List<PostState.Post> posts = postsOf(tid, filters);
            if (fromTime == 0) {
                reply.put("hot", hots(postsOf(tid, new ArrayList<Long>())));
                reply.put("subTopics", subTopics(posts, tid, filters));
            }
            long lastTime = -1;
            for (PostState.Post post : posts) {
                if (fromTime > 0 && post.time >= fromTime) {
                    continue;
                }
                if (explore.size() >= FEED_PAGE && post.time != lastTime) {
                    break;
                }
                explore.add(feedOf(post, viewer));
                lastTime = post.time;
            }
        }
        reply.put("explore", explore);
        return json(reply);
    }

    private List<ApiData.ExplorePost> hots(List<PostState.Post> posts) {
        List<PostState.Post> sorted = new ArrayList<>();
        for (PostState.Post post : posts) {
            if (heat(post) > 0) {
                sorted.add(post);
            }
        }
        Collections.sort(sorted, new Comparator<PostState.Post>() {
            @Override
            public int compare(PostState.Post lhs, PostState.Post rhs) {
                return heat(rhs) - heat(lhs);
            }
        });
        List<ApiData.ExplorePost> hots = new ArrayList<>();
        for (PostState.Post post : sorted.subList(0, Math.min(HOT_COUNT, sorted.size()))) {
            ApiData.ExplorePost hot = new ApiData.ExplorePost();
            hot.type = post.type;
            hot.qid = post.qid;
            hot.title = post.title;
            hot.thumbnail = post.imgUrls.isEmpty() ? "" : post.imgUrls.split(",")[0];
            hot.info = info(post);
            hot.time = (int) post.time;
            hots.add(hot);
        }
        return hots;
    }

    private static List<TopicLite> subTopics(List<PostState.Post> posts, long tid, List<Long> filters) {
        Map<Long, TopicLite> subs = new LinkedHashMap<>();
        for (PostState.Post post : posts) {
            for (Map.Entry<Long, String> t : post.topics.entrySet()) {
                if (t.getKey() == tid || filters.contains(t.getKey())) {
                    continue;
                }
                TopicLite sub = subs.get(t.getKey());
                if (sub == null) {
                    sub = new TopicLite(t.getKey(), t.getValue());
                    subs.put(t.getKey(), sub);
                }
                sub.count++;
            }
        }
        return new ArrayList<>(subs.values());
    }

    // ---- 关注、屏蔽 ----

    MockResponse toggleFollow(ServerState.User me, long tid) {
        ServerState.Topic topic = topicOf(tid);
        if (topic == null) {
            return error(404, "话题不存在");
        }
        ApiData.FocusTopic reply = new ApiData.FocusTopic();
        reply.focused = state.follows.toggleTopic(me.uid, tid);
        reply.countFocus = state.follows.topicFanCount(tid);
        return json(reply);
    }

    /** 发现页同步关注的话题：关注的话题改为给出的（未知的话题略去） */
    MockResponse updateConcerns(ServerState.User me, String tids) {
        List<Long> known = new ArrayList<>();
        for (long tid : ids(tids)) {
            if (topicOf(tid) != null) {
                known.add(tid);
            }
        }
        state.follows.setTopics(me.uid, known);
        return json(new JSONObject());
    }

    MockResponse checkBlock(ServerState.User me, long tid) {
        ApiData.CheckBlock reply = new ApiData.CheckBlock();
        reply.blocked = state.topicState.isBlocked(me.uid, tid);
        return json(reply);
    }

    MockResponse toggleBlock(ServerState.User me, long tid) {
        if (topicOf(tid) == null) {
            return error(404, "话题不存在");
        }
        ApiData.CheckBlock reply = new ApiData.CheckBlock();
        reply.blocked = state.topicState.toggleBlock(me.uid, tid);
        return json(reply);
    }

    /** 按 id 取话题，按请求的次序，不存在的略去 */
    MockResponse topicsByIds(HttpUrl url, String tids) {
        ServerState.User viewer = viewer(url);
        ApiData.GetTopicByIds reply = new ApiData.GetTopicByIds();
        reply.list = new ArrayList<>();
        for (long tid : ids(tids)) {
            ServerState.Topic topic = topicOf(tid);
            if (topic != null) {
                reply.list.add(bean(topic, viewer));
            }
        }
        return json(reply);
    }

    // ---- 搜索 ----

    /** 从第 from 条起的 count 条（搜索图片、方案也用） */
    static <T> ApiData.PagedList<T> page(List<T> found, int from, int count) {
        int start = Math.min(from, found.size());
        int end = Math.min(start + count, found.size());
        ApiData.PagedList<T> page = new ApiData.PagedList<>();
        page.list.addAll(found.subList(start, end));
        page.hasMore = end < found.size();
        page.total = found.size();
        return page;
    }

    /** 搜索的第一页记一次搜索（热门搜索据此） */
    private void record(String keyword, int from) {
        if (from == 0) {
            state.topicState.searched(keyword);
        }
    }

    MockResponse hotKeywords(int count) {
        ApiData.HotSearch reply = new ApiData.HotSearch();
        reply.list.addAll(state.topicState.hotKeywords(count));
        return json(reply);
    }

    /** 标题或正文含关键字的帖子，新的在前；isArticle 是类型的序号 */
    MockResponse searchQuestion(String keyword, int from, int count) {
        record(keyword, from);
        List<JSONObject> found = new ArrayList<>();
        synchronized (state.posts) {
            for (PostState.Post post : state.posts.posts()) {
                if (!post.title.contains(keyword) && !post.content.contains(keyword)) {
                    continue;
                }
                JSONObject q = new JSONObject();
                q.put("qid", post.qid);
                q.put("timeCreate", post.time);
                q.put("countView", post.countView);
                q.put("title", post.title);
                q.put("isArticle", post.type);
                q.put("countAnswer", post.answers.size());
                q.put("countFocus", post.focusUids.size());
                q.put("location", post.location);
                found.add(q);
            }
        }
        return json(page(found, from, count));
    }

    /** 标题含关键字的话题 */
    MockResponse searchTopic(HttpUrl url, String keyword, int from, int count) {
        record(keyword, from);
        ServerState.User viewer = viewer(url);
        List<Topic> found = new ArrayList<>();
        for (ServerState.Topic topic : state.searchTopics(keyword)) {
            found.add(bean(topic, viewer));
        }
        return json(page(found, from, count));
    }
}
