package com.lorberen.client.app.bean;

/**
 * Text fields start empty, except deleteReason, which stays null. Timestamps are held as int.
 */
public class QuestionMeta {
	public long qid;
	public long askerId;

	public String askerName = "";
	public String title = "";
	public String detail = "";
	public String signature = "";
	public String location = "";

	public int countView;
	public int countUp;
	public int countDown;
	public int countAppreciate;

	public int countEdit;
	public int countShare;
	public int priority;
	public int timeCreate;
	public int timeUpdate;
	public int status;
	public int countPicture;
	public int countComment;
	public int countFocus;
	public int countAnswer;
	public int isArticle;

	public boolean myself;
	public boolean focused;
	public boolean appreciated;
	public boolean invited;

	public int myVote;

	public String deleteReason;

}
