// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: the replies of
// the wallet, payment and red-envelope endpoints (issue 9).
package com.lorberen.client.server;

import com.alibaba.fastjson.JSONObject;
import com.lorberen.client.app.bean.ApiData;

import okhttp3.mockwebserver.MockResponse;

/**
 * 由 ApiDispatcher 的路由调用，每个方法收到当前用户（me）、请求体和路径中的数字；数据在 state.wallet。
 * WalletState 拒绝时（余额不足、金额无效等）回复它给的 HTTP 状态码和 {"msg": ...}。
 */
class WalletRoutes {
    private interface Op {
        Object run();
    }

    private final WalletState wallet;
    private final PostState posts;

    WalletRoutes(ServerState state) {
        this.wallet = state.wallet;
        this.posts = state.posts;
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
}
