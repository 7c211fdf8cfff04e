// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: its request routing.
package com.lorberen.client.server;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.lorberen.client.app.bean.ApiData;
import com.lorberen.client.app.bean.AppConfig;
import com.lorberen.client.app.bean.QiniuUploadConfig;
import com.lorberen.client.app.bean.Topic;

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
        add("GET", "/api/feeds/after/0/(\\d+)", true, this::getFeeds);
        add("GET", "/api/pf/follows/(\\d+)", true, this::pfGetTimeline);
        add("GET", "/api/notification/unread/type/v2", true, this::notifyCheckUnread);
        // 话题广场
        add("GET", "/api/explore/topic/(\\d+)/(\\d+)", false, this::getTopics);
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

    // 启动图广告：没有投放中的广告，只回复配置（不开启 admob 启动广告）
    private MockResponse getAd(Req req) {
        ApiData.Ad ad = new ApiData.Ad();
        ad.link = "";
        ad.picture = "";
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
        ApiData.SignIn data = new ApiData.SignIn();
        data.isNewUser = false;
        data.uid = user.uid;
        data.token = state.newToken(user.uid);
        data.name = user.name;
        data.phone = user.phone;
        data.cover = user.cover;
        return json(data);
    }

    // 验证码只记在 state 里（测试通过 lastSmsCode 读取），不出现在回复中
    private MockResponse getSmsVerifyCode(Req req) {
        String phone = req.body.getString("phone");
        String type = req.body.getString("type");
        if (SMS_TYPE_SIGN_UP.equals(type) && state.userOfPhone(phone) != null) {
            return error(400, "该手机号已注册");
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
        return json(me);
    }

    // 上传凭证发给当前用户；上传后的文件地址以本服务器为域名
    private MockResponse getQiniuUploadConfig(Req req) {
        QiniuUploadConfig config = new QiniuUploadConfig();
        config.uptoken = UUID.randomUUID().toString();
        config.bucketDomain = "http://" + req.raw.getHeader("Host");
        return json(config);
    }

    private MockResponse getAppLatestInfo(Req req) {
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

    // 还没有任何帖子：时间流是空数组（FeedHttpResponse 读顶层数组）
    private MockResponse getFeeds(Req req) {
        return jsonText("[]");
    }

    // 还没有任何分享图片
    private MockResponse pfGetTimeline(Req req) {
        return jsonText("[]");
    }

    // 还没有任何通知
    private MockResponse notifyCheckUnread(Req req) {
        return json(new ApiData.NotifyCheckUnread());
    }

    // 按关键字搜索话题，从第 from 个起取 count 个
    private MockResponse getTopics(Req req) {
        List<ServerState.Topic> found = state.searchTopics(req.raw.getRequestUrl().queryParameter("keyword"));
        int from = Math.min(Integer.parseInt(req.path.group(1)), found.size());
        int to = Math.min(from + Integer.parseInt(req.path.group(2)), found.size());
        ApiData.PagedList<Topic> page = new ApiData.PagedList<>();
        for (ServerState.Topic t : found.subList(from, to)) {
            Topic topic = new Topic();
            topic.tid = t.tid;
            topic.title = t.title;
            page.list.add(topic);
        }
        page.hasMore = to < found.size();
        page.total = found.size();
        return json(page);
    }
}
