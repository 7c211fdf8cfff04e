/*
 * Serializable topic record: id, title, description, alias name and two int counters, countFocus
 * and countRef.
 */
package com.lorberen.client.app.bean;

import java.io.Serializable;

public class TopicBasic implements Serializable {
    public long id;
    public String title;
    public String description;
    public String aliasName;
    public int countFocus;
    public int countRef;

    public boolean focused; // 我是否已关注当前话题
}
