/*
 * Callback that receives one PayResult.
 */
package com.lorberen.client.app.bean;

public interface PayResultListener {
    void onPayResult(PayResult payResult);
}
