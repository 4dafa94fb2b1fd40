/*
 * Exposes PDF viewing to JavaScript as the React Native module "HybridFile", either from a
 * download or from PDFs bundled in the app's assets. Both entry points first check that a
 * particular reader package is installed and show an info dialog if it is not. showPdf downloads
 * into SDCardUtil.PDF_PATH, showing a progress dialog, and opens the file when the download
 * succeeds. showLocalPdf maps the plan code to a display name through chnName, copies the asset to
 * that name if it is missing, then opens it. The dialog and progressBar fields are shared between
 * showDialog() and the download callbacks.
 */
package com.fenrimex.sxbxxe.react.modules.file;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.trinea.android.common.util.FileUtils;

import com.fenrimex.sxbxxe.R;
import com.fenrimex.sxbxxe.util.SDCardUtil;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;

public class HybridFile extends ReactContextBaseJavaModule{
    private static final String  E_ACTIVITY_DOES_NOT_EXIST = "E_ACTIVITY_DOES_NOT_EXIST";
    private Context ctx;
    /**
     * Maps a plan code to the name used for the copied PDF. Only the codes added in the
     * constructor can be opened by showLocalPdf.
     */
    private HashMap<String,String> chnName = new HashMap<>();

    AlertDialog dialog;
    ProgressBar progressBar;

    public HybridFile(ReactApplicationContext reactContext
    ) {
        super(reactContext);
        this.ctx = reactContext;
        chnName.put("13941100","附加金佑重疾A款（2014版）条款");
        chnName.put("44287100","东方红•满堂红条款");
        chnName.put("44286100","东方红•状元红条款");
        chnName.put("44531100","附加财富管家（2016）条款");
        chnName.put("44440100","附加财富赢家条款");
        chnName.put("44400100","附加少年智条款");
        chnName.put("44151100","金佑人生A款（2014版）条款");
        chnName.put("44460100","爱无忧A条款");
        chnName.put("73120100","附加爱无忧A条款");
        chnName.put("44431100","利赢年年B款条款");
    }

    @Override
    public String getName() {
        return "HybridFile";
    }

    @ReactMethod
    public void showPdf(final ReadableMap options, final Promise promise) {
        Activity currentActivity = getCurrentActivity();

        if (currentActivity == null) {
            promise.reject(E_ACTIVITY_DOES_NOT_EXIST, "Activity doesn't exist");
        } else {
            try {

                String url,fileId,planCode;

                if (options.hasKey("url")) {
                    url = options.getString("url");
                } else {
                    url = "";
                }

                if (options.hasKey("fileId")) {
                    fileId = options.getString("fileId");
                } else {
                    fileId = "";
                }

                if (options.hasKey("planCode")) {
                    planCode = options.getString("planCode");
                } else {
                    planCode = "";
                }
                if (!isInstalled(ctx, "com.adobe.reader")) {
                    final String msg = "您还没有安装adobe公司的pdf阅读器！";
                    showDialog(currentActivity,null,msg);
                } else {
                    // The downloaded file is named after the plan code; an empty planCode yields a
                    // file named ".pdf" under PDF_PATH.
                    String pdfName = planCode;
                    String desFile = SDCardUtil.PDF_PATH + pdfName + ".pdf";

                    // An existing file is deleted so each download starts from an empty
                    // destination.
                    if (FileUtils.isFileExist(desFile)) {
                        FileUtils.deleteFile(desFile);
                    }
                    downloadFile(url,fileId,desFile);
                }

                promise.resolve("");
            } catch (Exception e) {
                promise.reject("", e.getMessage());
            }
        }
    }

    @ReactMethod
    public void showLocalPdf(final ReadableMap options, final Promise promise) {
        Activity activity = getCurrentActivity();
        if (activity!=null){
            try {
                String planCode;
                if(options.hasKey("planCode")) {
                    planCode = options.getString("planCode");

                } else {
                    promise.reject("", "planCode is missing");
                    return;
                }

                if (!isInstalled(ctx, "com.adobe.reader")) {
                    final String msg = "您还没有安装adobe公司的pdf阅读器";
                    showDialog(activity, null, msg);
                } else {
                    // Example: "44460100" maps to "爱无忧A条款", so the asset pdf/44460100.pdf is
                    // copied to PDF_PATH/爱无忧A条款.pdf. An unmapped code throws FileNotFoundException
                    // and rejects the promise.
                    String chnPdfName = chnName.get(planCode);
                    if (chnPdfName == null) {
                        throw new FileNotFoundException("pdf/" + planCode + ".pdf");
                    }
                    String filePath = SDCardUtil.PDF_PATH + chnPdfName + ".pdf";
                    if (!FileUtils.isFileExist(filePath)) {
                        // Copying happens only on first use, so later calls open the copy already
                        // on storage.
                        copyToSdcard(planCode,chnPdfName,activity);
                    }

                    openPdfFile(activity,new File(filePath));
                }

                promise.resolve("");
            } catch (Exception e) {
                promise.reject(e);
            }
        }
    }

    /**
     * Copies the asset pdf/<planCode>.pdf to PDF_PATH/<destName>.pdf. Failures are swallowed, so
     * the caller still tries to open the path. Each stream is closed in its own try so a failed
     * close cannot skip the other.
     */
    private void copyToSdcard(String planCode,String destName,Context ctx){
        InputStream in = null;
        OutputStream out = null;
        try{
            String fileName = planCode + ".pdf";
            in = ctx.getAssets().open("pdf/" + fileName);
            File outFile = new File(SDCardUtil.PDF_PATH, destName + ".pdf");
            out = new FileOutputStream(outFile);
            copyFile(in, out);
        } catch(Exception e) {
        } finally {
            if(in != null){
                try{
                    in.close();
                }catch (IOException e){
                }
            }
            if(out != null){
                try{
                    out.close();
                }catch (IOException e){
                }
            }
        }
    }

    private void copyFile(InputStream in,OutputStream out)throws IOException{
        byte[] buffer = new byte[1024];
        int read;
        // read returns -1 at end of stream; each pass writes only the read byte count, so a short
        // final read of, say, 300 bytes writes 300, not 1024.
        while((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    private void showDialog(Context ctx,String title,String msg){
        // A null or empty title falls back to "提示".
        title = TextUtils.isEmpty(title) ? "提示" : title;
        final Dialog dialog = new AlertDialog.Builder(ctx).setTitle(title)
                .setIcon(android.R.drawable.ic_menu_info_details)
                .setMessage(msg)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        }).create();
        // Besides the confirm button, touching outside the dialog also closes it.
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /*
    * 判断是否安装了指定包名的应用
    * */
    private boolean isInstalled(Context ctx,String packageName){
        // Scans every installed package for an exact package-name match, stopping at the first
        // hit. It returns false if the list has no match.
        PackageManager manager = ctx.getPackageManager();
        boolean flag = false;
        List<PackageInfo> packageInfo = manager
                .getInstalledPackages(0);
        for (int i = 0; i < packageInfo.size(); i++) {
            PackageInfo pInfo = packageInfo.get(i);
            if (pInfo != null && pInfo.packageName.equals(packageName)) {
                flag = true;
                break;
            }
        }
        return flag;
    }

    /*
    * 用系统的Pdf阅读器打开本地文件
    * */
    public static void openPdfFile(final Context ctx, final File file) {
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri path = Uri.fromFile(file);
        intent.setDataAndType(path, "application/pdf");
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ctx.startActivity(intent);
    }

    /**
     * fileId is sent as a query parameter. On success the dialog is closed and the file is opened;
     * on failure the dialog is only closed.
     */
    private void downloadFile(final String url,final String fileId,final String destFilePath){
        final Activity act = getCurrentActivity();
        if (act != null) {
            showDialog();

            AsyncHttpClient client = new AsyncHttpClient();
            RequestParams param = new RequestParams();
            param.add("fileId", fileId);
            File tempFile = new File(destFilePath);

            client.get(url, param, new FileAsyncHttpResponseHandler(tempFile) {
                @Override
                public void onSuccess(int statusCode, Header[] headers, File file) {
                    dissmissDialog();
                    openPdfFile(act,file);
                }
                @Override
                public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                    dissmissDialog();
                }
                @Override
                public void onProgress(long bytesWritten, long totalSize) {
                    // Progress is in kilobytes, the same scaling as in HybridDevice: 2,097,152
                    // total bytes gives a max of 2048.
                    if (progressBar!=null){
                        progressBar.setMax((int)totalSize/1024);
                        progressBar.setProgress((int)bytesWritten/1024);
                    }
                }
            });
        }
    }

    private void showDialog() {
        Activity act = getCurrentActivity();
        AlertDialog.Builder builder = new AlertDialog.Builder(act, R.style.Dialog_Null);
        View view = LayoutInflater.from(act).inflate(
                R.layout.dialog_progress, null);
        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText("正在下载...");
        textView.setVisibility(View.VISIBLE);
        // The stored progressBar is the one onProgress updates, so this must run before the
        // request is sent.
        progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
        builder.setView(view);
        builder.setCancelable(false);
        dialog = builder.create();
        dialog.show();
    }

    private void dissmissDialog() {
        if (dialog != null){
            dialog.dismiss();
        }
    }

}
