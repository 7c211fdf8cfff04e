package com.lorberen.client.app.UiBase;

import android.os.Bundle;

import de.greenrobot.event.EventBus;

/**
 * Receives EventBus events (public void onEvent(UiEvent.X)) from creation to destruction, so an
 * event posted while another screen covers this one is not lost (ManageAccountActivity gets
 * PhoneChanged from SetPasswordActivity that way).
 */
public class EventNetActivity extends NetActivity {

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
