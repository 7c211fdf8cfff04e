/*
 * Post kinds. Each carries a Chinese title, an H5 prefix, the comment URL path taken from the
 * private CommentType, and the ViolateType used when the post is reported.
 */
package com.lorberen.client.app.bean.Enum;

/**
 * friendly for other activity to know which type of post currently is
 * @see com.lorberen.client.app.bean.Enum.QuestionType
 *
 */
public enum PostType {

    QUESTION("问题", "question", CommentType.QUESTION.urlPath, ViolateType.QUESTION),    // 问题
    /**
     * ARTICLE and FARM reuse the question comment path and the QUESTION report type, so their
     * commentUrlPath is "question".
     */
    ARTICLE("帖子", "article", CommentType.QUESTION.urlPath, ViolateType.QUESTION),     // 帖子
    FARM("农场", "farm", CommentType.QUESTION.urlPath, ViolateType.QUESTION),           // 农场
    ANSWER("回答", "answer", CommentType.ANSWER.urlPath, ViolateType.ANSWER),           // 回答
    /**
     * REDENVELOP and ADVERTISE get their own comment paths, "payment/luckymoney" and "ad", but are
     * still reported as ViolateType.QUESTION.
     */
    REDENVELOP("红包", "luckymoney", CommentType.REDENVELOP.urlPath, ViolateType.QUESTION),           // 红包
    ADVERTISE("广告", "ad", CommentType.ADVERTISE.urlPath, ViolateType.QUESTION),           // 广告
    ;

    public final String title; // 中文描述
    public final String h5Prefix;
    public final String commentUrlPath;
    public final ViolateType violateType;

    /**
     * Holds only comment URL paths. Because it is private, callers read a post's commentUrlPath
     * instead.
     */
    private enum CommentType {
        REDENVELOP("payment/luckymoney"), ANSWER("answer"), QUESTION("question"), ADVERTISE("ad");
        public final String urlPath;
        CommentType(String urlPath) {
            this.urlPath = urlPath;
        }
    }

    PostType(String title, String h5Prefix, String urlPath, ViolateType violateType) {
        this.title = title;
        this.h5Prefix = h5Prefix;
        commentUrlPath = urlPath;
        this.violateType = violateType;
    }
}
