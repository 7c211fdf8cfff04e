/*
 * Keeps a most-recent-first list of visited items, at most MAX_COUNT, loaded lazily from SPUtils
 * storage as JSON on first access and written back after each put. It holds one entry per qid, and
 * a revisit moves that entry to the front with a fresh time.
 */
package com.lorberen.client.app.bean;

import com.alibaba.fastjson.JSON;
import com.lorberen.client.app.util.StringUtil;
import com.zhy.utils.SPUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BrowsingHistory {
    public static final int MAX_COUNT = 500;

    private static BrowsingHistory ourInstance = new BrowsingHistory();

    public static BrowsingHistory getInstance() {
        return ourInstance;
    }

    private boolean initialized = false;
    private List<Item> items = new ArrayList<>();

    private BrowsingHistory() {

    }

    public int getCount() {
        return getItems().size();
    }

    // 首次访问时从本地存储加载，按访问时间倒序
    public List<Item> getItems() {
        if (!initialized) {
            String result = SPUtils.getInstance().get0("browsing_history", "");
            if (!StringUtil.isEmpty(result)) {
                items = JSON.parseArray(result, Item.class);
                Collections.sort(items, new Comparator<Item>() {
                    @Override
                    public int compare(Item lhs, Item rhs) {
                        // Newest first; timeVisit is in seconds.
                        return (int) (rhs.timeVisit - lhs.timeVisit);
                    }
                });
            }
            initialized = true;
        }

        return items;
    }

    public void put(long qid, int type, String title) {
        Item item = new Item(qid, type, title);
        List<Item> items = getItems();
        // Relies on Item.equals, which compares only qid, so a revisit drops the old entry
        // whatever its type or title.
        items.remove(item);

        // At 500 entries with a new qid, the last and oldest entry is dropped, and the list is
        // back at 500 after the add.
        if (items.size() >= MAX_COUNT) {
            items.remove(items.size() - 1);
        }

        getItems().add(0, item);
        SPUtils.getInstance().put("browsing_history", JSON.toJSONString(getItems()));
    }

    /**
     * Changes only the in-memory list; the next put saves the shorter list.
     */
    public void clear() {
        this.items.clear();
    }

    public static class Item {
        public long qid, timeVisit;
        public int type;
        public String title = "";

        public Item() {

        }

        public Item(long qid, int type, String title) {
            this.qid = qid;
            this.type = type;
            this.title = title;
            this.timeVisit = System.currentTimeMillis() / 1000;
        }

        @Override
        public boolean equals(Object obj) {
            return obj instanceof Item && (qid == ((Item) obj).qid);
        }
    }
}
