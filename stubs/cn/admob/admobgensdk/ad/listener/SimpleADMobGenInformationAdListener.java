// Stand-in for the ADMobGen ad SDK (not served by any registry; ads are not rebuilt): only the members this app calls.
package cn.admob.admobgensdk.ad.listener;

import cn.admob.admobgensdk.ad.information.IADMobGenInformation;

/**
 * ADMobGenInformationAdListener that ignores every callback; subclasses override what they need.
 */
public class SimpleADMobGenInformationAdListener implements ADMobGenInformationAdListener {
    @Override
    public void onADReceiv(IADMobGenInformation adMobGenInformation) {
    }

    @Override
    public void onADExposure(IADMobGenInformation adMobGenInformation) {
    }

    @Override
    public void onADClick(IADMobGenInformation adMobGenInformation) {
    }

    @Override
    public void onADFailed(String error) {
    }

    @Override
    public void onADClose(IADMobGenInformation adMobGenInformation) {
    }

    @Override
    public void onADRenderFailed(IADMobGenInformation adMobGenInformation) {
    }
}
