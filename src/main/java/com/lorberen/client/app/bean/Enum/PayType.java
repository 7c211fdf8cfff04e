/*
 * Payment methods; toString returns each lowercase tag, for example "alipay" for ALIPAY.
 */
package com.lorberen.client.app.bean.Enum;

/** 支付方式 */
public enum PayType {
  WALLET("wallet"), ALIPAY("alipay"), WECHAT("wechat"), UNKNOWN("unknown"),;

  private final String name;
  PayType(String name) { this.name = name; }

  @Override
  public String toString() {
    return name;
  }
}
