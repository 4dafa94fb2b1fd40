/*
 * Shows the camera preview on a surface and drives the camera through the surface lifecycle.
 * Creating the surface opens the camera, the first non-empty size change sets it up and starts a
 * buffered preview, and destroying the surface stops the preview and releases the camera. Each
 * frame goes to the shared preview manager, and its buffer is then queued again for reuse.
 * onResume and onPause only notify the handlers and do not touch the camera.
 */
package com.drasarex.camera.core;

import android.content.Context;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.os.Build;
import android.support.annotation.RequiresApi;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.drasarex.camera.preview.PreviewManager;
import com.drasarex.log.AR3DLibLog;

public class CameraSurfaceView extends SurfaceView implements SurfaceHolder.Callback, Camera.PreviewCallback
{
    private Camera camera;
    private boolean isPreviewing = false;

    public CameraSurfaceView(Context context)
    {
        super(context);
        initSurfaceView(context);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initSurfaceView(context);
    }

    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
        initSurfaceView(context);
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public CameraSurfaceView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes)
    {
        super(context, attrs, defStyleAttr, defStyleRes);
        initSurfaceView(context);
    }

    private void initSurfaceView(Context context)
    {
        getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        getHolder().addCallback(this);
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
        openCamera();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // A zero-sized surface cannot host a preview, so the start waits for a later change with a
        // real size.
        if (width == 0 || height == 0)
        {
            return;
        }
        startPreview(holder, width, height);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        try
        {
            // Handlers are told to stop while the camera is still held; only then is it released.
            stopPreview();
            closeCamera();
        } catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    public void onResume()
    {
        PreviewManager.getInstance().onPreviewResume();
    }

    public void onPause()
    {
        PreviewManager.getInstance().onPreviewPause();
    }

    private boolean openCamera()
    {
        boolean isOpenSucceed = false;
        // A camera that is already open is kept and counts as success; an exception makes the
        // method report failure.
        if (null == camera)
        {
            try
            {
                camera = CameraHolder.instance().open();
                camera.setDisplayOrientation(90);
            } catch (Exception e)
            {
                return isOpenSucceed;
            }
        }
        isOpenSucceed = (null != camera);
        return isOpenSucceed;
    }

    private void startPreview(SurfaceHolder holder, int width, int height)
    {
        // The flag makes repeated size changes start the preview only once; it turns true only
        // after every step succeeds, so a failed start is retried on the next change.
        if (!isPreviewing)
        {
            try
            {
                CameraParameters.setCameraParameters(camera, width, height);
                camera.setPreviewDisplay(holder);
                // With a buffered callback, frames are delivered only into buffers queued by
                // addCallbackBuffer; initCameraBuffer supplies them right after the preview
                // starts.
                camera.setPreviewCallbackWithBuffer(this);
                camera.startPreview();
                initCameraBuffer(camera);
                isPreviewing = true;
                PreviewManager.getInstance().startPreviewHandler(camera);
            } catch (Exception error)
            {
                error.printStackTrace();
            }
            AR3DLibLog.d("HiAR3D=>startPreview");
        }
    }

    private void stopPreview()
    {
        try
        {
            PreviewManager.getInstance().stopPreviewHandler();

            if (null != camera)
            {
                camera.setPreviewCallbackWithBuffer(null);
                camera.stopPreview();
                // Clearing the flag lets a later surface change start the preview again.
                isPreviewing = false;
            }
        } catch (Exception error)
        {
            error.printStackTrace();
        }

        AR3DLibLog.d("HiAR3D=>stopPreview");
    }

    private void closeCamera()
    {
        if (null != camera)
        {
            CameraHolder.instance().release();
            camera = null;
        }
        AR3DLibLog.e("HiAR3D=>closeCamera");
    }

    public void initCameraBuffer(Camera camera)
    {
        Camera.Parameters camParams = camera.getParameters();
        Camera.Size previewSize = camParams.getPreviewSize();
        int previewFrameWidth = previewSize.width;
        int previewFrameHeight = previewSize.height;
        int pixelformat = camParams.getPreviewFormat();
        PixelFormat pixelinfo = new PixelFormat();
        PixelFormat.getPixelFormatInfo(pixelformat, pixelinfo);
        // Size in bytes from the preview size and the format's bit depth: 640 x 480 at 12 bits per
        // pixel gives 640 * 480 * 12 / 8 = 460800.
        int bufSize = previewFrameWidth * previewFrameHeight * pixelinfo.bitsPerPixel / 8;
        // Several buffers let the camera fill one while another is being handled; when none is
        // free, the camera drops that frame.
        int sizeOfBufferQueue = 5;
        for (int i = 0; i < sizeOfBufferQueue; i++)
        {
            camera.addCallbackBuffer(new byte[bufSize]);
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera)
    {
        if (null == data || null == camera)
        {
            return;
        }
        PreviewManager.getInstance().onPreviewFrame(data, camera);
        // The array goes back to the camera's queue and a later frame overwrites it, so a handler
        // that needs the data afterwards must copy it during its callback.
        camera.addCallbackBuffer(data);
    }
}
