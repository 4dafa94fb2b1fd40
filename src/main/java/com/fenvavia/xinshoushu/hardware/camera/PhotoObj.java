package com.fenvavia.xinshoushu.hardware.camera;

/**
 * A photo evidence request: the data slot (Cid) the photo goes into and how it is sized.
 */
public class PhotoObj {
    public int Cid;
    public int width = PhotoConfig.DEFAULT_WIDTH;
    public int height = PhotoConfig.DEFAULT_HEIGHT;
    /** Open the capture for editing an earlier photo instead of a new one. */
    public boolean editMode;
    /** In edit mode, still scale to width x height. */
    public boolean fullSize = true;
    /** Crop the photo to a centred square. */
    public boolean crop;

    public PhotoObj(int cid) {
        this.Cid = cid;
    }
}
