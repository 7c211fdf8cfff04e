package com.lorberen.client.app.bean.Enum;

import com.lorberen.client.app.http.Api;

/** 获取验证码的类型 */
public enum VerifyCodeType {

    SIGN_UP("register", "/api/sign/verify/check"),                // 注册
    FORGET_PASSWORD("forget", "/api/sign/forget/validate"), // 忘记密码
    RESET_PASSWORD("reset", "/api/sign/forget/password"),   // 重设密码
    BIND_PHONE("bind-phone", "/api/user/bind/phone/validate"), // 绑定手机
    BIND_PHONE_SET_PWD("bind-phone-set-pwd", "/api/user/bind/phone/set/password"), // 绑定手机设置密码
    UPDATE_PHONE("update-phone", "/api/user/update/phone"),
    ;

    private final String name;
    private final String validateApiPath;
    VerifyCodeType(String s, String api) {
        name = s;
        // Each api path is joined to the server address in getValidateApiPath, so every path must
        // start with a slash.
        validateApiPath = api;
    }

    @Override
    public String toString() {
        return name;
    }


    public String getValidateApiPath() {
        return Api.getBaseHost() + validateApiPath;
    }
}
