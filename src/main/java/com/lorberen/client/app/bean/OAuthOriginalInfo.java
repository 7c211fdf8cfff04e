/*
 * Builds a sign-in record from a third-party OAuth result map, reading uid, name, iconurl and
 * gender and computing a request signature.
 */
package com.lorberen.client.app.bean;

import com.umeng.socialize.sina.helper.MD5;

import java.io.Serializable;
import java.util.Map;

/************************************************************************
 * extract info from third-party oauth data map
 ***********************************************************************/
public class OAuthOriginalInfo implements Serializable {

    public String openId;
    public String name;
    public String sex;
    public String avatarUrl;
    public String platform;
    public String signature;

    public static final String MAGIC_NUMBER = "1212";

    public OAuthOriginalInfo(Map<String, String> data, String platform) {
        openId = data.get("uid");
        this.platform = platform;
        name = data.get("name");
        avatarUrl = data.get("iconurl");
        // sex becomes "1" when the gender entry equals the literal shown and "0" for any other
        // value; the gender key must be present, since equals is called on its value.
        sex = data.get("gender").equals("男") ? "1" : "0";
        // The signature is the MD5 hex digest of the sign-in path, the uid and MAGIC_NUMBER,
        // joined in that order; a missing uid is joined as the text null.
        signature = MD5.hexdigest("/api/sign/in/3rd" + data.get("uid") + MAGIC_NUMBER);
    }
}
