// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: the replies of
// the publishing endpoints: ask a question or write an article or farm post, answer, set a post's topics.
package com.lorberen.client.server;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorberen.client.app.bean.AdCompany;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Topic;
import com.lorberen.client.app.bean.UserLite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.MockResponse;

/**
 * 由 ApiDispatcher 的路由调用。发布的帖子和回答写进 state.posts（与阅读的接口共用），读写时以它加锁。
 * 帖子的话题：请求中给出的话题名，加上标题或正文中提到的已有话题；其中没有作物话题时回复 needCrop，App 随后让用户
 * 选一个作物（editTopic）。发布没有红包（luckyAmount 为 0）。
 */
class PublishRoutes {
    private static final Pattern IMG_SRC = Pattern.compile("<img[^>]*\\ssrc=\"([^\"]*)\"");

    private final ServerState state;
    private final PostState posts;

    PublishRoutes(ServerState state) {
        this.state = state;
        this.posts = state.posts;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** 正文 HTML 中图片的地址，逗号分隔 */
    private static String imgUrls(String html) {
        List<String> urls = new ArrayList<>();
        Matcher m = IMG_SRC.matcher(html);
        while (m.find()) {
            urls.add(m.group(1));
        }
        return String.join(",", urls);
    }

    /** 按名字找话题，没有时新建（不是作物） */
    private ServerState.Topic topicNamed(String title) {
        for (ServerState.Topic topic : state.searchTopics(title)) {
            if (topic.title.equals(title)) {
                return topic;
            }
        }
        return state.createTopic(title);
    }

    private void setTopics(PostState.Post post, List<ServerState.Topic> topics) {
        post.topics.clear();
        for (ServerState.Topic topic : topics) {
            post.topics.put(topic.tid, topic.title);
        }
    }

    private boolean hasCrop(PostState.Post post) {
        for (ServerState.Topic topic : state.searchTopics(null)) {
            if (topic.crop && post.topics.containsKey(topic.tid)) {
                return true;
            }
        }
        return false;
    }

    /** 记下请求中 mentionUids 里存在的用户 */
    private void mention(PostState.Content content, JSONObject body) {
        JSONArray uids = body.getJSONArray("mentionUids");
        for (int i = 0; uids != null && i < uids.size(); i++) {
            if (state.userOfUid(uids.getLongValue(i)) != null) {
                content.mentionUids.add(uids.getLongValue(i));
            }
        }
    }

    /** 提问、发帖子或农场：isArticle 是 QuestionType 的序号，detail 是正文 HTML，topics 是逗号分隔的话题名 */
    MockResponse askQuestion(ServerState.User me, JSONObject body) {
        String title = body.getString("title");
        if (isBlank(title)) {
            return PostRoutes.error(400, "标题不能为空");
        }
        String detail = body.getString("detail") == null ? "" : body.getString("detail");
        List<ServerState.Topic> topics = new ArrayList<>();
        String names = body.getString("topics");
        if (!isBlank(names)) {
            for (String name : names.split(",")) {
                if (!isBlank(name)) {
                    topics.add(topicNamed(name.trim()));
                }
            }
        }
        String text = title + " " + detail;
        for (ServerState.Topic topic : state.searchTopics(null)) {
            if (text.contains(topic.title) && !topics.contains(topic)) {
                topics.add(topic);
            }
        }
        synchronized (posts) {
            PostState.Post post = posts.createPost(me.uid, body.getIntValue("isArticle"), title, detail,
                    imgUrls(detail), "");
            post.fetchUrl = body.getString("fetchURL") == null ? "" : body.getString("fetchURL");
            setTopics(post, topics);
            mention(post, body);
            ApiData.Ask ask = new ApiData.Ask();
            ask.qid = post.qid;
            ask.qType = post.type;
            ask.needCrop = !hasCrop(post);
            ask.topics = new ArrayList<>();
            for (Map.Entry<Long, String> topic : post.topics.entrySet()) {
                ApiData.Ask.TopicTag tag = new ApiData.Ask.TopicTag();
                tag.id = topic.getKey();
                tag.name = topic.getValue();
                ask.topics.add(tag);
            }
            ask.luckyAmount = 0;
            ask.adCompany = new AdCompany();
            return PostRoutes.json(ask);
        }
    }

    /** 回答问题：每人只能回答一次，content 是回答的 HTML */
    MockResponse replyQuestion(ServerState.User me, long qid, JSONObject body) {
        String content = body.getString("content");
        if (isBlank(content)) {
            return PostRoutes.error(400, "回答不能为空");
        }
        synchronized (posts) {
            PostState.Post post = posts.post(qid);
            if (post == null) {
                return PostRoutes.error(404, "该内容已被删除");
            }
            for (PostState.Answer answer : post.answers) {
                if (answer.authorId == me.uid && !answer.removed) {
                    return PostRoutes.error(400, "您已回答过该问题");
                }
            }
            PostState.Answer answer = posts.createAnswer(post, me.uid, content, imgUrls(content), "");
            mention(answer, body);
            ApiData.Reply reply = new ApiData.Reply();
            reply.aid = answer.aid;
            reply.qid = qid;
            reply.timeUpdate = answer.time;
            reply.focusUsers = new ArrayList<>();
            for (long uid : post.focusUids) {
                ServerState.User user = state.userOfUid(uid);
                reply.focusUsers.add(0, new UserLite(uid, user == null ? "" : user.name));
            }
            reply.focused = post.focusUids.contains(me.uid);
            reply.luckyAmount = 0;
            reply.adCompany = new AdCompany();
            return PostRoutes.json(reply);
        }
    }

    /** 设置帖子的话题：topics 是逗号分隔的话题名，不存在的话题新建。只有作者和管理员可以改 */
    MockResponse editTopic(ServerState.User me, long qid, JSONObject body) {
        List<ServerState.Topic> topics = new ArrayList<>();
        String names = body.getString("topics");
        for (String name : names == null ? new String[0] : names.split(",")) {
            if (!isBlank(name)) {
                topics.add(topicNamed(name.trim()));
            }
        }
        synchronized (posts) {
            PostState.Post post = posts.post(qid);
            if (post == null) {
                return PostRoutes.error(404, "该内容已被删除");
            }
            if (post.authorId != me.uid && !me.admin) {
                return PostRoutes.error(403, "没有权限");
            }
            setTopics(post, topics);
            return PostRoutes.ok();
        }
    }

    /** 作物话题中标题含关键字的，从第 from 个起取 count 个 */
    MockResponse searchCrop(String keyword, int from, int count) {
        List<ServerState.Topic> found = new ArrayList<>();
        for (ServerState.Topic topic : state.searchTopics(keyword)) {
            if (topic.crop) {
                found.add(topic);
            }
        }
        int start = Math.min(from, found.size());
        int end = Math.min(start + count, found.size());
        ApiData.PagedList<Topic> page = new ApiData.PagedList<>();
        for (ServerState.Topic t : found.subList(start, end)) {
            Topic topic = new Topic();
            topic.tid = t.tid;
            topic.title = t.title;
            page.list.add(topic);
        }
        page.hasMore = end < found.size();
        page.total = found.size();
        return PostRoutes.json(page);
    }
}
