/*
 * React Native module named HybridCamera that takes photos and uploads them. A capture method
 * stores the target path, type, watermark and promise in static fields, then starts either the
 * system camera or AutonymCameraActivity with request code CAMERA. The activity listener later
 * reads those fields to compress, optionally watermark and save the photo, and resolves with a
 * file URI. For ID-card types it first runs card recognition. The upload methods zip one folder's
 * jpg/png files on a background task and post the zip with device fields. A second call made
 * before the first finishes overwrites the shared statics and the stored promise.
 */
package com.fenrimex.sxbxxe.react.modules.camera;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import cn.trinea.android.common.util.FileUtils;

import com.fenrimex.sxbxxe.R;
import com.fenrimex.sxbxxe.config.Constants;
import com.fenrimex.sxbxxe.ui.TouchImageViewActivity;
import com.fenrimex.sxbxxe.util.DeviceUtil;
import com.fenrimex.sxbxxe.util.ImageUtil;
import com.fenrimex.sxbxxe.util.LogHelper;
import com.fenrimex.sxbxxe.util.SDCardUtil;
import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.pelrofen.icrecog.sdk.BackIDCardEntity;
import com.pelrofen.icrecog.sdk.FrontIDCardEntity;
import com.pelrofen.icrecog.sdk.ICCardUtil;
import com.pelrofen.icrecog.sdk.IRecogStatusListener;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class HybridCamera extends ReactContextBaseJavaModule {
    /**
     * Request code for every launch in this module; onActivityResult ignores results with any
     * other code.
     */
    public static final int CAMERA = 467080;
    /**
     * Prompt text handed to AutonymCameraActivity; in cameraAction a non-empty value picks the
     * custom camera over the system one.
     */
    private static String reminder;
    /**
     * Final destination of the compressed photo, built as PHOTOS_PATH + folder + separator + name
     * + ".jpg"; doOcr also reads the card image from here.
     */
    private static String filePath;
    /**
     * Raw capture file with a random UUID name directly under PHOTOS_PATH; successCameraCallback
     * reads it, then deletes it on both success and failure.
     */
    private static String tempPath;
    private static String waterMark;

    /**
     * Set by each capture call: "cameraMessage", "cameraAction" or the caller's "type". The values
     * "zhengmian" and "fanmian" send the photo through OCR and pick which recognized fields are
     * copied.
     */
    private static String cameraType;
    private static String captureDeviceType;

    /**
     * Upload inputs, kept static so ZipTask and the shared response handler can read them after
     * the calling method returns.
     */
    private static String upfolder;

    private static String policyNo;
    private static String uploadUrl;
    private static String uploadFilePath;

    /**
     * Path of the zip being posted, saved by upload() so the success handler can delete it.
     */
    private static String mZipPath;

    /**
     * Key passed to the card recognizer's init in Task; the constructor replaces it for the SIT or
     * UAT environment and otherwise leaves this value.
     */
    private static String APP_KEY = "YOUR_PROD_APP_KEY";

    /**
     * Refreshed by most React methods; Task needs it for the application context during recognizer
     * init.
     */
    private static Activity currentActivity;

    private static final String E_CAMERA_CANCELLED = "E_CAMERA_CANCELLED";

    /**
     * Upload and capture promises are kept apart, so an upload and a capture can each be pending
     * at once.
     */
    private static Promise uploadPromise;
    private static Promise mPromise;

    private static final String E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
    /**
     * Static copy of the React context, used for package-manager lookups and for reading the
     * device serial during upload.
     */
    private static Context context;
    public HybridCamera(ReactApplicationContext reactContext) {
        super(reactContext);
        context = reactContext;

        // Without this registration, camera results from startActivityForResult would never reach
        // the listener below.
        reactContext.addActivityEventListener(mActivityEventListener);
        if (Constants.isSit()) {
            APP_KEY = "YOUR_SIT_APP_KEY";
        } else if (Constants.isUat()) {
            APP_KEY = "YOUR_UAT_APP_KEY";
        }
    }

    @Override
    public String getName() {
        return "HybridCamera";
    }

    /**
     * JS passes a positional array: index 0 is the folder and index 1 the file name. This path
     * always uses the system camera with no watermark. Example: ["a","b"] saves to PHOTOS_PATH +
     * "a/b.jpg".
     */
    @ReactMethod
    public void cameraMessage(final ReadableArray array, final Promise promise) {
        currentActivity = getCurrentActivity();

        if (currentActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
        } else {
            mPromise = promise;
            String folder = array.getString(0);
            String fileNameStr = array.getString(1);
            waterMark = "";
            cameraType = "cameraMessage";

            filePath = SDCardUtil.PHOTOS_PATH + folder + File.separator + fileNameStr +".jpg";
            // Creates the parent folders of filePath so that the later FileOutputStream in
            // successCameraCallback can open the file.
            FileUtils.makeDirs(filePath);
            takePicture();
        }
    }
    
    /**
     * Always opens the custom camera. The optional "type" becomes cameraType, so
     * "zhengmian"/"fanmian" resolve with an OCR JSON string instead of a plain URI. With neither
     * folder nor fileName given, the path becomes PHOTOS_PATH + "/.jpg".
     */
    @ReactMethod
    public void autonymCamera(final ReadableMap options, final Promise promise) {
        currentActivity = getCurrentActivity();

        if (currentActivity != null) {
            mPromise = promise;
            String folder;
            if (options.hasKey("folder")) {
                folder = options.getString("folder");
            } else {
                //如果folder为空就保存到根路径下面
                folder = "";
            }

            String fileName;
            if (options.hasKey("fileName")) {
                fileName = options.getString("fileName");
            } else {
                fileName = "";
            }
            waterMark = "";
            cameraType = options.hasKey("type")?options.getString("type"):"";
           // Cleared so that prompt text left by an earlier cameraAction call is not passed to the
           // custom camera.
           reminder = "";
            filePath = SDCardUtil.PHOTOS_PATH + folder + File.separator + fileName +".jpg";
            FileUtils.makeDirs(filePath);

            autonyTakePicture();
        } else {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
        }
    }
    
    /**
     * Positional array: folder, policy number, upload URL. The check counts any entry in the
     * folder, while ZipTask keeps only .jpg/.png names, so a folder holding only other files still
     * goes on to the upload.
     */
    @ReactMethod
    public void uploadPictureZip(final ReadableArray array, final Promise promise) {
        currentActivity = getCurrentActivity();
        uploadPromise = promise;

        try {
            upfolder = array.getString(0);
            policyNo = array.getString(1);
            uploadUrl = array.getString(2);
            uploadFilePath = SDCardUtil.PHOTOS_PATH + upfolder + File.separator;
            File uploadFile = new File(uploadFilePath);
            if (uploadFile.exists() && uploadFile.listFiles().length > 0)  {
                new ZipTask().execute(uploadFilePath);
            } else {
                promise.reject("", "No file to upload");
            }
        } catch (Exception e) {
            promise.reject("", e.getMessage());
        }
    }

    /**
     * A non-empty "reminder" selects the custom camera and a missing or empty one the system
     * camera. A non-empty "waterMark" is drawn onto the saved photo in either case.
     */
    @ReactMethod
    public void cameraAction(final ReadableMap options, final Promise promise) {
        currentActivity = getCurrentActivity();

        if (currentActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
        } else {
            mPromise = promise;
            String folder;
            if (options.hasKey("folder")) {
                 folder = options.getString("folder");
            } else {
                //如果folder为空就保存到根路径下面
                folder = "";
            }

            String fileName;
            if (options.hasKey("fileName")) {
                fileName = options.getString("fileName");
            } else {
                fileName = "";
            }
            reminder = options.hasKey("reminder")?options.getString("reminder"):"";
            waterMark = options.hasKey("waterMark")?options.getString("waterMark"):"";
            cameraType = "cameraAction";

            filePath = SDCardUtil.PHOTOS_PATH + folder + File.separator + fileName +".jpg";
            FileUtils.makeDirs(filePath);
            if (!reminder.equals("")){
                autonyTakePicture();
            } else {
                takePicture();
            }
        }
    }

    /**
     * Same flow as uploadPictureZip, but it reads named keys. A missing key throws and is rejected
     * in the catch.
     */
    @ReactMethod
    public void uploadAction(final ReadableMap options, final Promise promise) {
        uploadPromise = promise;

        try {
            upfolder = options.getString("folder");
            policyNo = options.getString("policyNo");
            uploadUrl = options.getString("uploadUrl");
            uploadFilePath = SDCardUtil.PHOTOS_PATH + upfolder + File.separator;
            File uploadFile = new File(uploadFilePath);
            if (uploadFile.exists() && uploadFile.listFiles().length > 0)  {
                new ZipTask().execute(uploadFilePath);
            } else {
                promise.reject("", "No file to upload");
            }
        } catch (Exception e) {
            promise.reject("", e.getMessage());
        }
    }

    @ReactMethod
    public void deleteAction(final ReadableMap options, final Promise promise) {
        try {
            String uri = options.getString("filePath");
            FileUtils.deleteFile(Uri.parse(uri).getPath());
            promise.resolve("delete ok");
        } catch (Exception e) {
            promise.reject("", e.getMessage());
        }
    }

    /**
     * Opens the image viewer with the given path as a "filePath" extra; with no promise, it does
     * nothing when there is no activity.
     */
    @ReactMethod
    public void getCameraPictureView(final ReadableMap options) {
        currentActivity = getCurrentActivity();

        if (currentActivity != null) {
            String filePath = options.getString("filePath");
            Intent intent = new Intent(currentActivity, TouchImageViewActivity.class);
            Bundle bundle = new Bundle();
            bundle.putString("filePath",filePath);
            intent.putExtras(bundle);
            currentActivity.startActivity(intent);
        }
    }

    /**
     * One static handler shared by every upload; its callbacks run on the main looper and read
     * uploadPromise, uploadFilePath and mZipPath at response time.
     */
    private static ResponseHandlerInterface responseHandlerInterface = new AsyncHttpResponseHandler(Looper.getMainLooper()) {
        @Override
        public void onStart() {
            Log.d("camera", "文件开始上传...");
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] result) {
            try {
                // A body that is not JSON, or has no "errorMsg" key, throws here and is rejected
                // by the catch below with code 1006.
                JSONObject jsonObject = new JSONObject(new String(result));
                String errorMsg = jsonObject.getString("errorMsg");
                Log.d("camera", new String(result));
                // Any errorMsg that mentions snCode is taken as a device-info permission problem
                // and gets its own message.
                if (errorMsg.contains("snCode")) {
                    uploadPromise.reject("1006","请允许手机获取设备信息权限");
                    return;
                }
                // Only this exact server message counts as success; any other errorMsg rejects.
                if ("上传解压成功!".equals(errorMsg)) {
                    LogHelper.i("hybrid", "上传文件成功..." + statusCode + "----" + new String(result));
                    WritableMap map = Arguments.createMap();
                    //将服务器响应的其他参数返回给JS侧
                    Iterator<String> it = jsonObject.keys();
                    while (it.hasNext()) {
                        String key = it.next();
                        String value = jsonObject.getString(key);
                        map.putString(key,value);
                    }
                    uploadPromise.resolve(map);

                    //上传成功后把zip和 文件删除
                    FileUtils.deleteFile(uploadFilePath);
                    // The photo folder and the zip are deleted only after the promise resolves, so
                    // a failed upload leaves them for a retry.
                    FileUtils.deleteFile(mZipPath);
                } else {
                    uploadPromise.reject("1006", "照片上传失败");
                }
            } catch (Exception e) {
                uploadPromise.reject("1006", "照片上传失败", e);
            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
            uploadPromise.reject("1006", "照片上传失败", e);
        }
    };

    private final ActivityEventListener mActivityEventListener = new BaseActivityEventListener() {

        // Only these four result codes settle mPromise; any other code for CAMERA leaves the
        // capture promise pending.
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            //只有camera才需要这里处理几种状态
            if(requestCode == CAMERA){
                if(resultCode == AutonymCameraActivity.CAMERACANCLE){
                    cameraCancelCallback();
                }else if(resultCode == AutonymCameraActivity.CAMERAFAIL){
                    failCallback("拍照失败");
                }else if(resultCode == AutonymCameraActivity.SAVEFAIL){
                    failCallback("存储失败");
                }else if(resultCode == Activity.RESULT_OK){
                    successCameraCallback();
                }
            }
        }

        // Newer React Native calls this overload, which forwards to the three-argument version so
        // both paths act the same.
        @Override
        public void onActivityResult(Activity activity,int requestCode, int resultCode, Intent data) {
            onActivityResult(requestCode,resultCode,data);
        }
    };

    /**
     * Zipping and image re-encoding run on a background thread. onPostExecute runs on the main
     * thread and either rejects or starts the upload.
     */
    private static class ZipTask extends AsyncTask<String,Void,String> {

        @Override
        protected String doInBackground(String[] strings) {
            // Example: policy number "P1" gives PHOTOS_PATH + "P1.zip"; any file already there is
            // deleted first.
            String zipName = policyNo + ".zip";
            String zipPath = SDCardUtil.PHOTOS_PATH + zipName;
            File zip = new File(SDCardUtil.PHOTOS_PATH, zipName);

            if (zip.exists()) {
                zip.delete();
            }

            String foldName = SDCardUtil.PHOTOS_PATH + upfolder + File.separator;
            File f = new File(foldName);
            List<String> srcfile = new ArrayList<>();
            // list() returns bare names, so the folder prefix is added back. Only names ending in
            // .jpg or .png are kept; zipFiles later skips entries that are not regular files.
            String[] arr = f.list();
            for (int i = 0; i < arr.length; i++) {
                if (arr[i].length() > 0 && (arr[i].endsWith(".jpg") || arr[i].endsWith(".png"))) {
                    srcfile.add(foldName + arr[i]);
                }
            }

            // zipFiles returns null on any exception, which onPostExecute turns into a
            // compression-failure rejection.
            return zipFiles(srcfile, zip) != null ? zipPath : null;
        }

        @Override
        protected void onPostExecute(String s) {
            if (s == null) {
                uploadPromise.reject("1006", "照片压缩失败");
                return;
            }
            upload(s);
        }
    }

    /**
     * Builds a screen-sized dialog anchored at the bottom. Back-press cancellation rejects the
     * capture promise through the OnCancelListener. The cancel button and background tap only call
     * dismiss(), which does not fire that listener, so the promise stays pending.
     */
    public  void initSelectPicDialog() {
        //获取自定义的布局文件
        View selectPicView = View.inflate(getCurrentActivity(), R.layout.m_picture_select,
                null);
        btn_take_photo = (Button) selectPicView.findViewById(R.id.btn_take_photo);
        btn_pick_photo = (Button) selectPicView.findViewById(R.id.btn_pick_photo);
        btn_cancel = (Button) selectPicView.findViewById(R.id.btn_cancel);
        selectPicDialog = new Dialog(getCurrentActivity(), R.style.AlertDialogStyle);// 创建Dialog并设置样式主题
        selectPicDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        selectPicDialog.setContentView(selectPicView);// 设置Dialog的内容View;
        DisplayMetrics metric = new DisplayMetrics();
        getCurrentActivity().getWindowManager().getDefaultDisplay().getMetrics(metric);
        int width = metric.widthPixels;     // 屏幕宽度（像素）
        int height = metric.heightPixels;   // 屏幕高度（像素）
        // Sizes the dialog window to the full pixel width and height of the display.
        selectPicDialog.getWindow().setLayout(width, height);
        selectPicDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                cameraCancelCallback();
            }
        });

        Window window = selectPicDialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setAttributes(lp);
        window.setGravity(Gravity.BOTTOM); //此处可以设置dialog显示的位置
        // 添加选择窗口关闭事件
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicDialog.dismiss();
            }
        });
        // 添加拍照按钮事件
        btn_take_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPicDialog.dismiss();
                try {
                    // "cameraMessage" maps to the system camera; every other type maps to the
                    // custom camera.
                    if (cameraType.equals("cameraMessage")) {
                        takePicture();
                    } else {
                        autonyTakePicture();
                    }
                } catch (Exception e) {
                    failCallback("拍照失败");
                    mPromise = null;
                }
            }
        });
        // 添加选择窗口关闭事件
        selectPicView.findViewById(R.id.llayout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectPicDialog.dismiss();
            }
        });
    }
    private  Button btn_take_photo, btn_pick_photo, btn_cancel;
    private  Dialog selectPicDialog;
    /**
     * Does nothing if no app handles ACTION_IMAGE_CAPTURE, and the promise then stays pending.
     * Otherwise the camera writes the full image to tempPath through EXTRA_OUTPUT, and the result
     * comes back with code CAMERA.
     */
    private void takePicture() {
        // 激活相机, 调用原生的照相机,获取原图,照相结果传递给当前的activity,requestcode
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        if (takePictureIntent.resolveActivity(context.getPackageManager()) != null) {
            // 指定照相保存的路径
            tempPath = SDCardUtil.PHOTOS_PATH + UUID.randomUUID()+".jpg";
            File photoFile = new File(tempPath); // 文件路径
            // The UUID name should not collide, but any existing file is removed so the camera
            // writes to a fresh path.
            if (photoFile.exists()) photoFile.delete();

            Uri imageUri = Uri.fromFile(photoFile);
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);


            takePictureIntent.putExtra("autofocus", true); // 自动对焦
            takePictureIntent.putExtra("fullScreen", false); // 全屏
            // 屏蔽快门/拍照按钮 showActionIcons
            takePictureIntent.putExtra("showActionIcons", false);
            getCurrentActivity().startActivityForResult(takePictureIntent, CAMERA);
        }
    }

    //自定义相机
    private  void autonyTakePicture(){
        Intent UDFintent = new Intent();
        UDFintent.setClass(getCurrentActivity(), AutonymCameraActivity.class);
        if (UDFintent.resolveActivity(context.getPackageManager()) != null) {
            tempPath = SDCardUtil.PHOTOS_PATH + UUID.randomUUID()+".jpg";
            File photoFile = new File(tempPath); // 文件路径
            if (photoFile.exists()) photoFile.delete();

            UDFintent.putExtra("tempPath",tempPath);
            UDFintent.putExtra("cameraType",cameraType);
            UDFintent.putExtra("reminder",reminder);
            getCurrentActivity().startActivityForResult(UDFintent, CAMERA);
        }
    }

    //返回图片文件真实路径
    public static void successCameraCallback() {
        if (mPromise != null) {
            FileOutputStream fos = null;
            try {
                //压缩图片 在保存
                Bitmap bmp = ImageUtil.getSmallBitmap(tempPath);
                Bitmap newBmp = ImageUtil.comp(bmp,100);
                if (!TextUtils.isEmpty(waterMark)) {
                    newBmp = addWatermarkToPicture(newBmp, waterMark, null);
                }
                //解析照相返回的数据
                byte[] newData = ImageUtil.Bitmap2Bytes(newBmp);
                //创建file
                fos = new FileOutputStream(filePath);
                fos.write(newData);
                fos.flush();
            } catch (Exception e){
                // On any failure the raw file is removed and the promise is rejected and cleared,
                // so a later result cannot settle it twice.
                FileUtils.deleteFile(tempPath);
                mPromise.reject("Camera Fail", "存储失败");
                mPromise = null;
                return;
            } finally {
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (Exception e) {
                    }
                }
            }
            //删除原先的图片
            FileUtils.deleteFile(tempPath);
            if (cameraType.equals("zhengmian") || cameraType.equals("fanmian")) {
                new Task().execute();
            } else {

              Uri uri = Uri.fromFile(new File(filePath));
              mPromise.resolve(uri.toString());
              mPromise = null;
           }
        }
    }
    /**
     * Clearing the promise after rejecting makes later cancel or fail calls no-ops until a new
     * capture starts.
     */
    public static void cameraCancelCallback() {
        if (mPromise != null) {
            mPromise.reject(E_CAMERA_CANCELLED, "cameraCancel");
            mPromise = null;
        }
    }

    private void failCallback(String errMsg) {
        if (mPromise != null) {
            mPromise.reject("Camera Fail", errMsg);
            mPromise = null;
        }
    }

    /**
     * Sends a multipart POST with snCode, encryptValue, policyNo and the zip as "file", using
     * 30-second connect and response timeouts. If the zip cannot be attached, the exception is
     * ignored and the post still goes out.
     */
    private static void upload(String zipPath) {
        mZipPath = zipPath;
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(30000);
        client.setResponseTimeout(30000);
        RequestParams params = new RequestParams();
        String snCode = DeviceUtil.getDeviceSN(context);
        // The MD5 input is the serial followed directly by the salt, with no separator; the server
        // gets the lowercase hex digest.
        String md5EncryptValue = snCode + UPLOAD_SALT;
        String encryptValue = MD5Util.md5Hex(md5EncryptValue);
        params.add("snCode", snCode);
        params.add("encryptValue", encryptValue);
        params.add("policyNo", policyNo);

        File myFile = new File(zipPath);
        try {
            params.put("file", myFile);
        } catch (FileNotFoundException e){
        }

        client.post(uploadUrl, params, responseHandlerInterface);
    }

    private static final String UPLOAD_SALT = "YOUR_UPLOAD_SALT";

    /**
     * Copies src into a new mutable ARGB_8888 bitmap of the same size. An optional bitmap is drawn
     * at the top-left with alpha 50, and the text is drawn bold and white at alpha 64, size 20, x
     * = 10. A null src returns null.
     */
    public static Bitmap addWatermarkToPicture(Bitmap src, String str, Bitmap watermark) {
        if (src == null) return null;
        int w = src.getWidth();
        int h = src.getHeight();
        //needs to be mutable
        Bitmap newb = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newb);
        cv.drawBitmap(src, 0, 0, null);//在 0，0坐标开始画入原图片
        Paint paint = new Paint();
        if (watermark != null) {
            int ww = watermark.getWidth();
            int wh = watermark.getHeight();
            paint.setAlpha(50);
            cv.drawBitmap(watermark, 0, 0, paint);//在 0，0坐标画入水印
        }

        if (str != null) {
            //加入文字
            Typeface font = Typeface.create("微软雅黑", Typeface.BOLD);
            TextPaint textPaint = new TextPaint();
            textPaint.setColor(Color.WHITE);
            textPaint.setAlpha(64);
            textPaint.setTypeface(font);
            textPaint.setTextSize(20);
            //超过26个字符时分两行绘制
            if (str.length() > 26 ) {
                String oldStr1 = str.substring(0,26);
                String oldStr2 = str.substring(26,str.length());
                cv.drawText(oldStr1, 10, h - 40, textPaint);
                cv.drawText(oldStr2, 10, h - 17, textPaint);
            } else {
                //这种办法是只能添加单排
                cv.drawText(str, 10, h - 30, textPaint);
            }
        }
        cv.save(Canvas.ALL_SAVE_FLAG);//保存
        cv.restore();//恢复

        return newb;
    }

    /**
     * Initializes the card recognizer off the main thread with the app context, APP_KEY, the raw
     * classifier resource and an OcrTemp folder. Result 0 leads to doOcr; any other code,
     * including -1000 for an exception, rejects the capture promise.
     */
    private static class Task extends AsyncTask<Void, Void, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            int errCode;
            try {
                final String mOcrTempDir = SDCardUtil.PHOTOS_PATH + "OcrTemp" + File.separator;
                errCode = ICCardUtil.initICCardRecognizer(
                        currentActivity.getApplication(), // 配置文件context
                        APP_KEY,// app key
                        R.raw.classifier, // classifier
                        new File(mOcrTempDir)// temp file path
                );
            } catch (Exception e) {
                e.printStackTrace();
                errCode = -1000; // exception
            }
            return errCode;
        }

        @Override
        protected void onPostExecute(Integer errCode) {
            if (errCode == 0) {
                doOcr();
            } else {
                mPromise.reject("授权失败");
            }
        }
    }

    /**
     * Prefills fileUrl and empty name/idNumber/validity, so JS always gets these keys. Every
     * recognizer callback, error included, resolves with this JSON string, so a failed recognition
     * still returns the photo URI.
     */
    private static void doOcr() {
        final JSONObject object = new JSONObject();
        Uri uri = Uri.fromFile(new File(filePath));
        try {
            object.put("fileUrl", uri);
            object.put("name", "");
            object.put("idNumber", "");
            object.put("validity", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        ICCardUtil.recognizeCard(filePath, true, true, new IRecogStatusListener() {
            @Override
            public void onRecognizeIDCardFront(FrontIDCardEntity entity) {
                try {
                // Front-side fields are copied only when the photo was requested as "zhengmian". A
                // front result on a "fanmian" capture returns just the prefilled values.
                if (cameraType.equals("zhengmian")) {
                    object.put("name",entity.getName());
                    object.put("idNumber", entity.getIdnumber());
                    String periodOfValidity = formatBirthday(entity.getBirthday());
                    object.put("birthday", periodOfValidity);
                    Log.i("123456",object+"");
                }
                mPromise.resolve(object.toString());
                } catch (Exception ex) {
                    mPromise.resolve(object.toString());
                }
            }

            @Override
            public void onRecognizeIDCardBack(BackIDCardEntity entity) {
              try{
                String idDate = entity.getValidity();
                // Validity is copied only for "fanmian" captures, and name and idNumber stay
                // empty.
                if (cameraType.equals("fanmian")) {
                    object.put("name","");
                    object.put("idNumber","");
                    object.put("validity", idDate);
                    Log.i("123456",object+"");
                }
                mPromise.resolve(object.toString());
                } catch (Exception ex) {
                    mPromise.resolve(object.toString());
                }
            }


            @Override
            public void onRecognizeError(int status) {
                mPromise.resolve(object.toString());
            }
        });
    }


    /**
     * Converts the recognizer's year年month月day日 text to yyyy-MM-dd, for example "1990年1月5日" to
     * "1990-01-05". Null or unparseable input gives "".
     */
    private static String formatBirthday(String birth) {
        SimpleDateFormat sdfInput = new SimpleDateFormat("yyyy年M月d日");
        Date birthDate;

        String birthstr = "";
        try {
            birthDate = sdfInput.parse(birth);
            SimpleDateFormat sdfOutput = new SimpleDateFormat(
                    "yyyy-MM-dd");
            birthstr = sdfOutput.format(birthDate);
        } catch (Exception e) {
            birthstr = "";
        }

        return birthstr;
    }

    /**
     * Recreates zipfile and adds one entry per existing regular file, named by the bare file name.
     * Each entry holds the image decoded and re-encoded by ImageUtil.Bitmap2Bytes, not the
     * original bytes. Any exception returns null, and the stream is closed in finally either way.
     */
    private static File zipFiles(List<String> srcfile, File zipfile) {
        if (zipfile.exists()) {
            zipfile.delete();
        }
        ZipOutputStream out = null;
        try {
            zipfile.createNewFile();
            out = new ZipOutputStream(new FileOutputStream(zipfile));
            for (int i = 0; i < srcfile.size(); i++) {
                String imgPath = srcfile.get(i);
                File tempFile = new File(imgPath);
                if (tempFile.exists() && tempFile.isFile()) {

                    //创建图片 压缩
                    Bitmap temp = BitmapFactory.decodeFile(imgPath);

                    byte[] data = ImageUtil.Bitmap2Bytes(temp);

                    ZipEntry zipEntry = new ZipEntry(tempFile.getName());
                    out.putNextEntry(zipEntry);
                    out.write(data);
                    out.closeEntry();
                }
            }
        } catch (Exception e) {
            return null;
        } finally {
            try {
                if (out != null)
                    out.close();
            } catch (IOException e) {
            }
        }
        return zipfile;
    }
}
