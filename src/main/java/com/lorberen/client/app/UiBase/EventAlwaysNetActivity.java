package com.lorberen.client.app.UiBase;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

/**
 * Stays registered with EventBus for its whole life, also while a screen it started is on top
 * (PmPreviewsActivity keeps receiving NewPmMessage during a chat).
 */
public class EventAlwaysNetActivity extends NetActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
