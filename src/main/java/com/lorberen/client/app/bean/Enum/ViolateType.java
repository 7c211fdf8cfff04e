/*
 * Categories of reported items; toString returns each hyphenated tag, e.g. "question-comment" for
 * QUESTION_COMMENT. PostType picks QUESTION or ANSWER from here.
 */
package com.lorberen.client.app.bean.Enum;

/**
 * 针对被举报的单位进行归类
 *
 */
public enum ViolateType {
    QUESTION("question"),                    // 问题
    ANSWER("answer"),                        // 回答
    QUESTION_COMMENT("question-comment"),    // 针对问题的评论
    ANSWER_COMMENT("answer-comment"),       // 针对回答的评论
    MESSAGE("message"),                     // 信息
    PF_COMMENT("product-comment")           // 方案评论
    ;

    private final String name;

    ViolateType(String s) {
        name = s;
    }

    @Override
    public String toString() {
        return name;
    }
}
