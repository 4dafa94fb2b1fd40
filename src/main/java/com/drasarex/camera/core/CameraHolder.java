package com.drasarex.camera.core;

import android.hardware.Camera;

/**
 * Holds the one open camera of the process: the back camera if there is one, else the first.
 */
public class CameraHolder
{
    private static CameraHolder sHolder;
    private Camera mCamera;

    public static synchronized CameraHolder instance()
    {
        if (sHolder == null)
            sHolder = new CameraHolder();
        return sHolder;
    }

    /**
     * Opens the camera, or returns the one already open. Throws RuntimeException when the camera
     * cannot be opened.
     */
    public synchronized Camera open()
    {
        if (mCamera == null)
        {
            mCamera = Camera.open();
            if (mCamera == null && Camera.getNumberOfCameras() > 0)
                mCamera = Camera.open(0);
        }
        return mCamera;
    }

    public synchronized void release()
    {
        if (mCamera != null)
        {
            mCamera.release();
            mCamera = null;
        }
    }
}
