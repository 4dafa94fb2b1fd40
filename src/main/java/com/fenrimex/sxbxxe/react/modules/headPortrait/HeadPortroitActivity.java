/*
 * Shows a captured photo in a cropping layout and, when the user confirms, clips it, shrinks it as
 * JPEG, writes it to userCut.jpg under SDCardUtil.PHOTOS_PATH and posts it as a multipart upload
 * with a businessParam field. The upload callbacks update the progress dialog and post delayed
 * messages to a Handler, which either returns the server's JSON as the activity result or keeps
 * the screen open with the confirm button disabled. The photo path, upload URL and business
 * parameter arrive as intent extras from HybridHeadPortrait, which waits on this activity's
 * result.
 */
package com.fenrimex.sxbxxe.react.modules.headPortrait;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import cn.trinea.android.common.util.FileUtils;

import com.fenrimex.sxbxxe.R;
import com.fenrimex.sxbxxe.util.SDCardUtil;
import com.talsaria.util.SystemBarTintManager;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONObject;

public class HeadPortroitActivity extends Activity implements View.OnClickListener {
    private ImageView backArrow;
    private TextView back, make_sure;
    private ClipImageLayout mClipImageLayout;
    private Context context;
    private ProgressDialog dialog;
    private myHandler handler;
    private String url;
    private String businessParam;
    private JSONObject response;
    /**
     * tempPath is the camera's output file handed in by the caller; userCutPath is set only once
     * the user confirms a crop.
     */
    private String tempPath, userCutPath;
    private int CAMERA_CANCLE = 707070;
    private int PHOTO_PICKED_WITH_DATA = 405060;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_headportroit);
        init();
    }

    public void init() {
        setStatusBar();
        context = this;
        dialog = new ProgressDialog(context);
        dialog.setCanceledOnTouchOutside(false);
        handler = new myHandler();

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        tempPath = bundle.getString("tempPath");
        url = bundle.getString("url");
        businessParam = bundle.getString("businessParam");

        backArrow = (ImageView) this.findViewById(R.id.backArrow);
        back = (TextView) this.findViewById(R.id.back);
        make_sure = (TextView) this.findViewById(R.id.make_sure);
        mClipImageLayout = (ClipImageLayout) this.findViewById(R.id.clipImageLayout);
        // Hands the captured photo path to the cropping layout, whose clip() later supplies the
        // bitmap that is uploaded.
        mClipImageLayout.setTempPath(tempPath, this);

        backArrow.setOnClickListener(this);
        back.setOnClickListener(this);
        make_sure.setOnClickListener(this);
    }

    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void setStatusBar() {
        // Below KitKat the status bar is left unchanged; from KitKat on it is made translucent and
        // tinted with bg_blue.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            SystemBarTintManager tintManager = new SystemBarTintManager(this);
            tintManager.setStatusBarTintEnabled(true);
            tintManager.setStatusBarTintResource(R.color.bg_blue);
            SystemBarTintManager.setFitsSystemWindows(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Both back controls delete the captured and cropped files and finish without calling
            // setResult, so the caller gets RESULT_CANCELED and rejects its promise.
            case R.id.backArrow:
                FileUtils.deleteFile(tempPath);
                FileUtils.deleteFile(userCutPath);
                finish();
                break;

            case R.id.back:
                FileUtils.deleteFile(tempPath);
                FileUtils.deleteFile(userCutPath);
                finish();
                break;

            case R.id.make_sure:
                Bitmap bitmap = mClipImageLayout.clip();
                // compressImage returns a bitmap decoded from its reduced JPEG, and that bitmap is
                // encoded again below at quality 90, so the file written can differ in size from
                // the 42 KB target.
                bitmap = compressImage(bitmap);
                String[] params = new String[2];
                params[0] = url;
                params[1] = businessParam;
                userCutPath = SDCardUtil.PHOTOS_PATH + "userCut.jpg";
                File file = new File(userCutPath);
                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(file);
                    //选择图片压缩品质，80表示压缩20%;如果不压缩是100，表示压缩0
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // The upload is posted even when writing the file threw; url and businessParam
                // travel in the two-element array in that order.
                upload(params, file);
                break;
        }
    }

    private void upload(String[] params, File file) {
        AsyncHttpClient client = new AsyncHttpClient();
        client.setConnectTimeout(30000);
        client.setResponseTimeout(30000);

        RequestParams requestParams = new RequestParams();
        final String url = params[0];
        String businessParam = params[1];
        requestParams.add("businessParam", businessParam);
        try {
            // If the file cannot be found, the exception is printed and the request goes out
            // carrying only the businessParam field.
            requestParams.put("file", file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        myResponseHandlerInterface handlerInterface = new myResponseHandlerInterface();
        client.post(url, requestParams, handlerInterface);
    }

    private class myHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Message 0 is sent after a successful upload and 1 after any failure, each 2000 ms
            // later, so the dialog text stays visible for two seconds.
            switch (msg.what) {
                case 0:
                    Intent intent = new Intent();
                    if (response != null) {
                        // The server's JSON goes back as a string under response, and that string
                        // is what the caller's promise resolves with.
                        intent.putExtra("response", String.valueOf(response));
                    }
                    // HybridHeadPortrait resolves its promise only for RESULT_OK.
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
                case 1:
                    // After a failure the captured photo is deleted and the confirm button stays
                    // disabled, so the user can only leave through a back control.
                    FileUtils.deleteFile(tempPath);
                    make_sure.setEnabled(false);
                    dialog.dismiss();
                    break;

            }
        }
    }

    /**
     * 图片品质压缩
     */
    private Bitmap compressImage(Bitmap image) {
        // First encodes at quality 100. While the result is over 42 KB, it re-encodes from the
        // source bitmap at 90, 80 and so on down to 0, never from the previous output. Integer
        // division lets up to 44031 bytes pass, since 44031 / 1024 = 42.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);// 质量压缩方法，这里100表示不压缩，把压缩后的数据存放到baos中
        // When the quality-100 pass yields 44032 bytes or more, the loop tries 90 down to 0 and
        // then stops because options becomes -10; the quality-0 output is kept even if it is still
        // above 42 KB.
        int options = 90;
        while (baos.toByteArray().length / 1024 > 42 && options >= 0) {   // 循环判断如果压缩后图片是否大于42kb,大于继续压缩
            baos.reset();// 重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;
        }
        ByteArrayInputStream isBM = new
                ByteArrayInputStream(baos.toByteArray());// 把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap rBitmap = BitmapFactory.decodeStream(isBM, null, null);// 把ByteArrayInputStream数据生成图片
        return rBitmap;
    }

    public class myResponseHandlerInterface extends AsyncHttpResponseHandler {
        @Override
        public void onStart() {
            // Disabling the button at start keeps a second tap from starting another upload while
            // this one runs.
            make_sure.setEnabled(false);
            dialog.setMessage("正在上传....");
            dialog.show();
        }

        @Override
        public void onSuccess(int i, Header[] headers, byte[] bytes) {
            try {
                // The body must be JSON with a boolean status; a body that does not parse or lacks
                // status throws and takes the failure branch below.
                response = new JSONObject(new String(bytes));
                boolean status = response.getBoolean("status");
                if (status) {
                    FileUtils.deleteFile(tempPath);
                    FileUtils.deleteFile(userCutPath);
                    dialog.setMessage("照片上传成功");
                    handler.sendEmptyMessageDelayed(0, 2000);
                } else {
                    dialog.setMessage("照片上传失败,请重新上传");
                    handler.sendEmptyMessageDelayed(1, 2000);
                }
            } catch (Exception e) {
                dialog.setMessage("照片上传失败,请重新上传");
                handler.sendEmptyMessageDelayed(1, 2000);
            }
        }

        @Override
        public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
            // Transport errors and error status codes take the same delayed failure path as a
            // false status.
            dialog.setMessage("照片上传失败,请重新上传");
            handler.sendEmptyMessageDelayed(1, 2000);
        }
    }

}
