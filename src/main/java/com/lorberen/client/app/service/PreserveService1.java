package com.lorberen.client.app.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Service with no logic of its own. onBind throws UnsupportedOperationException, so it cannot
 * serve a binding.
 */
public class PreserveService1 extends Service {
    public PreserveService1() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }
}
