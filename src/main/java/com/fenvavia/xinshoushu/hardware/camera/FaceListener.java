package com.fenvavia.xinshoushu.hardware.camera;

import android.hardware.Camera;

/**
 * Receives the open camera and the faces it detects.
 */
public interface FaceListener {

    void setController(CameraSession cameraController);

    void onFacesDetected(Camera.Face[] faces);
}
