/*
 * Callbacks a preview handler receives: start and stop with a camera, every frame, resume and
 * pause.
 */
package com.drasarex.camera.preview;

import android.hardware.Camera;

public interface IPreviewHandler
{
    void startPreviewHandler(Camera camera);

    void stopPreviewHandler();

    void onPreviewFrame(final byte[] data, final Camera camera);

    void onPreviewResume();

    void onPreviewPause();
}
