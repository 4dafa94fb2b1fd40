package com.fenvavia.xinshoushu.hardware.camera;

/**
 * Sets up CameraFocusView's overlays once it is attached: the focus ring and the face rectangles.
 */
final class InitTask implements Runnable {
    private final CameraFocusView view;

    InitTask(CameraFocusView view) {
        this.view = view;
    }

    @Override
    public void run() {
        int width = view.getWidth() > 0 ? view.getWidth() : view.getResources().getDisplayMetrics().widthPixels;
        view.focusManager = new FocusManager();
        view.faceRectDrawer = new FaceRectDrawer(width);
        view.drawables.add(view.faceRectDrawer);
        view.drawables.add(view.focusManager);
    }
}
