package com.lorberen.client.app.bean.Enum;

/** Vote Like Cancel-action target post type */
public enum ZanType {
  REDENVELOP("payment/luckymoney"),
  ADVERTISE("ad"),
  ;

  /**
   * REDENVELOP uses the same payment/luckymoney path as PostType's comment path.
   */
  public final String urlParam;
  ZanType(String urlParam) {
    this.urlParam = urlParam;
  }
}
