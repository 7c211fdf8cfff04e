/*
 * Detects a vendor ROM by a case-insensitive substring test on Build.DISPLAY, treating a null
 * display as no match.
 */
package com.lorberen.client.app.util;

import android.os.Build;

public class RomUtils {

    private RomUtils() {
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * 魅族 Flyme 系统：版本号里带有 "Flyme"
     */
    public static boolean isFlyme() {
        return Build.DISPLAY != null && Build.DISPLAY.toLowerCase().contains("flyme");
    }
}
