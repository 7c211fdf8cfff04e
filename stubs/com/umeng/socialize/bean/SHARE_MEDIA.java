// Stand-in for the Umeng social SDK (not served by any registry; sign-in and share are not rebuilt): only the members this app calls.
package com.umeng.socialize.bean;

/**
 * The sign-in and share platforms the app offers.
 */
public enum SHARE_MEDIA {
    WEIXIN,
    WEIXIN_CIRCLE,
    QQ,
    QZONE,
    SINA
}
