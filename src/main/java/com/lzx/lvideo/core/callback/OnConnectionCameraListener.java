/*
 * Outcome of SJCamera.connection, delivered on the main thread: the camera's info, or a failure.
 */
package com.lzx.lvideo.core.callback;

import com.lzx.lvideo.core.CameraInfoModel;

public interface OnConnectionCameraListener {
    void onConnectionToCameraSuccess(CameraInfoModel model);

    void onConnectionToCameraError();
}
