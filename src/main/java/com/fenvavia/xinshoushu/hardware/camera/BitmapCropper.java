/*
 * Cuts a bitmap down to the largest square centred in it.
 */
package com.fenvavia.xinshoushu.hardware.camera;

import android.graphics.Bitmap;

/**
 * Crops a photo to its centred square.
 */
final class BitmapCropper {
    private final Bitmap bitmap;

    BitmapCropper(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    Bitmap crop() {
        int side = Math.min(bitmap.getWidth(), bitmap.getHeight());
        // A 400×300 photo gives the 300×300 square starting at x 50, y 0.
        return Bitmap.createBitmap(bitmap, (bitmap.getWidth() - side) / 2, (bitmap.getHeight() - side) / 2, side, side);
    }
}
