/*
 * Kinds of activity entries. Each constant carries a Chinese label that toString returns, so
 * printing a constant shows that label.
 */
package com.lorberen.client.app.bean.Enum;

/**
 * 动态类型
 *
 */
public enum DynamicType {

    ALL("全部动态"),         // 全部动态
    QUESTION("提问"),       // 提问
    ANSWER("回答"),         // 回答
    ARTICLE("帖子"),        // 帖子
    FARM("农场"),          // 农场
    COMMENT("评论");        // 评论

    private final String name;

    DynamicType(String s) {
        name = s;
    }

    @Override
    public String toString() {
        return name;
    }
}
