// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: the reply of the
// Explore tab's endpoint: the posts, the hot posts and the topics I follow with their unread counts.
package com.lorberen.client.server;

import com.alibaba.fastjson.JSON;
import com.lorberen.client.app.bean.ApiData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;

/**
 * 由 ApiDispatcher 的路由调用。"发现"：所有人的帖子，新的在前，按时间分页（比 ceilingTime 早的 20 条）；刷新时另有
 * 最热的 3 个帖子（赞同、回答、评论的总数，与精选热门相同的算法）和我关注的话题，话题带上次刷新"发现"以后
 * 别人在其中发的帖子数。读 state.posts 时以它加锁。
 */
class ExploreRoutes {
    static final int PAGE = 20;
    static final int HOT_COUNT = 3;

    private final ServerState state;
    private final PostState posts;

    ExploreRoutes(ServerState state) {
        this.state = state;
        this.posts = state.posts;
    }

    private static int heat(PostState.Post p) {
        return p.count(1) + p.answers.size() + p.comments.size();
    }

    private static ApiData.ExplorePost explorePost(PostState.Post p) {
        ApiData.ExplorePost post = new ApiData.ExplorePost();
        post.type = p.type;
        post.qid = p.qid;
        post.title = p.title;
        post.detail = p.content.replaceAll("<[^>]*>", "").trim();
        post.thumbnail = p.imgUrls.isEmpty() ? "" : p.imgUrls.split(",")[0];
        post.info = p.type == PostState.TYPE_QUESTION ? p.answers.size() + " 回答" : p.count(1) + " 赞同";
        post.time = (int) p.time;
        return post;
    }

    // ceilingTime 为 0 时刷新：最新的一页、热门和关注的话题；否则比它早的一页
    MockResponse getExplore(ServerState.User me, long ceilingTime) {
        ApiData.Explore reply = new ApiData.Explore();
        List<Long> followed = state.follows.topicsOf(me.uid);
        List<ServerState.Topic> topics = state.searchTopics(null);
        long seenQid = state.feeds.exploreSeen(me.uid);
        synchronized (posts) {
            List<PostState.Post> all = posts.posts();
            long newestQid = 0;
            for (PostState.Post p : all) {
                newestQid = Math.max(newestQid, p.qid);
                if ((ceilingTime == 0 || p.time < ceilingTime) && reply.posts.size() < PAGE) {
                    reply.posts.add(explorePost(p));
                    reply.leastTimestamp = p.time;
                }
            }
            if (ceilingTime == 0) {
                List<PostState.Post> hot = new ArrayList<>();
                for (PostState.Post p : all) {
                    if (heat(p) > 0) {
                        hot.add(p);
                    }
                }
                Collections.sort(hot, new Comparator<PostState.Post>() {
                    @Override
                    public int compare(PostState.Post lhs, PostState.Post rhs) {
                        return heat(rhs) - heat(lhs);
                    }
                });
                for (PostState.Post p : hot.subList(0, Math.min(HOT_COUNT, hot.size()))) {
                    reply.hots.add(explorePost(p));
                }

                for (long tid : followed) {
                    ApiData.ConcernTopic concern = new ApiData.ConcernTopic();
                    concern.tid = tid;
                    for (ServerState.Topic topic : topics) {
                        if (topic.tid == tid) {
                            concern.title = topic.title;
                        }
                    }
                    for (PostState.Post p : all) {
                        if (p.topics.containsKey(tid) && p.qid > seenQid && p.authorId != me.uid) {
                            concern.unread++;
                        }
                    }
                    reply.concerns.add(concern);
                }
                state.feeds.setExploreSeen(me.uid, newestQid);
            }
        }
        return new MockResponse()
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(JSON.toJSONString(reply));
    }
}
