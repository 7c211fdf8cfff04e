// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: the in-memory
// posts (questions, articles, farm posts), their answers, comments, votes, favourites, thanks and invitations.
package com.lorberen.client.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 帖子的内存数据，由 ServerState.posts 持有。发布（提问、回答）和阅读（详情、投票、评论……）都读写这里，
 * 所以发布的内容能被读回。开始时为空。所有方法都以本对象加锁；接口在 synchronized (posts) 中读取各对象的字段。
 */
public class PostState {

    /** 帖子类型，即 QuestionType 的序号（isArticle） */
    public static final int TYPE_QUESTION = 0, TYPE_ARTICLE = 1, TYPE_FARM = 2;

    public static class Comment {
        public long cid, uid, replyCid;
        public String content, location = "";
        /** 秒 */
        public long time;
        /** 点赞的人 */
        public final Set<Long> ups = new LinkedHashSet<>();
    }

    public static class Thanks {
        public long uid;
        public float amount;
        /** 秒 */
        public long time;
    }

    /** 可评论、投票、感谢的内容：帖子和回答共有的部分 */
    public static class Content {
        public long authorId;
        public String content = "", imgUrls = "", location = "";
        /** 秒 */
        public long time;
        public boolean removed;
        /** uid -> 1 赞同 / -1 反对，按投票先后 */
        public final Map<Long, Integer> votes = new LinkedHashMap<>();
        public final List<Thanks> thanks = new ArrayList<>();
        /** 赞同它时得过红包的人，每人只得一次 */
        public final Set<Long> luckyUids = new LinkedHashSet<>();
        public final List<Comment> comments = new ArrayList<>();
        public int countView;
        /** 正文中 @ 到的人 */
        public final Set<Long> mentionUids = new LinkedHashSet<>();

        public int count(int vote) {
            int n = 0;
            for (int v : votes.values()) {
                if (v == vote) n++;
            }
            return n;
        }

        public boolean thankedBy(long uid) {
            for (Thanks t : thanks) {
                if (t.uid == uid) return true;
            }
            return false;
        }
    }

    /** 问题、文章或农场帖：content 是正文（detail） */
    public static class Post extends Content {
        public long qid;
        public int type;
        public String title = "";
        /** 话题：tid -> 标题 */
        public final Map<Long, String> topics = new LinkedHashMap<>();
        public final List<Answer> answers = new ArrayList<>();
        /** 想知道答案（文章的"收藏"也是它）的人，按关注先后 */
        public final Set<Long> focusUids = new LinkedHashSet<>();
        /** 关注（收藏）的时间（秒）：uid -> 时间 */
        public final Map<Long, Long> focusTimes = new HashMap<>();
        /** 被邀请回答的人 */
        public final Set<Long> invitedUids = new LinkedHashSet<>();
        /** 发出过一键邀请 */
        public boolean quicklyInvited;
        public boolean recommended;
        /** 转发的文章：原文链接 */
        public String fetchUrl = "";
    }

    public static class Answer extends Content {
        public long aid, qid;
        /** 收藏的人 */
        public final Set<Long> favorUids = new LinkedHashSet<>();
        /** 收藏的时间（秒）：uid -> 时间 */
        public final Map<Long, Long> favorTimes = new HashMap<>();
    }

    private final Map<Long, Post> posts = new LinkedHashMap<>();
    private final Map<Long, Answer> answers = new LinkedHashMap<>();
    /** 帖子、回答、评论共用一个编号序列，所以任何两个 id 都不相同 */
    private long nextId = 1000;

    /** 红包的赞助商：App 的红包弹窗显示它的名字和图标，确定后打开它的链接 */
    public static class Sponsor {
        public String name, icon, link;
    }

    /** 第一次赞同一个内容时抽中的红包金额（分），由测试或启动器设置；0 即不中 */
    private long voteLuckCents;
    private Sponsor voteLuckSponsor = new Sponsor();

    public synchronized void setVoteLuck(long cents, Sponsor sponsor) {
        voteLuckCents = cents;
        voteLuckSponsor = sponsor;
    }

    public synchronized long voteLuckCents() {
        return voteLuckCents;
    }

    public synchronized Sponsor voteLuckSponsor() {
        return voteLuckSponsor;
    }

    static long now() {
        return System.currentTimeMillis() / 1000;
    }

    public synchronized Post createPost(long authorId, int type, String title, String detail, String imgUrls,
                                        String location) {
        Post post = new Post();
        post.qid = nextId++;
        post.authorId = authorId;
        post.type = type;
        post.title = title;
        post.content = detail;
        post.imgUrls = imgUrls == null ? "" : imgUrls;
        post.location = location == null ? "" : location;
        post.time = now();
        posts.put(post.qid, post);
        return post;
    }

    public synchronized Answer createAnswer(Post post, long authorId, String content, String imgUrls, String location) {
        Answer answer = new Answer();
        answer.aid = nextId++;
        answer.qid = post.qid;
        answer.authorId = authorId;
        answer.content = content;
        answer.imgUrls = imgUrls == null ? "" : imgUrls;
        answer.location = location == null ? "" : location;
        answer.time = now();
        post.answers.add(answer);
        answers.put(answer.aid, answer);
        return answer;
    }

    public synchronized Comment addComment(Content target, long uid, long replyCid, String content, String location) {
        Comment comment = new Comment();
        comment.cid = nextId++;
        comment.uid = uid;
        comment.replyCid = replyCid;
        comment.content = content;
        comment.location = location == null ? "" : location;
        comment.time = now();
        target.comments.add(comment);
        return comment;
    }

    /** @return 未删除的帖子，没有时 null */
    public synchronized Post post(long qid) {
        Post post = posts.get(qid);
        return post == null || post.removed ? null : post;
    }

    /** @return 未删除的回答，没有时 null */
    public synchronized Answer answer(long aid) {
        Answer answer = answers.get(aid);
        return answer == null || answer.removed ? null : answer;
    }

    /** uid 想知道（文章、农场帖：收藏）这个帖子的答案，再次调用即取消；@return 之后是否关注 */
    public synchronized boolean toggleFocus(Post post, long uid) {
        if (post.focusUids.remove(uid)) {
            return false;
        }
        post.focusUids.add(uid);
        post.focusTimes.put(uid, now());
        return true;
    }

    /** uid 收藏这个回答，再次调用即取消；@return 之后是否收藏 */
    public synchronized boolean toggleFavor(Answer answer, long uid) {
        if (answer.favorUids.remove(uid)) {
            return false;
        }
        answer.favorUids.add(uid);
        answer.favorTimes.put(uid, now());
        return true;
    }

    /** @return target 下的评论，没有时 null */
    public synchronized Comment comment(Content target, long cid) {
        for (Comment comment : target.comments) {
            if (comment.cid == cid) return comment;
        }
        return null;
    }

    /** @return 评论所在的帖子或回答（未删除的），没有时 null */
    public synchronized Content contentOfComment(long cid) {
        List<Content> all = new ArrayList<>();
        all.addAll(posts());
        all.addAll(answers());
        for (Content content : all) {
            if (comment(content, cid) != null) return content;
        }
        return null;
    }

    /** 一条举报 */
    public static class Report {
        public long uid, id;
        /** ViolateType 的名字，如 question、answer-comment */
        public String type, reason;
    }

    private final List<Report> reports = new ArrayList<>();

    public synchronized void addReport(long uid, String type, long id, String reason) {
        Report report = new Report();
        report.uid = uid;
        report.type = type;
        report.id = id;
        report.reason = reason;
        reports.add(report);
    }

    public synchronized List<Report> reports() {
        return new ArrayList<>(reports);
    }

    /** 未删除的帖子，新的在前 */
    public synchronized List<Post> posts() {
        List<Post> list = new ArrayList<>();
        for (Post post : posts.values()) {
            if (!post.removed) list.add(0, post);
        }
        return list;
    }

    /** 未删除的回答，新的在前 */
    public synchronized List<Answer> answers() {
        List<Answer> list = new ArrayList<>();
        for (Answer answer : answers.values()) {
            if (!answer.removed) list.add(0, answer);
        }
        return list;
    }
}
