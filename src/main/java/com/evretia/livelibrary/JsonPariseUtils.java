package com.evretia.livelibrary;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

public class JsonPariseUtils {
    private static JsonPariseUtils instance;

    public static synchronized JsonPariseUtils getInstance(Context context) {
        if (instance == null) {
            instance = new JsonPariseUtils();
        }
        return instance;
    }

    /**
     * The FBResponse of a live_videos reply, or null when the reply holds no stream_url.
     */
    public FBResponse pariseJson(JSONObject json) {
        String streamUrl = json == null ? null : json.optString("stream_url");
        return TextUtils.isEmpty(streamUrl) ? null : new FBResponse(streamUrl);
    }
}
