/*
 * Writes debug messages to logcat under the tag "Console".
 */
package com.lzx.lvideo.utils;

import android.util.Log;

public class Console {
    public static void log(String message) {
        Log.d("Console", message);
    }
}
