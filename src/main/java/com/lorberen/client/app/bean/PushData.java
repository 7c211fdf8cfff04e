package com.lorberen.client.app.bean;

import java.io.Serializable;

public class PushData implements Serializable {
    public String moduleType;
    public int unreadCount;
    public boolean isForce;
    public float appreciateAmount;
    public String message;
    public String type;
    public long qid;
    public long aid;
    public int isArticle;
    public long senderUid;
    public String senderName;

    /**
     * String fields start empty, except senderName, which stays null.
     */
    public PushData() {
        this.moduleType = "";
        this.message = "";
        this.type = "";
    }

    public PushData(PushData src) {
        this.moduleType = src.moduleType;
        this.unreadCount = src.unreadCount;
        this.isForce = src.isForce;
        this.appreciateAmount = src.appreciateAmount;
        this.message = src.message;
        this.type = src.type;
        this.qid = src.qid;
        this.aid = src.aid;
        this.isArticle = src.isArticle;
        this.senderUid = src.senderUid;
        this.senderName = src.senderName;
    }

    @Override
    public String toString() {
        // Formats with the default locale. %b prints isForce as true or false.
        return String.format("PushData: message[%s], isForce[%b], moduleType[%s], unreadCount[%d]", message, isForce, moduleType, unreadCount);
    }
}
