package com.fenvavia.xinshoushu.hardware.camera;

/**
 * How a captured photo of a control is loaded (CameraLauncher.loadBitmap): the request's values,
 * or defaults (new photo, full size 1280x960, no crop) when there is none.
 */
public class PhotoConfig {
    static final int DEFAULT_WIDTH = 1280;
    static final int DEFAULT_HEIGHT = 960;
    private final boolean editMode;
    private final boolean fullSize;
    private final int width;
    private final int height;
    private final boolean crop;

    public PhotoConfig(PhotoObj photo) {
        if (photo == null) {
            editMode = false;
            fullSize = true;
            width = DEFAULT_WIDTH;
            height = DEFAULT_HEIGHT;
            crop = false;
        } else {
            editMode = photo.editMode;
            fullSize = photo.fullSize;
            width = photo.width;
            height = photo.height;
            crop = photo.crop;
        }
    }

    public boolean isEditMode() {
        return editMode;
    }

    public boolean isFullSize() {
        return fullSize;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean shouldCrop() {
        return crop;
    }
}
