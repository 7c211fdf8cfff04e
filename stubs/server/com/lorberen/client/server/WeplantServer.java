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

    private final ServerState state = new ServerState();
    private final MockWebServer server = new MockWebServer();

    public void start() throws IOException {
        server.setDispatcher(new ApiDispatcher(state));
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        System.setProperty(PROPERTY_API_BASE, getBaseUrl());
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
}
