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
    /** Qiniu.getUploadManager 读取的系统属性：上传地址 */
    public static final String PROPERTY_QINIU_UP_HOST = "weplant.qiniu.up";

    private final ServerState state = new ServerState();
    private final MockWebServer server = new MockWebServer();

    public void start() throws IOException {
        server.setDispatcher(new QiniuStandIn(state.uploads, new ApiDispatcher(state)));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty(PROPERTY_API_BASE, getBaseUrl());
        System.setProperty(PROPERTY_QINIU_UP_HOST, "127.0.0.1:" + server.getPort() + QiniuStandIn.UP_PATH);
    }

    /**
     * 等 App 发出的请求都已收到回复（OkHttp 把正在执行的请求的线程以其网址命名）再关闭：否则回复在 Robolectric
     * 重置之后才送到主线程，会在下一个测试的 App 建起之前运行。
     */
    public void shutdown() throws IOException {
        for (int quiet = 0, i = 0; quiet < 3 && i < 500; i++) {
            quiet = requestsRunning() ? 0 : quiet + 1;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IOException(e);
            }
        }
        server.shutdown();
    }

    private static boolean requestsRunning() {
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            if (thread.getName().startsWith("OkHttp http")) return true;
        }
        return false;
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

    // 帖子和回答（发布的接口见 ApiDispatcher；读取、投票、评论等见 PostRoutes）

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

    // 时间流

    /** 以 uid（广告主）的名义投放一条时间流广告，@return adid */
    public long createAd(long uid, String title, String imgUrls, String link) {
        return state.feeds.createAd(uid, title, imgUrls, link).adid;
    }

    /** 时间流的内存数据（广告、屏蔽），测试用来查看请求的结果 */
    public FeedState feeds() {
        return state.feeds;
    }

    /** 把帖子归入话题，如同发帖时选了它 */
    public void tagPost(long qid, long tid) {
        String title = null;
        for (ServerState.Topic topic : state.searchTopics(null)) {
            if (topic.tid == tid) {
                title = topic.title;
            }
        }
        synchronized (state.posts) {
            state.posts.post(qid).topics.put(tid, title);
        }
    }

    /** 首页启动时 signInDevice 记下的推送设备 id，没有时 null */
    public String deviceIdOf(long uid) {
        ServerState.User user = state.userOfUid(uid);
        synchronized (state) {
            return user.deviceId;
        }
    }

    /** 私信：fromUid 在 secondsAgo 秒前给 toUid 发了一条消息，如同他在自己的设备上发出 */
    public void sendPm(long fromUid, long toUid, String content, long secondsAgo) {
        state.pm.send(fromUid, toUid, content, System.currentTimeMillis() / 1000 - secondsAgo);
    }

    /** 私信：两人之间的全部消息，按先后 */
    public java.util.List<PmState.Message> pmDialog(long uid1, long uid2) {
        return state.pm.dialog(uid1, uid2);
    }

    // 账号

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

    /** uid 关注话题 tid */
    public void followTopic(long uid, long tid) {
        state.follows.followTopics(uid, java.util.Collections.singletonList(tid));
    }

    /** 有人搜索了 keyword（热门搜索按搜索次数排） */
    public void searched(String keyword) {
        state.topicState.searched(keyword);
    }

    /** 用户关注的话题 */
    public java.util.List<Long> followedTopics(long uid) {
        return state.follows.topicsOf(uid);
    }

    /** 用户关注的用户 */
    public java.util.List<Long> followedUsers(long uid) {
        return state.follows.usersOf(uid);
    }

    // 钱包（接口见 ApiDispatcher 和 WalletRoutes）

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

    /**
     * 用户 uid 发一个红包，如同在他自己的设备上发出：从他的余额付款（余额不够时抛出 WalletState.Refusal）。
     *
     * @param type random（拼手气）或 fixed（普通，cents 为总额）
     * @param key  口令，空串为不加口令
     * @return 红包的 lmid
     */
    public long publishEnvelope(long uid, String type, int count, long cents, String key, String message) {
        ServerState.User user = state.userOfUid(uid);
        com.alibaba.fastjson.JSONObject body = new com.alibaba.fastjson.JSONObject();
        body.put("type", type);
        body.put("count", count);
        body.put("amount", java.math.BigDecimal.valueOf(cents, 2));
        body.put("key", key);
        body.put("message", message);
        body.put("password", user.password);
        return state.wallet.publish(user, body).luckymoneyId;
    }

    /** 平台给流量主 uid 结算一周（firstDay 至 lastDay）count 次阅读的收益 cents 分，等他兑换 */
    public void addFlowEarning(long uid, String firstDay, String lastDay, int count, long cents) {
        state.wallet.addFlowEarning(uid, firstDay, lastDay, count, cents);
    }

    // 发布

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

    /** @return 帖子正文中 @ 到的人 */
    public java.util.Set<Long> mentionedIn(long qid) {
        synchronized (state.posts) {
            return new java.util.LinkedHashSet<>(state.posts.post(qid).mentionUids);
        }
    }

    /** @return 上传到存储服务的文件内容，没有时 null */
    public byte[] uploadedFile(String key) {
        return state.uploads.file(key);
    }

    // 个人主页、关注、权限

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

    /** 添加一张可选的主页背景：纯色 rgb 的原图（640x360）和缩略图（160x90）；@return 编号 */
    public int addCover(int rgb) {
        return state.social.addCover(SocialRoutes.jpeg(640, 360, rgb), SocialRoutes.jpeg(160, 90, rgb));
    }

    /** 收到的意见反馈，按先后 */
    public java.util.List<SocialState.Feedback> feedbacks() {
        return state.social.feedbacks();
    }

    /** 有人通过 inviter 的邀请页注册；@return 新用户的 uid */
    public long signUpInvited(long inviter, String phone, String password, String name) {
        long uid = createUser(phone, password, name);
        state.social.addInvitee(inviter, uid);
        return uid;
    }

    /** 邀请注册活动的奖金池（元） */
    public void setPrizeFund(String fund) {
        state.social.setPrizeFund(fund);
    }

    /** 发布一个 App 版本，安装包内容为 apk；版本号最大的即最新版本 */
    public void publishApp(int versionCode, String versionName, String updateNote, byte[] apk) {
        state.social.publishApp(versionCode, versionName, updateNote, apk);
    }

    /** 用户的资料，即服务器保存的样子 */
    public ServerState.User user(long uid) {
        return state.userOfUid(uid);
    }

    // 方案和图片（接口见 ApiDispatcher 和 PfRoutes）

    /** 平台设定的图片分类（上传时选） */
    public void pfCategories(String... names) {
        state.pf.addCategories(java.util.Arrays.asList(names));
    }

    /** 平台设定的方案主题 */
    public void pfSubjects(String... names) {
        state.pf.addSubjects(java.util.Arrays.asList(names));
    }

    /** 上传 category 分类的新图片后要补充的信息字段：分组，每项为 "模式 名称"（模式即 FieldFillMode 的序号） */
    public void pfCategoryFields(String category, String[][] fields) {
        state.pf.setCategoryFields(category, fields);
    }

    /** uid 建一个方案，如同在他自己的设备上建；@return bid */
    public long pfNewBoard(long uid, String title, boolean isPrivate) {
        return state.pf.newBoard(uid, title, "", "", isPrivate).bid;
    }

    private int pfImages;

    /**
     * uid 上传一张 640x480 的纯色图片（放在存储服务上）到自己的方案 bid，如同在他自己的设备上上传。
     *
     * @param address 位置，为空时不带位置
     * @return 这次上传的采用 clid
     */
    public long pfUpload(long uid, long bid, String title, String category, String description, String address,
                         double lat, double lon) {
        String key;
        synchronized (this) {
            key = "pf-" + uid + "-" + (++pfImages) + "-640x480.jpg";
        }
        state.uploads.putFile(key, SocialRoutes.jpeg(640, 480, 0x3c8c50 + pfImages * 0x101010));
        boolean located = address != null && !address.isEmpty();
        return state.pf.upload(uid, bid, title, description, category, getBaseUrl() + key, "", "", address,
                located ? String.valueOf(lat) : "", located ? String.valueOf(lon) : "").clid;
    }

    /** uid 把图片 pid 采用到自己的方案 bid；@return clid */
    public long pfCollect(long uid, long pid, long bid, String description) {
        return state.pf.collect(uid, pid, bid, description, "", "", "").clid;
    }

    /** uid 喜欢或不再喜欢图片 pid */
    public void pfToggleLike(long uid, long pid) {
        state.pf.toggleLike(uid, pid);
    }

    /** 方案和图片的内存数据，测试用来查看请求的结果 */
    public PfState pf() {
        return state.pf;
    }

    /** getAd 回复的配置里是否开启 admob 启动广告 */
    public void setAdmobStartupSplash(boolean on) {
        state.admobConfig.startupSplash = on;
    }
}
