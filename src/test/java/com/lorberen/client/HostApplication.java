package com.lorberen.client;

import com.facebook.soloader.SoLoader;
import com.lorberen.client.app.WeplantApplication;

/**
 * How Robolectric hosts the app: SoLoader runs in its test mode (a device has a native library folder, Robolectric
 * has none), then the app starts as it does on a device.
 */
public class HostApplication extends WeplantApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
