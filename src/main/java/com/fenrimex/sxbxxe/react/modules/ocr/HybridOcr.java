/*
 * Lets React Native photograph an identity card with the system camera and get back the recognized
 * front-side fields. identificationID stores the promise and activity in static fields, and
 * startCapture has the camera write the photo to a fixed file. The activity-event listener
 * receives the camera result; on success an AsyncTask initializes the recognizer off the main
 * thread, then doOcr recognizes the saved file and resolves a map of fields. Cancelling, failed
 * initialization, a recognition error or a back-side photo reject the promise. State passes
 * between these steps only through static fields, so a second call before the first finishes
 * replaces the pending promise and paths.
 */
package com.fenrimex.sxbxxe.react.modules.ocr;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;

import com.fenrimex.sxbxxe.R;
import com.fenrimex.sxbxxe.config.Constants;
import com.fenrimex.sxbxxe.util.SDCardUtil;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.pelrofen.icrecog.sdk.BackIDCardEntity;
import com.pelrofen.icrecog.sdk.FrontIDCardEntity;
import com.pelrofen.icrecog.sdk.ICCardUtil;
import com.pelrofen.icrecog.sdk.IRecogStatusListener;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class HybridOcr extends ReactContextBaseJavaModule {


    /**
     * The single pending promise; every reject helper clears it afterwards, so a repeated callback
     * is ignored.
     */
    private static Promise mPromise;

    private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
    private static final String E_CAMERA_CANCELLED = "E_CAMERA_CANCELLED";
    private static final String E_NO_IMAGE_DATA_FOUND = "E_NO_IMAGE_DATA_FOUND";
    private static Activity mActivity;
    /**
     * Used unless the constructor finds a SIT or UAT environment.
     */
    private static String APP_KEY = "YOUR_OCR_APP_KEY";
    private static String mIDPicPath = null;
    private static String mOcrTempDir = null;

    /**
     * Identifies this module's camera request; results for other request codes are ignored.
     */
    public final static int REQUEST_CAPTURE_PIC = 0x7208D;


    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

        // 拍照结果回调
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == REQUEST_CAPTURE_PIC) {
                // A result code other than cancelled or OK does nothing, leaving the promise
                // pending.
                if (resultCode == Activity.RESULT_CANCELED) {
                    cameraCancelCallback();
                } else if (resultCode == Activity.RESULT_OK) {
                    successCallback();
                }
            }
        }

        @Override
        public void onActivityResult(final Activity activity, final int requestCode, final int resultCode, final Intent data) {
            // The four-argument callback forwards to the three-argument one so both dispatch the
            // same way.
            onActivityResult(requestCode, resultCode, data);
        }

    };

    public HybridOcr(ReactApplicationContext reactContext) {
        super(reactContext);
        reactContext.addActivityEventListener(mActivityEventListener);
        // SIT is checked before UAT; in any other environment the default key stays.
        if (Constants.isSit()){
            APP_KEY = "YOUR_SIT_OCR_APP_KEY";
        } else if (Constants.isUat()){
            APP_KEY = "YOUR_UAT_OCR_APP_KEY";
        }
    }

    @Override
    public String getName() {
        return "HybridOcr";
    }


    @ReactMethod
    public void identificationID(Promise promise) {
        Activity currentActivity = getCurrentActivity();
        if (currentActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
        } else {
            // Stored statically because the static callbacks and the task read them later.
            mActivity = currentActivity;
            mPromise = promise;
            try {
                startCapture();
            } catch (Exception e) {
                // If starting the camera throws, the promise is rejected with code "1003",
                // although mPromise still refers to it.
                promise.reject("1003", "获取证件照信息失败", e);
            }
        }
    }

    protected void startCapture() {

        // Every capture reuses the same file name.
        mIDPicPath = SDCardUtil.PHOTOS_PATH + "idCard.jpg";
        // 识别时所用的临时目录
        mOcrTempDir = SDCardUtil.PHOTOS_PATH + "OcrTemp" + File.separator;

        File dstFile = new File(mIDPicPath);

        // Removing the previous photo keeps a leftover image from being recognized if the camera
        // writes nothing.
        if (dstFile.exists()) {
            dstFile.delete();
        }

        // With EXTRA_OUTPUT the camera writes the image to this file, and the success path reads
        // the file rather than the result intent.
        Uri uri = Uri.fromFile(dstFile);

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        mActivity.startActivityForResult(intent, REQUEST_CAPTURE_PIC);
    }


    public static void successCallback() {
        if (mPromise != null) {
            // Initialization runs in the background; onPostExecute then runs doOcr or rejects on
            // the main thread.
            new Task().execute();
        }
    }

    public static void failCallback(int errorCode, String errorMsg) {
        // The int code is turned into text, e.g. -1000 becomes "-1000".
        failCallback(String.valueOf(errorCode), errorMsg);
    }

    public static void failCallback(String errorCode, String errorMsg) {
        if (mPromise != null) {
            mPromise.reject(errorCode, errorMsg);
            mPromise = null;
        }
    }

    public static void cameraCancelCallback() {
        if (mPromise != null) {
            mPromise.reject(E_CAMERA_CANCELLED, "Camera was cancelled");
            mPromise = null;
        }
    }

    public static void noDataCallback() {
        if (mPromise != null) {
            mPromise.reject(E_NO_IMAGE_DATA_FOUND, "No image data found");
            mPromise = null;
        }
    }


    private static class Task extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // -1000 stands for an exception during initialization; any nonzero result is treated
            // as failure.
            int resultCode = -1000;
            try {
                // 传入Application上下文和识别KEY
                resultCode = ICCardUtil.initICCardRecognizer(
                        mActivity.getApplication(), APP_KEY,
                        R.raw.classifier, new File(mOcrTempDir));

            } catch (Exception e) {
                e.printStackTrace();
                resultCode = -1000;
            }

            return resultCode;
        }

        @Override
        protected void onPostExecute(Integer result) {
            // Only 0 continues to recognition; e.g. -1000 rejects with code "-1000" and the
            // authorization-failed message.
            if (result == 0) {
                // 授权成功
                doOcr();
            } else {
                // 授权失败
                failCallback(result, "授权失败");
            }
        }
    }

    /**
     * 进行识别
     */
    private static void doOcr() {
        // Recognizes the file saved by startCapture; the listener receives either an error code,
        // front-side fields or back-side fields.
        ICCardUtil.recognizeCard(mIDPicPath, true, true, new IRecogStatusListener() {
            @Override
            public void onRecognizeError(int i) {
                failCallback(i, "识别失败");
            }

            @Override
            public void onRecognizeIDCardFront(FrontIDCardEntity frontIDCardEntity) {
                try {
                    WritableMap infoMap = Arguments.createMap();
                    infoMap.putString("sex", frontIDCardEntity.getSex());
                    // A birthday that cannot be parsed comes back as an empty string.
                    infoMap.putString("birthday", formatBirthday(frontIDCardEntity.getBirthday()));
                    infoMap.putString("name", frontIDCardEntity.getName());
                    infoMap.putString("cardNum", frontIDCardEntity.getIdnumber());
                    infoMap.putString("address", frontIDCardEntity.getAddress());
                    infoMap.putString("nation", frontIDCardEntity.getNation());
                    mPromise.resolve(infoMap);
                } catch (Exception e) {
                    mPromise.reject("解析识别结果失败", e);
                }
            }

            @Override
            public void onRecognizeIDCardBack(BackIDCardEntity backIDCardEntity) {
                // A back-side photo is rejected with an empty code and a message asking for the
                // front side.
                failCallback("", "请拍摄身份证正面");
            }
        });
    }

    /**
     * Turns a date such as "1990年1月5日" into "1990-01-05"; M and d accept one or two digits, and
     * any parse failure or null input returns "".
     */
    private static String formatBirthday(String birthday) {
        String strDate = "";
        try {
            SimpleDateFormat format = new SimpleDateFormat("yyyy年M月d日");
            Date date = format.parse(birthday);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            strDate = sdf.format(date);
        } catch (Exception e) {

        }
        return strDate;
    }
}
