// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: the replies of
// the wallet, payment and red-envelope endpoints.
package com.lorberen.client.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.serializer.SerializeConfig;
import com.lorberen.client.app.bean.ApiData;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import okhttp3.mockwebserver.MockResponse;

/**
 * 由 ApiDispatcher 的路由调用，每个方法收到当前用户（me）、请求体和路径中的数字；数据在 state.wallet。
 * WalletState 拒绝时（余额不足、金额无效等）回复它给的 HTTP 状态码和 {"msg": ...}。
 */
class WalletRoutes {
    private interface Op {
        Object run();
    }

    private final ServerState state;
    private final WalletState wallet;
    private final PostState posts;

    WalletRoutes(ServerState state) {
        this.state = state;
        this.wallet = state.wallet;
        this.posts = state.posts;
    }

    /** 按字段序列化：RedEnvelopInfo 的 isMyself()、isFinished() 是 App 端的计算，不属于回复 */
    private static final SerializeConfig FIELDS = new SerializeConfig(true);

    private static MockResponse fields(Op op) {
        try {
            return new MockResponse()
                    .setHeader("Content-Type", "application/json; charset=utf-8")
                    .setBody(JSON.toJSONString(op.run(), FIELDS));
        } catch (WalletState.Refusal refusal) {
            return PostRoutes.error(refusal.code, refusal.getMessage());
        }
    }

    private static MockResponse reply(Op op) {
        try {
            Object result = op.run();
            return PostRoutes.json(result == null ? new JSONObject() : result);
        } catch (WalletState.Refusal refusal) {
            return PostRoutes.error(refusal.code, refusal.getMessage());
        }
    }

    MockResponse summary(ServerState.User me) {
        return reply(() -> wallet.summary(me));
    }

    MockResponse records(ServerState.User me) {
        return reply(() -> wallet.records(me));
    }

    MockResponse help() {
        return reply(wallet::help);
    }

    MockResponse prepareAlipay() {
        return reply(wallet::prepareAlipay);
    }

    MockResponse prepareWxpay(long cents) {
        return reply(() -> wallet.prepareWxpay(cents));
    }

    MockResponse withdraw(ServerState.User me, JSONObject body) {
        return reply(() -> {
            wallet.withdraw(me, body);
            return null;
        });
    }

    MockResponse forwards(ServerState.User me) {
        ApiData.ForwardsData data = wallet.forwards(me);
        // 帖子的标题和类型（0 问题、1 文章、2 农场，即 PostState 的类型）
        synchronized (posts) {
            for (ApiData.ForwardsData.ForwardPost item : data.postList) {
                PostState.Post post = posts.post(item.qid);
                if (post != null) {
                    item.title = post.title;
                    item.postType = post.type;
                }
            }
        }
        return PostRoutes.json(data);
    }

    MockResponse forwarded(ServerState.User me, long qid) {
        return reply(() -> {
            wallet.forwarded(me.uid, qid);
            return null;
        });
    }

    MockResponse askForFlowMate(ServerState.User me) {
        return reply(() -> {
            wallet.askForFlowMate(me);
            return null;
        });
    }

    MockResponse exchangeData(ServerState.User me) {
        return reply(() -> wallet.exchangeData(me));
    }

    MockResponse exchangeFlow(ServerState.User me) {
        return reply(() -> {
            wallet.exchangeFlow(me);
            return null;
        });
    }

    MockResponse publishEnvelope(ServerState.User me, JSONObject body) {
        return reply(() -> wallet.publish(me, body));
    }

    MockResponse envelopeStatus(ServerState.User me, long lmid) {
        return fields(() -> wallet.status(me, lmid));
    }

    MockResponse grabEnvelope(ServerState.User me, long lmid, JSONObject body) {
        return fields(() -> wallet.grab(me, lmid, body));
    }

    MockResponse envelopeDetail(ServerState.User me, long lmid) {
        return reply(() -> wallet.detail(me, lmid));
    }

    MockResponse zanEnvelope(ServerState.User me, long lmid) {
        return reply(() -> wallet.zan(me, lmid));
    }

    MockResponse commentEnvelope(ServerState.User me, long lmid, long replyCid, JSONObject body) {
        return reply(() -> wallet.comment(me, lmid, replyCid, body));
    }

    MockResponse myEnvelopes(ServerState.User me) {
        return reply(() -> wallet.history(me));
    }

    // 付费置顶：覆盖的人按关注关系算出，价格为每人 WalletState.STICKY_PRICE_PER_USER

    /** "3,8,15" 中的 id */
    private static List<Long> ids(String joined) {
        List<Long> ids = new ArrayList<>();
        if (joined != null) {
            for (String id : joined.split(",")) {
                if (!id.trim().isEmpty()) ids.add(Long.parseLong(id.trim()));
            }
        }
        return ids;
    }

    /** 置顶覆盖的人：全局为所有用户；分类置顶为 uids 的粉丝、（authorFans 时）作者的粉丝、关注 tids 中话题的人 */
    private Set<Long> covered(long authorId, String type, String uids, String tids, boolean authorFans) {
        Set<Long> covered = new LinkedHashSet<>();
        List<ServerState.User> all = state.usersNamed("");
        if ("global".equals(type)) {
            for (ServerState.User user : all) covered.add(user.uid);
            return covered;
        }
        for (long uid : ids(uids)) covered.addAll(state.follows.fansOf(uid));
        if (authorFans) covered.addAll(state.follows.fansOf(authorId));
        List<Long> topics = ids(tids);
        for (ServerState.User user : all) {
            for (long tid : state.follows.topicsOf(user.uid)) {
                if (topics.contains(tid)) covered.add(user.uid);
            }
        }
        return covered;
    }

    private String nameOf(long uid) {
        ServerState.User user = state.userOfUid(uid);
        return user == null ? "" : user.name;
    }

    /** 置顶页的内容：帖子、作者、推荐的账号（我关注的人）和话题、初始价格（作者的粉丝）；已在置顶中时不成功 */
    MockResponse stickyGet(ServerState.User me, long qid) {
        PostState.Post post = posts.post(qid);
        if (post == null) {
            return PostRoutes.error(404, "帖子不存在");
        }
        ApiData.PostStickyGet detail = new ApiData.PostStickyGet();
        if (wallet.isSticky(qid)) {
            detail.message = "此帖已在置顶中，请稍后再来";
            return PostRoutes.json(detail);
        }
        detail.success = true;
        detail.recommendUsers = new ArrayList<>();
        detail.recommendPlant = new ArrayList<>();
        detail.recommendLocation = new ArrayList<>();
        synchronized (posts) {
            detail.title = post.title;
            detail.content = post.content;
            detail.thumbnail = post.imgUrls.isEmpty() ? "" : post.imgUrls.split(",")[0];
            detail.authorUid = post.authorId;
            detail.isArticle = post.type;
            for (Map.Entry<Long, String> topic : post.topics.entrySet()) {
                ApiData.PostStickyGet.StickyTag tag = detail.new StickyTag();
                tag.id = topic.getKey();
                tag.title = topic.getValue();
                detail.recommendPlant.add(tag);
            }
        }
        detail.author = nameOf(detail.authorUid);
        detail.countFans = state.follows.fansOf(detail.authorUid).size();
        for (long uid : state.follows.usersOf(me.uid)) {
            if (uid != detail.authorUid) {
                ApiData.PostStickyGet.StickyUser user = detail.new StickyUser();
                user.id = uid;
                user.name = nameOf(uid);
                user.countFocused = state.follows.fansOf(uid).size();
                detail.recommendUsers.add(user);
            }
        }
        detail.duration = (int) (WalletState.STICKY_DURATION / 3600);
        detail.durationTitle = WalletState.STICKY_DURATION_TITLE;
        detail.price = WalletState.stickyPrice(detail.countFans);
        return PostRoutes.json(detail);
    }

    MockResponse stickyPrice(long qid, String type, String uids, String tids, int authorFans) {
        PostState.Post post = posts.post(qid);
        if (post == null) {
            return PostRoutes.error(404, "帖子不存在");
        }
        ApiData.GetStickyPrice price = new ApiData.GetStickyPrice();
        price.count = covered(post.authorId, type, uids, tids, authorFans == 1).size();
        price.price = WalletState.stickyPrice(price.count);
        return PostRoutes.json(price);
    }

    /** 置顶请求不带"作者的粉丝"开关：作者的粉丝只在作者在所选账号中时覆盖 */
    MockResponse stickySet(ServerState.User me, long qid, JSONObject body) {
        PostState.Post post = posts.post(qid);
        if (post == null) {
            return PostRoutes.error(404, "帖子不存在");
        }
        Set<Long> covered = covered(post.authorId, body.getString("type"), body.getString("user"),
                body.getString("plant"), false);
        return PostRoutes.json(wallet.setSticky(me, qid, covered, body));
    }
}
