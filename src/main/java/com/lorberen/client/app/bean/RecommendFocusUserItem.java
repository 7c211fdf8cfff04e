/*
 * A recommended user with id, name and info text; neither constructor sets focused, so it starts
 * false.
 */
package com.lorberen.client.app.bean;

public class RecommendFocusUserItem {
    public long uid;
    public String name;
    public String info;
    public boolean focused;

    public RecommendFocusUserItem() {}

    public RecommendFocusUserItem(long uid, String name, String info) {
        this.uid = uid;
        this.name = name;
        this.info = info;
    }
}
