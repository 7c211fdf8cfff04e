// Stand-in for the TinkerPatch hot-patch SDK (not served by any registry; hot patching is not rebuilt): only the members this app calls.
package com.tinkerpatch.sdk;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * There is no patch server: the settings are kept, and a fetch finds no patch.
 */
public class TinkerPatch {
    public static final String TAG = "TinkerPatch";

    private static TinkerPatch instance;

    private final Map<String, String> patchConditions = new HashMap<>();
    private boolean restartOnScreenOff;

    private TinkerPatch() {
    }

    public static synchronized TinkerPatch with() {
        if (instance == null) {
            instance = new TinkerPatch();
        }
        return instance;
    }

    public TinkerPatch setPatchCondition(String key, String value) {
        patchConditions.put(key, value);
        return this;
    }

    public TinkerPatch setPatchRestartOnSrceenOff(boolean restartOnScreenOff) {
        this.restartOnScreenOff = restartOnScreenOff;
        return this;
    }

    public TinkerPatch fetchPatchUpdate(boolean immediately) {
        Log.d(TAG, "fetchPatchUpdate(immediately=" + immediately + ", conditions=" + patchConditions
                + ", restartOnScreenOff=" + restartOnScreenOff + "): no patch");
        return this;
    }
}
