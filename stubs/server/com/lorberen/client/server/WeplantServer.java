// Stand-in for the app's server (which cannot be had): plain HTTP on 127.0.0.1 at a free port with in-memory state,
// used only by the tests and the start runner, never by the app's main code.
package com.lorberen.client.server;

import java.io.IOException;
import java.net.InetAddress;

import okhttp3.mockwebserver.MockWebServer;

/**
 * 启动后把系统属性 weplant.api.base 设为本服务器地址，Api 据此发请求。
 * Api 在类加载时读取这个属性，所以要在 Api 第一次被用到之前 start()。
 * 数据开始时为空，测试和启动器用 createUser / lastSmsCode / newToken 准备和读取。
 */
public class WeplantServer {
    /** Api.BASE_HOST 读取的系统属性 */
    public static final String PROPERTY_API_BASE = "weplant.api.base";
    /** Qiniu.getUploadManager 读取的系统属性：上传地址（issue 8） */
    public static final String PROPERTY_QINIU_UP_HOST = "weplant.qiniu.up";

    private final ServerState state = new ServerState();
    private final MockWebServer server = new MockWebServer();

    public void start() throws IOException {
        server.setDispatcher(new QiniuStandIn(state.uploads, new ApiDispatcher(state)));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty(PROPERTY_API_BASE, getBaseUrl());
        System.setProperty(PROPERTY_QINIU_UP_HOST, "127.0.0.1:" + server.getPort() + QiniuStandIn.UP_PATH);
    }

    public void shutdown() throws IOException {
        server.shutdown();
    }

    /** 例如 http://127.0.0.1:41234/ */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + server.getPort() + "/";
    }

    /** @return 新用户的 uid */
    public long createUser(String phone, String password, String name) {
        return state.createUser(phone, password, name).uid;
    }

    /** @return 最近发给该手机号的短信验证码，没有时返回 null */
    public String lastSmsCode(String phone) {
        return state.lastSmsCode(phone);
    }

    /** 为用户签发一个 token，和登录得到的一样，用于以已登录状态启动 App */
    public String newToken(long uid) {
        return state.newToken(uid);
    }

    /** @return 新话题的 tid */
    public long createTopic(String title) {
        return state.createTopic(title).tid;
    }

    // issue 7：帖子和回答（发布的接口见 ApiDispatcher；读取、投票、评论等见 PostRoutes）

    /**
     * 以 uid 的名义发一个帖子。
     *
     * @param type PostState.TYPE_QUESTION / TYPE_ARTICLE / TYPE_FARM
     * @param imgUrls 图片地址，逗号分隔，可为空
     * @return 新帖子的 qid
     */
    public long createPost(long uid, int type, String title, String detail, String imgUrls) {
        return state.posts.createPost(uid, type, title, detail, imgUrls, "").qid;
    }

    /** @return 新问题的 qid */
    public long createQuestion(long uid, String title, String detail) {
        return createPost(uid, PostState.TYPE_QUESTION, title, detail, "");
    }

    /** @return 新回答的 aid */
    public long createAnswer(long qid, long uid, String content, String imgUrls) {
        return state.posts.createAnswer(state.posts.post(qid), uid, content, imgUrls, "").aid;
    }

    /** 帖子和回答的内存数据，测试用来查看请求的结果 */
    public PostState posts() {
        return state.posts;
    }

    // issue 5：时间流

    /** 以 uid（广告主）的名义投放一条时间流广告，@return adid */
    public long createAd(long uid, String title, String imgUrls, String link) {
        return state.feeds.createAd(uid, title, imgUrls, link).adid;
    }

    /** 时间流的内存数据（广告、屏蔽），测试用来查看请求的结果 */
    public FeedState feeds() {
        return state.feeds;
    }

    /** 首页启动时 signInDevice 记下的推送设备 id，没有时 null（issue 5） */
    public String deviceIdOf(long uid) {
        ServerState.User user = state.userOfUid(uid);
        synchronized (state) {
            return user.deviceId;
        }
    }

    /** 私信（issue 10）：fromUid 在 secondsAgo 秒前给 toUid 发了一条消息，如同他在自己的设备上发出 */
    public void sendPm(long fromUid, long toUid, String content, long secondsAgo) {
        state.pm.send(fromUid, toUid, content, System.currentTimeMillis() / 1000 - secondsAgo);
    }

    /** 私信（issue 10）：两人之间的全部消息，按先后 */
    public java.util.List<PmState.Message> pmDialog(long uid1, long uid2) {
        return state.pm.dialog(uid1, uid2);
    }

    // issue 6：账号

    /** 用户在别处已绑定的第三方帐号（platform 为 weixin 或 qq） */
    public void bindOpenId(long uid, String platform, String openId, String name) {
        state.accounts.bindOpenId(uid, platform, openId, name);
    }

    /** 用户当前的第三方绑定 */
    public java.util.List<AccountState.OpenId> openIdsOf(long uid) {
        return state.accounts.openIdsOf(uid);
    }

    /** @return 用户当前绑定的手机号，没有时返回 null */
    public String phoneOf(long uid) {
        ServerState.User user = state.userOfUid(uid);
        synchronized (state) {
            return user.phone;
        }
    }

    /** @return token 所属用户的 uid，不认识的 token 返回 0 */
    public long uidOfToken(String token) {
        ServerState.User user = state.userOfToken(token);
        return user == null ? 0 : user.uid;
    }

    /** 用户关注的话题 */
    public java.util.List<Long> followedTopics(long uid) {
        return state.follows.topicsOf(uid);
    }

    /** 用户关注的用户 */
    public java.util.List<Long> followedUsers(long uid) {
        return state.follows.usersOf(uid);
    }

    // issue 9：钱包（接口见 ApiDispatcher 和 WalletRoutes）

    /** 只给测试用：给用户的钱包入账 cents 分，记一笔标题为 title 的收入（App 自己的计费没有重建，不会入账） */
    public void credit(long uid, long cents, String title) {
        state.wallet.income(uid, cents, title);
    }

    /** @return 用户的钱包余额，单位分 */
    public long balance(long uid) {
        return state.wallet.balance(uid);
    }

    /** 钱包常见问题（resource/wallet-tip.json）添加一条 */
    public void addWalletHelp(String title, String answer) {
        state.wallet.addHelp(title, answer);
    }

    /** uid 转发的帖子 qid 在 App 之外（H5 页）被读了 count 次 */
    public void forwardRead(long uid, long qid, int count) {
        state.wallet.forwardRead(uid, qid, count);
    }

    /** 平台审核通过 uid 的流量主申请 */
    public void approveFlowMate(long uid) {
        state.wallet.approveFlowMate(uid);
    }

    /** 平台给流量主 uid 结算一周（firstDay 至 lastDay）count 次阅读的收益 cents 分，等他兑换 */
    public void addFlowEarning(long uid, String firstDay, String lastDay, int count, long cents) {
        state.wallet.addFlowEarning(uid, firstDay, lastDay, count, cents);
    }

    // issue 8：发布

    /** @return 新作物话题的 tid */
    public long createCropTopic(String title) {
        ServerState.Topic topic = state.createTopic(title);
        synchronized (state) {
            topic.crop = true;
        }
        return topic.tid;
    }

    /** 设为管理员：登录后 App 从 loadMe 得知，发布后可以编辑话题 */
    public void setAdmin(long uid) {
        ServerState.User user = state.userOfUid(uid);
        synchronized (state) {
            user.admin = true;
        }
    }

    /** @return 上传到存储服务的文件内容，没有时 null */
    public byte[] uploadedFile(String key) {
        return state.uploads.file(key);
    }

    // issue 11：个人主页、关注、权限

    /** uid 关注 target，如同他在自己的设备上点了关注 */
    public void follow(long uid, long target) {
        state.follows.followUsers(uid, java.util.Collections.singletonList(target));
    }

    /** @return uid 是否不给 target 看自己的动态 */
    public boolean isDenied(long uid, long target) {
        return state.social.isDenied(uid, target);
    }

    /** @return uid 是否屏蔽了 target 的动态 */
    public boolean isBlocking(long uid, long target) {
        return state.social.isBlocking(uid, target);
    }
}
