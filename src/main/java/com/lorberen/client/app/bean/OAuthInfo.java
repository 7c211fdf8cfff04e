/*
 * Minimal serializable account built from an OAuthOriginalInfo, copying only name, openId and
 * platform.
 */
package com.lorberen.client.app.bean;

import java.io.Serializable;

/**
 * mini user account
 */
public class OAuthInfo implements Serializable{
    public String name;
    public String openId;
    public String platform;

    public OAuthInfo(){

    }
    public OAuthInfo(OAuthOriginalInfo oAuthOrigin){
        this.name = oAuthOrigin.name;
        this.openId = oAuthOrigin.openId;
        this.platform = oAuthOrigin.platform;
    }
}
