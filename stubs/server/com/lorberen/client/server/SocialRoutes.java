// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: the replies of
// the profile endpoints: profiles and their posts, follows, privacy, avatars, profile editing, covers,
// feedback, invitations and app versions.
package com.lorberen.client.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.Comment;
import com.lorberen.client.app.bean.Profile;
import com.lorberen.client.app.bean.QuestionLite;
import com.lorberen.client.app.bean.RecommendFocusUserItem;
import com.lorberen.client.app.bean.User;
import com.lorberen.client.app.bean.Enum.QuestionType;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

/**
 * 由 ApiDispatcher 的路由调用，每个方法收到当前用户（me）和路径中的参数。回复用 App 自己的 bean 生成；
 * 读 state.posts 时以它加锁。
 */
class SocialRoutes {
    /** 用户动态的类型，即 Consts.FEEDS_TYPES */
    private static final String FEEDS_ALL = "all", FEEDS_ANSWER = "answer", FEEDS_COMMENT = "comment";
    /** 每页动态数 */
    private static final int FEEDS_PAGE = 20;

    /** 没换过头像的用户的头像 */
    private static final byte[] DEFAULT_AVATAR = jpeg(96, 96, 0x8bc34a);

    private final ServerState state;
    private final PostState posts;

    SocialRoutes(ServerState state) {
        this.state = state;
        this.posts = state.posts;
    }

    private static MockResponse jsonText(String text) {
        return new MockResponse()
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(text);
    }

    private static MockResponse json(Object bean) {
        return jsonText(JSON.toJSONString(bean));
    }

    private static MockResponse ok() {
        return jsonText("{}");
    }

    private static MockResponse error(int code, String msg) {
        JSONObject body = new JSONObject();
        body.put("msg", msg);
        return jsonText(body.toJSONString()).setResponseCode(code);
    }

    /** 头像更新时间：{uid, timeUpdate}，即 AvatarUpdate 的字段（它是 ActiveAndroid 的 Model，不直接序列化） */
    private JSONObject avatarOf(long uid) {
        ServerState.User user = state.userOfUid(uid);
        JSONObject json = new JSONObject();
        json.put("uid", uid);
        json.put("timeUpdate", user == null ? 0 : user.avatarTime);
        return json;
    }

    /** 列表中的用户，带上 viewer 和他的关注关系；viewer 为 null 时（未登录）不带 */
    User userBean(ServerState.User user, ServerState.User viewer) {
        User bean = new User(user.uid, user.name);
        bean.signature = user.signature;
        bean.countFocused = state.follows.fansOf(user.uid).size();
        synchronized (posts) {
            for (PostState.Answer answer : posts.answers()) {
                if (answer.authorId == user.uid) {
                    bean.countAnswer++;
                    bean.countVote += answer.count(1);
                }
            }
        }
        if (viewer != null) {
            bean.focusedByMe = state.follows.usersOf(viewer.uid).contains(user.uid);
            bean.focusingMe = state.follows.usersOf(user.uid).contains(viewer.uid);
        }
        return bean;
    }

    /** uid 的资料，从 me 的角度（关注、权限） */
    private Profile profileOf(ServerState.User user, ServerState.User me) {
        Profile p = new Profile();
        p.uid = user.uid;
        p.name = user.name;
        p.sex = user.sex;
        p.birthyear = user.birthyear;
        p.signature = user.signature;
        p.address = user.address;
        p.profession = user.profession;
        p.planting = user.planting;
        p.expert = user.expert;
        p.email = user.email;
        p.cover = user.cover;
        p.imgUrlAvatar = user.avatarUrl;
        p.avatarUpdated = user.avatarTime > 0;
        p.countFocusedUser = state.follows.fansOf(user.uid).size();
        p.countFocusingUser = state.follows.usersOf(user.uid).size();
        synchronized (posts) {
            for (PostState.Post post : posts.posts()) {
                if (post.authorId == user.uid) {
                    if (post.type == PostState.TYPE_QUESTION) p.countAsk++;
                    else if (post.type == PostState.TYPE_ARTICLE) p.countArticle++;
                    else p.countFarm++;
                    p.countVotedUp += post.count(1);
                    p.countAppreciated += post.thanks.size();
                }
                if (post.focusUids.contains(user.uid)) {
                    p.countFocusQuestion++;
                }
            }
            for (PostState.Answer answer : posts.answers()) {
                if (answer.authorId == user.uid) {
                    p.countAnswer++;
                    p.countVotedUp += answer.count(1);
                    p.countAppreciated += answer.thanks.size();
                }
            }
        }
        p.myself = user.uid == me.uid;
        p.focusedByMe = state.follows.usersOf(me.uid).contains(user.uid);
        p.focusingMe = state.follows.usersOf(user.uid).contains(me.uid);
        p.blockUser = state.social.isBlocking(me.uid, user.uid);
        p.blockingMe = state.social.isBlocking(user.uid, me.uid);
        p.denied = state.social.isDenied(me.uid, user.uid);
        return p;
    }

    /** 用户主页：资料、关注和粉丝、关注的话题、访客、推荐关注（他关注而我没关注的人）。看别人的主页时记为访客 */
    MockResponse personalData(ServerState.User me, long uid) {
        ServerState.User user = state.userOfUid(uid);
        if (user == null) {
            return error(404, "用户不存在");
        }
        if (uid != me.uid) {
            state.social.visit(uid, me.uid);
        }
        ApiData.PersonalData data = new ApiData.PersonalData();
        data.profile = profileOf(user, me);
        data.focusData = new ApiData.FocusData();
        data.focusData.focusingUids = new ArrayList<>(state.follows.usersOf(uid));
        data.focusData.focusedUids = new ArrayList<>(state.follows.fansOf(uid));
        List<Long> tids = state.follows.topicsOf(uid);
        data.focusData.tids = new long[tids.size()];
        for (int i = 0; i < tids.size(); i++) {
            data.focusData.tids[i] = tids.get(i);
        }
        data.recommendUsers = new ArrayList<>();
        List<Long> mine = state.follows.usersOf(me.uid);
        for (long id : state.follows.usersOf(uid)) {
            ServerState.User other = state.userOfUid(id);
            if (id != me.uid && !mine.contains(id) && other != null) {
                data.recommendUsers.add(new RecommendFocusUserItem(id, other.name, other.signature));
            }
        }
        JSONObject json = (JSONObject) JSON.toJSON(data);
        JSONArray visitors = new JSONArray();
        for (long id : state.social.visitorsOf(uid)) {
            visitors.add(avatarOf(id));
        }
        json.put("visitors", visitors);
        return jsonText(json.toJSONString());
    }

    /** 关注或取消关注 uid，回复之后的状态和他的粉丝数 */
    MockResponse toggleFocus(ServerState.User me, long uid) {
        if (state.userOfUid(uid) == null) {
            return error(404, "用户不存在");
        }
        if (uid == me.uid) {
            return error(400, "不能关注自己");
        }
        ApiData.FocusUser reply = new ApiData.FocusUser();
        reply.focused = state.follows.toggleUser(me.uid, uid);
        reply.countFocused = state.follows.fansOf(uid).size();
        return json(reply);
    }

    /** 不给 uid 看我的动态，再调一次则恢复 */
    MockResponse toggleDeny(ServerState.User me, long uid) {
        if (state.userOfUid(uid) == null) {
            return error(404, "用户不存在");
        }
        state.social.toggleDeny(me.uid, uid);
        return ok();
    }

    /** 屏蔽 uid 的动态，再调一次则恢复 */
    MockResponse toggleBlock(ServerState.User me, long uid) {
        if (state.userOfUid(uid) == null) {
            return error(404, "用户不存在");
        }
        state.social.toggleBlock(me.uid, uid);
        return ok();
    }

    private static JSONArray pictures(String imgUrls) {
        JSONArray array = new JSONArray();
        if (!imgUrls.isEmpty()) {
            array.addAll(Arrays.asList(imgUrls.split(",")));
        }
        return array;
    }

    /** 帖子在动态中的样子：FeedParser 读取的 post 对象 */
    private static JSONObject feedPost(PostState.Post post, long me) {
        JSONObject json = new JSONObject();
        json.put("qid", post.qid);
        json.put("title", post.title);
        json.put("detail", post.content);
        json.put("isArticle", post.type);
        json.put("countAnswer", post.answers.size());
        json.put("focused", post.focusUids.contains(me));
        json.put("countUp", post.count(1));
        json.put("countDown", post.count(-1));
        json.put("countComment", post.comments.size());
        json.put("pictures", pictures(post.imgUrls));
        return json;
    }

    private static JSONObject feedBase(String type, long id, long time, String location, ServerState.User author,
                                       String title) {
        JSONObject json = new JSONObject();
        json.put("type", type);
        json.put("fid", id);
        json.put("timestamp", time);
        json.put("uid", author.uid);
        json.put("name", author.name);
        json.put("title", title);
        json.put("location", location);
        return json;
    }

    private static int myVote(PostState.Content content, long me) {
        Integer vote = content.votes.get(me);
        return vote == null ? 0 : vote;
    }

    /** 一条动态：发布的帖子 */
    private static JSONObject postFeed(PostState.Post post, ServerState.User author, long me) {
        JSONObject json = feedBase("post", post.qid, post.time, post.location, author,
                author.name + " 发表了" + QuestionType.fromInt(post.type));
        json.put("myVote", myVote(post, me));
        json.put("post", feedPost(post, me));
        return json;
    }

    /** 一条动态：回答 */
    private static JSONObject answerFeed(PostState.Post post, PostState.Answer answer, ServerState.User author,
                                         long me) {
        JSONObject json = feedBase("answer", answer.aid, answer.time, answer.location, author,
                author.name + " 回答了问题");
        json.put("myVote", myVote(answer, me));
        json.put("postTitle", post.title);
        JSONObject a = new JSONObject();
        a.put("aid", answer.aid);
        a.put("qid", answer.qid);
        a.put("content", answer.content);
        a.put("countComment", answer.comments.size());
        a.put("countUp", answer.count(1));
        a.put("countDown", answer.count(-1));
        a.put("favored", answer.favorUids.contains(me));
        a.put("pictures", pictures(answer.imgUrls));
        json.put("answer", a);
        return json;
    }

    /** 一条动态：对帖子的评论（comment-post） */
    private static JSONObject commentFeed(PostState.Post post, PostState.Comment c, ServerState.User author,
                                          long me) {
        JSONObject json = feedBase("comment-post", c.cid, c.time, c.location, author,
                author.name + " 评论了" + QuestionType.fromInt(post.type));
        json.put("qid", post.qid);
        json.put("postTitle", post.title);
        Comment comment = new Comment();
        comment.cid = c.cid;
        comment.uid = c.uid;
        comment.name = author.name;
        comment.replyCid = c.replyCid;
        comment.content = c.content;
        comment.location = c.location;
        comment.time = c.time;
        comment.countUp = c.ups.size();
        comment.up = c.ups.contains(me);
        json.put("postComment", comment);
        return json;
    }

    /**
     * uid 的动态：他发的帖子、回答和对帖子的评论，新的在前（同一秒内按 id）。type 为 Consts.FEEDS_TYPES 之一；
     * 只取早于 fromTime（秒）的一页，0 表示从最新的起。他不给我看动态时为空。
     * 回复 {timeline, count, avatars}，count 是该类型的全部条数。
     */
    MockResponse userFeeds(ServerState.User me, long uid, String type, long fromTime) {
        ServerState.User author = state.userOfUid(uid);
        if (author == null) {
            return error(404, "用户不存在");
        }
        List<JSONObject> all = new ArrayList<>();
        if (!state.social.isDenied(uid, me.uid)) {
            synchronized (posts) {
                for (PostState.Post post : posts.posts()) {
                    String postType = QuestionType.fromInt(post.type).toStringEn();
                    if (post.authorId == uid && (type.equals(FEEDS_ALL) || type.equals(postType))) {
                        all.add(postFeed(post, author, me.uid));
                    }
                    for (PostState.Comment c : post.comments) {
                        if (c.uid == uid && (type.equals(FEEDS_ALL) || type.equals(FEEDS_COMMENT))) {
                            all.add(commentFeed(post, c, author, me.uid));
                        }
                    }
                }
                for (PostState.Answer answer : posts.answers()) {
                    PostState.Post post = posts.post(answer.qid);
                    if (answer.authorId == uid && post != null && (type.equals(FEEDS_ALL) || type.equals(FEEDS_ANSWER))) {
                        all.add(answerFeed(post, answer, author, me.uid));
                    }
                }
            }
        }
        Collections.sort(all, new Comparator<JSONObject>() {
            @Override
            public int compare(JSONObject lhs, JSONObject rhs) {
                long lt = lhs.getLongValue("timestamp"), rt = rhs.getLongValue("timestamp");
                return lt != rt ? Long.compare(rt, lt) : Long.compare(rhs.getLongValue("fid"), lhs.getLongValue("fid"));
            }
        });
        JSONArray timeline = new JSONArray();
        for (JSONObject feed : all) {
            if ((fromTime == 0 || feed.getLongValue("timestamp") < fromTime) && timeline.size() < FEEDS_PAGE) {
                timeline.add(feed);
            }
        }
        JSONObject reply = new JSONObject();
        reply.put("timeline", timeline);
        reply.put("count", all.size());
        JSONArray avatars = new JSONArray();
        avatars.add(avatarOf(uid));
        reply.put("avatars", avatars);
        return jsonText(reply.toJSONString());
    }

    /**
     * 搜索 uid 的内容：标题或正文含 keyword 的他的帖子，以及他的回答含 keyword 的问题，新的在前，每个帖子一次；
     * 从第 from 个起取 count 个。他不给我看动态时为空。
     */
    MockResponse searchUserDynamic(ServerState.User me, long uid, String keyword, int from, int count) {
        if (state.userOfUid(uid) == null) {
            return error(404, "用户不存在");
        }
        List<QuestionLite> found = new ArrayList<>();
        if (!state.social.isDenied(uid, me.uid)) {
            synchronized (posts) {
                for (PostState.Post post : posts.posts()) {
                    boolean match = post.authorId == uid && (post.title.contains(keyword) || post.content.contains(keyword));
                    for (PostState.Answer answer : post.answers) {
                        match |= !answer.removed && answer.authorId == uid && answer.content.contains(keyword);
                    }
                    if (match) {
                        QuestionLite item = new QuestionLite();
                        item.qid = post.qid;
                        item.title = post.title;
                        item.qType = QuestionType.fromInt(post.type);
                        item.timeCreate = post.time;
                        item.countView = post.countView;
                        item.countAnswer = post.answers.size();
                        item.countFocus = post.focusUids.size();
                        item.location = post.location;
                        found.add(item);
                    }
                }
            }
        }
        ApiData.UserDynamics reply = new ApiData.UserDynamics();
        int start = Math.min(from, found.size());
        int end = Math.min(start + count, found.size());
        reply.list = new ArrayList<>(found.subList(start, end));
        reply.total = found.size();
        reply.hasMore = end < found.size();
        return json(reply);
    }

    /** 一张纯色的 JPEG 图片 */
    static byte[] jpeg(int width, int height, int rgb) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static MockResponse image(byte[] data) {
        return new MockResponse().setHeader("Content-Type", "image/jpeg").setBody(new Buffer().write(data));
    }

    /** 地址（空间域名加 key）对应的上传文件，不是上传的文件时 null */
    private byte[] uploadedFileOf(String url) {
        HttpUrl parsed = url == null ? null : HttpUrl.parse(url);
        if (parsed == null || parsed.pathSize() != 1) {
            return null;
        }
        return state.uploads.file(parsed.pathSegments().get(0));
    }

    /** 头像图片（缩略图和原图相同）：换过头像时是上传的图片，否则是默认头像 */
    MockResponse avatar(long uid) {
        ServerState.User user = state.userOfUid(uid);
        if (user == null) {
            return error(404, "用户不存在");
        }
        byte[] uploaded = uploadedFileOf(user.avatarUrl);
        return image(uploaded != null ? uploaded : DEFAULT_AVATAR);
    }

    /** 换头像：url 须是上传到存储服务的图片。回复换头像的时间，它也是头像地址的版本 */
    MockResponse changeAvatar(ServerState.User me, JSONObject body) {
        String url = body.getString("url");
        if (uploadedFileOf(url) == null) {
            return error(400, "头像图片不存在");
        }
        ApiData.ChangeAvatar reply = new ApiData.ChangeAvatar();
        synchronized (state) {
            me.avatarUrl = url;
            // 同一秒内再换时版本也要变
            me.avatarTime = Math.max(System.currentTimeMillis() / 1000, me.avatarTime + 1);
            reply.ts = me.avatarTime;
        }
        return json(reply);
    }

    /**
     * 改资料：只改请求中有的字段（都是字符串，sex 为 "0" 女 / "1" 男，birthyear 为年份）。
     */
    MockResponse updateProfile(ServerState.User me, JSONObject body) {
        String name = body.getString("name");
        if (name != null && name.trim().length() < 2) {
            return error(400, "用户名长度至少为2");
        }
        synchronized (state) {
            if (name != null) me.name = name;
            if (body.containsKey("signature")) me.signature = body.getString("signature");
            if (body.containsKey("sex")) me.sex = body.getIntValue("sex");
            if (body.containsKey("birthyear")) me.birthyear = body.getIntValue("birthyear");
            if (body.containsKey("address")) me.address = body.getString("address");
            if (body.containsKey("profession")) me.profession = body.getString("profession");
            if (body.containsKey("planting")) me.planting = body.getString("planting");
            if (body.containsKey("expert")) me.expert = body.getString("expert");
        }
        return ok();
    }

    private static String coverUrl(String host, int id, boolean thumbnail) {
        return "http://" + host + (thumbnail ? "/app/cover/thumb/" : "/app/cover/") + id + ".jpg";
    }

    /** 可选的背景图片：原图地址和同样次序的缩略图地址，域名是本服务器 */
    MockResponse covers(String host) {
        ApiData.BkgImgList reply = new ApiData.BkgImgList();
        reply.list = new ArrayList<>();
        reply.thumbnail = new ArrayList<>();
        for (int id = 1; id <= state.social.coverCount(); id++) {
            reply.list.add(coverUrl(host, id, false));
            reply.thumbnail.add(coverUrl(host, id, true));
        }
        return json(reply);
    }

    MockResponse coverImage(int id, boolean thumbnail) {
        SocialState.Cover cover = state.social.cover(id);
        if (cover == null) {
            return error(404, "图片不存在");
        }
        return image(thumbnail ? cover.thumbnail : cover.image);
    }

    /** 设置主页背景：url 须是可选的背景图片（原图）之一 */
    MockResponse setCover(ServerState.User me, String host, JSONObject body) {
        String url = body.getString("url");
        for (int id = 1; id <= state.social.coverCount(); id++) {
            if (coverUrl(host, id, false).equals(url)) {
                synchronized (state) {
                    me.cover = url;
                }
                return ok();
            }
        }
        return error(400, "背景图片不存在");
    }

    /** 意见反馈：name 是类型（程序错误、产品建议），content 不能为空 */
    MockResponse feedback(ServerState.User me, JSONObject body) {
        String content = body.getString("content");
        if (content == null || content.trim().isEmpty()) {
            return error(400, "反馈内容不能为空");
        }
        state.social.addFeedback(me.uid, body.getString("name"), content, body.getString("contact"));
        return ok();
    }

    /** 邀请注册活动：奖金池和邀请排行（邀请人数多的在前） */
    MockResponse inviteStatus() {
        ApiData.InviteStatus reply = new ApiData.InviteStatus();
        reply.fund = state.social.prizeFund();
        reply.adLink = "";
        reply.list = new ArrayList<>();
        for (Map.Entry<Long, List<Long>> entry : state.social.inviteRanking()) {
            ApiData.InviteStatus.Inviter inviter = reply.new Inviter();
            inviter.uid = entry.getKey();
            ServerState.User user = state.userOfUid(inviter.uid);
            inviter.name = user == null ? "" : user.name;
            inviter.invitees = new ArrayList<>(entry.getValue());
            reply.list.add(inviter);
        }
        return json(reply);
    }

    /** 最新发布的 App 版本：安装包在本服务器上，md5 是安装包的 */
    MockResponse appLatestInfo(SocialState.AppVersion latest, String host) {
        ApiData.AppLatestInfo info = new ApiData.AppLatestInfo();
        info.versionCode = latest.versionCode;
        info.versionName = latest.versionName;
        info.updateNote = latest.updateNote;
        info.downloadUrl = "http://" + host + "/download/android/app-" + latest.versionCode + ".apk";
        try {
            StringBuilder md5 = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(latest.apk)) {
                md5.append(String.format("%02x", b));
            }
            info.md5 = md5.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
        return json(info);
    }

    MockResponse appPackage(int versionCode) {
        SocialState.AppVersion version = state.social.app(versionCode);
        if (version == null) {
            return error(404, "安装包不存在");
        }
        return new MockResponse().setHeader("Content-Type", "application/vnd.android.package-archive")
                .setBody(new Buffer().write(version.apk));
    }
}
