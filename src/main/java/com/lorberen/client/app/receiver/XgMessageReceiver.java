/*
 * Handles callbacks from the XG push library. Only pass-through text messages are acted on: their
 * custom content is parsed from JSON into PushData and handed to WeplantPush.onData with the
 * receiving context. Shown notifications are only logged, and the register, unregister, tag and
 * click callbacks do nothing.
 */
package com.lorberen.client.app.receiver;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;
import com.lorberen.client.app.bean.PushData;
import com.lorberen.client.app.util.StringUtil;
import com.lorberen.client.app.util.WeplantPush;
import com.zhy.utils.L;

public class XgMessageReceiver extends XGPushBaseReceiver {
    public static final String TAG = "xgpush-MessageReceiver";


    @Override
    public void onRegisterResult(Context context, int errorCode, XGPushRegisterResult message) {
    }


    @Override
    public void onTextMessage(Context context, XGPushTextMessage message) {
        L.d(TAG, "透传消息: " + message.toString());

        String customContent = message.getCustomContent();
        // A message without custom content stops here, so nothing is parsed or dispatched.
        if (StringUtil.isEmpty(customContent)) return;

        // fastjson maps the JSON fields of the custom content onto a new PushData instance.
        PushData data = JSON.parseObject(customContent, PushData.class);
        L.d(TAG, data.toString());

        WeplantPush.onData(context, data);
    }

    @Override
    public void onNotifactionClickedResult(Context context, XGPushClickedResult message) {
    }


    @Override
    public void onNotifactionShowedResult(Context context, XGPushShowedResult message) {
        // Logging is skipped when the library passes a null context or result.
        if (context == null || message == null) return;
        L.d(TAG, "onNotify(): " + message.toString());
    }


    @Override
    public void onUnregisterResult(Context context, int errorCode) {
    }


    @Override
    public void onSetTagResult(Context context, int errorCode, String tagName) {
    }


    @Override
    public void onDeleteTagResult(Context context, int errorCode, String tagName) {
    }

}
