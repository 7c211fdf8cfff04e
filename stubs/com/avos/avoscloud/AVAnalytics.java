// Stand-in for the LeanCloud (avoscloud) SDK (not served by any registry; analytics is not rebuilt): only the members this app calls.
package com.avos.avoscloud;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Events are kept in memory and logged; nothing is sent. There is no online-config service, so
 * no parameters ever arrive: the listener is not called and every parameter has no value.
 */
public class AVAnalytics {
    public static final String TAG = "AVAnalytics";

    private static final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    public static void onEvent(Context context, String eventId) {
        record(eventId);
    }

    public static void onEvent(Context context, String eventId, String label) {
        record(eventId + " " + label);
    }

    public static void trackAppOpened(Intent intent) {
        record("app_opened " + intent.getAction());
    }

    /**
     * The events recorded so far, oldest first: "eventId" or "eventId label".
     */
    public static List<String> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static void setOnlineConfigureListener(AVOnlineConfigureListener listener) {
        // No data ever arrives, so the listener is never called.
    }

    public static void updateOnlineConfig(Context context) {
        Log.d(TAG, "updateOnlineConfig: no online config service, nothing received");
    }

    public static String getConfigParams(Context context, String key) {
        return null;
    }

    private static void record(String event) {
        events.add(event);
        Log.d(TAG, "event: " + event);
    }
}
