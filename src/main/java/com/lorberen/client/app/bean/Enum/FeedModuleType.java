package com.lorberen.client.app.bean.Enum;

/**
 * Feeds page 所属的模块
 */
public enum FeedModuleType {
  /**
   * Carries no fields; the constant name is its only text.
   */
  TIMELINE, TIMELINE_SINGLE, TOPIC_CONTENT
}
