/*
 * Wraps the WeChat open SDK for in-app payment. The constructor creates an IWXAPI bound to the
 * application context and registers the app id. doPay turns a server-prepared payment payload into
 * a PayReq and sends it to the WeChat app. isAvaliable gates payment on the API level the
 * installed app reports.
 */
package com.lorberen.client.app.util;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.lorberen.client.app.WeplantApplication;
import com.lorberen.client.app.bean.ApiData;

/**
 * 微信支付,WeChatPay
 */
public class WxpayHelper {
    private IWXAPI mWxApi;

    public WxpayHelper() {
        mWxApi = WXAPIFactory.createWXAPI(WeplantApplication.getInstance(), "YOUR_WECHAT_APP_ID");
        mWxApi.registerApp("YOUR_WECHAT_APP_ID");
    }

    /**
     * Only appId and extData are set here; the other six fields are copied unchanged from the
     * server payload, so each of them must already be filled in.
     */
    public void doPay(ApiData.PayPrepareWxpay wxpay) {
        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = wxpay.partnerid;
        req.prepayId = wxpay.prepayid;
        req.nonceStr = wxpay.noncestr;
        req.timeStamp = wxpay.timestamp;
        req.packageValue = wxpay.packageValue;
        req.sign = wxpay.sign;
        req.extData = "app data";

        mWxApi.sendReq(req);
    }


    /**
     * Returns true only when getWXAppSupportAPI reports a level at or above the threshold below.
     */
    public boolean isAvaliable() {
        int wxSdkVersion = mWxApi.getWXAppSupportAPI();
        // 支付所需的最低微信 SDK 版本
        if (wxSdkVersion >= 570425345) {
            return true;
        } else {
            return false;
        }
    }
}
