/*
 * Keeps the user's own Profile as a JSON string in SPUtils under "profile". getProfile parses it
 * back or returns null when nothing is stored, putProfile ignores null profiles and those not
 * marked myself, and clearProfile removes the entry.
 */
package com.lorberen.client.app.util;

import com.alibaba.fastjson.JSON;
import com.lorberen.client.app.bean.Profile;
import com.zhy.utils.SPUtils;

/**
 * 用来 转换 profile 的 String 存储模式
 */
public class ProfileUtil {
    public static Profile getProfile() {
        String value = (String) SPUtils.getInstance().get("profile", "");
        if (!StringUtil.isEmpty(value)) {
            return JSON.parseObject(value, Profile.class);
        } else {
            return null;
        }
    }

    public static void putProfile(Profile value) {
        if (value != null && value.myself) {
            String s = JSON.toJSONString(value);
            SPUtils.getInstance().put("profile", s);
        }
    }

    public static void clearProfile() {
        SPUtils.getInstance().remove("profile");
    }

}
