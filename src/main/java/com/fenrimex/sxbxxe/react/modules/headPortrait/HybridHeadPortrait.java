/*
 * Exposes headPortrait to JavaScript: it launches the system camera to write a photo to a new
 * file, hands that file to HeadPortroitActivity for cropping and upload, and settles the caller's
 * promise from that activity's result. The promise, activity, context and photo path sit in static
 * fields that the activity-result listener registered in the constructor reads later, so a new
 * call replaces the pending mPromise. Results are matched by request code: the camera's arrive as
 * CAMERA_WITH_DATA and the crop screen's as PHOTO_PICKED_WITH_DATA.
 */
package com.fenrimex.sxbxxe.react.modules.headPortrait;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import cn.trinea.android.common.util.FileUtils;

import com.fenrimex.sxbxxe.react.modules.qrcode.HybridQRCode;
import com.fenrimex.sxbxxe.util.SDCardUtil;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;
import java.util.UUID;

public class HybridHeadPortrait extends ReactContextBaseJavaModule {

    /**
     * Holds the pending promise; the cancel path and the crop-result path set it to null after
     * settling, so each call is settled at most once there.
     */
    private static Promise mPromise;
    private static Activity currentActivity;
    private static Context context;
    private static String tempPath;
    private static final String E_CAMERA_CANCELLED = "E_CAMERA_CANCELLED";
    private String url;
    private String businessParam;
    private final int CAMERA_WITH_DATA = 304050, PHOTO_PICKED_WITH_DATA = 405060;
    private int CAMERA_CANCLE = 707070;

    private ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {

        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            onActivityResult(requestCode, resultCode, data);
            // Any result other than RESULT_OK, from the camera or from the crop screen, rejects
            // with E_CAMERA_CANCELLED and deletes the captured file.
            if ((requestCode == CAMERA_WITH_DATA || requestCode == PHOTO_PICKED_WITH_DATA)
                    && (resultCode != Activity.RESULT_OK || resultCode == CAMERA_CANCLE)) {
                canceleCameraCallBack();
                return;
            }
            // Reaching the switch means the result was RESULT_OK, so the camera has written
            // tempPath and the crop step can begin.
            switch (requestCode) {
                case CAMERA_WITH_DATA:
                    Intent intent = new Intent();
                    intent.putExtra("tempPath", tempPath);
                    intent.putExtra("url",url);
                    intent.putExtra("businessParam",businessParam);
                    // The crop activity is started for a result so that its outcome comes back to
                    // this listener under PHOTO_PICKED_WITH_DATA.
                    intent.setClass(currentActivity, HeadPortroitActivity.class);
                    currentActivity.startActivityForResult(intent, PHOTO_PICKED_WITH_DATA);
                    break;
                case PHOTO_PICKED_WITH_DATA:
                    if (mPromise != null) {
                        // This is the server JSON string that HeadPortroitActivity put in its
                        // result intent; it is null when that activity had no parsed response.
                        String response = data.getStringExtra("response");
                        mPromise.resolve(response);
                        mPromise = null;
                    }
                    break;
                default:
                    break;
            }

        }
    };

    public HybridHeadPortrait(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @Override
    public String getName() {
        return "HybridHeadPortrait";
    }

    @ReactMethod
    public void headPortrait(ReadableMap options, Promise promise) {
        this.currentActivity = getCurrentActivity();
        this.context = getCurrentActivity();
        this.mPromise = promise;
        // With no current activity the method returns before opening the camera.
        if (currentActivity != null) {

            if (options.hasKey("url")) {
                url = options.getString("url");
            }else{
                url = "";
            }
            String mimeType = "";
            if (options.hasKey("mimeType")) {
                mimeType = options.getString("mimeType");
            }
            if (options.hasKey("businessParam")) {
                businessParam = options.getString("businessParam");
            }else{
                businessParam = "";
            }
            takePicture();
        }
    }

    private void takePicture() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // resolveActivity returns null when no installed app can take the picture, and then
        // nothing is launched.
        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // A random UUID name gives each capture its own file, which the cancel path and the
            // crop activity later delete.
            tempPath = SDCardUtil.PHOTOS_PATH + UUID.randomUUID() + ".jpg";
            File photoFile = new File(tempPath);
            if (photoFile.exists()) {
                photoFile.delete();
            }
            // The camera writes the full-size image to this file URI rather than returning it in
            // the result intent.
            Uri imageUri = Uri.fromFile(photoFile);//Uri 保存图片路径
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
            takePictureIntent.putExtra("autofocus", true);
            takePictureIntent.putExtra("fullScreen", false);
            takePictureIntent.putExtra("showActionIcons", false);
            getCurrentActivity().startActivityForResult(takePictureIntent, CAMERA_WITH_DATA);

        }
    }

    private void canceleCameraCallBack() {
        // Does nothing once the promise has been settled, so a second cancel neither rejects again
        // nor deletes the file.
        if (mPromise != null) {
            mPromise.reject(E_CAMERA_CANCELLED, "cameraCancel");
            FileUtils.deleteFile(tempPath);
            mPromise = null;
        }
    }

    public void getCutPicture(Intent picdata) {
        Bundle extras = picdata.getExtras();
        if (extras != null) {
            Bitmap bitmap = null;
            try {
                bitmap = (Bitmap) extras.getParcelable("data"); // 从extras中获取缩略图
                // The parcelable data extra is read as a thumbnail bitmap and turned into a PNG
                // data URI; any exception during this rejects with code 1001.
                String base64Image = "data:image/png;base64," + HybridQRCode.bitmaptoString(bitmap);
                mPromise.resolve(base64Image);
            } catch (Exception e) {
                mPromise.reject("1001", "生成头像出错");
            }
        }
    }
}
