/*
 * Immutable holder for the camera model name taken from the camera's info reply.
 */
package com.lzx.lvideo.core;

public class CameraInfoModel {
    private final String cameraModel;

    public CameraInfoModel(String cameraModel) {
        this.cameraModel = cameraModel;
    }

    public String getCameraModel() {
        return cameraModel;
    }
}
