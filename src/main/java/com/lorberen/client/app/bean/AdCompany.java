package com.lorberen.client.app.bean;

import java.io.Serializable;

/**
 * 广告公司
 */
public class AdCompany implements Serializable{

    /**点击广告的跳转地址**/
    public String link;
    /**广告图片**/
    public String icon;
    /**广告公司的名称**/
    public String name;

}
