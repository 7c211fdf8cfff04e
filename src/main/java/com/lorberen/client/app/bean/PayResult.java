/*
 * Payment outcomes whose toString gives the display text for each result.
 */
package com.lorberen.client.app.bean;

public enum PayResult {
    SUCCESS("支付成功"),
    FAILED("支付失败"),
    CANCEL("已取消支付"),
    SUSPEND("支付结果确认中");

    private final String name;

    PayResult(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
