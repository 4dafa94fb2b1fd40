/*
 * Stand-in for the image recognizer SDK's Java binding (com.drasarex.sdk.core.NativeInterface),
 * whose native library cannot be had. A plain recognizer in Java: a marker file holds a square
 * grey-level patch (side = square root of its length); a target is recognized in a frame when
 * the frame's luminance plane (NV21: the first width*height bytes) holds that patch, inside the
 * view finder when one is set. Tracking is the same search, reporting TRACKED.
 */
package com.drasarex.sdk.core;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NativeInterface {

    private static final int STATE_RECOGNIZED = 0;
    private static final int STATE_TRACKED = 1;

    private static final class Marker {
        String name;
        String path;
        byte[] patch;
        int side;
    }

    private static final class Gallery {
        final List<Marker> markers = new ArrayList<Marker>();
        boolean realized;
    }

    private static final class Context {
        HiarqOptions options = new HiarqOptions();
        int width;
        int height;
        final long gallery;

        Context(long gallery) {
            this.gallery = gallery;
        }
    }

    private static final Map<Long, Context> contexts = new HashMap<Long, Context>();
    private static final Map<Long, Gallery> galleries = new HashMap<Long, Gallery>();
    private static long nextHandle = 1;
    private static HiarqLog logger;

    /** Nothing to load: this recognizer is plain Java. */
    public static void loadNativeLibrary() {
    }

    public static synchronized void hiarqRegisterLogCallback(HiarqLog log) {
        logger = log;
    }

    private static void log(String message) {
        HiarqLog l = logger;
        if (l != null)
            l.onLog(message);
    }

    public static synchronized long hiarqCreate() {
        long gallery = nextHandle++;
        galleries.put(gallery, new Gallery());
        long handle = nextHandle++;
        contexts.put(handle, new Context(gallery));
        log("hiarqCreate " + handle);
        return handle;
    }

    public static synchronized void hiarqSetOptions(long handle, HiarqOptions options) {
        context(handle).options = options;
    }

    public static synchronized long hiarqGetGallery(long handle) {
        return context(handle).gallery;
    }

    public static void hiarqGetAlgorithmVersion(HiarqVersion[] version) {
        version[0].major = 1;
        version[0].minor = 0;
    }

    /** Index 0 of sizes is the preferred one; calib gets a pinhole camera with the width as focal length. */
    public static void hiarqGetPreferredCameraInfo(HiarqImageSize[] sizes, Integer preferred, HiarqCameraCalib calib) {
        HiarqImageSize size = sizes[0];
        float f = size.width;
        calib.mat = new float[]{f, 0, size.width / 2f, 0, f, size.height / 2f, 0, 0, 1};
    }

    public static synchronized int hiarqSetCameraInfo(long handle, HiarqImageSize size, HiarqCameraCalib calib) {
        Context ctx = context(handle);
        ctx.width = size.width;
        ctx.height = size.height;
        return 0;
    }

    /** A marker file has no key version of its own here: version 1.0 when the file exists. */
    public static void hiarqGetKeyVersion(String path, HiarqVersion[] version) {
        if (!new File(path).isFile())
            throw new IllegalArgumentException("marker file not found: " + path);
        version[0].major = 1;
        version[0].minor = 0;
    }

    public static synchronized void hiarqAddMarker(long gallery, String name, String path) {
        Marker marker = new Marker();
        marker.name = name;
        marker.path = path;
        gallery(gallery).markers.add(marker);
    }

    /** Reads every marker's patch; the gallery is searched only once realized. */
    public static synchronized void hiarqRealizeGallery(long gallery) {
        Gallery g = gallery(gallery);
        for (Marker marker : g.markers) {
            byte[] data = readFile(marker.path);
            int side = (int) Math.sqrt(data.length);
            if (side == 0 || side * side != data.length)
                throw new IllegalArgumentException("not a square marker patch: " + marker.path);
            marker.patch = data;
            marker.side = side;
        }
        g.realized = true;
        log("gallery " + gallery + " realized with " + g.markers.size() + " markers");
    }

    public static synchronized void hiarqRemoveAllMarkers(long gallery) {
        gallery(gallery).markers.clear();
    }

    public static synchronized void hiarqUnrealizeGallery(long gallery) {
        gallery(gallery).realized = false;
    }

    public static synchronized void hiarqDestroy(long handle) {
        Context ctx = contexts.remove(handle);
        if (ctx != null)
            galleries.remove(ctx.gallery);
    }

    /** 1 when a marker is in the frame (targets[0] filled, state RECOGNIZED), else 0. */
    public static int hiarqRecognize(long handle, byte[] frame, HiarqTargetInfo[] targets) {
        return search(handle, frame, targets, STATE_RECOGNIZED);
    }

    /** As hiarqRecognize, with state TRACKED. */
    public static int hiarqTrack(long handle, byte[] frame, HiarqTargetInfo[] targets) {
        return search(handle, frame, targets, STATE_TRACKED);
    }

    public static synchronized void hiarqGetMarkerInfo(long gallery, int markerIndex, HiarqMarkerInfo[] info) {
        if (markerIndex < 0 || markerIndex >= gallery(gallery).markers.size())
            throw new IllegalArgumentException("no marker " + markerIndex);
        info[0].index = markerIndex;
    }

    private static int search(long handle, byte[] frame, HiarqTargetInfo[] targets, int state) {
        Context ctx;
        List<Marker> markers;
        synchronized (NativeInterface.class) {
            ctx = context(handle);
            Gallery g = gallery(ctx.gallery);
            if (!g.realized)
                return 0;
            markers = new ArrayList<Marker>(g.markers);
        }
        int w = ctx.width, h = ctx.height;
        if (frame == null || w <= 0 || h <= 0 || frame.length < w * h)
            return 0;
        int left = 0, top = 0, right = w, bottom = h;
        int[] rect = ctx.options.viewFinderRect;
        if (ctx.options.viewFinderEnable && rect != null && rect.length == 4) {
            left = Math.max(0, rect[0]);
            top = Math.max(0, rect[1]);
            right = Math.min(w, rect[2]);
            bottom = Math.min(h, rect[3]);
        }
        for (int m = 0; m < markers.size(); m++) {
            Marker marker = markers.get(m);
            int side = marker.side;
            for (int y = top; y + side <= bottom; y++) {
                for (int x = left; x + side <= right; x++) {
                    if (matches(frame, w, x, y, marker)) {
                        HiarqTargetInfo target = targets[0];
                        target.state = state;
                        target.markerIndex = m;
                        if (target.pose == null || target.pose.length < 12)
                            target.pose = new float[12];
                        // identity rotation, translation to the patch centre in frame pixels
                        float[] p = target.pose;
                        p[0] = 1; p[1] = 0; p[2] = 0; p[3] = x + side / 2f;
                        p[4] = 0; p[5] = 1; p[6] = 0; p[7] = y + side / 2f;
                        p[8] = 0; p[9] = 0; p[10] = 1; p[11] = 0;
                        return 1;
                    }
                }
            }
        }
        targets[0].state = 2;
        return 0;
    }

    private static boolean matches(byte[] frame, int width, int x, int y, Marker marker) {
        int side = marker.side;
        for (int row = 0; row < side; row++) {
            int f = (y + row) * width + x;
            int p = row * side;
            for (int col = 0; col < side; col++) {
                if (frame[f + col] != marker.patch[p + col])
                    return false;
            }
        }
        return true;
    }

    private static Context context(long handle) {
        Context ctx = contexts.get(handle);
        if (ctx == null)
            throw new IllegalStateException("no recognizer context " + handle);
        return ctx;
    }

    private static Gallery gallery(long gallery) {
        Gallery g = galleries.get(gallery);
        if (g == null)
            throw new IllegalStateException("no gallery " + gallery);
        return g;
    }

    private static byte[] readFile(String path) {
        File file = new File(path);
        byte[] data = new byte[(int) file.length()];
        try {
            InputStream in = new FileInputStream(file);
            try {
                int off = 0;
                for (int n; off < data.length && (n = in.read(data, off, data.length - off)) > 0; )
                    off += n;
            } finally {
                in.close();
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("cannot read marker file " + path, e);
        }
        return data;
    }
}
