// Stand-in for the LeanCloud (avoscloud) SDK (not served by any registry; analytics is not rebuilt): only the members this app calls.
package com.avos.avoscloud;

import org.json.JSONObject;

/**
 * Called when online parameters arrive.
 */
public interface AVOnlineConfigureListener {
    void onDataReceived(JSONObject data);
}
