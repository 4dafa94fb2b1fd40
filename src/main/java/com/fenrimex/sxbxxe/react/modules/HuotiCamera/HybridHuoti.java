/*
 * React Native module that records a liveness video through HuotiActivity and settles a JavaScript
 * promise with the outcome. huotiCamera builds a file path from the call's folder and fileName,
 * saves the promise and path, and starts HuotiActivity for a result. The listener registered in
 * the constructor catches that result and maps it: RESULT_OK resolves with a file URI, while
 * CAMERAFAIL, SAVEFAIL and CAMERACANCLE reject and delete the file. The result branch depends on
 * mPromise and filePath having been set by huotiCamera first.
 */
package com.fenrimex.sxbxxe.react.modules.HuotiCamera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.trinea.android.common.util.FileUtils;

import com.fenrimex.sxbxxe.util.SDCardUtil;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;

import java.io.File;

/**
 * 活体检测录像的原生组件
 *
 */
public class HybridHuoti extends ReactContextBaseJavaModule {
    /**
     * Rejection code for the cancel path; the failure path uses the separate code "Camera Fail".
     */
    private static final String E_CAMERA_CANCELLED = "E_CAMERA_CANCELLED";

    private static Activity currentActivity;
    private static Context context;
    /**
     * Request code used in onActivityResult to pick out results that come from HuotiActivity.
     */
    private static int CAMERA_WITH_HUOTI = 303030;
    /**
     * Kept static so the listener can settle the promise of the latest huotiCamera call. Each call
     * replaces it.
     */
    private static Promise mPromise;
    //一个temp路径 用于取消动作时 删除文件
    private static String tempPath;
    private String filePath;

    public HybridHuoti(ReactApplicationContext reactContext) {
        super(reactContext);
        // The listener is a field initializer, so it already exists when the constructor body runs
        // and can be registered here.
        reactContext.addActivityEventListener(mActivityEventListener);
    }

    @Override
    public String getName() {
        return "HybridHuoti";
    }

    //活体检测的回调
    private ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            // Hands off to the three-argument overload, which does nothing here.
            onActivityResult(requestCode, resultCode, data);

            // Results with any other request code are ignored, so other activities cannot settle
            // this promise.
            if (requestCode == CAMERA_WITH_HUOTI) {

                if (resultCode == HuotiActivity.CAMERAFAIL) {
                    failCameraCallBack("录像失败");
                } else if (resultCode == HuotiActivity.SAVEFAIL) {
                    failCameraCallBack("存储失败");
                } else if (resultCode == HuotiActivity.CAMERACANCLE) {
                    canceleCameraCallBack();
                } else if (resultCode == Activity.RESULT_OK) {
                    // The URI comes from the filePath that huotiCamera stored on this module
                    // instance.
                    File file = new File(filePath);
                    Uri uri = Uri.fromFile(file);
                    mPromise.resolve(uri.toString());
                }

            }
        }
    };

    /*
    活体录像动作
     */
    @ReactMethod
    public void huotiCamera(ReadableMap params, Promise promise) {
        currentActivity = getCurrentActivity();
        context = getCurrentActivity();
        mPromise = promise;

        // With no current activity, the promise is neither resolved nor rejected.
        if (currentActivity != null) {
            //获取参数
            String folder = params.getString("folder");
            String fileName = params.getString("fileName");
            String validate_data = params.getString("validate_data");

            //获取录像文件地址
            filePath = SDCardUtil.PHOTOS_PATH + folder + File.separator + fileName;
            // tempPath is kept so the cancel and failure handlers can delete the file. For
            // example, folder "a" and fileName "v.mp4" give PHOTOS_PATH + "a/v.mp4".
            tempPath = filePath;
            FileUtils.makeDirs(filePath);
            Intent intent = new Intent(currentActivity, HuotiActivity.class);
            intent.putExtra("validate_data", validate_data);
            intent.putExtra("filePath", filePath);
            // The request code is what the listener matches to tell this result apart.
            currentActivity.startActivityForResult(intent, CAMERA_WITH_HUOTI);
        }
    }

    /*
    取消录像
     */
    public void canceleCameraCallBack() {
        // The null check means a result arriving after the promise was already settled is ignored.
        if (mPromise != null) {
            // The promise is rejected and the file deleted, then the promise is cleared so a later
            // result cannot settle it a second time.
            mPromise.reject(E_CAMERA_CANCELLED, "cameraCancel");
            FileUtils.deleteFile(tempPath);
            mPromise = null;
        }
    }

    /*
    失败回调
     */
    public void failCameraCallBack(String errorMessage) {
        if (mPromise != null) {
            // errorMessage says whether recording or saving failed, as chosen by the result-code
            // mapping.
            mPromise.reject("Camera Fail", errorMessage);
            FileUtils.deleteFile(tempPath);
            mPromise = null;
        }
    }
}
