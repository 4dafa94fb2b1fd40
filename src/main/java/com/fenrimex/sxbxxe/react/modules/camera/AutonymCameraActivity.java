/*
 * Takes one still photo with the default camera, writes the JPEG bytes to the Intent's tempPath,
 * then finishes with a result code. The camera is opened in onResume, after a runtime permission
 * request on Android 6 and later, and released in onPause, so it is reopened each time the screen
 * returns. The preview starts from whichever is ready last: openCamera when the surface already
 * exists, or surfaceCreated when the camera is already open. Every exit goes through finishWith.
 */
package com.fenrimex.sxbxxe.react.modules.camera;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.TextView;

import com.fenrimex.sxbxxe.R;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 自定义相机：拍一张照片写入 tempPath(JPEG)。
 * 身份证正反面(cameraType "zhengmian"/"fanmian")显示证件框；reminder 为拍照提示。
 * 结果码：RESULT_OK 已保存；CAMERACANCLE 取消；CAMERAFAIL 相机不可用或拍照失败；SAVEFAIL 存储失败。
 */
public class AutonymCameraActivity extends Activity implements SurfaceHolder.Callback {
    /** 取消与系统相机的取消相同(RESULT_CANCELED)，HybridCamera 对两种相机一并处理 */
    public static final int CAMERACANCLE = RESULT_CANCELED;
    /**
     * Failure codes distinct from RESULT_OK (-1) and RESULT_CANCELED (0).
     */
    public static final int CAMERAFAIL = 201;
    public static final int SAVEFAIL = 202;

    private static final int REQUEST_CAMERA_PERMISSION = 1;

    private Camera camera;
    private SurfaceHolder holder;
    private String tempPath;
    /**
     * Set on the first shutter press and never cleared, so later presses are ignored. Every
     * outcome of that press finishes the activity.
     */
    private boolean taking = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autonym_camera);

        tempPath = getIntent().getStringExtra("tempPath");
        String cameraType = getIntent().getStringExtra("cameraType");
        String reminder = getIntent().getStringExtra("reminder");

        // Any other cameraType, or none, hides the card frame.
        boolean idCard = "zhengmian".equals(cameraType) || "fanmian".equals(cameraType);
        findViewById(R.id.autonym_card_frame).setVisibility(idCard ? View.VISIBLE : View.GONE);
        TextView reminderText = (TextView) findViewById(R.id.autonym_reminder);
        // A reminder from the caller wins over the card prompts; with neither, the text is hidden.
        if (!TextUtils.isEmpty(reminder)) {
            reminderText.setText(reminder);
        } else if ("zhengmian".equals(cameraType)) {
            reminderText.setText("请将身份证正面置于框内");
        } else if ("fanmian".equals(cameraType)) {
            reminderText.setText("请将身份证反面置于框内");
        } else {
            reminderText.setVisibility(View.GONE);
        }

        holder = ((SurfaceView) findViewById(R.id.autonym_preview)).getHolder();
        holder.addCallback(this);

        findViewById(R.id.autonym_shutter).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                takePicture();
            }
        });
        findViewById(R.id.autonym_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(CAMERACANCLE);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Before Android 6 the permission is granted at install, so the camera opens at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                && checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA_PERMISSION);
        } else {
            openCamera();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            // An empty result, as when the request is interrupted, counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // onResume may also reach openCamera after the dialog closes; its null check keeps
                // it to one open camera.
                openCamera();
            } else {
                finishWith(CAMERAFAIL);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Frees the camera for other apps while this screen is hidden; onResume opens it again.
        releaseCamera();
    }

    private void openCamera() {
        if (camera != null) {
            return;
        }
        try {
            // With no id this opens the first back camera. It throws if the camera is busy or
            // blocked and returns null if none exists; both end as CAMERAFAIL.
            camera = Camera.open();
        } catch (RuntimeException e) {
            camera = null;
        }
        if (camera == null) {
            finishWith(CAMERAFAIL);
            return;
        }
        camera.setDisplayOrientation(90);
        // If the surface is not ready yet, surfaceCreated starts the preview instead.
        if (holder.getSurface() != null && holder.getSurface().isValid()) {
            startPreview();
        }
    }

    private void startPreview() {
        // surfaceCreated can come before openCamera or after onPause, when there is no camera.
        if (camera == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
            camera.startPreview();
        } catch (IOException e) {
            finishWith(CAMERAFAIL);
        }
    }

    private void releaseCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
        }
    }

    private void takePicture() {
        if (camera == null || taking) {
            return;
        }
        taking = true;
        try {
            // Only the JPEG callback is set. It runs on the thread that opened the camera, here
            // the main thread, so the file is written there.
            camera.takePicture(null, null, new Camera.PictureCallback() {
                @Override
                public void onPictureTaken(byte[] data, Camera cam) {
                    savePicture(data);
                }
            });
        } catch (RuntimeException e) {
            finishWith(CAMERAFAIL);
        }
    }

    private void savePicture(byte[] data) {
        // Missing image data counts as a camera failure, not a storage one.
        if (data == null || data.length == 0) {
            finishWith(CAMERAFAIL);
            return;
        }
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(tempPath);
            out.write(data);
            out.flush();
            // finish takes effect only after this method returns, so the finally block closes the
            // file before the caller receives RESULT_OK.
            finishWith(RESULT_OK);
        } catch (IOException e) {
            finishWith(SAVEFAIL);
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                }
            }
        }
    }

    private void finishWith(int resultCode) {
        setResult(resultCode);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back is reported the same as the cancel button.
        finishWith(CAMERACANCLE);
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        if (camera != null) {
            camera.stopPreview();
            startPreview();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
        if (camera != null) {
            // Only the preview stops. The camera stays open until onPause, and surfaceCreated
            // restarts the preview if the surface returns.
            camera.stopPreview();
        }
    }
}
