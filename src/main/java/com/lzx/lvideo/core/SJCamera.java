/*
 * One camera, reached at an address through LYCameraProtocol. connection fetches the camera's info
 * on a new thread and reports success or failure back on the main thread through
 * OnConnectionCameraListener. The static helpers check that the active network is connected Wi-Fi
 * and save the chosen camera model in the "camera" preferences.
 */
package com.lzx.lvideo.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;

import com.lzx.lvideo.core.callback.OnConnectionCameraListener;
import com.lzx.lvideo.ly.LYCameraProtocol;

public class SJCamera {
    private final LYCameraProtocol protocol;

    public SJCamera(String address) {
        protocol = new LYCameraProtocol(address);
    }

    public LYCameraProtocol getProtocol() {
        return protocol;
    }

    public static boolean isConnectionCamWifi(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // False when there is no active network, when it isn't connected, or when it is mobile or
        // any other type than Wi-Fi.
        return info != null && info.isConnected() && info.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static void setUseCameraModel(Context context, String model) {
        context.getSharedPreferences("camera", Context.MODE_PRIVATE).edit().putString("use_camera_model", model).apply();
    }

    /**
     * Asks the camera for its info off the main thread; the listener is called back on the main
     * thread.
     */
    public void connection(Context context, OnConnectionCameraListener listener) {
        // getInfo blocks on the network, so it runs on its own thread, and results are posted to
        // the main looper, where the listener may touch views.
        Handler main = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            try {
                CameraInfoModel model = protocol.getInfo();
                main.post(() -> listener.onConnectionToCameraSuccess(model));
            } catch (Exception e) {
                e.printStackTrace();
                main.post(listener::onConnectionToCameraError);
            }
        }).start();
    }
}
