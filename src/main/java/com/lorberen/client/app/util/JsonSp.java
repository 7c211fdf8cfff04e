/*
 * Wraps a JSONObject stored as one string entry in SharedPreferences. The constructor reads and
 * parses that entry, setValue changes only the in-memory object, and flush() writes it back.
 */
package com.lorberen.client.app.util;

import com.zhy.utils.SPUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared preference 字符串的封装
 */
public class JsonSp {

    private JSONObject jso;
    private String spEntryName;

    public JsonSp(String sharedPrefName) {
        jso = StringUtil.makeJso((String) SPUtils.getInstance().get(sharedPrefName, ""));
        spEntryName = sharedPrefName;
    }

    public void setValue(String key, Object value) {
        try {
            jso.put(key, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing key returns an empty string instead of throwing.
     */
    public String getValue(String key) {
        try {
            return jso.getString(key);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return "";
    }

    /**
     * 存入 SP
     */
    public void flush() {
        SPUtils.getInstance().put(spEntryName, jso.toString());
    }
}
