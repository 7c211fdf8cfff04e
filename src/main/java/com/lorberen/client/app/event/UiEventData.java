/*
 * Holds the payloads for UI events' data field: a payment result, or the module type of a new
 * notification.
 */
package com.lorberen.client.app.event;

import com.lorberen.client.app.bean.Enum.NotifyModuleType;
import com.lorberen.client.app.bean.PayResult;

public class UiEventData {
    public static class PayResultData {
        public PayResult payResult;
    }

    public static class NewNotify {
        public NotifyModuleType moduleType;
    }
}
