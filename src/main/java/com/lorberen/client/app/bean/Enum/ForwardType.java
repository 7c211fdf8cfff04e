/*
 * Four kinds of forwarded content; toString returns each constant's lowercase English tag, such as
 * "farm" for FARM.
 */
package com.lorberen.client.app.bean.Enum;

public enum ForwardType {
    QUESTION("question"),    // 问题
    ANSWER("answer"),        // 回答
    ARTICLE("article"),     // 帖子
    FARM("farm");           // 农场

    private final String name;

    ForwardType(String s) {
        name = s;
    }

    @Override
    public String toString() {
        return name;
    }
}
