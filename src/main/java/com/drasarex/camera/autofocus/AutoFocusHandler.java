/*
 * Plugs a periodic autofocus worker into the preview handler callbacks: a start creates and
 * launches a new worker, a stop ends and drops it, and each preview frame hands the worker the
 * current camera.
 */
package com.drasarex.camera.autofocus;

import android.hardware.Camera;

import com.drasarex.camera.preview.IPreviewHandler;
import com.drasarex.log.AR3DLibLog;

public class AutoFocusHandler implements IPreviewHandler
{
    private AutoFocusThread mAutoFocusThread;

    @Override
    public void startPreviewHandler(Camera camera)
    {
        AR3DLibLog.e("========>Open Auto Focus Thread!");
        // A thread can be started only once, so a new worker is made for each start and dropped on
        // stop; a second start while one is running is ignored.
        if (mAutoFocusThread == null)
        {
            mAutoFocusThread = new AutoFocusThread();
            mAutoFocusThread.startAutoFocus();
        }
    }

    @Override
    public void stopPreviewHandler()
    {
        AR3DLibLog.e("========>Close Auto Focus Thread!");
        if (mAutoFocusThread != null)
        {
            mAutoFocusThread.stopAutoFocus();
            mAutoFocusThread = null;
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        if (mAutoFocusThread != null)
        {
            // The worker has no camera until the first frame arrives, so no focus request is sent
            // before then.
            mAutoFocusThread.updateCamera(camera);
        }
    }

    @Override
    public void onPreviewResume()
    {
    }

    @Override
    public void onPreviewPause()
    {
    }

}
