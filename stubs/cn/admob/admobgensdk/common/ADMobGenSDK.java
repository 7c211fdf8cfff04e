// Stand-in for the ADMobGen ad SDK (not served by any registry; ads are not rebuilt): only the members this app calls.
package cn.admob.admobgensdk.common;

import android.app.Activity;
import android.view.WindowManager;

/**
 * SDK entry point; no ad is served, so only the window helper does anything.
 */
public class ADMobGenSDK {
    private static final ADMobGenSDK INSTANCE = new ADMobGenSDK();

    private ADMobGenSDK() {
    }

    public static ADMobGenSDK instance() {
        return INSTANCE;
    }

    /**
     * Hides the status bar of the activity's window.
     */
    public void fullScreen(Activity activity) {
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
