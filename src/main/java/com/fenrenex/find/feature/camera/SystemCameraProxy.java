package com.fenrenex.find.feature.camera;

/**
 * What SystemCameraCore hands its results to.
 */
public class SystemCameraProxy {

    /**
     * onSuccess gets the picture's path, onFail a message.
     */
    public interface CameraResult {
        void onSuccess(String path);

        void onFail(String msg);
    }
}
