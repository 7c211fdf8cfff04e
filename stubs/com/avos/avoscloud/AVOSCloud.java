// Stand-in for the LeanCloud (avoscloud) SDK (not served by any registry; analytics is not rebuilt): only the members this app calls.
package com.avos.avoscloud;

import android.content.Context;

public class AVOSCloud {
    /**
     * The application context, set by initialize.
     */
    public static Context applicationContext;

    public static void initialize(Context context, String applicationId, String clientKey) {
        applicationContext = context.getApplicationContext();
    }
}
