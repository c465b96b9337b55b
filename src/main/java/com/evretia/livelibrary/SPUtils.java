/*
 * Reads and writes strings in the app-private preferences file "live" through one eagerly made
 * singleton; each call looks the file up from the context it is given.
 */
package com.evretia.livelibrary;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtils {
    private static final SPUtils instance = new SPUtils();

    public static SPUtils getInstance() {
        return instance;
    }

    private SharedPreferences preferences(Context context) {
        return context.getSharedPreferences("live", Context.MODE_PRIVATE);
    }

    /**
     * The saved value, or null when it was never saved.
     */
    public String getData(String key, Context context) {
        return preferences(context).getString(key, null);
    }

    public void putData(String key, String value, Context context) {
        // apply() updates memory at once and writes to disk in the background, so a getData that
        // follows sees the new value.
        preferences(context).edit().putString(key, value).apply();
    }
}
