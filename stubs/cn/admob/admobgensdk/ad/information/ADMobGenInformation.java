// Stand-in for the ADMobGen ad SDK (not served by any registry; ads are not rebuilt): only the members this app calls.
package cn.admob.admobgensdk.ad.information;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import cn.admob.admobgensdk.ad.listener.ADMobGenInformationAdListener;

/**
 * Loader of information-flow ads. No ad is ever available: each loadAd reports
 * onADFailed("no ad") on the main thread, unless destroy() came first.
 */
public class ADMobGenInformation {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ADMobGenInformationAdListener listener;
    private boolean destroyed;

    public ADMobGenInformation(Activity activity, int adType, int index) {
    }

    public void setListener(ADMobGenInformationAdListener listener) {
        this.listener = listener;
    }

    public void loadAd() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && listener != null) {
                    listener.onADFailed("no ad");
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }
}
