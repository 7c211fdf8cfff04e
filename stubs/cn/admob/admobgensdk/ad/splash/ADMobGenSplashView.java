// Stand-in for the ADMobGen ad SDK (not served by any registry; ads are not rebuilt): only the members this app calls.
package cn.admob.admobgensdk.ad.splash;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.widget.FrameLayout;

import cn.admob.admobgensdk.ad.listener.ADMobGenSplashAdListener;

/**
 * Splash ad container. No ad is ever available: each loadAd reports onADFailed("no ad") on the
 * main thread, unless destroy() came first; the view stays empty.
 */
public class ADMobGenSplashView extends FrameLayout {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ADMobGenSplashAdListener listener;
    private boolean destroyed;

    public ADMobGenSplashView(Activity activity, double heightRatio, int index) {
        super(activity);
    }

    /**
     * Immersive: the ad would draw under the system bars.
     */
    public void setImmersive(boolean immersive) {
        setFitsSystemWindows(!immersive);
    }

    public void setListener(ADMobGenSplashAdListener listener) {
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
