/*
 * What a share was started from; toString returns a Chinese prefix, and several constants share
 * the same plain one.
 */
package com.lorberen.client.app.bean.Enum;

/**
 * 触发分享的类型
 */
public enum ShareType {
  RED_ENVELOPE("分享红包"),
  TOPIC("分享话题"),
  PROFILE("分享"),
  QUESTION("分享内容"),
  ANSWER("分享答案"),
  PF_COLLECTION("分享"),
  PF_BOARD("分享"),
  ;

  private final String name;

  ShareType(String prefix) {
    this.name = prefix;
  }

  @Override
  public String toString() {
    return name;
  }
}
