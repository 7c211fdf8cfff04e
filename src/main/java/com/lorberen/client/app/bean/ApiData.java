/*
 * Collects the data shapes the client exchanges with the server API as nested classes of public
 * fields, bound by fastjson; each @JSONField maps a JSON key that differs from the Java field
 * name. Many lists start as empty ArrayLists, so a payload that leaves them out still gives an
 * iterable value. A few classes add small behavior: UserAppreciate stamps a local time,
 * RedEnvelopInfo reports whether all shares are taken and whether the current user sent it, and
 * RecommendUserItem starts selected. Several nested classes are inner (non-static), so each of
 * their instances belongs to an instance of the enclosing class.
 */
package com.lorberen.client.app.bean;

import android.support.v4.util.ArrayMap;

import com.alibaba.fastjson.annotation.JSONField;
import com.lorberen.client.app.bean.Enum.RedEnvelopType;
import com.lorberen.client.app.util.ApiTools;
import com.lorberen.client.app.util.FocusDataPatch;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ApiData {

    /**
     * meta holds the answer itself, while votes, appreciates and comments arrive next to it; qid
     * and questionTitle stay 0 and null unless the response sets them.
     */
    public static class AnswerDetail {
        public Answer meta = new Answer();// 回答主体
        public List<UserLite> votes = new ArrayList<>(0);// 顶/踩该回答的用户
        public List<UserAppreciate> appreciates = new ArrayList<>(0); // 赞赏过该回答的用户
        public List<Comment> comments = new ArrayList<>(0);

        // 只有获取”我的回答“时会出现
        public long qid; // 被回答的问题qid
        public String questionTitle; // 被回答的问题标题
    }

    /**
     * Unlike answers, comments and votes, the fields meta, focusUsers, appreciates, experts,
     * relatives and topics have no default and are null when absent.
     */
    public static class QuestionDetail {
        public QuestionMeta meta;
        public List<Answer> answers = new ArrayList<>(0);
        public ArrayList<Comment> comments = new ArrayList<>(0);
        public List<UserLite> focusUsers; // 关注该问题的人
        public List<UserLite> votes = new ArrayList<>(0); // 支持/反对该问题的用户
        public List<UserAppreciate> appreciates; // 赞赏该问题的用户
        public ArrayList<InvitedUser> experts; // 邀请回答的用户
        /**
         * Bound to the JSON key relative rather than relatives.
         */
        @JSONField(name = "relative")
        public List<QuestionMeta> relatives; // 该问题的相关问题，允许为空或者null
        public ArrayList<TopicLite> topics; // 该问题的相关话题
        public int recommendStatus; // 是否推荐
    }

    public static class UserAppreciate extends UserLite {
        public float amount;
        public long time;

        /**
         * Leaves amount and time at 0; uid and name come from the UserLite constructor.
         */
        public UserAppreciate() {
            super();
        }

        /**
         * Copies only uid and name from the given user through the UserLite(uid, name)
         * constructor; time comes from the device clock in milliseconds, not from the server.
         */
        public UserAppreciate(UserLite ul, float amount) {
            super(ul.uid, ul.name);
            this.amount = amount;
            this.time = System.currentTimeMillis();
        }
    }

    // 赞赏记录
    public static class Appreciate {
        public int countAppreciate; // 赞赏结果
        public boolean appreciated; // 我是否赞赏
        public long uid; // 仅用于批量查询的结果中
    }

    /**
     * None of the three lists has a default, so any of them may be null.
     */
    public static class FavorPosts implements Serializable {
        public ArrayList<PostItem> article, answer, farm;

        /**
         * Serializable like its holder, so a whole FavorPosts can be written through Java
         * serialization.
         */
        public static class PostItem implements Serializable {
            public int qid, aid, uid, status, timestamp, countAnswer,
                    countVotedUp, countFavor, countAppreciate, countView,
                    countComment;
            public String title, postTitle, name, preview, thumbnail, type;
            public String[] thumbnails;
        }
    }

    public static class FocusQuestion {
        public int countFocus;
        public boolean focused;
    }

    public static class FocusTopic {
        public int countFocus;
        public boolean focused;
    }

    public static class FocusUser {
        public int countFocused;
        public boolean focused;
        public String info;
    }

    public static class FavorAnswer {
        public int countFavor;
        public boolean favored;
    }

    /**
     * Boxed uid lists plus a primitive long array tids; none has a default.
     */
    public static class FocusData {
        public ArrayList<Long> focusingUids, focusedUids;
        public long[] tids;
    }

    /**
     * products starts empty; profile, focusData, visitors and recommendUsers stay null when
     * absent.
     */
    public static class PersonalData {
        public boolean isVIP;
        public Profile profile;
        public FocusData focusData;
        public ArrayList<ProductLite> products = new ArrayList<>(0);
        public ArrayList<AvatarUpdate> visitors;
        public ArrayList<RecommendFocusUserItem> recommendUsers;
    }

    /**
     * luckyAmount keeps 0.5 and adCompany an empty AdCompany unless the response supplies them;
     * Reply and Ask use the same defaults.
     */
    public static class Vote {
        public int countUp, countDown, myVote, uid;
        public float luckyAmount = 0.5f; // 默认值
        public AdCompany adCompany = new AdCompany();
    }

    public static class Zan {
        public int countUp;
        public boolean up;
    }

    // 用于 signIn API
    public static class SignIn {
        public boolean isNewUser;
        public long uid;
        public String token = "", name = "", phone = "", cover = "";
        /**
         * Bound to the JSON key openIds.
         */
        @JSONField(name = "openIds")
        public List<OAuthInfo> oauthInfos = new ArrayList<>(0);
        public List<Long> tids = new ArrayList<>();
    }

    public static class ExchangeData implements Serializable {
        public float total;
        public ArrayList<Exchange> list;
        public ArrayList<ExchangeHistory> exchanges;

        /**
         * Non-static inner class, so constructing one in Java needs an enclosing ExchangeData
         * instance; ExchangeHistory is the same.
         */
        public class Exchange implements Serializable {
            public float amount;
            public int count;
            public String firstDayOfWeek, lastDayOfWeek;
        }

        public class ExchangeHistory implements Serializable {
            public float amount;
            public long senderUid;
            public String title;
            public int time;
        }
    }

    public static class RedEnvelopDetail {
        /**
         * The envelope body arrives under the key luckymoney.
         */
        @JSONField(name = "luckymoney")
        public Meta meta;
        public List<Comment> comments = new ArrayList<>(0);
        public List<UserLite> votes = new ArrayList<>(0);

        /**
         * Non-static inner class of RedEnvelopDetail, so each Meta is tied to an enclosing
         * instance.
         */
        public class Meta {
            /** 只能赠送或拆人 **/
            public RedEnvelopType type;

            /** 可能为 null **/
            public String message = "", location = "";

            /**
             * Bound to the JSON key id.
             */
            @JSONField(name = "id")
            public long lmid;
            public long uid, time;
            public boolean locked, opened;
            public int countUp;
            public boolean up; // 仅在详情返回里返回
            public String name = "";
            public String signature = ""; // 我们不用
        }
    }

    public static class RedEnvelopHistory {
        public List<Item> published, received;

        public static class Item {
            public float amount;
            public boolean bestLuck; // 只在收到的红包里有意义
            public long lmid, time;
            public String message, name, type;
            // prompt, gift, articleTransfer, grab
        }
    }

    public static class RedEnvelopInfo implements Serializable {
        public long lmid, uid;
        public RedEnvelopType type; // 只能赠送或别人
        public String name, message;

        public int countTotal;
        public float amountTotal;
        public float amountTotalGrabbed;
        public float amountGrabbed; // 只有 RedEnvelopType.prompt 有意义, 0 表示没有抢到,0以上表示抢到的数额
        public boolean opened; // 当前用户是否拆了当前红包，对应着amountGrabbed字段有值 ( prompt类型 )
        public long timeTotalSpent;
        public boolean expired, locked;

        /**
         * Bound to the JSON key grabInfo.
         */
        @JSONField(name = "grabInfo")
        public List<GrabInfo> items; // nullable

        /**
         * Compares the size of the grab list with countTotal: with countTotal 10, ten entries give
         * true and nine give false; a null list always gives false, even when countTotal is 0.
         */
        public boolean isFinished() {
            if (items == null)
                return false;
            return items.size() >= countTotal;
        }

        /**
         * Compares the sender uid with the uid of the user ApiTools returns from getMe(), and
         * looks that user up again on every call.
         */
        public boolean isMyself() {
            return ApiTools.getInstance().getMe().uid == uid;
        }

        public String errorMessage;
    }

    public static class GrabInfo implements Serializable {
        public long uid, timestamp;
        public String name;
        public float amount;
        public boolean bestLuck;
    }

    public static class RedEnvelopPublish implements Serializable {
        public long luckymoneyId;
        public String wishMessage;
        public boolean locked;
    }

    public static class PayPrepareAlipay {
        public String orderId;
    }

    // 获取微信支付信息
    public static class PayPrepareWxpay {
        public String timestamp, partnerid, noncestr, prepayid, sign;
        /**
         * The JSON key is package, which is a Java keyword and so cannot be a field name.
         */
        @JSONField(name = "package")
        public String packageValue; // wechat
        public String appid;
    }

    public static class WalletSummary implements Serializable {
        public float balance, totalPayout, totalIncome, todayPayout;
    }

    public static class LoadMe {
        public long uid;
        public String name, cover;
        public ArrayList<Long> likedProductIds = new ArrayList<>(0);
        /**
         * Bound to openIds, like SignIn.oauthInfos.
         */
        @JSONField(name = "openIds")
        public List<OAuthInfo> oauthInfos = new ArrayList<>(0);
        /**
         * Starts as a fresh FocusDataPatch.Data, so focusData is not null when the response leaves
         * it out.
         */
        public FocusDataPatch.Data focusData = new FocusDataPatch.Data();
        public ArrayMap<Long, ArrayList<Long>> unreadAnswer;
        public int flowmate, countUnreadMessage;
        public boolean checkedIn;
        public AppConfig appConfig;
        /**
         * Bound to the JSON key admin; the is prefix exists only on the Java side.
         */
        @JSONField(name = "admin")
        public boolean isAdmin;
        public boolean isVIP;
    }

    public static class ToggleRecommendPost {
        public boolean canceled;
        public String message;
    }

    public static class CheckBlock {
        public boolean blocked;
    }

    public static class BlockStatus {
        public boolean denied, blockMessage, blockUser;
    }

    public static class VipAndLiveness {
        /**
         * Both containers start empty; vip is a set, so duplicate values collapse, and liveness
         * maps an int key to a list of longs.
         */
        public Set<Long> vip = new HashSet<>();
        public Map<Integer, List<Long>> liveness = new HashMap<>();
    }

    public static class PostStickyGet {
        public boolean success;
        public String title, content, thumbnail, author;
        public List<StickyTag> recommendPlant, recommendLocation;
        public List<StickyUser> recommendUsers;
        public int isArticle, duration, countFans;
        public long authorUid;
        public float price;
        public String message, durationTitle; // 如果不成功就会返回message
        /**
         * StickyUser and StickyTag are inner classes, each instance tied to an enclosing
         * PostStickyGet.
         */
        public class StickyUser {
            public long id;
            public String name;
            public int countFocused;
        }
        public class StickyTag {
            public long id;
            public String title;
        }
    }

    public static class PostStickySet {
        public boolean success;
        public String message;
        // 不成功时：还有message
    }

    public static class GetStickyPrice {
        public float price;
        public int count;
    }

    /**
     * Generic page wrapper: list starts empty, while hasMore and total default to false and 0.
     */
    public static class PagedList<T> {
        public List<T> list = new ArrayList<>();
        public boolean hasMore;
        public int total;
    }

    public static class UserDynamics {
        public List<QuestionLite> list;
        public int total;
        public boolean hasMore;
    }

    public static class FocusUserList {
        public List<User> focused;
    }

    public static class SearchUserResult {
        public boolean hasMore;
        public List<User> list;
    }

    // Notify
    public static class NotifyCheckUnread {
        public float amount;
        public ArrayList<String> types = new ArrayList<>(0);
    }

    public static class NotifyFetch {
        /**
         * Bound to the JSON key notification.
         */
        @JSONField(name = "notification")
        public ArrayList<Notification> items = new ArrayList<>(0);
    }

    public static class TestPersonalData {
        public String focusData;
        public AvatarUpdate visitors;
        public boolean profile;
    }

    public static class FetchArticle {
        public long pid;
    }

    public static class CheckArticleCrawlPermission {
        public String message;
        public long pid;
    }

    public static class Ad {
        public String link, picture;
        public AdmobConfig admobConfig = new AdmobConfig();

        /**
         * Defaults used when the config is absent: the splash ad off, the related-question ad on,
         * and a timelinePos of -1, which lies outside the positive range the field comment
         * describes.
         */
        public static class AdmobConfig {
            // 是否开启启动图广告
            public boolean startupSplash = false;
            // 是否开启相关问题的广告
            public boolean detailRelative = true;
            // 时间流中插入广告
            public int timelinePos = -1; // 大于0时表示插入第几个数据的位置(从0开始)
        }
    }

    public static class TouchHasNew {
        public boolean updated;
    }

    public static class NewComment {
        public long cid, time;
        public String location; // null or empty
    }

    public static class AllHotPosts {
        public ArrayList<Long> qids = new ArrayList<>(0);
        public ArrayList<ExplorePost> posts = new ArrayList<>(0);
    }

    public static class Explore {
        public long leastTimestamp;
        /**
         * The keys hot and post map to hots and posts.
         */
        @JSONField(name = "hot")
        public ArrayList<ExplorePost> hots = new ArrayList<>(0);
        @JSONField(name = "post")
        public ArrayList<ExplorePost> posts = new ArrayList<>(0);
        public ArrayList<ConcernTopic> concerns = new ArrayList<>(0);
    }

    public static class ExplorePost {
        public int type; // 1 => 农场 || 2 => 问题 || 3 => 文章
        public long qid;
        /**
         * String fields start empty rather than null.
         */
        public String title = "", detail = "", thumbnail = "", info = "";
        public int time;
    }

    public static class ConcernTopic {
        public String title = "";
        public long tid;
        public int unread;
    }

    public static class Tag {
        public Object tag;

        /**
         * Stores any object, null included, without checking it.
         */
        public Tag(Object tag) {
            this.tag = tag;
        }
    }

    public static class Fee {
        public float fee;
    }

    public static class ChangeAvatar {
        /**
         * Bound to timeUpdate, the same key that AvatarUpdate.ts uses.
         */
        @JSONField(name = "timeUpdate")
        public long ts;
    }

    public static class BkgImgList {
        public ArrayList<String> list, thumbnail;
    }

    public static class GetTopicByIds {
        public List<Topic> list;
    }

    public static class GeoAddressData {
        public int status;
        public UserAddress result;

        /**
         * UserAddress and its AddressComponent are nested inner classes, so building one needs the
         * enclosing instances.
         */
        public class UserAddress {
            public AddressComponent addressComponent;

            public class AddressComponent {
                public String province, city, district, country;
            }
        }
    }

    public static class HotSearch {
        public String status;
        public ArrayList<String> list = new ArrayList<>();
    }

    public static class AppLatestInfo implements Serializable {
        public enum UpdateMode {
            normal, // 默认模式，内置的下载器下载，不显示通知栏
            open_market, // 打开应用集市网页
            open_web, // 用浏览器打开新版本的url
        }

        public int versionCode, forceUpdateMinVersionCode;
        public String versionName, downloadUrl, md5 = "d81c9ab8bfdbc809102ea9e3b7f07963",
                updateNote; // 新版介绍
        /**
         * updateMode falls back to normal when absent; md5 carries a preset string that a response
         * value replaces.
         */
        public UpdateMode updateMode = UpdateMode.normal;
    }

    public static class InviteStatus implements Serializable {
        public ArrayList<Inviter> list;
        public String fund, adLink;

        public class Inviter implements Serializable {
            public long uid;
            public String name;
            public ArrayList<Long> invitees;
        }
    }

    public static class Help {
        public String title, answer;
    }

    public static class UploadedItem {
        public String path, url;
        public int w, h;
    }

    public static class Reply implements Serializable {
        public long aid, qid, timeUpdate;
        public String content, imgUrls, location;
        public ArrayList<UserLite> focusUsers;
        public boolean focused;
        /**
         * Same defaults as Vote: 0.5 and an empty AdCompany.
         */
        public float luckyAmount = 0.5f;
        public AdCompany adCompany = new AdCompany();
    }

    public static class Ask implements Serializable {
        public long qid;
        public int qType;
        public String title, detail, imgUrls, location;
        public boolean needCrop;
        public ArrayList<TopicTag> topics;
        public String tip = "";
        /**
         * Same defaults as Vote and Reply; tip starts empty rather than null.
         */
        public float luckyAmount = 0.5f;
        public AdCompany adCompany = new AdCompany();

        public static class TopicTag implements Serializable {
            public long id;
            public String name;
        }
    }

    public static class RecommendUserItem {//签到推荐选中的用户item

        /**
         * Every item built through this constructor starts with isSelect set to true.
         */
        public RecommendUserItem() {
            isSelect = true;
        }

        public long uid;
        public String info;
        public String name;
        public String signature;
        public int count_vote_question;
        public int count_vote_answer;

        public boolean isSelect;
    }
    public static class Weather implements Serializable{
        public String city , weather, wind, picture, aqi, humidity, title;
        public int temperature, low, high;//气温用temperature，高低温用low和high
        public String hello, cold, washCar, hangOut;
        public ArrayList<WeatherDaily> daily;//明天和后天的天气
        /**
         * Inner class, so each daily entry is tied to an enclosing Weather instance.
         */
        public class WeatherDaily implements Serializable{ //明天和后天的天气预告
            public String title, weather;
            public int low, high;
            public String picture;
        }
    }

    public static class ProductLite {
        public long clid;
        public String url;
    }

    public static class ForwardsData implements Serializable {
        public int countTotal,countDay, countWeek;
        public List<ForwardPost> postList;
        public static class ForwardPost implements Serializable {
            public String title;
            public int qid, count, time, total, postType;
        }
    }

}
