// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: its request routing.
package com.lorberen.client.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.AppConfig;
import com.lorberen.client.app.bean.OAuthInfo;
import com.lorberen.client.app.bean.QiniuUploadConfig;
import com.lorberen.client.app.bean.User;

import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * 按方法和路径分发 WeplantService 的请求。回复用 App 自己的 bean 生成，形状与 App 解析的一致；
 * 出错时回复 HTTP 错误码和 {"msg": "..."}（HttpUtil 从 msg 取错误信息）。
 */
public class ApiDispatcher extends Dispatcher {
    public static final String TAG = "WeplantServer";

    /** 注册时发送验证码的类型，即 VerifyCodeType.SIGN_UP 的名字 */
    private static final String SMS_TYPE_SIGN_UP = "register";

    private interface Handler {
        MockResponse handle(Req req);
    }

    private static class Route {
        String method;
        Pattern path;
        boolean needUser;
        Handler handler;
    }

    /** 一个请求：路径匹配结果、JSON 请求体、token 对应的用户（needUser 的接口） */
    private static class Req {
        RecordedRequest raw;
        Matcher path;
        JSONObject body;
        ServerState.User me;
    }

    private final ServerState state;
    private final List<Route> routes = new ArrayList<>();

    public ApiDispatcher(ServerState state) {
        this.state = state;

        // 启动页
        add("GET", "/api/ad/board/(\\d+)/(\\d+)", false, this::getAd);
        // 登录、注册
        add("POST", "/api/sign/in", false, this::signIn);
        add("POST", "/api/sign/verify", false, this::getSmsVerifyCode);
        add("POST", "/api/sign/verify/check", false, this::validateSignUpCode);
        add("POST", "/api/sign/on", false, this::signUp);
        // 首页启动任务
        add("POST", "/api/sign/device", true, this::signInDevice);
        add("GET", "/api/user/me", true, this::loadMe);
        add("GET", "/api/upload/token/([^/]*)", true, this::getQiniuUploadConfig);
        add("GET", "/api/info/latest/app/version/android", false, this::getAppLatestInfo);
        add("GET", "/api/user/vip/liveness", false, this::getVipAndLiveness);
        // 首页时间流和通知
        // 时间流：条目、有没有新的、屏蔽帖子或广告、广告点赞和"有用"
        FeedRoutes feeds = new FeedRoutes(state);
        add("GET", "/api/feeds/after/0/(\\d+)", true, r -> feeds.getFeeds(r.me, num(r, 1)));
        add("GET", "/api/timeline/touch/(\\d+)", true, r -> feeds.touchHasNew(r.me));
        add("POST", "/api/block/(question|ad)/(\\d+)", true, r -> feeds.toggleBlock(r.me, r.path.group(1), num(r, 2)));
        add("POST", "/api/ad/toggle/up/(\\d+)", true, r -> feeds.zanAd(r.me, num(r, 1)));
        add("POST", "/api/ad/toggle/useful/(\\d+)", true, r -> feeds.adToggleUseful(r.me, num(r, 1)));
        // 发现：帖子、热门、关注的话题
        ExploreRoutes explore = new ExploreRoutes(state);
        add("GET", "/api/explore/v2/(\\d+)", true, r -> explore.getExplore(r.me, num(r, 1)));
        // 通知：各类的通知、有未读的类别、标为已读、忽略邀请
        NotifyRoutes notify = new NotifyRoutes(state);
        add("GET", "/api/notification/unread/type/v2", true, r -> notify.checkUnread(r.me));
        add("GET", "/api/notification/([^/]+)/(\\d+)/(\\d+)", true,
                r -> notify.fetch(r.me, r.path.group(1), (int) num(r, 2), num(r, 3)));
        add("POST", "/api/notification/read/type/([^/]+)", true, r -> notify.setRead(r.me, r.path.group(1)));
        add("POST", "/api/question/decline/invite/(\\d+)", true, r -> notify.declineInvite(r.me, num(r, 1)));
        // 话题：话题广场、话题页、关注、屏蔽、按 id 取；搜索和热门搜索（搜索话题见发布的路由）；天气。回复见 TopicRoutes、WeatherRoutes
        TopicRoutes topics = new TopicRoutes(state);
        add("GET", "/api/explore/topic/(\\d+)/(\\d+)", false, r -> topics.plaza(r.raw.getRequestUrl(),
                r.raw.getRequestUrl().queryParameter("keyword"), (int) num(r, 1), (int) num(r, 2)));
        add("GET", "/api/explore/topic/detail/v2/(\\d+)/0/(\\d+)/([^/]*)", false,
                r -> topics.feedsTopic(r.raw.getRequestUrl(), num(r, 1), num(r, 2), r.path.group(3)));
        add("POST", "/api/topic/toggle/focus/(\\d+)", true, r -> topics.toggleFollow(r.me, num(r, 1)));
        add("POST", "/api/explore/update/concerns/([^/]*)", true, r -> topics.updateConcerns(r.me, r.path.group(1)));
        add("GET", "/api/block/check/topic/(\\d+)", true, r -> topics.checkBlock(r.me, num(r, 1)));
        add("POST", "/api/block/topic/(\\d+)", true, r -> topics.toggleBlock(r.me, num(r, 1)));
        add("GET", "/api/topic/base/([^/]*)", false, r -> topics.topicsByIds(r.raw.getRequestUrl(), r.path.group(1)));
        add("GET", "/api/search/hot/(\\d+)", false, r -> topics.hotKeywords((int) num(r, 1)));
        add("GET", "/api/search/([^/]+)/question/(\\d+)/(\\d+)", false, r -> topics.searchQuestion(
                r.raw.getRequestUrl().pathSegments().get(2), (int) num(r, 2), (int) num(r, 3)));
        // 搜索图片、方案：私密方案只有主人搜得到；回复见 PfRoutes
        PfRoutes pfSearch = new PfRoutes(state);
        add("GET", "/api/search/([^/]+)/product/(\\d+)/(\\d+)", false, r -> pfSearch.searchProduct(
                topics.viewer(r.raw.getRequestUrl()), r.raw.getRequestUrl().pathSegments().get(2), (int) num(r, 2), (int) num(r, 3)));
        add("GET", "/api/search/([^/]+)/board/(\\d+)/(\\d+)", false, r -> pfSearch.searchBoard(
                topics.viewer(r.raw.getRequestUrl()), r.raw.getRequestUrl().pathSegments().get(2), (int) num(r, 2), (int) num(r, 3)));
        add("GET", "/api/weather", false, r -> WeatherRoutes.weather(r.raw.getHeader("coordination"), LocalDateTime.now()));
        // 私信：消息、已读、发送；选人时的用户资料和用户搜索
        add("GET", "/api/message/mid/(\\d+)", true, this::pmGetMessages);
        add("POST", "/api/message/read/(\\d+)", true, this::pmMarkRead);
        add("POST", "/api/message/send/(\\d+)/mid/(\\d+)", true, this::pmSendMessage);
        add("GET", "/api/user/profile/basic/([^/]*)", false, this::getUserInfos);
        add("GET", "/api/search/([^/]+)/user/(\\d+)/(\\d+)", false, this::searchUser);
        // 账号：注册后关注话题和推荐用户；忘记密码；绑定、更换手机；改密码；解除第三方绑定
        add("POST", "/api/topic/focus/([^/]+)", true, this::followTopicMulti);
        add("GET", "/api/user/recommend", true, this::getRecommendUsers);
        add("POST", "/api/user/focus/([^/]+)", true, this::followUserMulti);
        add("POST", "/api/sign/forget/validate", false, this::validateForgetCode);
        add("POST", "/api/sign/forget/password", false, this::resetForgottenPassword);
        add("POST", "/api/user/bind/phone/validate", true, this::validateBindPhoneCode);
        add("POST", "/api/user/bind/phone/set/password", true, this::bindPhoneSetPassword);
        add("POST", "/api/user/update/phone", true, this::updatePhone);
        add("POST", "/api/user/set/password", true, this::resetPassword);
        add("POST", "/api/user/delete/openid", true, this::unbindOpenid);
        add("POST", "/api/sign/in/3rd", false, this::signInByOpenid);
        add("POST", "/api/user/bind/openid", true, this::bindOpenid);
        // 发布：提问、发帖子或农场、回答、设置话题、搜索作物（searchTopic 加 cropOnly=1）；回复见 PublishRoutes
        PublishRoutes publish = new PublishRoutes(state);
        add("POST", "/api/question/ask", true, r -> publish.askQuestion(r.me, r.body));
        add("POST", "/api/answer/v2/post/(\\d+)", true, r -> publish.replyQuestion(r.me, num(r, 1), r.body));
        add("POST", "/api/post/edit/topic/(\\d+)", true, r -> publish.editTopic(r.me, num(r, 1), r.body));
        add("GET", "/api/search/([^/]+)/topic/(\\d+)/(\\d+)", false, r -> "1".equals(r.raw.getRequestUrl().queryParameter("cropOnly"))
                ? publish.searchCrop(r.raw.getRequestUrl().pathSegments().get(2), (int) num(r, 2), (int) num(r, 3))
                : topics.searchTopic(r.raw.getRequestUrl(), r.raw.getRequestUrl().pathSegments().get(2),
                (int) num(r, 2), (int) num(r, 3)));
        // 阅读帖子：详情、专家、相关帖子、投票、想知道答案、收藏；回复见 PostRoutes
        PostRoutes posts = new PostRoutes(state);
        add("GET", "/api/post/v3/(\\d+)", true, r -> posts.questionDetail(r.me, num(r, 1)));
        add("GET", "/api/answer/(\\d+)", true, r -> posts.answerDetail(r.me, num(r, 1)));
        add("GET", "/api/question/experts/(\\d+)", true, r -> posts.questionExperts(r.me, num(r, 1)));
        add("GET", "/api/post/v3.1/recommends/(\\d+)", true, r -> posts.postRecommends(r.me, num(r, 1)));
        add("POST", "/api/(answer|question)/vote/(\\d+)", true,
                r -> posts.vote(r.me, r.path.group(1), num(r, 2), r.body));
        add("POST", "/api/question/toggle/focus/(\\d+)", true, r -> posts.focusQuestion(r.me, num(r, 1)));
        add("POST", "/api/answer/toggle/favor/(\\d+)", true, r -> posts.favorAnswer(r.me, num(r, 1)));
        // 评论、删除、举报
        add("GET", "/api/(answer|question)/comments/(\\d+)", true, r -> posts.listComments(r.me, r.path.group(1), num(r, 2)));
        add("POST", "/api/(answer|question)/comment/(\\d+)/(\\d+)", true,
                r -> posts.newComment(r.me, r.path.group(1), num(r, 2), num(r, 3), r.body));
        add("POST", "/api/(answer|question)/comment/remove/(\\d+)", true,
                r -> posts.deleteComment(r.me, r.path.group(1), num(r, 2)));
        add("POST", "/api/(answer|question)/toggle/up-comment/(\\d+)", true,
                r -> posts.upComment(r.me, r.path.group(1), num(r, 2)));
        add("POST", "/api/(answer|question)/remove/(\\d+)", true, r -> posts.remove(r.me, r.path.group(1), num(r, 2)));
        add("POST", "/api/report", true, r -> posts.report(r.me, r.body));
        // 邀请回答、一键邀请、感谢作者
        add("GET", "/api/post/v2/invite/fee/(\\d+)", true, r -> posts.inviteFee(r.me, num(r, 1)));
        add("POST", "/api/post/v2/invite/(\\d+)", true, r -> posts.quicklyInvite(r.me, num(r, 1), r.body));
        add("POST", "/api/question/toggle/invite/answer/(\\d+)/(\\d+)", true,
                r -> posts.inviteAnswer(r.me, num(r, 1), num(r, 2)));
        add("POST", "/api/(answer|question)/appreciate/(\\d+)", true,
                r -> posts.appreciate(r.me, r.path.group(1), num(r, 2), r.body));
        // 精选热门、收藏、想知道答案、待回答
        add("GET", "/api/explore/all/hot/contents/(\\d+)", true, r -> posts.allHotPosts(r.me, num(r, 1)));
        add("GET", "/api/explore/simple/posts/([^/]*)", true, r -> posts.simplePosts(r.me, r.raw.getRequestUrl().pathSegments().get(4)));
        add("GET", "/api/user/favor/app", true, r -> posts.myFavor(r.me));
        add("GET", "/api/user/(\\d+)/focusquestion/(\\d+)/(\\d+)", true,
                r -> posts.focusQuestions(r.me, num(r, 1), (int) num(r, 2), (int) num(r, 3)));
        add("POST", "/api/post/unfocus/([^/]*)", true, r -> posts.unfocusQuestions(r.me, r.raw.getRequestUrl().pathSegments().get(3)));
        add("GET", "/api/timeline/unanswered/0/(\\d+)", true, r -> posts.unanswered(r.me, num(r, 1)));
        // 钱包：余额、收支记录、常见问题、充值的预支付、提现；回复见 WalletRoutes
        WalletRoutes wallet = new WalletRoutes(state);
        add("GET", "/api/payment/balance", true, r -> wallet.summary(r.me));
        add("GET", "/api/payment/transaction/list", true, r -> wallet.records(r.me));
        add("GET", "/resource/wallet-tip.json", false, r -> wallet.help());
        add("GET", "/api/payment/prepare/alipay", true, r -> wallet.prepareAlipay());
        add("GET", "/api/payment/prepare/wechat/(\\d+)", true, r -> wallet.prepareWxpay(num(r, 1)));
        add("POST", "/api/payment/withdraw", true, r -> wallet.withdraw(r.me, r.body));
        // 转发收益：我的转发、申请流量主、兑换；分享成功的报告记为一篇转发
        add("POST", "/api/question/forward/(\\d+)", true, r -> wallet.forwarded(r.me, num(r, 1)));
        add("GET", "/api/user/forward", true, r -> wallet.forwards(r.me));
        add("POST", "/api/user/request/flowmate", true, r -> wallet.askForFlowMate(r.me));
        add("GET", "/api/user/flow/exchange/list", true, r -> wallet.exchangeData(r.me));
        add("POST", "/api/user/exchange/flow", true, r -> wallet.exchangeFlow(r.me));
        // 红包：发、状态、抢、详情、点赞、评论、我的红包；时间流中的红包条目见 FeedRoutes
        add("POST", "/api/payment/luckymoney/publish", true, r -> wallet.publishEnvelope(r.me, r.body));
        add("GET", "/api/payment/luckymoney/status/(\\d+)", true, r -> wallet.envelopeStatus(r.me, num(r, 1)));
        add("POST", "/api/payment/luckymoney/grab/(\\d+)", true, r -> wallet.grabEnvelope(r.me, num(r, 1), r.body));
        add("GET", "/api/payment/luckymoney/view/(\\d+)", true, r -> wallet.envelopeDetail(r.me, num(r, 1)));
        add("POST", "/api/payment/luckymoney/toggle/up/(\\d+)", true, r -> wallet.zanEnvelope(r.me, num(r, 1)));
        add("POST", "/api/payment/luckymoney/comment/(\\d+)/(\\d+)", true,
                r -> wallet.commentEnvelope(r.me, num(r, 1), num(r, 2), r.body));
        add("GET", "/api/payment/my/luckymoney", true, r -> wallet.myEnvelopes(r.me));
        // 付费置顶：置顶页内容、询价、置顶
        add("GET", "/api/post/sticky/v2/(\\d+)", true, r -> wallet.stickyGet(r.me, num(r, 1)));
        add("GET", "/api/post/sticky/v2/price/(\\d+)", true, r -> wallet.stickyPrice(num(r, 1),
                r.raw.getRequestUrl().queryParameter("type"), r.raw.getRequestUrl().queryParameter("user"),
                r.raw.getRequestUrl().queryParameter("plant"),
                Integer.parseInt(r.raw.getRequestUrl().queryParameter("fans"))));
        add("POST", "/api/post/sticky/v2/(\\d+)", true, r -> wallet.stickySet(r.me, num(r, 1), r.body));
        // 个人主页：资料、动态、关注、权限；回复见 SocialRoutes
        SocialRoutes social = new SocialRoutes(state);
        add("GET", "/api/user/simple/profile/(\\d+)", true, r -> social.personalData(r.me, num(r, 1)));
        add("GET", "/api/timeline/user/(\\d+)/(\\w+)/(\\d+)", true,
                r -> social.userFeeds(r.me, num(r, 1), r.path.group(2), num(r, 3)));
        add("POST", "/api/user/toggle/focus/(\\d+)", true, r -> social.toggleFocus(r.me, num(r, 1)));
        add("POST", "/api/block/deny/(\\d+)", true, r -> social.toggleDeny(r.me, num(r, 1)));
        add("POST", "/api/block/user/(\\d+)", true, r -> social.toggleBlock(r.me, num(r, 1)));
        add("GET", "/api/search/user/(\\d+)/([^/]+)/([^/]+)/(\\d+)/(\\d+)", true, r -> social.searchUserDynamic(r.me,
                num(r, 1), r.raw.getRequestUrl().pathSegments().get(5), (int) num(r, 4), (int) num(r, 5)));
        // 头像
        add("GET", "/pictures/avatar/(?:origin/)?(\\d+)", false, r -> social.avatar(num(r, 1)));
        add("POST", "/api/upload/avatar", true, r -> social.changeAvatar(r.me, r.body));
        // 改资料、主页背景
        add("POST", "/api/user/update/profile", true, r -> social.updateProfile(r.me, r.body));
        add("GET", "/api/user/cover", true, r -> social.covers(r.raw.getHeader("Host")));
        add("POST", "/api/user/set/cover", true, r -> social.setCover(r.me, r.raw.getHeader("Host"), r.body));
        add("GET", "/app/cover/(thumb/)?(\\d+)\\.jpg", false, r -> social.coverImage((int) num(r, 2), r.path.group(1) != null));
        // 转发文章：能否转发、服务器抓取；回复见 CrawlRoutes
        CrawlRoutes crawls = new CrawlRoutes(state);
        add("POST", "/api/post/v2/request/fetch/article", true, r -> crawls.checkPermission(r.body.getString("url")));
        add("POST", "/api/post/v2/fetch/article", true, r -> crawls.fetchArticle(r.me, r.body.getString("url")));
        // 方案：方案、图片、采用、上传、喜欢、评论、个人的方案页、话题和附近的图片；回复见 PfRoutes
        PfRoutes pf = new PfRoutes(state);
        add("GET", "/api/pf/hot/constant", false, r -> pf.hotConstant());
        add("GET", "/api/pf/board/list/(\\d+)", true, r -> pf.listBoards(r.me, num(r, 1)));
        add("GET", "/api/pf/board/(\\d+)", true, r -> pf.boardDetail(r.me, num(r, 1)));
        add("POST", "/api/pf/new/board", true, r -> pf.newBoard(r.me, r.body));
        add("POST", "/api/pf/edit/board/(\\d+)", true, r -> pf.editBoard(r.me, num(r, 1), r.body));
        add("POST", "/api/pf/delete/board/(\\d+)", true, r -> pf.deleteBoard(r.me, num(r, 1)));
        add("POST", "/api/pf/toggle/follow/board/(\\d+)", true, r -> pf.toggleFollowBoard(r.me, num(r, 1)));
        add("GET", "/api/pf/follows/(\\d+)", true, r -> pf.timeline(r.me, num(r, 1)));
        add("GET", "/api/pf/collection/(\\d+)", true, r -> pf.image(r.me, num(r, 1)));
        add("GET", "/api/pf/related/collection/(\\d+)/(\\d+)", true, r -> pf.related(r.me, num(r, 1), num(r, 2)));
        add("POST", "/api/pf/toggle/like/(\\d+)", true, r -> pf.toggleLike(r.me, num(r, 1)));
        add("GET", "/api/pf/moments/(\\d+)/(\\d+)", true, r -> pf.moments(r.me, num(r, 1), (int) num(r, 2)));
        add("POST", "/api/pf/collect/(\\d+)/(\\d+)", true, r -> pf.collect(r.me, num(r, 1), num(r, 2), r.body));
        add("POST", "/api/pf/edit/collection/(\\d+)", true, r -> pf.editCollection(r.me, num(r, 1), r.body));
        add("POST", "/api/pf/uncollect/(\\d+)", true, r -> pf.unCollect(r.me, num(r, 1)));
        add("POST", "/api/pf/new/product/(\\d+)", true, r -> pf.newProduct(r.me, num(r, 1), r.body));
        add("GET", "/api/pf/url/from/hash/([^/]+)", true, r -> pf.urlFromHash(r.raw.getRequestUrl().pathSegments().get(5)));
        add("GET", "/api/pf/product/of/url/([^/]+)", true, r -> pf.pidOfUrl(r.raw.getRequestUrl().pathSegments().get(5)));
        add("POST", "/api/pf/fill/info/(\\d+)", true, r -> pf.fillInfo(r.me, num(r, 1), r.body));
        add("GET", "/api/pf/search/([^/]+)/([^/]+)", true, r -> pf.infoStocked(
                r.raw.getRequestUrl().pathSegments().get(3), r.raw.getRequestUrl().pathSegments().get(4)));
        add("GET", "/resource/product.json", false, r -> pf.productCandidates());
        add("POST", "/api/pf/comment/remove/(\\d+)", true, r -> pf.deleteComment(r.me, num(r, 1)));
        add("POST", "/api/pf/comment/(\\d+)/(\\d+)", true, r -> pf.newComment(r.me, num(r, 1), num(r, 2), r.body));
        add("POST", "/api/pf/toggle/up/comment/(\\d+)", true, r -> pf.upComment(r.me, num(r, 1)));
        add("GET", "/api/pf/profile/summary/(\\d+)", true, r -> pf.profileSummary(r.me, num(r, 1)));
        add("GET", "/api/pf/profile/followed/boards/(\\d+)", true, r -> pf.followedBoards(r.me, num(r, 1)));
        add("GET", "/api/pf/profile/collections/(\\d+)/(\\d+)", true,
                r -> pf.profileCollections(r.me, num(r, 1), num(r, 2)));
        add("GET", "/api/pf/profile/likes/(\\d+)/(\\d+)", true, r -> pf.profileLikes(r.me, num(r, 1), num(r, 2)));
        add("GET", "/api/pf/topic/products/(\\d+)/(\\d+)", true, r -> pf.topicProducts(r.me, num(r, 1), num(r, 2)));
        add("GET", "/api/pf/nearby/collection/([^/]+)/([^/]+)", true, r -> pf.nearby(r.me,
                Double.parseDouble(r.path.group(1)), Double.parseDouble(r.path.group(2))));
        // 意见反馈、邀请注册
        add("POST", "/api/feedback", true, r -> social.feedback(r.me, r.body));
        add("GET", "/api/promotion/invite/status", true, r -> social.inviteStatus());
        // App 安装包，最新版本见 getAppLatestInfo
        add("GET", "/download/android/app-(\\d+)\\.apk", false, r -> social.appPackage((int) num(r, 1)));
    }

    /** 路径中第 group 个数字 */
    private static long num(Req req, int group) {
        return Long.parseLong(req.path.group(group));
    }

    private void add(String method, String path, boolean needUser, Handler handler) {
        Route route = new Route();
        route.method = method;
        route.path = Pattern.compile(path);
        route.needUser = needUser;
        route.handler = handler;
        routes.add(route);
    }

    @Override
    public MockResponse dispatch(RecordedRequest request) {
        String path = request.getRequestUrl().encodedPath();
        for (Route route : routes) {
            Matcher m = route.path.matcher(path);
            if (!route.method.equals(request.getMethod()) || !m.matches()) {
                continue;
            }
            Req req = new Req();
            req.raw = request;
            req.path = m;
            String body = request.getBody().readUtf8();
            req.body = body.isEmpty() ? new JSONObject() : JSON.parseObject(body);
            if (route.needUser) {
                req.me = state.userOfToken(request.getRequestUrl().queryParameter("token"));
                if (req.me == null) {
                    return error(401, "请先登录");
                }
            }
            return route.handler.handle(req);
        }
        System.err.println(TAG + ": no endpoint for " + request.getMethod() + " " + path);
        return error(404, "接口不存在: " + path);
    }

    private static MockResponse json(Object bean) {
        return jsonText(JSON.toJSONString(bean));
    }

    private static MockResponse jsonText(String text) {
        return new MockResponse()
                .setHeader("Content-Type", "application/json; charset=utf-8")
                .setBody(text);
    }

    private static MockResponse ok() {
        return jsonText("{}");
    }

    private static MockResponse error(int code, String msg) {
        JSONObject body = new JSONObject();
        body.put("msg", msg);
        return jsonText(body.toJSONString()).setResponseCode(code);
    }

    // 启动图广告：没有投放中的广告，只回复配置（admob 启动广告默认不开启，见 WeplantServer.setAdmobStartupSplash）
    private MockResponse getAd(Req req) {
        ApiData.Ad ad = new ApiData.Ad();
        ad.link = "";
        ad.picture = "";
        ad.admobConfig = state.admobConfig;
        return json(ad);
    }

    private MockResponse signIn(Req req) {
        ServerState.User user = state.userOfPhone(req.body.getString("phone"));
        if (user == null) {
            return error(400, "该手机号尚未注册");
        }
        if (!user.password.equals(req.body.getString("password"))) {
            return error(400, "密码错误");
        }
        return signedIn(user, false);
    }

    /** 第三方登录：openid 已绑定的用户登录；没有绑定时以第三方的昵称注册一个没有手机号的新用户并绑定 */
    private MockResponse signInByOpenid(Req req) {
        String platform = req.body.getString("platform");
        String openId = req.body.getString("openId");
        AccountState.OpenId bound = state.accounts.openIdOf(platform, openId);
        if (bound != null) {
            return signedIn(state.userOfUid(bound.uid), false);
        }
        ServerState.User user = state.createUser(null, null, req.body.getString("name"));
        state.accounts.bindOpenId(user.uid, platform, openId, req.body.getString("name"));
        return signedIn(user, true);
    }

    private MockResponse bindOpenid(Req req) {
        String platform = req.body.getString("platform");
        String openId = req.body.getString("openId");
        AccountState.OpenId bound = state.accounts.openIdOf(platform, openId);
        if (bound != null && bound.uid != req.me.uid) {
            return error(400, "该帐号已绑定其他用户");
        }
        state.accounts.bindOpenId(req.me.uid, platform, openId, req.body.getString("name"));
        return ok();
    }

    private MockResponse signedIn(ServerState.User user, boolean isNewUser) {
        ApiData.SignIn data = new ApiData.SignIn();
        data.isNewUser = isNewUser;
        data.uid = user.uid;
        data.token = state.newToken(user.uid);
        data.name = user.name;
        data.phone = user.phone;
        data.cover = user.cover;
        data.oauthInfos = oauthInfosOf(user);
        return json(data);
    }

    // 验证码只记在 state 里（测试通过 lastSmsCode 读取），不出现在回复中
    private MockResponse getSmsVerifyCode(Req req) {
        String phone = req.body.getString("phone");
        String type = req.body.getString("type");
        if (SMS_TYPE_SIGN_UP.equals(type) && state.userOfPhone(phone) != null) {
            return error(400, "该手机号已注册");
        }
        // 找回密码的手机号须已注册；绑定、更换的手机号不能已属于别人
        if (SMS_TYPE_FORGET.equals(type) && state.userOfPhone(phone) == null) {
            return error(400, "该手机号尚未注册");
        }
        if ((SMS_TYPE_BIND_PHONE.equals(type) || SMS_TYPE_UPDATE_PHONE.equals(type)) && state.userOfPhone(phone) != null) {
            return error(400, "该手机号已被绑定");
        }
        state.sendSmsCode(phone, type);
        return ok();
    }

    private MockResponse validateSignUpCode(Req req) {
        if (!state.checkSmsCode(req.body.getString("phone"), SMS_TYPE_SIGN_UP, req.body.getString("verifyCode"))) {
            return error(400, "验证码错误");
        }
        return ok();
    }

    private MockResponse signUp(Req req) {
        String phone = req.body.getString("phone");
        if (!state.checkSmsCode(phone, SMS_TYPE_SIGN_UP, req.body.getString("verifyCode"))) {
            return error(400, "验证码错误");
        }
        if (state.userOfPhone(phone) != null) {
            return error(400, "该手机号已注册");
        }
        state.createUser(phone, req.body.getString("password"), req.body.getString("name"));
        state.removeSmsCode(phone);
        return ok();
    }

    private MockResponse signInDevice(Req req) {
        state.setDeviceId(req.me, req.body.getString("deviceId"));
        return ok();
    }

    private MockResponse loadMe(Req req) {
        ApiData.LoadMe me = new ApiData.LoadMe();
        me.uid = req.me.uid;
        me.name = req.me.name;
        me.cover = req.me.cover;
        me.appConfig = new AppConfig();
        // 第三方绑定和关注
        me.oauthInfos = oauthInfosOf(req.me);
        me.focusData.tids.addAll(state.follows.topicsOf(req.me.uid));
        me.focusData.uids.addAll(state.follows.usersOf(req.me.uid));
        me.focusData.fans.addAll(state.follows.fansOf(req.me.uid));
        me.isAdmin = req.me.admin;
        me.flowmate = state.wallet.flowmate(req.me.uid); // 流量主的审核状态
        me.likedProductIds.addAll(new PfRoutes(state).likedPids(req.me.uid)); // 我喜欢的图片
        return json(me);
    }

    // 上传凭证发给当前用户；上传后的文件地址以本服务器为域名
    private MockResponse getQiniuUploadConfig(Req req) {
        QiniuUploadConfig config = new QiniuUploadConfig();
        config.uptoken = state.uploads.newToken(req.path.group(1));
        config.bucketDomain = "http://" + req.raw.getHeader("Host");
        return json(config);
    }

    private MockResponse getAppLatestInfo(Req req) {
        // 发布过新版本时是最新的那个
        SocialState.AppVersion latest = state.social.latestApp();
        if (latest != null) {
            return new SocialRoutes(state).appLatestInfo(latest, req.raw.getHeader("Host"));
        }
        ApiData.AppLatestInfo info = new ApiData.AppLatestInfo();
        info.versionCode = ServerState.LATEST_VERSION_CODE;
        info.versionName = ServerState.LATEST_VERSION_NAME;
        info.md5 = null;
        return json(info);
    }

    // 没有 VIP 用户，也没有活跃度数据
    private MockResponse getVipAndLiveness(Req req) {
        return json(new ApiData.VipAndLiveness());
    }

    // ---- 私信：消息按两人一组存在 state.pm，回复从看的人的角度写 ----

    /**
     * 一条消息在 viewerUid 看来的样子：chatter 是对话的另一方。字段即 PmMessage 的列（PmMessage 是 ActiveAndroid
     * 的 Model，它的 getter 会读本地库，所以不直接序列化它）
     */
    private JSONObject pmMessageOf(PmState.Message msg, long viewerUid) {
        long chatterUid = msg.fromUid == viewerUid ? msg.toUid : msg.fromUid;
        ServerState.User chatter = state.userOfUid(chatterUid);
        JSONObject json = new JSONObject();
        json.put("mid", msg.mid);
        json.put("content", msg.content);
        json.put("chatterUid", chatterUid);
        json.put("chatterName", chatter == null ? "" : chatter.name);
        json.put("senderUid", msg.fromUid);
        json.put("timeSend", msg.timeSend);
        json.put("timeReceive", msg.timeRead);
        return json;
    }

    private MockResponse pmMessages(List<PmState.Message> messages, long viewerUid) {
        JSONArray array = new JSONArray();
        for (PmState.Message msg : messages) {
            array.add(pmMessageOf(msg, viewerUid));
        }
        return jsonText(array.toJSONString());
    }

    // 比 latestMid 新的、我发出或收到的消息，按先后
    private MockResponse pmGetMessages(Req req) {
        return pmMessages(state.pm.messagesOf(req.me.uid, Long.parseLong(req.path.group(1))), req.me.uid);
    }

    // 把对方（路径中的 uid）发给我的消息标为已读
    private MockResponse pmMarkRead(Req req) {
        state.pm.markRead(req.me.uid, Long.parseLong(req.path.group(1)), System.currentTimeMillis() / 1000);
        return ok();
    }

    // 回复中发出的这条排第一，其后是比 latestMid 新的其他消息
    private MockResponse pmSendMessage(Req req) {
        long chatterUid = Long.parseLong(req.path.group(1));
        if (state.userOfUid(chatterUid) == null) {
            return error(404, "用户不存在");
        }
        String content = req.body.getString("content");
        if (content == null || content.trim().isEmpty()) {
            return error(400, "消息不能为空");
        }
        PmState.Message sent = state.pm.send(req.me.uid, chatterUid, content);
        List<PmState.Message> reply = new ArrayList<>();
        reply.add(sent);
        for (PmState.Message msg : state.pm.messagesOf(req.me.uid, Long.parseLong(req.path.group(2)))) {
            if (msg.mid != sent.mid) {
                reply.add(msg);
            }
        }
        return pmMessages(reply, req.me.uid);
    }

    private static User userBean(ServerState.User user) {
        return new User(user.uid, user.name);
    }

    // 按 id（逗号分隔）取用户的基本资料，按请求的次序，不存在的跳过
    private MockResponse getUserInfos(Req req) {
        List<User> list = new ArrayList<>();
        for (String id : req.raw.getRequestUrl().pathSegments().get(4).split(",")) {
            ServerState.User user = id.isEmpty() ? null : state.userOfUid(Long.parseLong(id));
            if (user != null) {
                // 带上签名、回答数和与当前用户（有 token 时）的关注关系
                list.add(new SocialRoutes(state).userBean(user,
                        state.userOfToken(req.raw.getRequestUrl().queryParameter("token"))));
            }
        }
        return json(list);
    }

    // 名字含关键字的用户，从第 from 个起取 count 个
    private MockResponse searchUser(Req req) {
        List<ServerState.User> found = state.usersNamed(req.raw.getRequestUrl().pathSegments().get(2));
        int from = Math.min(Integer.parseInt(req.path.group(2)), found.size());
        int to = Math.min(from + Integer.parseInt(req.path.group(3)), found.size());
        ApiData.PagedList<User> page = new ApiData.PagedList<>();
        for (ServerState.User user : found.subList(from, to)) {
            page.list.add(userBean(user));
        }
        page.hasMore = to < found.size();
        page.total = found.size();
        return json(page);
    }

    // ---- 账号：验证码按类型校验，用过即作废；手机号、密码、绑定见 state.accounts ----

    /** 发送验证码的类型，即 VerifyCodeType 的名字 */
    private static final String SMS_TYPE_FORGET = "forget";
    private static final String SMS_TYPE_BIND_PHONE = "bind-phone";
    private static final String SMS_TYPE_UPDATE_PHONE = "update-phone";

    private static List<Long> idsOf(String ids) {
        List<Long> list = new ArrayList<>();
        for (String id : ids.split(",")) {
            if (!id.isEmpty()) {
                list.add(Long.parseLong(id));
            }
        }
        return list;
    }

    private List<OAuthInfo> oauthInfosOf(ServerState.User user) {
        List<OAuthInfo> list = new ArrayList<>();
        for (AccountState.OpenId o : state.accounts.openIdsOf(user.uid)) {
            OAuthInfo info = new OAuthInfo();
            info.platform = o.platform;
            info.openId = o.openId;
            info.name = o.name;
            list.add(info);
        }
        return list;
    }

    private MockResponse followTopicMulti(Req req) {
        state.follows.followTopics(req.me.uid, idsOf(req.path.group(1)));
        return ok();
    }

    private MockResponse followUserMulti(Req req) {
        state.follows.followUsers(req.me.uid, idsOf(req.path.group(1)));
        return ok();
    }

    // 推荐关注：我还没关注的其他用户，按注册先后
    private MockResponse getRecommendUsers(Req req) {
        List<Long> followed = state.follows.usersOf(req.me.uid);
        List<ApiData.RecommendUserItem> list = new ArrayList<>();
        for (ServerState.User user : state.usersNamed("")) {
            if (user.uid != req.me.uid && !followed.contains(user.uid)) {
                ApiData.RecommendUserItem item = new ApiData.RecommendUserItem();
                item.uid = user.uid;
                item.name = user.name;
                list.add(item);
            }
        }
        return json(list);
    }

    private boolean codeMatches(Req req, String type) {
        return state.checkSmsCode(req.body.getString("phone"), type, req.body.getString("verifyCode"));
    }

    private MockResponse validateForgetCode(Req req) {
        return codeMatches(req, SMS_TYPE_FORGET) ? ok() : error(400, "验证码错误");
    }

    // 找回密码第二步：同一个验证码加新密码
    private MockResponse resetForgottenPassword(Req req) {
        if (!codeMatches(req, SMS_TYPE_FORGET)) {
            return error(400, "验证码错误");
        }
        String phone = req.body.getString("phone");
        state.accounts.setPassword(state.userOfPhone(phone), req.body.getString("password"));
        state.removeSmsCode(phone);
        return ok();
    }

    private MockResponse validateBindPhoneCode(Req req) {
        return codeMatches(req, SMS_TYPE_BIND_PHONE) ? ok() : error(400, "验证码错误");
    }

    // 绑定手机第二步：手机号和密码一起设置
    private MockResponse bindPhoneSetPassword(Req req) {
        if (!codeMatches(req, SMS_TYPE_BIND_PHONE)) {
            return error(400, "验证码错误");
        }
        String phone = req.body.getString("phone");
        if (!state.accounts.setPhone(req.me, phone)) {
            return error(400, "该手机号已被绑定");
        }
        state.accounts.setPassword(req.me, req.body.getString("password"));
        state.removeSmsCode(phone);
        return ok();
    }

    private MockResponse updatePhone(Req req) {
        if (!codeMatches(req, SMS_TYPE_UPDATE_PHONE)) {
            return error(400, "验证码错误");
        }
        String phone = req.body.getString("phone");
        if (!state.accounts.setPhone(req.me, phone)) {
            return error(400, "该手机号已被绑定");
        }
        state.removeSmsCode(phone);
        return ok();
    }

    private MockResponse resetPassword(Req req) {
        if (!state.accounts.checkPassword(req.me, req.body.getString("currentPassword"))) {
            return error(400, "原密码错误");
        }
        state.accounts.setPassword(req.me, req.body.getString("password"));
        return ok();
    }

    private MockResponse unbindOpenid(Req req) {
        if (!state.accounts.unbindOpenId(req.me.uid, req.body.getString("platform"))) {
            return error(400, "尚未绑定");
        }
        return ok();
    }
}
