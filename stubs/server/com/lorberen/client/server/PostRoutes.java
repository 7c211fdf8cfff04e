// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: the replies of
// the reading endpoints: post and answer details, votes, favourites, comments, reports, invitations,
// thanks and the post lists.
package com.lorberen.client.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorberen.client.app.bean.Answer;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Comment;
import com.lorberen.client.app.bean.InvitedUser;
import com.lorberen.client.app.bean.MyPost;
import com.lorberen.client.app.bean.PostRecommend;
import com.lorberen.client.app.bean.QuestionMeta;
import com.lorberen.client.app.bean.TopicLite;
import com.lorberen.client.app.bean.UserLite;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;

/**
 * 由 ApiDispatcher 的路由调用，每个方法收到当前用户（me）和路径中的数字。回复用 App 自己的 bean 生成；
 * 读写 state.posts 时以它加锁。
 */
class PostRoutes {
    private final ServerState state;
    private final PostState posts;

    PostRoutes(ServerState state) {
        this.state = state;
        this.posts = state.posts;
    }

    static MockResponse json(Object bean) {
        return new MockResponse()
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(JSON.toJSONString(bean));
    }

    static MockResponse ok() {
        return json(new JSONObject());
    }

    static MockResponse error(int code, String msg) {
        JSONObject body = new JSONObject();
        body.put("msg", msg);
        return json(body).setResponseCode(code);
    }

    private String nameOf(long uid) {
        ServerState.User user = state.userOfUid(uid);
        return user == null ? "" : user.name;
    }

    private UserLite userLite(long uid) {
        return new UserLite(uid, nameOf(uid));
    }

    private static String[] pictures(String imgUrls) {
        return imgUrls == null || imgUrls.isEmpty() ? null : imgUrls.split(",");
    }

    /** 正文 HTML 去掉标签后的文字，用于回答的摘要 */
    private static String plainText(String html) {
        return html == null ? "" : html.replaceAll("<br\\s*/?>", "\n").replaceAll("<[^>]*>", "").trim();
    }

    private List<UserLite> upVoters(PostState.Content content) {
        List<UserLite> list = new ArrayList<>();
        for (Map.Entry<Long, Integer> vote : content.votes.entrySet()) {
            if (vote.getValue() == 1) {
                list.add(0, userLite(vote.getKey()));
            }
        }
        return list;
    }

    private List<ApiData.UserAppreciate> appreciates(PostState.Content content) {
        List<ApiData.UserAppreciate> list = new ArrayList<>();
        for (PostState.Thanks thanks : content.thanks) {
            ApiData.UserAppreciate item = new ApiData.UserAppreciate(userLite(thanks.uid), thanks.amount);
            item.time = thanks.time;
            list.add(item);
        }
        return list;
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
        comment.time = c.time;
        comment.location = c.location;
        comment.countUp = c.ups.size();
        comment.up = c.ups.contains(me);
        return comment;
    }

    private ArrayList<Comment> comments(PostState.Content target, long me) {
        ArrayList<Comment> list = new ArrayList<>();
        for (PostState.Comment c : target.comments) {
            list.add(commentBean(target, c, me));
        }
        return list;
    }

    private Answer answerBean(PostState.Answer a, long me) {
        Answer answer = new Answer();
        answer.aid = a.aid;
        answer.answererId = a.authorId;
        answer.answererName = nameOf(a.authorId);
        answer.timeAnswer = a.time;
        answer.content = a.content;
        answer.location = a.location;
        Integer myVote = a.votes.get(me);
        answer.myVote = myVote == null ? 0 : myVote;
        answer.countUp = a.count(1);
        answer.countDown = a.count(-1);
        answer.countFavor = a.favorUids.size();
        answer.favored = a.favorUids.contains(me);
        answer.countAppreciate = a.thanks.size();
        answer.appreciated = a.thankedBy(me);
        answer.myself = a.authorId == me;
        answer.comments = comments(a, me);
        answer.votes = upVoters(a);
        answer.preview.content = plainText(a.content);
        answer.preview.pictures = pictures(a.imgUrls);
        return answer;
    }

    private QuestionMeta metaBean(PostState.Post p, long me) {
        QuestionMeta meta = new QuestionMeta();
        meta.qid = p.qid;
        meta.askerId = p.authorId;
        meta.askerName = nameOf(p.authorId);
        meta.title = p.title;
        meta.detail = p.content;
        meta.location = p.location;
        meta.countView = p.countView;
        meta.countUp = p.count(1);
        meta.countDown = p.count(-1);
        meta.countAppreciate = p.thanks.size();
        meta.timeCreate = (int) p.time;
        meta.timeUpdate = (int) p.time;
        meta.countPicture = pictures(p.imgUrls) == null ? 0 : pictures(p.imgUrls).length;
        meta.countComment = p.comments.size();
        meta.countFocus = p.focusUids.size();
        meta.countAnswer = p.answers.size();
        meta.isArticle = p.type;
        meta.myself = p.authorId == me;
        meta.focused = p.focusUids.contains(me);
        meta.appreciated = p.thankedBy(me);
        meta.invited = p.quicklyInvited;
        Integer myVote = p.votes.get(me);
        meta.myVote = myVote == null ? 0 : myVote;
        return meta;
    }

    // ---- 帖子和回答的详情 ----

    /** 每看一次详情，阅读数加一 */
    MockResponse questionDetail(ServerState.User me, long qid) {
        synchronized (posts) {
            PostState.Post p = posts.post(qid);
            if (p == null) {
                return error(404, "该内容已被删除");
            }
            p.countView++;
            ApiData.QuestionDetail detail = new ApiData.QuestionDetail();
            detail.meta = metaBean(p, me.uid);
            for (PostState.Answer a : p.answers) {
                if (!a.removed) {
                    detail.answers.add(answerBean(a, me.uid));
                }
            }
            detail.comments = comments(p, me.uid);
            detail.focusUsers = new ArrayList<>();
            for (long uid : p.focusUids) {
                detail.focusUsers.add(0, userLite(uid));
            }
            detail.votes = upVoters(p);
            detail.appreciates = appreciates(p);
            detail.topics = new ArrayList<>();
            for (Map.Entry<Long, String> topic : p.topics.entrySet()) {
                detail.topics.add(new TopicLite(topic.getKey(), topic.getValue()));
            }
            return json(detail);
        }
    }

    MockResponse answerDetail(ServerState.User me, long aid) {
        synchronized (posts) {
            PostState.Answer a = posts.answer(aid);
            if (a == null) {
                return error(404, "该回答已被删除");
            }
            a.countView++;
            ApiData.AnswerDetail detail = new ApiData.AnswerDetail();
            detail.meta = answerBean(a, me.uid);
            detail.votes = upVoters(a);
            detail.appreciates = appreciates(a);
            detail.comments = comments(a, me.uid);
            detail.qid = a.qid;
            PostState.Post question = posts.post(a.qid);
            detail.questionTitle = question == null ? "" : question.title;
            return json(detail);
        }
    }

    /** 推荐给这个帖子的专家：回答过其他帖子的人，回答多的在前，不含作者和已回答的人，最多 10 个 */
    private List<ServerState.User> experts(PostState.Post p) {
        Map<Long, Integer> counts = new LinkedHashMap<>();
        for (PostState.Answer a : posts.answers()) {
            if (a.qid != p.qid) {
                counts.put(a.authorId, counts.containsKey(a.authorId) ? counts.get(a.authorId) + 1 : 1);
            }
        }
        counts.remove(p.authorId);
        for (PostState.Answer a : p.answers) {
            if (!a.removed) counts.remove(a.authorId);
        }
        List<Map.Entry<Long, Integer>> sorted = new ArrayList<>(counts.entrySet());
        Collections.sort(sorted, (x, y) -> y.getValue() - x.getValue());
        List<ServerState.User> list = new ArrayList<>();
        for (Map.Entry<Long, Integer> e : sorted.subList(0, Math.min(10, sorted.size()))) {
            ServerState.User user = state.userOfUid(e.getKey());
            if (user != null) list.add(user);
        }
        return list;
    }

    private int answerCount(long uid) {
        int n = 0;
        for (PostState.Answer a : posts.answers()) {
            if (a.authorId == uid) n++;
        }
        return n;
    }

    MockResponse questionExperts(ServerState.User me, long qid) {
        synchronized (posts) {
            PostState.Post p = posts.post(qid);
            if (p == null) {
                return error(404, "该内容已被删除");
            }
            List<InvitedUser> list = new ArrayList<>();
            for (ServerState.User user : experts(p)) {
                InvitedUser expert = new InvitedUser();
                expert.uid = user.uid;
                expert.name = user.name;
                expert.countAnswer = answerCount(user.uid);
                list.add(expert);
            }
            return json(list);
        }
    }

    /** 相关帖子：与它有共同话题的其他帖子，新的在前，最多 5 个 */
    MockResponse postRecommends(ServerState.User me, long qid) {
        synchronized (posts) {
            PostState.Post p = posts.post(qid);
            List<PostRecommend> list = new ArrayList<>();
            if (p == null) {
                return json(list);
            }
            for (PostState.Post other : posts.posts()) {
                if (other == p || list.size() == 5) continue;
                boolean related = false;
                for (Long tid : other.topics.keySet()) {
                    related |= p.topics.containsKey(tid);
                }
                if (related) {
                    PostRecommend item = new PostRecommend();
                    item.qid = other.qid;
                    item.title = other.title;
                    item.info = other.answers.size() + "个回答";
                    String[] pics = pictures(other.imgUrls);
                    item.thumbnail = pics == null ? "" : pics[0];
                    list.add(item);
                }
            }
            return json(list);
        }
    }

    // ---- 投票、想知道答案、收藏 ----

    /** type 为 answer 或 question；value 为 up、down 或 cancel */
    MockResponse vote(ServerState.User me, String type, long id, JSONObject body) {
        synchronized (posts) {
            PostState.Content target = "answer".equals(type) ? posts.answer(id) : posts.post(id);
            if (target == null) {
                return error(404, "该内容已被删除");
            }
            String value = body.getString("value");
            if ("up".equals(value)) {
                target.votes.put(me.uid, 1);
            } else if ("down".equals(value)) {
                target.votes.put(me.uid, -1);
            } else if ("cancel".equals(value)) {
                target.votes.remove(me.uid);
            } else {
                return error(400, "无效的投票");
            }
            ApiData.Vote vote = new ApiData.Vote();
            vote.uid = (int) me.uid;
            vote.countUp = target.count(1);
            vote.countDown = target.count(-1);
            vote.myVote = target.votes.containsKey(me.uid) ? target.votes.get(me.uid) : 0;
            // 第一次赞同一个内容时得到红包（posts.setVoteLuck），存进钱包；否则没有
            long luck = vote.myVote == 1 && target.luckyUids.add(me.uid) ? posts.voteLuckCents() : 0;
            vote.luckyAmount = WalletState.toYuan(luck);
            if (luck > 0) {
                PostState.Sponsor sponsor = posts.voteLuckSponsor();
                vote.adCompany.name = sponsor.name;
                vote.adCompany.icon = sponsor.icon;
                vote.adCompany.link = sponsor.link;
                state.wallet.income(me.uid, luck, "赞同红包");
            }
            return json(vote);
        }
    }

    /** 想知道答案（文章、农场帖的"收藏"） */
    MockResponse focusQuestion(ServerState.User me, long qid) {
        synchronized (posts) {
            PostState.Post p = posts.post(qid);
            if (p == null) {
                return error(404, "该内容已被删除");
            }
            ApiData.FocusQuestion focus = new ApiData.FocusQuestion();
            focus.focused = posts.toggleFocus(p, me.uid);
            focus.countFocus = p.focusUids.size();
            return json(focus);
        }
    }

    MockResponse favorAnswer(ServerState.User me, long aid) {
        synchronized (posts) {
            PostState.Answer a = posts.answer(aid);
            if (a == null) {
                return error(404, "该回答已被删除");
            }
            ApiData.FavorAnswer favor = new ApiData.FavorAnswer();
            favor.favored = posts.toggleFavor(a, me.uid);
            favor.countFavor = a.favorUids.size();
            return json(favor);
        }
    }

    // ---- 评论 ----

    /** type 为 answer 或 question（文章、农场帖的评论也走 question） */
    private PostState.Content commentable(String type, long id) {
        return "answer".equals(type) ? posts.answer(id) : posts.post(id);
    }

    MockResponse listComments(ServerState.User me, String type, long id) {
        synchronized (posts) {
            PostState.Content target = commentable(type, id);
            if (target == null) {
                return error(404, "该内容已被删除");
            }
            return json(comments(target, me.uid));
        }
    }

    /** 回复的评论须在同一内容下；内容（HTML）不能为空 */
    MockResponse newComment(ServerState.User me, String type, long id, long replyCid, JSONObject body) {
        synchronized (posts) {
            PostState.Content target = commentable(type, id);
            if (target == null) {
                return error(404, "该内容已被删除");
            }
            String content = body.getString("content");
            if (plainText(content).isEmpty()) {
                return error(400, "评论不能为空");
            }
            if (replyCid > 0 && posts.comment(target, replyCid) == null) {
                return error(404, "回复的评论已被删除");
            }
            PostState.Comment comment = posts.addComment(target, me.uid, replyCid, content, "");
            ApiData.NewComment reply = new ApiData.NewComment();
            reply.cid = comment.cid;
            reply.time = comment.time;
            reply.location = comment.location;
            return json(reply);
        }
    }

    /** 只能删除自己的评论 */
    MockResponse deleteComment(ServerState.User me, String type, long cid) {
        synchronized (posts) {
            PostState.Content target = posts.contentOfComment(cid);
            PostState.Comment comment = target == null ? null : posts.comment(target, cid);
            if (comment == null) {
                return error(404, "评论已被删除");
            }
            if (comment.uid != me.uid) {
                return error(403, "只能删除自己的评论");
            }
            target.comments.remove(comment);
            return ok();
        }
    }

    MockResponse upComment(ServerState.User me, String type, long cid) {
        synchronized (posts) {
            PostState.Content target = posts.contentOfComment(cid);
            PostState.Comment comment = target == null ? null : posts.comment(target, cid);
            if (comment == null) {
                return error(404, "评论已被删除");
            }
            if (!comment.ups.remove(me.uid)) {
                comment.ups.add(me.uid);
            }
            ApiData.Zan zan = new ApiData.Zan();
            zan.up = comment.ups.contains(me.uid);
            zan.countUp = comment.ups.size();
            return json(zan);
        }
    }

    // ---- 删除、举报 ----

    /** 只有作者能删除自己的帖子或回答 */
    MockResponse remove(ServerState.User me, String type, long id) {
        synchronized (posts) {
            PostState.Content target = commentable(type, id);
            if (target == null) {
                return error(404, "该内容已被删除");
            }
            if (target.authorId != me.uid) {
                return error(403, "只能删除自己发布的内容");
            }
            target.removed = true;
            return ok();
        }
    }

    /** 记下举报：类型（ViolateType 的名字）、理由和被举报的 id */
    MockResponse report(ServerState.User me, JSONObject body) {
        String reason = body.getString("reason");
        if (reason == null || reason.isEmpty()) {
            return error(400, "请选择举报理由");
        }
        posts.addReport(me.uid, body.getString("type"), body.getLongValue("id"), reason);
        return ok();
    }

    // ---- 付费：签名、一键邀请、感谢 ----

    /** 与 App 的 MoneyUtil.getPayApiSignature 相同的算法：MD5("接口路径:金额:盐:uid") 的小写十六进制 */
    static String paySignature(String path, String amount, long uid) {
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] digest = md5.digest(String.format("%s:%s:%s:%s", path, amount, "SIGN_SALT_PLACEHOLDER", uid)
                    .getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : digest) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** 一键邀请的费用：每位推荐的专家 1 元 */
    static final long INVITE_FEE_PER_EXPERT = 100;

    MockResponse inviteFee(ServerState.User me, long qid) {
        synchronized (posts) {
            PostState.Post p = posts.post(qid);
            if (p == null) {
                return error(404, "该内容已被删除");
            }
            ApiData.Fee fee = new ApiData.Fee();
            fee.fee = WalletState.toYuan(INVITE_FEE_PER_EXPERT * experts(p).size());
            return json(fee);
        }
    }

    /**
     * 一键邀请推荐的全部专家：金额须等于费用，签名不符时 406；费用从钱包付（钱包的规则：余额、支付密码）。
     */
    MockResponse quicklyInvite(ServerState.User me, long qid, JSONObject body) {
        synchronized (posts) {
            PostState.Post p = posts.post(qid);
            if (p == null) {
                return error(404, "该内容已被删除");
            }
            if (!paySignature("/api/post/v2/invite/" + qid, body.getString("amount"), me.uid)
                    .equals(body.getString("signature"))) {
                return error(406, "签名错误");
            }
            List<ServerState.User> experts = experts(p);
            try {
                long cents = WalletState.toCents(body, "amount");
                if (cents != INVITE_FEE_PER_EXPERT * experts.size()) {
                    return error(406, "邀请费用不符");
                }
                if (cents > 0) {
                    state.wallet.pay(me, cents, body.getString("password"), "一键邀请");
                }
            } catch (WalletState.Refusal refusal) {
                return error(refusal.code, refusal.getMessage());
            }
            for (ServerState.User expert : experts) {
                p.invitedUids.add(expert.uid);
            }
            p.quicklyInvited = true;
            return ok();
        }
    }

    /** 邀请某人回答（再次请求即取消） */
    MockResponse inviteAnswer(ServerState.User me, long qid, long uid) {
        synchronized (posts) {
            PostState.Post p = posts.post(qid);
            if (p == null) {
                return error(404, "该内容已被删除");
            }
            if (state.userOfUid(uid) == null) {
                return error(404, "用户不存在");
            }
            if (!p.invitedUids.remove(uid)) {
                p.invitedUids.add(uid);
            }
            return ok();
        }
    }

    /**
     * 感谢作者：金额大于 0 时从我的钱包付给作者（钱包的规则），签名不符时 406；不能感谢自己。
     * 金额为 0 的感谢也记下（App 只列出金额大于 0 的）。
     */
    MockResponse appreciate(ServerState.User me, String type, long id, JSONObject body) {
        synchronized (posts) {
            PostState.Content target = "answer".equals(type) ? posts.answer(id) : posts.post(id);
            if (target == null) {
                return error(404, "该内容已被删除");
            }
            if (target.authorId == me.uid) {
                return error(400, "您不能感谢自己哦~");
            }
            if (!paySignature("/api/" + type + "/appreciate/" + id, body.getString("amount"), me.uid)
                    .equals(body.getString("signature"))) {
                return error(406, "签名错误");
            }
            long cents;
            try {
                cents = WalletState.toCents(body, "amount");
                if (cents > 0) {
                    state.wallet.pay(me, cents, body.getString("password"), "感谢作者");
                }
            } catch (WalletState.Refusal refusal) {
                return error(refusal.code, refusal.getMessage());
            }
            if (cents > 0) {
                state.wallet.income(target.authorId, cents, "收到感谢");
            }
            PostState.Thanks thanks = new PostState.Thanks();
            thanks.uid = me.uid;
            thanks.amount = WalletState.toYuan(cents);
            thanks.time = PostState.now();
            target.thanks.add(thanks);
            ApiData.Appreciate reply = new ApiData.Appreciate();
            reply.countAppreciate = target.thanks.size();
            reply.appreciated = true;
            reply.uid = me.uid;
            return json(reply);
        }
    }

    // ---- 列表：精选热门、收藏、想知道答案、待回答 ----

    /** 热度：赞同、回答、评论的数目之和（与话题页的热门内容相同） */
    private static int heat(PostState.Post p) {
        return p.count(1) + p.answers.size() + p.comments.size();
    }

    private static ApiData.ExplorePost explorePost(PostState.Post p) {
        ApiData.ExplorePost post = new ApiData.ExplorePost();
        post.type = p.type;
        post.qid = p.qid;
        post.title = p.title;
        post.detail = plainText(p.content);
        String[] pics = pictures(p.imgUrls);
        post.thumbnail = pics == null ? "" : pics[0];
        post.info = p.type == PostState.TYPE_QUESTION ? p.answers.size() + " 回答" : p.count(1) + " 赞同";
        post.time = (int) p.time;
        return post;
    }

    /** 精选热门每页的条数 */
    static final int HOT_PAGE = 20;

    /** 精选热门：热度大于 0 的帖子（tid 不为 0 时只含该话题的），热的在前；回复第一页和全部的 id */
    MockResponse allHotPosts(ServerState.User me, long tid) {
        synchronized (posts) {
            List<PostState.Post> hot = new ArrayList<>();
            for (PostState.Post p : posts.posts()) {
                if (heat(p) > 0 && (tid == 0 || p.topics.containsKey(tid))) {
                    hot.add(p);
                }
            }
            Collections.sort(hot, (x, y) -> heat(y) - heat(x));
            ApiData.AllHotPosts reply = new ApiData.AllHotPosts();
            for (PostState.Post p : hot) {
                reply.qids.add(p.qid);
                if (reply.posts.size() < HOT_PAGE) {
                    reply.posts.add(explorePost(p));
                }
            }
            return json(reply);
        }
    }

    /** 按 id（逗号分隔）取帖子，按请求的次序，已删除的跳过 */
    MockResponse simplePosts(ServerState.User me, String ids) {
        synchronized (posts) {
            ApiData.AllHotPosts reply = new ApiData.AllHotPosts();
            for (String id : ids.split(",")) {
                PostState.Post p = id.isEmpty() ? null : posts.post(Long.parseLong(id));
                if (p != null) {
                    reply.posts.add(explorePost(p));
                }
            }
            return json(reply);
        }
    }

    private ApiData.FavorPosts.PostItem favorItem(PostState.Content c, PostState.Post post, long time) {
        ApiData.FavorPosts.PostItem item = new ApiData.FavorPosts.PostItem();
        item.qid = (int) post.qid;
        item.uid = (int) c.authorId;
        item.name = nameOf(c.authorId);
        item.timestamp = (int) time;
        item.countVotedUp = c.count(1);
        item.countAppreciate = c.thanks.size();
        item.countComment = c.comments.size();
        item.countView = c.countView;
        item.countAnswer = post.answers.size();
        item.postTitle = post.title;
        String[] pics = pictures(c.imgUrls);
        item.thumbnails = pics == null ? new String[0] : pics;
        item.thumbnail = pics == null ? "" : pics[0];
        return item;
    }

    /** 我的收藏：收藏的回答，和收藏（想知道答案）的文章、农场帖，新收藏的在前 */
    MockResponse myFavor(ServerState.User me) {
        synchronized (posts) {
            ApiData.FavorPosts reply = new ApiData.FavorPosts();
            reply.answer = new ArrayList<>();
            reply.article = new ArrayList<>();
            reply.farm = new ArrayList<>();
            for (PostState.Answer a : posts.answers()) {
                PostState.Post question = posts.post(a.qid);
                if (a.favorUids.contains(me.uid) && question != null) {
                    ApiData.FavorPosts.PostItem item = favorItem(a, question, a.favorTimes.getOrDefault(me.uid, 0L));
                    item.aid = (int) a.aid;
                    item.title = plainText(a.content);
                    item.countFavor = a.favorUids.size();
                    item.type = "answer";
                    String[] pics = pictures(question.imgUrls);
                    item.thumbnail = pics == null ? "" : pics[0];
                    reply.answer.add(item);
                }
            }
            for (PostState.Post p : posts.posts()) {
                if (p.type != PostState.TYPE_QUESTION && p.focusUids.contains(me.uid)) {
                    ApiData.FavorPosts.PostItem item = favorItem(p, p, p.focusTimes.getOrDefault(me.uid, 0L));
                    // 不是回答的条目 aid 为负
                    item.aid = -1;
                    item.title = p.title;
                    item.preview = plainText(p.content);
                    item.countFavor = p.focusUids.size();
                    item.type = p.type == PostState.TYPE_ARTICLE ? "article" : "farm";
                    (p.type == PostState.TYPE_ARTICLE ? reply.article : reply.farm).add(item);
                }
            }
            Comparator<ApiData.FavorPosts.PostItem> newest = (x, y) -> y.timestamp - x.timestamp;
            Collections.sort(reply.answer, newest);
            Collections.sort(reply.article, newest);
            Collections.sort(reply.farm, newest);
            return json(reply);
        }
    }

    /** uid 想知道答案的问题，新关注的在前，从第 from 个起取 count 个 */
    MockResponse focusQuestions(ServerState.User me, long uid, int from, int count) {
        synchronized (posts) {
            List<PostState.Post> focused = new ArrayList<>();
            for (PostState.Post p : posts.posts()) {
                if (p.type == PostState.TYPE_QUESTION && p.focusUids.contains(uid)) {
                    focused.add(p);
                }
            }
            Collections.sort(focused, (x, y) -> Long.compare(y.focusTimes.getOrDefault(uid, 0L), x.focusTimes.getOrDefault(uid, 0L)));
            ApiData.PagedList<MyPost> page = new ApiData.PagedList<>();
            int start = Math.min(from, focused.size());
            int end = Math.min(start + count, focused.size());
            for (PostState.Post p : focused.subList(start, end)) {
                MyPost post = new MyPost();
                post.qid = p.qid;
                post.uid = p.authorId;
                post.name = nameOf(p.authorId);
                post.title = p.title;
                post.detail = plainText(p.content);
                post.location = p.location;
                post.createTime = (int) p.time;
                post.focusTime = (int) (long) p.focusTimes.getOrDefault(uid, 0L);
                post.countAnswer = p.answers.size();
                post.countFocus = p.focusUids.size();
                post.countComment = p.comments.size();
                post.countView = p.countView;
                post.countUp = p.count(1);
                post.countDown = p.count(-1);
                post.countAppreciate = p.thanks.size();
                String[] pics = pictures(p.imgUrls);
                post.pictures = pics == null ? new ArrayList<String>() : Arrays.asList(pics);
                post.thumbnail = pics == null ? "" : pics[0];
                page.list.add(post);
            }
            page.total = focused.size();
            page.hasMore = end < focused.size();
            return json(page);
        }
    }

    /** 不再想知道这些问题的答案（id 逗号分隔） */
    MockResponse unfocusQuestions(ServerState.User me, String ids) {
        synchronized (posts) {
            for (String id : ids.split(",")) {
                PostState.Post p = id.isEmpty() ? null : posts.post(Long.parseLong(id));
                if (p != null) {
                    p.focusUids.remove(me.uid);
                }
            }
            return ok();
        }
    }

    /** 待回答每页的条数 */
    static final int UNANSWERED_PAGE = 20;

    /** 还没有回答的问题，新的在前；fromQid 不为 0 时只取比它早的（App 以最后一条的 qid 翻页） */
    MockResponse unanswered(ServerState.User me, long fromQid) {
        synchronized (posts) {
            JSONArray reply = new JSONArray();
            for (PostState.Post p : posts.posts()) {
                boolean answered = false;
                for (PostState.Answer a : p.answers) {
                    answered |= !a.removed;
                }
                if (p.type != PostState.TYPE_QUESTION || answered || (fromQid > 0 && p.qid >= fromQid)) {
                    continue;
                }
                if (reply.size() == UNANSWERED_PAGE) {
                    break;
                }
                JSONObject q = new JSONObject();
                q.put("qid", p.qid);
                q.put("timestamp", p.time);
                q.put("uid", p.authorId);
                q.put("name", nameOf(p.authorId));
                q.put("title", p.title);
                q.put("location", p.location);
                q.put("focused", p.focusUids.contains(me.uid));
                Integer myVote = p.votes.get(me.uid);
                q.put("myVote", myVote == null ? 0 : myVote);
                String[] pics = pictures(p.imgUrls);
                q.put("pictures", pics == null ? new String[0] : pics);
                List<String> focuses = new ArrayList<>();
                for (long uid : p.focusUids) {
                    focuses.add(nameOf(uid));
                }
                q.put("focuses", focuses);
                List<String> votes = new ArrayList<>();
                for (UserLite voter : upVoters(p)) {
                    votes.add(voter.name);
                }
                q.put("votes", votes);
                q.put("comments", comments(p, me.uid));
                reply.add(q);
            }
            return json(reply);
        }
    }
}
