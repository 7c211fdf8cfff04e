/*
 * Stores each user's avatar update timestamp in a local ActiveAndroid table keyed by uid: saveList
 * writes a batch in the background, and getTimestamp reads one back, giving 0 when nothing is
 * stored.
 */
package com.lorberen.client.app.bean;

import com.activeandroid.ActiveAndroid;
import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.alibaba.fastjson.annotation.JSONField;

import java.util.List;

public class AvatarUpdate extends Model {

    /**
     * Unique with REPLACE, so saving a row for an existing uid overwrites the earlier row.
     */
    @Column(unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public long uid;

    @JSONField(name = "timeUpdate")
    @Column
    public long ts;

    public static void saveList(final List<AvatarUpdate> avatarUpdates) {
        if (avatarUpdates == null)
            return;
        // Runs on a new thread inside one transaction, so the method returns before any row is
        // written; endTransaction in finally commits only if setTransactionSuccessful was reached.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    ActiveAndroid.beginTransaction();
                    for (AvatarUpdate item : avatarUpdates) {
                        item.save();
                    }
                    ActiveAndroid.setTransactionSuccessful();
                } finally {
                    ActiveAndroid.endTransaction();
                }
            }
        }).start();
    }

    public static long getTimestamp(long uid) {
        try {
            AvatarUpdate result = new Select().from(AvatarUpdate.class).where("uid = ?", uid).executeSingle();
            if (result != null)
                return result.ts;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return 0;
    }
}
