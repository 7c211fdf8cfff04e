/*
 * Keeps an ordered list of names parsed from a comma-joined string and renders it either
 * comma-joined for storage or joined with "、" for display. push adds an item to the front and
 * ignores duplicates, and remove drops the first equal entry.
 */
package com.lorberen.client.app.util;

import com.lorberen.client.app.bean.UserLite;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 该工具类提供了一些组合字符串的逻辑。
 */
public class CombineString {
    public static final String SEPARATOR_STORE = ","; // 存入SP的分隔符
    public static final String SEPARATOR_DISPLAY = "、"; // 展示到UI上的分隔符

    private List<String> mItems = new ArrayList<>();    // 内部字符串数组缓存

    private String toString(String separator, String suffix) {
        StringBuilder s = new StringBuilder("");
        for (int i = 0; i < mItems.size(); i++) {
            s.append(mItems.get(i));
            if (i < mItems.size() - 1) {
                s.append(separator);
            }
        }
        // The count appears only with a non-empty suffix and more than two items, e.g. a, b, c
        // with suffix X gives "a、b、c等3人X", while a, b gives "a、bX".
        if(suffix.length() > 0){
            if(mItems.size() > 2){
                s.append("等");
                s.append(String.valueOf(mItems.size()));
                s.append("人");
            }
            s.append(suffix);
        }
        return s.toString();
    }

    public String toStringDisplay(String suffix) {
        return toString(SEPARATOR_DISPLAY, suffix);
    }

    public String toStringStore() {
        return toString(SEPARATOR_STORE, "");
    }

    public CombineString(String in) {
        // Empty input gives an empty list rather than one empty item, and String.split drops
        // trailing empty strings, so "a,b," yields two items.
        if (in.length() > 0) {
            mItems.addAll(Arrays.asList(in.split(SEPARATOR_STORE)));
        }
    }

    public CombineString push(String item) {
        if (!mItems.contains(item)) {
            mItems.add(0, item);
        }
        return this;
    }

    public CombineString remove(String item) {
        mItems.remove(item);
        return this;
    }

    public static CombineString fromUsers(List<UserLite> users) {
        if (CollectionUtil.isEmpty(users)) {
            // Returns null rather than an empty instance when there are no users, so callers must
            // check for it.
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < users.size(); i++) {
            sb.append(users.get(i).name);
            if (i < users.size() - 1) {
                sb.append(SEPARATOR_STORE);
            }
        }
        return new CombineString(sb.toString());
    }

    public int size() {
        return mItems.size();
    }

    public static int size(String s) {
        return new CombineString(s).size();
    }
}
