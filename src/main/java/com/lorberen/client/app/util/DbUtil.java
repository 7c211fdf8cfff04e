/*
 * Database helpers: an increasing serial number and a whole-table delete.
 */
package com.lorberen.client.app.util;

import com.activeandroid.Model;
import com.activeandroid.query.Delete;
import com.zhy.utils.L;

/**
 * 数据库类,包括表操作和其他额外的底层支持
 */
public class DbUtil {
    public static final String TAG = "DbUtil";

    /**
     * Seeded with the clock at class load and raised by one per call, so numbers grow within a
     * run.
     */
    private static long uuid = System.currentTimeMillis();

    /**
     * 产生一个 uuid 全局唯一流水号.
     */
    public static long generateUuid() {
        uuid++;
        L.v(TAG, "generateUuid = " + uuid);
        return uuid;
    }

    public static void cleanTable(Class<? extends Model> t) {
        new Delete().from(t).execute();
    }

}
