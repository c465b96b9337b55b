/*
 * Builds the camera's HTTP URLs from host and port 8192 and fetches its info. getInfo makes one
 * blocking GET of /info with 5-second connect and read limits, reads the whole body, parses it as
 * UTF-8 JSON and returns its "model"; SJCamera.connection calls it on a worker thread, and the
 * live URL goes to the video player.
 */
package com.lzx.lvideo.ly;

import com.lzx.lvideo.core.CameraInfoModel;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * The camera's protocol: plain HTTP to the camera at its address. The info request answers JSON
 * with the camera's model under "model"; the live view is a video over HTTP.
 */
public class LYCameraProtocol {
    public static final int PORT = 8192;
    public static final String INFO_PATH = "/info";
    public static final String LIVE_PATH = "/live.mp4";
    private static final int TIMEOUT_MS = 5000;

    private final String host;

    public LYCameraProtocol(String host) {
        this.host = host;
    }

    private String url(String path) {
        return "http://" + host + ":" + PORT + path;
    }

    public String getLiveUrl() {
        return url(LIVE_PATH);
    }

    public CameraInfoModel getInfo() throws IOException, JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url(INFO_PATH)).openConnection();
        connection.setConnectTimeout(TIMEOUT_MS);
        connection.setReadTimeout(TIMEOUT_MS);
        try {
            // Any status but 200, 204 and redirects included, becomes an IOException that names
            // the status.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new IOException("camera answered " + connection.getResponseCode());
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[1024];
                // Copies until read returns -1 at the end of the stream; the 1024-byte buffer
                // bounds each chunk, not the body.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    body.write(buffer, 0, n);
                }
            }
            JSONObject info = new JSONObject(body.toString(StandardCharsets.UTF_8.name()));
            // getString throws JSONException when "model" is missing, and SJCamera.connection
            // reports that as a failed connection.
            return new CameraInfoModel(info.getString("model"));
        } finally {
            // Runs after success and after any exception, so the connection is always released.
            connection.disconnect();
        }
    }
}
