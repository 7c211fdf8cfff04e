/*
 * Plain holder for a question; type defaults to QuestionType.QUESTION, and the string fields start
 * empty rather than null.
 */
package com.lorberen.client.app.bean;

import com.lorberen.client.app.bean.Enum.QuestionType;

public class FQuestion {
    public long qid;
    public QuestionType type = QuestionType.QUESTION;
    public int countAnswer, countComment, voteScore;
    public boolean focused;
    public String focuses = "";
    public String title = "", detail = "", imgUrls = "";

}
