/*
 * Content kinds with a Chinese name from toString, an English name from toStringEn, and an iconId,
 * which is 0 for every constant.
 */
package com.lorberen.client.app.bean.Enum;

public enum QuestionType {
    QUESTION("问题", "question", 0),
    ARTICLE("帖子", "article", 0),
    FARM("农场", "farm", 0);

    private final String name;
    private final String nameEn;
    public final int iconId;

    QuestionType(String name, String nameEn, int iconId) {
        this.name = name;
        this.nameEn = nameEn;
        this.iconId = iconId;
    }

    @Override
    public String toString() {
        return name;
    }

    public String toStringEn() {
        return nameEn;
    }

    /**
     * Maps 0, 1 and 2 to QUESTION, ARTICLE and FARM; default shares the case 0 branch, so 7 or -1
     * also gives QUESTION.
     */
    public static QuestionType fromInt(int num) {
        QuestionType v;
        switch (num) {
            default:
            case 0: v = QUESTION; break;
            case 1: v = ARTICLE; break;
            case 2: v = FARM; break;
        }
        return v;
    }
}
