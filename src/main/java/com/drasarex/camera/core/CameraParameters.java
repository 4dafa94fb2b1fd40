package com.drasarex.camera.core;

import android.graphics.ImageFormat;
import android.hardware.Camera;

import java.util.List;

/**
 * Camera settings for the recognition preview: NV21 frames, the preview size nearest to the
 * view's shape, and continuous focus where the camera has it.
 */
public class CameraParameters
{
    /**
     * width and height are the view's; the display is turned by 90 degrees, so the preview's
     * long side is matched to the view's long side.
     */
    public static void setCameraParameters(Camera camera, int width, int height)
    {
        Camera.Parameters params = camera.getParameters();
        Camera.Size size = bestPreviewSize(params.getSupportedPreviewSizes(), Math.max(width, height), Math.min(width, height));
        if (size != null)
            params.setPreviewSize(size.width, size.height);
        params.setPreviewFormat(ImageFormat.NV21);
        List<String> focusModes = params.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE))
            params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        camera.setParameters(params);
    }

    /**
     * The size whose aspect ratio is nearest to longSide:shortSide; of equal ratios, the one
     * nearest in area.
     */
    private static Camera.Size bestPreviewSize(List<Camera.Size> sizes, int longSide, int shortSide)
    {
        if (sizes == null || sizes.isEmpty())
            return null;
        double target = (double) longSide / shortSide;
        Camera.Size best = null;
        double bestRatioDiff = Double.MAX_VALUE;
        long bestAreaDiff = Long.MAX_VALUE;
        for (Camera.Size size : sizes)
        {
            double ratioDiff = Math.abs((double) Math.max(size.width, size.height) / Math.min(size.width, size.height) - target);
            long areaDiff = Math.abs((long) size.width * size.height - (long) longSide * shortSide);
            if (ratioDiff < bestRatioDiff - 0.01 || (Math.abs(ratioDiff - bestRatioDiff) <= 0.01 && areaDiff < bestAreaDiff))
            {
                best = size;
                bestRatioDiff = ratioDiff;
                bestAreaDiff = areaDiff;
            }
        }
        return best;
    }
}
