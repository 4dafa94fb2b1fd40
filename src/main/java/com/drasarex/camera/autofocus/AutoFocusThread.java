/*
 * Runs a background loop that asks the camera to autofocus about every three seconds, and answers
 * a failed focus by switching to continuous video focus when the camera supports it. The camera
 * comes from outside through updateCamera and is cleared by stopAutoFocus; until it is set, the
 * loop wakes but sends nothing. startAutoFocus must come before stopAutoFocus, and an instance can
 * be started only once.
 */
package com.drasarex.camera.autofocus;

import android.hardware.Camera;

import java.util.List;

public class AutoFocusThread extends Thread implements Camera.AutoFocusCallback
{
    private boolean threadsRunning = false;
    private boolean isFirstTime = true;
    private long lastScan;
    private static final int ENSURE_TIME = 3000;
    private boolean visible = false;
    private Camera mCamera = null;

    public AutoFocusThread()
    {
        setName("AutoFocusThread");
    }

    public void startAutoFocus()
    {
        threadsRunning = true;
        start();

    }

    public void stopAutoFocus()
    {
        threadsRunning = false;
        try
        {
            // The interrupt cuts the current sleep short; the InterruptedException is swallowed in
            // the loop, which then rechecks the flag and exits.
            interrupt();
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }
        mCamera = null;
    }

    public void updateCamera(Camera camera)
    {
        mCamera = camera;
    }

    @Override
    public synchronized void run()
    {
        super.run();
        setName("Autofocus handler");
        long currTime;
        // Example: the first wake after 500 ms finds a gap under 3000 and sends nothing, and the
        // next wake near 3500 ms sends a request. After that, each 3000 ms sleep usually brings
        // one request, but a gap of exactly 3000 ms does not count and waits another cycle.
        lastScan = System.currentTimeMillis();
        while (threadsRunning)
        {
            try
            {

                if (isFirstTime)
                {
                    Thread.sleep(500);
                    isFirstTime = false;
                } else
                {
                    Thread.sleep(3000);
                }

            } catch (InterruptedException e)
            {

            }
            currTime = System.currentTimeMillis();
            // Checking the flag again here keeps a focus request from going out after a stop has
            // woken the sleep.
            if (!visible && currTime - lastScan > ENSURE_TIME && threadsRunning)
            {
                performAutoFocus();
                lastScan = currTime;
            }
            yield();
        }
    }

    public void performAutoFocus()
    {
        // Read once: stopAutoFocus may clear the field, and release the camera, meanwhile.
        Camera camera = mCamera;
        if (camera != null)
        {
            try
            {
                camera.autoFocus(this);
            } catch (Exception ex)
            {
                ex.printStackTrace();
            }
        }
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera)
    {

        // On a failed focus, fall back to continuous video focus when supported
        try
        {
            if (!success && mCamera != null)
            {
                Camera.Parameters camParams = mCamera.getParameters();
                List<String> focusModes = camParams.getSupportedFocusModes();
                if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO))
                    camParams.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
                mCamera.setParameters(camParams);
            }
        } catch (Exception ex)
        {
            ex.printStackTrace();
        }

    }

}
