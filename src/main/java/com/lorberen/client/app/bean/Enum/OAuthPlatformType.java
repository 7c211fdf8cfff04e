/*
 * Third-party login platforms; each has an English tag returned by toString and a Chinese name
 * returned by toLocalString.
 */
package com.lorberen.client.app.bean.Enum;

/** 第三方登录平台 */
public enum  OAuthPlatformType {

    WEIXIN("weixin", "微信"),
    QQ("qq", "QQ"),
    UNKNOW("unknow", "unknow");

    private final String name;
    private final String nameLocal;
    OAuthPlatformType(String nameEn, String nameLocal) {
        this. name = nameEn;
        this.nameLocal = nameLocal;
    }

    /**
     * 平台英文名
     */
    @Override
    public String toString() {
        return name;
    }

    /** 平台中文名 */
    public String toLocalString() {
        return nameLocal;
    }

    /**
     * Matching ignores case, so "WeiXin" gives WEIXIN and any other string gives UNKNOW; null
     * throws when equalsIgnoreCase is called on it.
     */
    public static OAuthPlatformType from(String platform) {
        if (platform.equalsIgnoreCase("weixin")) {
            return WEIXIN;
        } else if (platform.equalsIgnoreCase("qq")) {
            return QQ;
        } else {
            return UNKNOW;
        }
    }
}
