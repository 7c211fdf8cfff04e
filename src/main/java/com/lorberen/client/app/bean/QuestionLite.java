package com.lorberen.client.app.bean;

import com.alibaba.fastjson.annotation.JSONField;
import com.lorberen.client.app.bean.Enum.QuestionType;

public class QuestionLite {
	public long qid;
	public long timeCreate;
	public int countView;
	public String title;

    /**
     * The JSON key isArticle is read into the QuestionType enum instead of an int.
     */
    @JSONField(name="isArticle")
	public QuestionType qType;

	public int countAnswer;
	public int countFocus;

	public String location;
}
