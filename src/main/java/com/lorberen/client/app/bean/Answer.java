/*
 * Holds one answer as the client sees it: the author, the text, vote and share counters, the
 * viewer's own flags, and its comments, voters and appreciators.
 */
package com.lorberen.client.app.bean;

import java.util.ArrayList;
import java.util.List;

public class Answer {
    public long aid, answererId, timeAnswer;
    public String answererName, signature = "", content, location = "";
    public int myVote, countUp, countDown, status, countShare,
            countFavor, countAppreciate, countEdit;
    public boolean appreciated, favored, myself;
    public String deleteReason;

    /**
     * These lists start empty and preview starts as an empty Preview, so none of them is null
     * before anything is assigned.
     */
    public ArrayList<Comment> comments = new ArrayList<>(0);
    public List<UserLite> votes = new ArrayList<>(0);
    public List<UserLite> appreciates = new ArrayList<>(0);

    public Preview preview = new Preview();

    public static class Preview {
        public String content;
        public String[] pictures;
    }
}
