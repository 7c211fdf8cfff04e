// Stand-in for the tbruyelle RxPermissions library (not served by any registry): only the members this app calls.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

import rx.Emitter;
import rx.Observable;
import rx.functions.Action1;

/**
 * Emits one Boolean per request: true only if every permission is granted. Missing permissions
 * are requested through a headless support fragment (FragmentActivity requests them with
 * ActivityCompat and hands the result back to that fragment). Other activities get the current
 * state only.
 */
public class RxPermissions {
    static final String TAG = "RxPermissions";

    private final Activity activity;

    public RxPermissions(@NonNull Activity activity) {
        this.activity = activity;
    }

    public Observable<Boolean> request(final String... permissions) {
        return Observable.create(new Action1<Emitter<Boolean>>() {
            @Override
            public void call(final Emitter<Boolean> emitter) {
                List<String> missing = new ArrayList<>();
                for (String permission : permissions) {
                    if (ContextCompat.checkSelfPermission(activity, permission)
                            != PackageManager.PERMISSION_GRANTED) {
                        missing.add(permission);
                    }
                }
                // Before API 23 permissions are fixed at install time, so a missing one stays missing.
                if (missing.isEmpty() || Build.VERSION.SDK_INT < Build.VERSION_CODES.M
                        || !(activity instanceof FragmentActivity)) {
                    emit(emitter, missing.isEmpty());
                    return;
                }
                getFragment((FragmentActivity) activity).request(
                        missing.toArray(new String[missing.size()]), new ResultListener() {
                            @Override
                            public void onResult(boolean granted) {
                                emit(emitter, granted);
                            }
                        });
            }
        }, Emitter.BackpressureMode.BUFFER);
    }

    private static void emit(Emitter<Boolean> emitter, boolean granted) {
        emitter.onNext(granted);
        emitter.onCompleted();
    }

    private static RxPermissionsFragment getFragment(FragmentActivity activity) {
        FragmentManager fm = activity.getSupportFragmentManager();
        RxPermissionsFragment fragment = (RxPermissionsFragment) fm.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new RxPermissionsFragment();
            fm.beginTransaction().add(fragment, TAG).commitNowAllowingStateLoss();
        }
        return fragment;
    }

    interface ResultListener {
        void onResult(boolean granted);
    }

    /**
     * Headless fragment that owns the system permission requests; each request gets its own code
     * (FragmentActivity allows only the lower 8 bits).
     */
    public static class RxPermissionsFragment extends Fragment {
        private final List<ResultListener> pending = new ArrayList<>();

        public RxPermissionsFragment() {
            setRetainInstance(true);
        }

        void request(String[] permissions, ResultListener listener) {
            int requestCode = pending.indexOf(null);
            if (requestCode < 0) {
                requestCode = pending.size();
                pending.add(listener);
            } else {
                pending.set(requestCode, listener);
            }
            requestPermissions(permissions, requestCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                               @NonNull int[] grantResults) {
            if (requestCode < 0 || requestCode >= pending.size() || pending.get(requestCode) == null) {
                return;
            }
            ResultListener listener = pending.get(requestCode);
            pending.set(requestCode, null);
            // An empty result means the request was interrupted, which counts as denied.
            boolean granted = grantResults.length > 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                }
            }
            listener.onResult(granted);
        }
    }
}
