package com.pelrofen.scanner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the vendor's document-scanner engine (a native library with a Java facade
 * {@code com.pelrofen.scanner.ScannerEngine}; no registry serves it). It holds only the members
 * that ImageScannerActivity, ImageEditView and ICCardUtil call, done plainly with
 * android.graphics: images and thread contexts are int handles (positive; -1 on failure), the
 * edge detection finds the box of pixels that differ from the border colour, trimming warps the
 * quadrilateral onto a rectangle, enhancement does grey and black-and-white only.
 * The app-key check ({@link #initEngine}) always refuses: this stand-in has no licence.
 */
public final class ScannerEngine {

    /** initEngine: the app key was not accepted. */
    public static final int ERROR_APP_KEY = -1;

    /** enhanceImage modes that change pixels; other modes leave the image as it is. */
    public static final int ENHANCE_MODE_GRAY = 2;
    public static final int ENHANCE_MODE_BLACK_WHITE = 3;

    private static final Map<Integer, Bitmap> sImages = new HashMap<Integer, Bitmap>();
    private static final Set<Integer> sContexts = new HashSet<Integer>();
    private static int sNextHandle = 1;

    private ScannerEngine() {
    }

    /** Licence check of the app key. Always refuses. */
    public static int initEngine(Context context, String appKey) {
        return ERROR_APP_KEY;
    }

    public static synchronized int initThreadContext() {
        int ctx = sNextHandle++;
        sContexts.add(ctx);
        return ctx;
    }

    public static synchronized int destroyThreadContext(int ctx) {
        return sContexts.remove(ctx) ? 0 : -1;
    }

    public static int decodeImageS(String path) {
        Bitmap bitmap = path == null ? null : BitmapFactory.decodeFile(path);
        if (bitmap == null) {
            return -1;
        }
        synchronized (ScannerEngine.class) {
            int img = sNextHandle++;
            sImages.put(img, bitmap);
            return img;
        }
    }

    public static synchronized int releaseImageS(int img) {
        Bitmap bitmap = sImages.remove(img);
        if (bitmap == null) {
            return -1;
        }
        bitmap.recycle();
        return 0;
    }

    public static int encodeImageS(int img, String path, int quality) {
        Bitmap bitmap = image(img);
        if (bitmap == null) {
            return -1;
        }
        return write(bitmap, path, quality);
    }

    /** Scales and rotates (degrees clockwise) the image file src into dst as JPEG. */
    public static int scaleImage(String src, String dst, float scale, int rotateDeg, int quality) {
        Bitmap bitmap = BitmapFactory.decodeFile(src);
        if (bitmap == null || scale <= 0) {
            return -1;
        }
        Matrix m = new Matrix();
        m.postScale(scale, scale);
        m.postRotate(rotateDeg % 360);
        Bitmap out = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
        return write(out, dst, quality);
    }

    /**
     * Finds the document as the bounding box of the pixels that differ from the mean colour of the
     * image border. Returns 1 with corners (clockwise from top-left, image pixels), or 0 when there
     * is no such box inside the image.
     */
    public static int detectImageS(int ctx, int img, int[] corners, int mode) {
        Bitmap bitmap = image(img);
        if (!hasContext(ctx) || bitmap == null || corners == null || corners.length < 8) {
            return -1;
        }
        float f = Math.min(1f, 256f / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        int w = Math.max(1, Math.round(bitmap.getWidth() * f));
        int h = Math.max(1, Math.round(bitmap.getHeight() * f));
        Bitmap small = Bitmap.createScaledBitmap(bitmap, w, h, true);
        int[] px = new int[w * h];
        small.getPixels(px, 0, w, 0, 0, w, h);
        long r = 0, g = 0, b = 0, n = 0;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                    int c = px[y * w + x];
                    r += (c >> 16) & 0xff;
                    g += (c >> 8) & 0xff;
                    b += c & 0xff;
                    n++;
                }
            }
        }
        int left = w, top = h, right = -1, bottom = -1;
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int c = px[y * w + x];
                int d = Math.abs(((c >> 16) & 0xff) - (int) (r / n)) + Math.abs(((c >> 8) & 0xff) - (int) (g / n))
                        + Math.abs((c & 0xff) - (int) (b / n));
                if (d > 96) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        if (right < left || bottom < top || (right - left + 1) * (bottom - top + 1) >= w * h) {
            return 0;
        }
        int l = (int) (left / f), t = (int) (top / f);
        int rr = Math.min(bitmap.getWidth() - 1, (int) ((right + 1) / f) - 1);
        int bb = Math.min(bitmap.getHeight() - 1, (int) ((bottom + 1) / f) - 1);
        int[] found = {l, t, rr, t, rr, bb, l, bb};
        System.arraycopy(found, 0, corners, 0, 8);
        return 1;
    }

    /** Warps the quadrilateral of the image (any start and direction) onto an upright rectangle. */
    public static int trimImageS(int ctx, int img, int[] corners) {
        Bitmap bitmap = image(img);
        if (!hasContext(ctx) || bitmap == null || isValidRect(corners, bitmap.getWidth(), bitmap.getHeight()) == 0) {
            return -1;
        }
        float[] src = ordered(corners);
        int[] size = planeSize(src);
        float[] dst = {0, 0, size[0], 0, size[0], size[1], 0, size[1]};
        Matrix m = new Matrix();
        if (!m.setPolyToPoly(src, 0, dst, 0, 4)) {
            return -1;
        }
        Bitmap out = Bitmap.createBitmap(size[0], size[1], Bitmap.Config.ARGB_8888);
        new Canvas(out).drawBitmap(bitmap, m, new Paint(Paint.FILTER_BITMAP_FLAG));
        synchronized (ScannerEngine.class) {
            sImages.put(img, out);
        }
        bitmap.recycle();
        return 0;
    }

    public static int enhanceImage(int ctx, int img, int mode) {
        Bitmap bitmap = image(img);
        if (!hasContext(ctx) || bitmap == null) {
            return -1;
        }
        if (mode != ENHANCE_MODE_GRAY && mode != ENHANCE_MODE_BLACK_WHITE) {
            return 0;
        }
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix cm = new ColorMatrix();
        cm.setSaturation(0f);
        if (mode == ENHANCE_MODE_BLACK_WHITE) {
            // steep contrast around mid grey
            ColorMatrix contrast = new ColorMatrix(new float[]{
                    8, 0, 0, 0, -1024, 0, 8, 0, 0, -1024, 0, 0, 8, 0, -1024, 0, 0, 0, 1, 0});
            cm.postConcat(contrast);
        }
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(cm));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        synchronized (ScannerEngine.class) {
            sImages.put(img, out);
        }
        bitmap.recycle();
        return 0;
    }

    /** Returns 1 when the 8 values are a convex quadrilateral inside a w x h image, else 0. */
    public static int isValidRect(int[] bounds, int w, int h) {
        if (bounds == null || bounds.length < 8) {
            return 0;
        }
        for (int i = 0; i < 8; i += 2) {
            if (bounds[i] < 0 || bounds[i] > w || bounds[i + 1] < 0 || bounds[i + 1] > h) {
                return 0;
            }
        }
        float[] p = ordered(bounds);
        for (int i = 0; i < 4; i++) {
            float ax = p[(2 * i + 2) % 8] - p[2 * i], ay = p[(2 * i + 3) % 8] - p[2 * i + 1];
            float bx = p[(2 * i + 4) % 8] - p[(2 * i + 2) % 8], by = p[(2 * i + 5) % 8] - p[(2 * i + 3) % 8];
            if (ax * by - ay * bx <= 0) {
                return 0;
            }
        }
        return 1;
    }

    /** Size {width, height} of the rectangle that trimImageS makes from bounds, or null. */
    public static int[] nativeDewarpImagePlaneForSize(int ctx, int w, int h, int[] bounds) {
        if (!hasContext(ctx) || isValidRect(bounds, w, h) == 0) {
            return null;
        }
        return planeSize(ordered(bounds));
    }

    /**
     * Moves the border in slots 0-1 of oldRegion, keeping its direction, so that it passes through
     * touch; its two corners slide along the lines slot 3-0 and slot 2-1. Returns 0, or -1 when a
     * line does not cross the moved border.
     */
    public static int adjustBound(int[] oldRegion, int[] touch, int[] outRegion, int mode) {
        if (oldRegion == null || oldRegion.length < 8 || touch == null || touch.length < 2
                || outRegion == null || outRegion.length < 8) {
            return -1;
        }
        float dx = oldRegion[2] - oldRegion[0];
        float dy = oldRegion[3] - oldRegion[1];
        float[] p0 = cross(touch[0], touch[1], dx, dy, oldRegion[6], oldRegion[7], oldRegion[0], oldRegion[1]);
        float[] p1 = cross(touch[0], touch[1], dx, dy, oldRegion[4], oldRegion[5], oldRegion[2], oldRegion[3]);
        if (p0 == null || p1 == null) {
            return -1;
        }
        outRegion[0] = Math.round(p0[0]);
        outRegion[1] = Math.round(p0[1]);
        outRegion[2] = Math.round(p1[0]);
        outRegion[3] = Math.round(p1[1]);
        System.arraycopy(oldRegion, 4, outRegion, 4, 4);
        return 0;
    }

    // Crossing of the line through (tx,ty) with direction (dx,dy) and the line through a and b.
    private static float[] cross(float tx, float ty, float dx, float dy, float ax, float ay, float bx, float by) {
        float ex = bx - ax, ey = by - ay;
        float den = ex * dy - ey * dx;
        if (Math.abs(den) < 1e-6f) {
            return null;
        }
        float s = ((tx - ax) * dy - (ty - ay) * dx) / den;
        return new float[]{ax + s * ex, ay + s * ey};
    }

    // The 4 points clockwise (y down) from the one nearest the top-left.
    private static float[] ordered(int[] pts) {
        final float cx = (pts[0] + pts[2] + pts[4] + pts[6]) / 4f;
        final float cy = (pts[1] + pts[3] + pts[5] + pts[7]) / 4f;
        Integer[] idx = {0, 1, 2, 3};
        final double[] angle = new double[4];
        for (int i = 0; i < 4; i++) {
            angle[i] = Math.atan2(pts[2 * i + 1] - cy, pts[2 * i] - cx);
        }
        java.util.Arrays.sort(idx, new java.util.Comparator<Integer>() {
            public int compare(Integer a, Integer b) {
                return Double.compare(angle[a], angle[b]);
            }
        });
        int first = 0;
        for (int k = 1; k < 4; k++) {
            if (pts[2 * idx[k]] + pts[2 * idx[k] + 1] < pts[2 * idx[first]] + pts[2 * idx[first] + 1]) {
                first = k;
            }
        }
        float[] out = new float[8];
        for (int k = 0; k < 4; k++) {
            int i = idx[(first + k) % 4];
            out[2 * k] = pts[2 * i];
            out[2 * k + 1] = pts[2 * i + 1];
        }
        return out;
    }

    private static int[] planeSize(float[] p) {
        double top = Math.hypot(p[2] - p[0], p[3] - p[1]);
        double bottom = Math.hypot(p[4] - p[6], p[5] - p[7]);
        double left = Math.hypot(p[6] - p[0], p[7] - p[1]);
        double right = Math.hypot(p[4] - p[2], p[5] - p[3]);
        return new int[]{(int) Math.max(1, Math.round(Math.max(top, bottom))),
                (int) Math.max(1, Math.round(Math.max(left, right)))};
    }

    private static synchronized Bitmap image(int img) {
        return sImages.get(img);
    }

    private static synchronized boolean hasContext(int ctx) {
        return sContexts.contains(ctx);
    }

    private static int write(Bitmap bitmap, String path, int quality) {
        if (path == null) {
            return -1;
        }
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(path));
            return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out) ? 0 : -1;
        } catch (Exception e) {
            return -1;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
