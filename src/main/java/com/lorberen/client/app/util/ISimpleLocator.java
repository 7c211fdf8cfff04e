/*
 * Contract for a location source that reports each result, success or failure, to the listener
 * given at init.
 */
package com.lorberen.client.app.util;

public interface ISimpleLocator {

    interface LocUpdateListener {
        void onLocUpdate(boolean isSuccess, String errorMsg, LocateInfo info);
    }

    void onInit(LocUpdateListener listener);

    void onDestroy();

    void onStart();

    boolean hasSuccessDone();
}
