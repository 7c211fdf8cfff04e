/*
 * Process-wide singleton that wraps one ISimpleLocator and passes its results to registered
 * listeners. onInit must run first to attach the locator, because update and onDestroy use it.
 * update() asks for location permission and then either starts the locator or reports a failure
 * directly. Every result, whether from the locator or from a denied permission, goes through
 * onLocUpdate. That method saves a successful fix to LocateSp or records a stat event on failure,
 * then notifies the listeners.
 */
package com.lorberen.client.app.util;

import android.Manifest;
import android.app.Activity;
import android.util.Log;

import com.tbruyelle.rxpermissions.RxPermissions;
import com.lorberen.client.app.bean.Enum.StatEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import rx.functions.Action1;

public class LocateDaemon implements ISimpleLocator.LocUpdateListener {

    public static final String TAG = "LocateDaemon";

    private static final LocateDaemon ourInstance = new LocateDaemon();

    private ISimpleLocator locator;
    private List<ISimpleLocator.LocUpdateListener> listeners = new ArrayList<>();

    public static LocateDaemon getInstance() {
        return ourInstance;
    }

    private LocateDaemon() {
    }

    public void onInit(ISimpleLocator locator) {
        Log.v(TAG, String.format(Locale.getDefault(), "onInit(ts=%d)", System.currentTimeMillis()));
        this.locator = locator;
        locator.onInit(this);
    }

    public void onDestroy() {
        locator.onDestroy();
    }

    /**
     * RxPermissions emits true only when both location permissions are granted.
     */
    public void update(Activity aty) {
        new RxPermissions(aty).request(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION)
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean granted) {
                        Log.d(TAG, "location permission granted = " + granted);
                        if (granted) {
                            locator.onStart();
                        } else {
                            // A denial is reported like a failed fix, with an empty LocateInfo, so
                            // listeners handle both cases on one path.
                            onLocUpdate(false, "未获定位权限", new LocateInfo());
                        }
                    }
                });
    }

    @Override
    public void onLocUpdate(boolean isSuccess, String errorMsg, LocateInfo info) {
        Log.v(TAG, String.format(Locale.getDefault(), "onLocUpdate(ts=%d): errorMsg = %s, info = %s",
                System.currentTimeMillis(), errorMsg, info));

        // Only successful fixes overwrite the stored location; a failure leaves the previous value
        // in LocateSp.
        if (isSuccess) {
            LocateSp.save(info);
        } else {
            Stat.getInstance().record(StatEvent.LOCATION_NULL);
        }

        // Listeners must not add or remove listeners inside this callback, because the ArrayList
        // iteration would throw ConcurrentModificationException.
        for (ISimpleLocator.LocUpdateListener listener : listeners) {
            listener.onLocUpdate(isSuccess, errorMsg, info);
        }
    }

    public void addUpdateListener(ISimpleLocator.LocUpdateListener listener) {
        listeners.add(listener);
    }

    public void removeUpdateListener(ISimpleLocator.LocUpdateListener listener) {
        listeners.remove(listener);
    }
}
