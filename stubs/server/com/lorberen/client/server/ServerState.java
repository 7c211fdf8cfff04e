// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: its in-memory data.
package com.lorberen.client.server;

import com.lorberen.client.app.bean.ApiData;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * 服务端的内存数据：用户、登录 token、发出的短信验证码。开始时为空，由测试 / 启动器或 App 的请求写入。
 * 所有方法都加锁，因为请求在 MockWebServer 的线程上处理。
 */
public class ServerState {

    /** 当前最新的 App 版本，与 App 自身相同，所以不提示升级 */
    public static final int LATEST_VERSION_CODE = 280;
    public static final String LATEST_VERSION_NAME = "2.8.0";

    public static class User {
        public long uid;
        public String phone, password, name;
        public String cover = "";
        /** 推送设备 id，signInDevice 时写入 */
        public String deviceId;
        /** 管理员可以编辑任何帖子的话题 */
        public boolean admin;
        /** 个人资料：sex 1 男、0 女，birthyear 0 为未填 */
        public int sex, birthyear;
        public String signature = "", address = "", profession = "", planting = "", expert = "", email = "";
        /** 头像地址和换头像的时间（秒），没换过时为 "" 和 0 */
        public String avatarUrl = "";
        public long avatarTime;
    }

    public static class Topic {
        public long tid;
        public String title;
        /** 作物话题（发布时没有作物话题的帖子要选一个作物） */
        public boolean crop;
    }

    /** 最近一次发给某手机号的验证码及其类型（register、forget ...） */
    private static class SmsCode {
        String code, type;
    }

    /** 帖子、回答、评论等（阅读和发布共用） */
    public final PostState posts = new PostState();
    /** 上传凭证和上传的文件 */
    public final UploadState uploads = new UploadState();

    private final Map<Long, User> users = new HashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, SmsCode> smsCodes = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private final List<Topic> topics = new ArrayList<>();
    private long nextUid = 1;
    private long nextTid = 1;
    /** 私信，按两人一组保存 */
    public final PmState pm = new PmState();
    /** 关注、访客、权限等用户之间的关系 */
    public final SocialState social = new SocialState();
    /** 账号：改手机号、改密码、第三方绑定 */
    public final AccountState accounts = new AccountState(this);
    /** 关注的话题和用户（注册时写入，各处共用） */
    public final FollowState follows = new FollowState();
    /** 屏蔽的话题和搜索过的关键字 */
    public final TopicState topicState = new TopicState();
    /** 钱包、充值、提现、红包 */
    public final WalletState wallet = new WalletState();
    /** 首页时间流：广告、屏蔽、fid */
    public final FeedState feeds = new FeedState();
    /** 通知的 nid 和各类读到哪里 */
    public final NotifyState notifications = new NotifyState();
    /** 方案、图片、喜欢、评论 */
    public final PfState pf = new PfState();
    /** 广告的配置，随 getAd 回复（admob 启动广告是否开启） */
    public final ApiData.Ad.AdmobConfig admobConfig = new ApiData.Ad.AdmobConfig();

    public synchronized User createUser(String phone, String password, String name) {
        User user = new User();
        user.uid = nextUid++;
        user.phone = phone;
        user.password = password;
        user.name = name;
        users.put(user.uid, user);
        return user;
    }

    public synchronized User userOfPhone(String phone) {
        for (User user : users.values()) {
            if (user.phone != null && user.phone.equals(phone)) {
                return user;
            }
        }
        return null;
    }

    /** @return uid 对应的用户，没有时返回 null */
    public synchronized User userOfUid(long uid) {
        return users.get(uid);
    }

    /** 名字含 keyword 的用户，按 uid 先后（私信选人时搜索） */
    public synchronized List<User> usersNamed(String keyword) {
        List<User> found = new ArrayList<>();
        for (long uid = 1; uid < nextUid; uid++) {
            User user = users.get(uid);
            if (user != null && user.name != null && user.name.contains(keyword)) {
                found.add(user);
            }
        }
        return found;
    }

    /**
     * @return token 对应的用户，token 为空或未知时返回 null
     */
    public synchronized User userOfToken(String token) {
        Long uid = token == null ? null : tokens.get(token);
        return uid == null ? null : users.get(uid);
    }

    /** 为用户签发一个新 token，旧的 token 仍然有效（多个设备） */
    public synchronized String newToken(long uid) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, uid);
        return token;
    }

    public synchronized Topic createTopic(String title) {
        Topic topic = new Topic();
        topic.tid = nextTid++;
        topic.title = title;
        topics.add(topic);
        return topic;
    }

    /** 标题含 keyword 的话题（keyword 为空时全部），按创建顺序 */
    public synchronized List<Topic> searchTopics(String keyword) {
        List<Topic> found = new ArrayList<>();
        for (Topic topic : topics) {
            if (keyword == null || topic.title.contains(keyword)) {
                found.add(topic);
            }
        }
        return found;
    }

    public synchronized void setDeviceId(User user, String deviceId) {
        user.deviceId = deviceId;
    }

    /** "发送"验证码：生成 6 位数字并记下，同一手机号再次发送时覆盖之前的 */
    public synchronized String sendSmsCode(String phone, String type) {
        SmsCode sms = new SmsCode();
        sms.code = String.format(Locale.US, "%06d", random.nextInt(1000000));
        sms.type = type;
        smsCodes.put(phone, sms);
        return sms.code;
    }

    /** @return 最近发给该手机号的验证码，没有时返回 null */
    public synchronized String lastSmsCode(String phone) {
        SmsCode sms = smsCodes.get(phone);
        return sms == null ? null : sms.code;
    }

    public synchronized boolean checkSmsCode(String phone, String type, String code) {
        SmsCode sms = smsCodes.get(phone);
        return sms != null && sms.type.equals(type) && sms.code.equals(code);
    }

    /** 验证码用过后作废 */
    public synchronized void removeSmsCode(String phone) {
        smsCodes.remove(phone);
    }
}
