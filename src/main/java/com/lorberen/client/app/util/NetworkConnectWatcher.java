/*
 * Watches connectivity-change broadcasts and calls a listener whenever one arrives while NetUtils
 * reports the device connected; disconnects produce no callback. register creates and registers a
 * fresh receiver each time, and unregister removes the latest one, so the two are meant to be
 * called in pairs, register first.
 */
package com.lorberen.client.app.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.zhy.utils.NetUtils;

public class NetworkConnectWatcher {
    private final Context context;
    private final ConnectListener connectListener;
    private NetworkConnectReceiver receiver;

    public static final String RECEIVER_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    public static final String RECEIVER_PERMISSION = "android.permission.ACCESS_NETWORK_STATE";

    public interface ConnectListener {
        void onConnect();
    }

    public NetworkConnectWatcher(Context context, ConnectListener listener) {
        this.context = context;
        connectListener = listener;
    }

    public void register() {
        receiver = new NetworkConnectReceiver();
        IntentFilter filter = new IntentFilter(NetworkConnectWatcher.RECEIVER_ACTION);
        // The permission argument limits delivery to broadcasts from senders holding network-state
        // access.
        context.registerReceiver(receiver, filter, RECEIVER_PERMISSION, null);
    }

    public void unregister() {
        context.unregisterReceiver(receiver);
    }

    /**
     * 广播接收者
     */
    private class NetworkConnectReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // 接收到网络改变广播，判断是否已连网
            String action = intent.getAction();
            // Connection state is queried when the broadcast arrives instead of being read from
            // the intent.
            if (RECEIVER_ACTION.equals(action)) {
                if (NetUtils.isConnected(context)) {
                    connectListener.onConnect();
                }
            }
        }
    }
}
