// Stand-in for the ADMobGen ad SDK (not served by any registry; ads are not rebuilt): only the members this app calls.
package cn.admob.admobgensdk.ad.information;

import android.view.View;

/**
 * One received information-flow ad.
 */
public interface IADMobGenInformation {
    View getInformationAdView();

    void render();

    boolean isDestroy();
}
