// Stand-in for the Tencent XG push SDK (not served by any registry; push is not rebuilt): only the members this app calls.
package com.tencent.android.tpush;

/**
 * Result of a push operation; for registration the data is the device token (a String).
 */
public interface XGIOperateCallback {
    void onSuccess(Object data, int flag);

    void onFail(Object data, int errCode, String msg);
}
