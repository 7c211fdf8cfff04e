// Stand-in for the com.zhy utils library (not served by any registry): only the members this app calls.
package com.zhy.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 全局 SharedPreferences 单例。Application 启动时须先调用 {@link #init(Context)}。
 * 值按运行时类型保存，读取时按默认值的类型取出。
 */
public class SPUtils {

    /**
     * 保存在手机里面的文件名
     */
    public static final String FILE_NAME = "share_data";

    private static SPUtils sInstance;

    private final SharedPreferences mSp;

    private SPUtils(Context context) {
        mSp = context.getApplicationContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        sInstance = new SPUtils(context);
    }

    public static SPUtils getInstance() {
        return sInstance;
    }

    public void put(String key, Object value) {
        SharedPreferences.Editor editor = mSp.edit();
        if (value instanceof String) {
            editor.putString(key, (String) value);
        } else if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else {
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }

    public Object get(String key, Object defaultValue) {
        if (defaultValue instanceof String) {
            return mSp.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return mSp.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return mSp.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return mSp.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return mSp.getLong(key, (Long) defaultValue);
        }
        return mSp.contains(key) ? mSp.getAll().get(key) : defaultValue;
    }

    /**
     * 带类型的 get，返回值类型与默认值相同。
     */
    @SuppressWarnings("unchecked")
    public <T> T get0(String key, T defaultValue) {
        return (T) get(key, defaultValue);
    }

    public void remove(String key) {
        mSp.edit().remove(key).apply();
    }

    public void clear(Context context) {
        context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }
}
