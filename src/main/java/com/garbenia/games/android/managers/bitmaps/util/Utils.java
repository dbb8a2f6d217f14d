/*
 * Compares the device's API level with Honeycomb or Jelly Bean to tell whether it runs that
 * release or newer.
 */
package com.garbenia.games.android.managers.bitmaps.util;

import android.os.Build;

/**
 * Android version checks.
 */
public class Utils {

    public static boolean hasHoneycomb() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }

    public static boolean hasJellyBean() {
        // Uses >=, so any later release also returns true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}
