/*
 * Shows the camera feed on this surface and records it, with audio, into an MP4 file. The camera
 * is opened by whichever comes first, surfaceCreated or startRecordVideo, and openCamera returns
 * at once if a camera is already open, so both share one Camera. startRecordVideo unlocks the
 * camera for a MediaRecorder. releaseRecorder locks it back and closes the output stream, and
 * stopRecordCamera runs that and then frees the camera. While a recording runs, losing the surface
 * does not free the camera.
 */
package com.fenrimex.sxbxxe.react.modules.HuotiCamera;

import android.content.Context;
import android.hardware.Camera;
import android.media.MediaRecorder;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 活体检测的相机预览(前置摄像头)，并把录像写入指定文件。
 */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
    private Camera mCamera;
    private MediaRecorder mMediaRecorder;
    private FileOutputStream mVideoOut;

    public CameraPreview(Context context) {
        this(context, null);
    }

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    /** 打开前置摄像头(没有则用后置)，失败时抛出 */
    private void openCamera() {
        if (mCamera != null) {
            return;
        }
        // Keeps the first front-facing id. If there is none, Camera.open() takes the first back
        // camera and returns null when that is missing too.
        int front = -1;
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                front = i;
                break;
            }
        }
        mCamera = front >= 0 ? Camera.open(front) : Camera.open();
        if (mCamera == null) {
            throw new RuntimeException("no camera");
        }
        // Turns only the on-screen preview; the recording's rotation comes from
        // setOrientationHint.
        mCamera.setDisplayOrientation(90);
    }

    private void startPreview() throws IOException {
        mCamera.setPreviewDisplay(getHolder());
        mCamera.startPreview();
    }

    /**
     * 开始录像，写入 videoFile
     *
     * @return 录像文件
     */
    public File startRecordVideo(File videoFile) throws IOException {
        openCamera();
        // Without a ready surface, the preview waits for surfaceCreated.
        if (getHolder().getSurface() != null && getHolder().getSurface().isValid()) {
            startPreview();
        }
        // MediaRecorder can use the camera only after unlock; releaseRecorder calls lock again.
        mCamera.unlock();
        mMediaRecorder = new MediaRecorder();
        try {
            // MediaRecorder needs this order: camera and sources, output format, encoders and
            // size, output file, then prepare and start. Any other order throws
            // IllegalStateException.
            mMediaRecorder.setCamera(mCamera);
            mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            mMediaRecorder.setVideoSize(640, 480);
            mMediaRecorder.setVideoEncodingBitRate(1024 * 1024);
            // Written into the MP4 as a rotation tag for players; the frames themselves are not
            // turned.
            mMediaRecorder.setOrientationHint(270);
            // The stream stays open in mVideoOut while the recorder writes to its descriptor;
            // releaseRecorder closes it.
            mVideoOut = new FileOutputStream(videoFile);
            mMediaRecorder.setOutputFile(mVideoOut.getFD());
            mMediaRecorder.setPreviewDisplay(getHolder().getSurface());
            mMediaRecorder.prepare();
            mMediaRecorder.start();
        } catch (IOException | RuntimeException e) {
            releaseRecorder();
            throw e;
        }
        return videoFile;
    }

    /** 停止录像并释放相机 */
    public void stopRecordCamera() {
        if (mMediaRecorder != null) {
            try {
                mMediaRecorder.stop();
            } catch (RuntimeException e) {
                // 录像时间过短时没有数据
            }
        }
        // Runs even when stop threw, so the file is closed and the camera locked before it is
        // released.
        releaseRecorder();
        releaseCamera();
    }

    private void releaseRecorder() {
        if (mMediaRecorder != null) {
            mMediaRecorder.reset();
            mMediaRecorder.release();
            mMediaRecorder = null;
        }
        if (mVideoOut != null) {
            try {
                mVideoOut.close();
            } catch (IOException e) {
            }
            mVideoOut = null;
        }
        if (mCamera != null) {
            mCamera.lock();
        }
    }

    private void releaseCamera() {
        if (mCamera != null) {
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        try {
            openCamera();
            startPreview();
        } catch (Exception e) {
            // 录像开始时再报告失败
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // While recording, the camera keeps running without a surface. Otherwise it is freed here
        // and the next surfaceCreated reopens it.
        if (mMediaRecorder == null) {
            releaseCamera();
        }
    }
}
