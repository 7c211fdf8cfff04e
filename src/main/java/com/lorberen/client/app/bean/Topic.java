package com.lorberen.client.app.bean;

import java.io.Serializable;

/**
 * 话题：TopicBasic 的字段加上话题 id（tid）
 */
public class Topic extends TopicBasic implements Serializable {
    public long tid;

    public Topic() { }

    /**
     * Only tid and title are known from a TopicLite; counts and focus state stay at their
     * defaults until the topic is loaded.
     */
    public Topic(TopicLite t) {
        this.tid = t.tid;
        this.title = t.title;
    }
}
