/*
 * Document scanning screen: checks the app key with the scanner engine, loads the input file,
 * shows a downsampled copy with an editable four-corner region, and on confirm trims, enhances and
 * writes the full-resolution image to the output path as JPEG. The engine context and image handle
 * are made in loadImage, used by save on a worker thread and freed in onDestroy. Engine corners
 * are in original-image pixels; mScale relates them to the display bitmap.
 */
package com.pelrofen.imageprocessdemo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.pelrofen.scanner.ScannerEngine;
import com.pelrofen.view.ImageEditView;
import com.pelrofen.view.RotateBitmap;

import java.io.File;

/**
 * 文档扫描: 载入输入图片, 调整裁边四边形, 裁边校正并增强后保存到输出路径, 返回RESULT_OK
 */
public class ImageScannerActivity extends Activity {
    /**
     * Intent extras from the caller; the result intent repeats the output path under
     * EXTRA_KEY_RESULT_DATA_PATH.
     */
    public static final String EXTRA_KEY_APP_KEY = "extra_key_app_key";
    public static final String EXTRA_IMPORT_IMG_TYPE = "extra_import_img_type";
    public static final String EXTRA_KEY_ENHANCE_MODE_INDEX = "extra_key_enhance_mode_index";
    public static final String EXTRA_KEY_INPUTFILE_DATA_PATH = "extra_key_inputfile_data_path";
    public static final String EXTRA_KEY_RESULT_DATA_PATH = "extra_key_result_data_path";

    // 导入类型: 图片来自EXTRA_KEY_INPUTFILE_DATA_PATH
    public static final int IMPORT_IMG_TYPE_FILE = 0;

    // 显示图片的最长边
    private static final int MAX_DISPLAY_SIZE = 1280;
    /**
     * Used both for encoding the result and for the rotation pass.
     */
    private static final int JPG_QUALITY = 80;

    private ImageEditView mImageView;
    private MagnifierView mMagnifierView;
    private ProgressDialog mProgressDialog;

    private String mInputPath;
    private String mOutputPath;
    private int mEnhanceMode;
    private Bitmap mDisplayBitmap;
    /**
     * Display width over original width, e.g. 0.5 for a 2560-wide photo shown at 1280.
     */
    private float mScale = 1f;
    /**
     * Accumulated rotation, one of 0, 90, 180 or 270, since rotate adds 90 or 270 modulo 360.
     */
    private int mRotation = 0;
    /**
     * 0 means no engine context or image exists; onDestroy releases only positive values.
     */
    private int mEngineContext = 0;
    private int mImageHandle = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ac_scanner);
        mImageView = (ImageEditView) findViewById(R.id.iv_trim);
        mMagnifierView = (MagnifierView) findViewById(R.id.magnifier_view);

        Intent intent = getIntent();
        String appKey = intent.getStringExtra(EXTRA_KEY_APP_KEY);
        int importType = intent.getIntExtra(EXTRA_IMPORT_IMG_TYPE, IMPORT_IMG_TYPE_FILE);
        mEnhanceMode = intent.getIntExtra(EXTRA_KEY_ENHANCE_MODE_INDEX, 0);
        mInputPath = intent.getStringExtra(EXTRA_KEY_INPUTFILE_DATA_PATH);
        mOutputPath = intent.getStringExtra(EXTRA_KEY_RESULT_DATA_PATH);

        // 引擎授权: app key 未通过时提示并以RESULT_CANCELED结束
        int status = ScannerEngine.initEngine(getApplication(), appKey);
        // The dialog cannot be cancelled, so OK is the only way out and ends with RESULT_CANCELED;
        // the return skips all loading.
        if (status != 0) {
            new AlertDialog.Builder(this).setMessage(R.string.a_msg_illegal).setCancelable(false)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            setResult(RESULT_CANCELED);
                            finish();
                        }
                    }).show();
            return;
        }

        // Only file import is handled; another type, a missing path or an input that is not a
        // regular file ends at once with RESULT_CANCELED and no dialog.
        if (importType != IMPORT_IMG_TYPE_FILE || TextUtils.isEmpty(mInputPath) || TextUtils.isEmpty(mOutputPath)
                || !new File(mInputPath).isFile()) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        initViews();
        loadImage();
    }

    private void initViews() {
        mImageView.setDrapPoint(R.drawable.dragpoint);
        mImageView.setOnCornorChangeListener(new ImageEditView.OnCornorChangeListener() {
            @Override
            public void onCornorChanged() {
            }

            @Override
            public void onClickPoint(float x, float y) {
                // The magnifier follows the touched point using the current rotation and the
                // view's image matrix, and closes when the drag ends.
                mMagnifierView.update(x, y, mRotation, mImageView.getImageMatrix());
            }

            @Override
            public void onPreMove() {
            }

            @Override
            public void onPostMove() {
                mMagnifierView.dismiss();
            }
        });
        findViewById(R.id.bt_back_trim).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        findViewById(R.id.cui_trim_selectall).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Select-all resets the region to the whole image at the display scale.
                mImageView.setFullRegion(mScale, mInputPath);
            }
        });
        findViewById(R.id.cui_trim_totate_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Left is 270, not -90, so the Java remainder in rotate never turns negative.
                rotate(270);
            }
        });
        findViewById(R.id.cui_trim_rotate_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rotate(90);
            }
        });
        findViewById(R.id.bt_enhance).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The enhance button is the confirm action.
                save();
            }
        });
    }

    // 显示缩小后的图片, 原图交给引擎检测边缘; 检测不到时全选
    private void loadImage() {
        BitmapFactory.Options o = new BitmapFactory.Options();
        // This first decode reads only the dimensions and allocates no pixels.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(mInputPath, o);
        int[] rawSize = new int[]{o.outWidth, o.outHeight};
        int sample = 1;
        // The sample doubles until the longer side fits 1280: a 4000x3000 photo gives 4000/2 =
        // 2000, then 4000/4 = 1000, so sample 4 and roughly 1000x750 on screen.
        while (Math.max(rawSize[0], rawSize[1]) / sample > MAX_DISPLAY_SIZE) {
            sample *= 2;
        }
        o.inJustDecodeBounds = false;
        o.inSampleSize = sample;
        // An unreadable file reports non-positive bounds, so the loop above stops at 1, the pixel
        // decode is skipped and the activity cancels.
        mDisplayBitmap = rawSize[0] > 0 && rawSize[1] > 0 ? BitmapFactory.decodeFile(mInputPath, o) : null;
        if (mDisplayBitmap == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // 显示图片相对原图的比例
        mScale = (float) mDisplayBitmap.getWidth() / rawSize[0];

        mImageView.setRawImageBounds(rawSize);
        mImageView.loadDrawBitmap(mDisplayBitmap);
        mMagnifierView.setImage(mDisplayBitmap, new RectF(0, 0, mDisplayBitmap.getWidth(), mDisplayBitmap.getHeight()));

        mEngineContext = ScannerEngine.initThreadContext();
        // The engine decodes the original file itself; detection fills eight ints for the four
        // corners, and a positive return means a quadrilateral was found, otherwise the whole
        // image is selected.
        mImageHandle = ScannerEngine.decodeImageS(mInputPath);
        int[] corners = new int[8];
        if (mImageHandle > 0 && ScannerEngine.detectImageS(mEngineContext, mImageHandle, corners, 0) > 0) {
            float[] region = new float[8];
            for (int i = 0; i < 8; i++) {
                region[i] = corners[i];
            }
            mImageView.setRegion(region, mScale);
        } else {
            mImageView.setFullRegion(mScale, mInputPath);
        }
    }

    private void rotate(int degrees) {
        mRotation = (mRotation + degrees) % 360;
        // The view gets a new rotated wrapper of the same display bitmap and keeps the region
        // shown or hidden as before.
        mImageView.rotate(new RotateBitmap(mDisplayBitmap, mRotation), mImageView.isRegionVisible());
    }

    // 裁边区域(原图坐标)校正, 增强, 按旋转角度写到输出路径
    private void save() {
        // Saving needs a decoded engine image and a region the engine accepts; otherwise a toast
        // appears and the screen stays open.
        if (mImageHandle <= 0 || !mImageView.isCanTrim(mEngineContext)) {
            Toast.makeText(this, R.string.bound_trim_error, Toast.LENGTH_SHORT).show();
            return;
        }
        // The region and rotation are captured before the worker starts, so rotating during the
        // save does not change what is written.
        final int[] region = mImageView.getRegion(false);
        final int rotation = mRotation;
        // Not cancellable: the user waits until the worker reports back.
        mProgressDialog = ProgressDialog.show(this, null, getString(R.string.a_msg_working), true, false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Encoding runs only after a non-negative trim; the output folder is created first
                // when missing.
                int res = ScannerEngine.trimImageS(mEngineContext, mImageHandle, region);
                if (res >= 0) {
                    ScannerEngine.enhanceImage(mEngineContext, mImageHandle, mEnhanceMode);
                    File parent = new File(mOutputPath).getParentFile();
                    if (parent != null && !parent.exists()) {
                        parent.mkdirs();
                    }
                    res = ScannerEngine.encodeImageS(mImageHandle, mOutputPath, JPG_QUALITY);
                }
                // Rotation is a separate pass reading and rewriting the same output file at scale
                // 1.0, skipped at 0 degrees.
                if (res >= 0 && rotation != 0) {
                    res = ScannerEngine.scaleImage(mOutputPath, mOutputPath, 1.0f, rotation, JPG_QUALITY);
                }
                final boolean ok = res >= 0;
                // Back on the main thread: success returns the output path with RESULT_OK, failure
                // shows a toast and leaves the screen open for another try.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        mProgressDialog.dismiss();
                        if (ok) {
                            Intent data = new Intent();
                            data.putExtra(EXTRA_KEY_RESULT_DATA_PATH, mOutputPath);
                            setResult(RESULT_OK, data);
                            finish();
                        } else {
                            Toast.makeText(ImageScannerActivity.this, R.string.bound_trim_error, Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The image is released before its thread context, the reverse of their creation in
        // loadImage.
        if (mImageHandle > 0) {
            ScannerEngine.releaseImageS(mImageHandle);
            mImageHandle = 0;
        }
        if (mEngineContext > 0) {
            ScannerEngine.destroyThreadContext(mEngineContext);
            mEngineContext = 0;
        }
    }
}
