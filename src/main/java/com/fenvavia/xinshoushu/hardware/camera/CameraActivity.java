package com.fenvavia.xinshoushu.hardware.camera;

import android.app.Activity;
import android.graphics.Color;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.fenvavia.xinshoushu.config.ConfigManager;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The photo evidence capture, started by CameraLauncher with the extras "output" (JPEG path),
 * "BUNDLE_PHOTO_CONFIG_KEY" (the control id) and "BUNDLE_OPER_TYPE" (1 new, 2 edit). Shows the
 * back camera's preview under a CameraFocusView (tap to focus, face rectangles) with a shoot
 * button; the picture is written to "output" and handed to
 * CameraManager's callback, and the activity ends with RESULT_OK. Back, or no camera, ends it
 * with RESULT_CANCELED.
 */
public class CameraActivity extends Activity implements SurfaceHolder.Callback {
    private String outputPath;
    private int controlId;
    private Camera camera;
    private SurfaceHolder holder;
    private CameraFocusView focusView;
    private boolean finishedWithResult;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        outputPath = getIntent().getStringExtra("output");
        controlId = getIntent().getIntExtra("BUNDLE_PHOTO_CONFIG_KEY", 0);

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        SurfaceView preview = new SurfaceView(this);
        preview.getHolder().addCallback(this);
        root.addView(preview, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        focusView = new CameraFocusView(this);
        root.addView(focusView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        Button shoot = new Button(this);
        shoot.setText("拍照");
        shoot.setContentDescription("拍照");
        ConfigManager config = ConfigManager.getInstance(this, null);
        if (config.getPhotoShoot() != null) {
            shoot.setBackgroundDrawable(config.getPhotoShoot());
        }
        FrameLayout.LayoutParams shootParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
        shootParams.bottomMargin = config.getFitPxSize(24);
        root.addView(shoot, shootParams);
        shoot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        setContentView(root);
    }

    @Override
    protected void onResume() {
        super.onResume();
        int cameraId = 0;
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        try {
            camera = Camera.getNumberOfCameras() > 0 ? Camera.open(cameraId) : null;
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
            cancel();
            return;
        }
        focusView.setController(new CameraSession(camera, cameraId));
        camera.setFaceDetectionListener(new Camera.FaceDetectionListener() {
            @Override
            public void onFaceDetection(Camera.Face[] faces, Camera c) {
                focusView.onFacesDetected(faces);
            }
        });
        if (holder != null) {
            startPreview();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (camera != null) {
            focusView.setController(null);
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    @Override
    public void onBackPressed() {
        cancel();
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        holder = surfaceHolder;
        if (camera != null) {
            startPreview();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        holder = null;
    }

    private void startPreview() {
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
            if (camera.getParameters().getMaxNumDetectedFaces() > 0) {
                camera.startFaceDetection();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void takePicture() {
        if (camera == null) {
            return;
        }
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera c) {
                if (savePicture(data)) {
                    finishedWithResult = true;
                    setResult(RESULT_OK, getIntent());
                    CameraManager.getInstance().deliverPhoto(CameraActivity.this, controlId);
                    finish();
                } else {
                    cancel();
                }
            }
        });
    }

    private boolean savePicture(byte[] jpeg) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(outputPath);
            out.write(jpeg);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void cancel() {
        if (finishedWithResult) {
            return;
        }
        finishedWithResult = true;
        setResult(RESULT_CANCELED);
        CameraManager.getInstance().deliverCancel(controlId);
        finish();
    }
}
