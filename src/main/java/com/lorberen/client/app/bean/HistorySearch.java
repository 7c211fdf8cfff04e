/*
 * Stores search keywords as database rows and lists them newest first.
 */
package com.lorberen.client.app.bean;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.query.Select;
import com.lorberen.client.app.util.CollectionUtil;

import java.util.List;

public class HistorySearch extends Model {

    @Column(unique = true, onUniqueConflict = Column.ConflictAction.REPLACE)
    public String text;

    @Column
    public long timestamp;

    public HistorySearch() {
    }

    public HistorySearch(String text) {
        this.text = text;
        // The timestamp is in milliseconds.
        timestamp = System.currentTimeMillis();
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof HistorySearch) {
            HistorySearch otherSearch = (HistorySearch) o;
            // Both text and timestamp must match, so the same keyword saved at two moments is
            // unequal; text must be non-null here.
            if (timestamp == otherSearch.timestamp && text.equals(otherSearch.text)) {
                return true;
            }
        }
        return false;
    }

    public static class Table {

        /**
         * Returns rows ordered by timestamp, newest first; an empty result and a query error both
         * give null rather than an empty list.
         */
        public static List<HistorySearch> getRows() {
            List<HistorySearch> keywords = null;
            try {
                keywords = new Select().from(HistorySearch.class)
                        .orderBy("timestamp DESC")
                        .execute();
                if (CollectionUtil.isEmpty(keywords)) {
                    keywords = null;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return keywords;
        }
    }
}
