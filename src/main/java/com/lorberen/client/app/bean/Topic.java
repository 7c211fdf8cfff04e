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

    /**
     * tid 相同即同一话题：列表中的、标签上的和按 id 取来的话题是不同的对象，按它找行和标签（indexOf、findViewWithTag）
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof Topic && ((Topic) o).tid == tid;
    }

    @Override
    public int hashCode() {
        return (int) (tid ^ (tid >>> 32));
    }
}
