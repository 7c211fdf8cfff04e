/*
 * Defines event classes, grouped as nested types, that carry UI notifications. Many are empty
 * markers whose type alone is the message, and others carry a single value. DataEventBase gives
 * payload events a public data field typed by UiEventData classes, and NewNotify fills that field
 * from its constructor.
 */
package com.lorberen.client.app.event;

import com.lorberen.client.app.bean.Enum.NotifyModuleType;

public class UiEvent {

    public static class DataEventBase<T> {
        public T data;

    }

    public static class PayResultEvent extends DataEventBase<UiEventData.PayResultData> {

    }

    public static class PhoneChanged {

    }

    public static class Home {
        public static class TimelineHasNew {

        }

        public static class TimelineNoNew {

        }

        public static class NotifyUpdateBadge {

        }
    }

    public static class NewNotify extends DataEventBase<UiEventData.NewNotify> {

        /**
         * Creates the payload itself, so an event built this way never has a null data field.
         */
        public NewNotify(NotifyModuleType moduleType) {
            this.data = new UiEventData.NewNotify();
            data.moduleType = moduleType;
        }
    }

    public static class UnreadCount {
        public int unreadCount;

        public UnreadCount(int unreadCount) {
            this.unreadCount = unreadCount;
        }
    }

    public static class NewPmMessage {
        public long senderUid;

        public NewPmMessage(long senderUid) {
            this.senderUid = senderUid;
        }
    }

    public static class UpdateAvatar {

    }

    public static class UpdateUserInfo {

    }
}
