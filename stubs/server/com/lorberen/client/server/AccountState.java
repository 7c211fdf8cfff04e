// Stand-in for the app's server (which cannot be had), used only by the tests and the start runner: account data
// beyond sign-in: changes of phone and password, and third-party (WeChat / QQ) bindings.
package com.lorberen.client.server;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 账号的内存数据，由 ServerState.accounts 持有。用户的手机号和密码存在 ServerState.User 里，
 * 所以这里的方法都以 ServerState 加锁，与登录、注册的读取互斥。
 */
public class AccountState {

    /** 一个第三方绑定：平台（OAuthPlatformType 的英文名 weixin、qq）、平台上的 openId 和昵称 */
    public static class OpenId {
        public long uid;
        public String platform, openId, name;
    }

    private final ServerState state;
    private final List<OpenId> openIds = new ArrayList<>();

    AccountState(ServerState state) {
        this.state = state;
    }

    /** 把第三方帐号绑定到 uid，取代该用户在这个平台上原有的绑定 */
    public OpenId bindOpenId(long uid, String platform, String openId, String name) {
        synchronized (state) {
            unbindOpenId(uid, platform);
            OpenId bound = new OpenId();
            bound.uid = uid;
            bound.platform = platform;
            bound.openId = openId;
            bound.name = name;
            openIds.add(bound);
            return bound;
        }
    }

    /** @return 是否有这个绑定被解除 */
    public boolean unbindOpenId(long uid, String platform) {
        synchronized (state) {
            boolean removed = false;
            for (Iterator<OpenId> it = openIds.iterator(); it.hasNext(); ) {
                OpenId o = it.next();
                if (o.uid == uid && o.platform.equalsIgnoreCase(platform)) {
                    it.remove();
                    removed = true;
                }
            }
            return removed;
        }
    }

    /** 平台上这个 openid 的绑定，没有时 null */
    public OpenId openIdOf(String platform, String openId) {
        synchronized (state) {
            for (OpenId o : openIds) {
                if (o.platform.equalsIgnoreCase(platform) && o.openId.equals(openId)) {
                    return o;
                }
            }
            return null;
        }
    }

    /** 用户的全部第三方绑定，按绑定先后 */
    public List<OpenId> openIdsOf(long uid) {
        synchronized (state) {
            List<OpenId> list = new ArrayList<>();
            for (OpenId o : openIds) {
                if (o.uid == uid) {
                    list.add(o);
                }
            }
            return list;
        }
    }

    public void setPassword(ServerState.User user, String password) {
        synchronized (state) {
            user.password = password;
        }
    }

    /** @return 是否设置成功；手机号已属于别的用户时不改变并返回 false */
    public boolean setPhone(ServerState.User user, String phone) {
        synchronized (state) {
            ServerState.User owner = state.userOfPhone(phone);
            if (owner != null && owner != user) {
                return false;
            }
            user.phone = phone;
            return true;
        }
    }

    /** @return 密码是否与用户当前的密码相同（没有密码的用户总是 false） */
    public boolean checkPassword(ServerState.User user, String password) {
        synchronized (state) {
            return user.password != null && user.password.equals(password);
        }
    }
}
