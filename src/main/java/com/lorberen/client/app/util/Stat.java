/*
 * Sends each analytics event to both AVAnalytics and MobclickAgent through the IStat interface,
 * using one static instance. init must give it a Context before any record call, since every call
 * passes that field on.
 */
package com.lorberen.client.app.util;

import android.content.Context;
import android.os.Build;

import com.avos.avoscloud.AVAnalytics;
import com.umeng.analytics.MobclickAgent;
import com.lorberen.client.app.bean.Enum.StatEvent;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class Stat implements IStat {
    private static IStat instance = new Stat();
    private Context context;

    @Override
    public void record(StatEvent event) {
        AVAnalytics.onEvent(context, event.toString());
        MobclickAgent.onEvent(context, event.toString());
    }

    @Override
    public void record(StatEvent event, String key, String value) {
        // AVAnalytics receives only the value as its label, while MobclickAgent gets the key-value
        // pair with a numeric value of 0.
        AVAnalytics.onEvent(context, event.toString(), value);

        Map<String, String> data = new HashMap<String, String>();
        data.put(key, value);
        MobclickAgent.onEventValue(context, event.toString(), data, 0);
    }

    @Override
    public void recordMe(StatEvent event, int value) {
        AVAnalytics.onEvent(context, event.toString(), String.valueOf(value));

        Map<String, String> data = new HashMap<String, String>();
        // The map carries the current user's uid from ApiTools, and the int is passed as the
        // event's numeric value.
        data.put("uid", String.valueOf(ApiTools.getInstance().getMe().uid));
        MobclickAgent.onEventValue(context, event.toString(), data, value);
    }

    @Override
    public void recordWithDevice(StatEvent event) {
        AVAnalytics.onEvent(context, event.toString(), getDeviceInfo());

        Map<String, String> data = new HashMap<String, String>();
        data.put("device", getDeviceInfo());
        MobclickAgent.onEventValue(context, event.toString(), data, 0);
    }

    @SuppressWarnings("deprecation")
    private String getDeviceInfo() {
        // This gives, for example, "device=[ApiLevel=23; Brand=x; Model=y]", which is sent both as
        // the label and as the "device" entry.
        return String.format(Locale.getDefault(), "device=[ApiLevel=%d; Brand=%s; Model=%s]", Build.VERSION.SDK_INT, Build.BRAND, Build.MODEL);
    }

    public static IStat getInstance() {
        return instance;
    }

    public void init(Context context) {
        this.context = context;
    }

}
