/*
 * Plain holder for an answer's ids, content, image URL string, score and counts.
 */
package com.lorberen.client.app.bean;

public class FAnswer {
    public long qid;
    public long aid;
    public String content;
    public String imgUrls;
    public int voteScore, countComment;
    public boolean favored;

}
