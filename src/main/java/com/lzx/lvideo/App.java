/*
 * Keeps the running Application in a static field once onCreate has run, so other code can reach
 * it. Whether the user agreed to the privacy policy is stored in the private "app" preferences and
 * reads false until it is set.
 */
package com.lzx.lvideo;

import android.app.Application;
import android.content.SharedPreferences;

public class App extends Application {
    private static App app;

    public static App getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
    }

    private SharedPreferences preferences() {
        return getSharedPreferences("app", MODE_PRIVATE);
    }

    public boolean hasAgreePrivacyPolicy() {
        return preferences().getBoolean("agree_privacy_policy", false);
    }

    public void setAgreePrivacyPolicy(boolean agree) {
        preferences().edit().putBoolean("agree_privacy_policy", agree).apply();
    }
}
