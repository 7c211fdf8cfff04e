/*
 * Plain field holder for one reply, with counters, the ids of the related answer, question and
 * comment, and an int isArticle flag.
 */
package com.lorberen.client.app.bean;

public class MyReply {
    public int answerTime;
    public int countComment;
    public String name;
    public String refTitle;
    public String refContent;
    public int countUp;
    public String location;
    public String timeAnswer;
    public int aid;
    public int uid;
    public int countDown;
    public String thumbnail;
    public int countFavor;
    public String content;
    public int commentTime;
    public int qid;
    public int cid;
    public int countShare;
    public int countAppreciate;
    public int focusTime;
    public int isArticle;
}
