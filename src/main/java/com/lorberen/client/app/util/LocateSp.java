/*
 * Persists the last known LocateInfo as a JSON string under one SharedPreferences key and reads it
 * back.
 */
package com.lorberen.client.app.util;

import com.alibaba.fastjson.JSON;
import com.zhy.utils.SPUtils;

import java.util.Locale;

public class LocateSp {

    public static final String SP_LOC_INFO = "location_info";

    public static void save(LocateInfo info) {
        SPUtils.getInstance().put(SP_LOC_INFO, JSON.toJSONString(info));
    }

    public static LocateInfo get() {
        String jsonStr = SPUtils.getInstance().get0(SP_LOC_INFO, "");
        // If nothing is stored, this returns a fresh LocateInfo with empty strings and 0.0
        // coordinates.
        if (StringUtil.isEmpty(jsonStr)) {
            return new LocateInfo();
        } else {
            return JSON.parseObject(jsonStr, LocateInfo.class);
        }
    }

    public static String getCoordinateJoined() {
        LocateInfo info = get();
        // Latitude comes first. %s prints each double through toString, giving for example
        // "31.2,121.5", or "0.0,0.0" when nothing is saved.
        return String.format(Locale.getDefault(), "%s,%s", info.latitude, info.longitude);
    }
}
