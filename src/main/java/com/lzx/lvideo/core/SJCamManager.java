package com.lzx.lvideo.core;

import android.content.Context;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.text.format.Formatter;

import com.lzx.lvideo.VideoPlayerActivity;

import m.rxt.agreementslibrary.WifiHelperKt;

public class SJCamManager {
    private static SJCamera camera;

    /**
     * Binds the process to Wi-Fi and makes the camera at the Wi-Fi's gateway; with no gateway
     * there is no camera.
     */
    public static void initCamera(Context context) {
        WifiHelperKt.bindToWifi(context);
        WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        DhcpInfo dhcp = wifi.getDhcpInfo();
        int gateway = dhcp == null ? 0 : dhcp.gateway;
        camera = gateway == 0 ? null : new SJCamera(Formatter.formatIpAddress(gateway));
    }

    public static boolean hasCamera() {
        return camera != null;
    }

    public static SJCamera getCamera() {
        return camera;
    }

    /**
     * Opens the camera's preview: its live view in the player.
     */
    public static void jumpToControlActivity(Context context) {
        VideoPlayerActivity.open(context, camera.getProtocol().getLiveUrl());
    }
}
