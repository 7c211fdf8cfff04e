// Stand-in for the ADMobGen ad SDK (not served by any registry; ads are not rebuilt): only the members this app calls.
package cn.admob.admobgensdk.ad.listener;

import cn.admob.admobgensdk.ad.information.IADMobGenInformation;

public interface ADMobGenInformationAdListener {
    void onADReceiv(IADMobGenInformation adMobGenInformation);

    void onADExposure(IADMobGenInformation adMobGenInformation);

    void onADClick(IADMobGenInformation adMobGenInformation);

    void onADFailed(String error);

    void onADClose(IADMobGenInformation adMobGenInformation);

    void onADRenderFailed(IADMobGenInformation adMobGenInformation);
}
