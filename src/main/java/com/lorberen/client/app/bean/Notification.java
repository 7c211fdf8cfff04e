/*
 * Field holder for one notification, with the ids of the related objects, sender data, and send
 * and receive times.
 */
package com.lorberen.client.app.bean;

public class Notification {

    public long nid;
    public long qid;//问题
    public long aid;//答案
    public long caid;
    public long cqid;
    public long clid;
    public long cadid;
    public long cpid;
    public String message;
    public long repliedCid;
    public String repliedComment;
    public String name;
    public String content;
    public long senderUid;
    public String thumbnail;
    public int isArticle;
    public String refTitle;
    public String type;
    public String url;
    public float amount;
    public long lmcid;
    public long lmid;
    public long adid;
    public long bid;
    public long timeSend;
    public long timeReceive;

    @Override
    public boolean equals(Object o) {
        // Two notifications are equal when their nid matches, whatever the other fields hold.
        if (o instanceof Notification) {
            return ((Notification) o).nid == this.nid;
        }
        return false;
    }

}
