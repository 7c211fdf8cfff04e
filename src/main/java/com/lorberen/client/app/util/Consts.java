package com.lorberen.client.app.util;

public class Consts {

    /**
     * 个人动态的类型（url path 段），与 DynamicType 的顺序一致：全部、提问、回答、帖子、农场、评论
     */
    public static final String[] FEEDS_TYPES = {"all", "question", "answer", "article", "farm", "comment"};

    /**
     * 发布页标题，按 QuestionType 的顺序：问题、帖子、农场
     */
    public static final String[] NEW_CONTENT_TYPES = {"提问题", "发帖子", "发农场"};

    private Consts() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }
}
