/*
 * Minimal serializable topic with id and title. Neither constructor sets count, so it starts at 0.
 */
package com.lorberen.client.app.bean;

import java.io.Serializable;

/**
 * 轻量级 Topic 数据模型
 */
public class TopicLite implements Serializable {
  public long tid;
  public String title;
  public int count;

  public TopicLite() { }
  public TopicLite(long tid, String title) {
    this.tid = tid;
    this.title = title;
  }
}
