/*
 * Pin scopes, global or within one category, with Chinese labels returned by toString.
 */
package com.lorberen.client.app.bean.Enum;

public enum StickyType {
    STICKY_GLOBAL("全局置顶"),
    STICKY_LOCAL("分类置顶");
    private String name;
    StickyType(String s) { this.name = s; }
    @Override
    public String toString() {
        return name;
    }
}
