package com.lorberen.client.app.bean;

public class PostRecommend {
    public long qid;
    public String title, info, thumbnail;
    public boolean top = false;

    /**
     * Strings start empty instead of null, and top starts false.
     */
    public PostRecommend () {
        this.title = "";
        this.info = "";
        this.thumbnail = "";
    }
}
