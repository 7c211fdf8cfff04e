/*
 * Holds client settings that arrive from the server, and each field keeps its default until a
 * value arrives.
 */
package com.lorberen.client.app.bean;

import com.alibaba.fastjson.annotation.JSONField;

import java.util.ArrayList;

public class AppConfig {
    public boolean clearCacheOfApi;

    public boolean enableWebP = true;
    // 是否在登录时推荐用户
    public boolean recommendUserOnSignUp = true;

    // 发红包时，默认送出的话
    public String defaultLuckyMessage = "恭喜发财，大吉大利！";

    @JSONField(name = "shareLuckyMoneyFormatAndroid")
    public String shareTitleLuckyMoney = "%s在我会种发了一个红包, 快来抢!";

    @JSONField(name = "openedLuckyMoneyFormatAndroid")
    public String shareTitleLuckyMoneyGrabbed = "我在我会种抢到了一个红包, 你也来试试!";

    public ArrayList<String> invitationWords = new ArrayList<>(10);

    /**
     * 10 * 60 evaluates to 600.
     */
    public long touchInterval = 10 * 60;

    /**
     * Static, so it is a fixed constant and not a per-instance setting.
     */
    public static final int videoMaxSecondsByLocal = 600;
}
