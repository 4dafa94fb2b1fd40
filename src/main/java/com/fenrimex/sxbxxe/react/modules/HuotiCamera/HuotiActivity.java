/*
 * Records a short liveness-check video. The caller passes a target file path and a string to
 * display, the user taps a button to start recording, and the activity finishes with a result
 * code. While recording, a Timer posts a message every 5 ms to a Handler that grows a ClipDrawable
 * progress bar on the UI thread. A delayed task stops recording after 5.5 seconds and then reads
 * the file. The back links and the hardware back key return CAMERACANCLE.
 */
package com.fenrimex.sxbxxe.react.modules.HuotiCamera;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ClipDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrimex.sxbxxe.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 活体检测录像
 *
 */
public class HuotiActivity extends Activity {
    /**
     * Result codes that the caller receives through setResult, alongside RESULT_OK.
     */
    public static int CAMERAFAIL = 101;
    public static int SAVEFAIL = 102;
    public static int CAMERACANCLE = 103;
    private CameraPreview cameraPreview;
    private TextView titleText;
    private TextView backText;
    private ImageView backarrowImage;
    private ImageView voiceRedImage;
    private SongTextView songText;
    private ClipDrawable drawable;
    private ImageView moveButton;
    private Handler handler;
    private String filePath;
    private File mVideoFile;
    private String validate_data;
    /**
     * Flipped on each tap of the record button; only a tap that turns it true starts a recording.
     */
    private Boolean isVedioStart = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_huoti);
        // initData must run before initView, because initView passes validate_data to songText.
        initData();
        initView();
        initEvent();

        handler = new Handler() {
            //在UI线程中推进进度条
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 4659) {
                    // Each message adds 60; ClipDrawable levels run from 0 to 10000, so about 167
                    // messages fill the bar, roughly 835 ms at one message per 5 ms.
                    drawable.setLevel(drawable.getLevel() + 60);
                }
            }
        };
    }

    //UI控件初始化
    public void initView() {
        cameraPreview = (CameraPreview) findViewById(R.id.huoti_camPreview);
        titleText = (TextView) findViewById(R.id.huoti_title);
        backText = (TextView) findViewById(R.id.huoti_back);
        backarrowImage = (ImageView) findViewById(R.id.huoti_backArrow);
        voiceRedImage = (ImageView) findViewById(R.id.huoti_voice_red);
        songText = (SongTextView) findViewById(R.id.camera_num_flash_red);
        moveButton = (ImageView) findViewById(R.id.move_button);
        titleText.setText("实名认证");
        songText.setmText(validate_data);
        drawable = (ClipDrawable) voiceRedImage.getDrawable();
    }

    //初始化数据
    public void initData() {
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();

        // The launching Intent must carry filePath and validate_data. Without extras or filePath
        // these lines throw, because File rejects a null path.
        filePath = bundle.getString("filePath");
        validate_data = bundle.getString("validate_data");

        mVideoFile = new File(filePath);
    }

    //事件监听
    public void initEvent() {
        moveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isVedioStart = !isVedioStart;
                if (isVedioStart) {
                    try {
                        // The returned File replaces mVideoFile and is what successCallBack later
                        // reads. Any exception ends the activity with CAMERAFAIL.
                        mVideoFile = cameraPreview.startRecordVideo(mVideoFile);
                    } catch (Exception e) {
                        setResult(CAMERAFAIL);
                        finish();
                        return;
                    }
                    final Timer timer = new Timer();
                    // Runs on the Timer thread every 5 ms from now. It changes the level only
                    // through handler, and it cancels itself once the level reaches 10000 or the
                    // activity is finishing.
                    timer.schedule(new TimerTask() {
                        public void run() {
                            //要执行的操作
                            Message msg = new Message();
                            msg.what = 4659;
                            handler.sendMessage(msg);
                            if (drawable.getLevel() >= 10000 || isFinishing()) {
                                songText.startSong();
                                songText.postInvalidate();
                                timer.cancel();
                            }
                        }
                    }, 0, 5);
                    //结束录像
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            moveButton.setBackgroundResource(R.drawable.pickup);
                            successCallBack();
                        }
                    }, 5500);
                    moveButton.setBackgroundResource(R.drawable.pickup_gray);
                }

            }
        });
        backText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancleCallBack();
            }
        });
        backarrowImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancleCallBack();
            }
        });
    }

    //取消录像
    public void cancleCallBack() {
        setResult(CAMERACANCLE);
        finish();
    }

    //录像完成回调
    public void successCallBack() {

        cameraPreview.stopRecordCamera();

        // If mVideoFile is null, no result is set here and the activity stays open.
        if (mVideoFile != null) {
            try {
                FileInputStream inputStream;
                inputStream = new FileInputStream(mVideoFile);
                ByteArrayOutputStream bytestream = new ByteArrayOutputStream(1000);
                byte[] buffer = new byte[1000];
                int len;
                // Reads the whole file in 1000-byte chunks; an exception here gives SAVEFAIL
                // instead of RESULT_OK.
                while ((len = inputStream.read(buffer)) != -1) {
                    bytestream.write(buffer, 0, len);
                }
                inputStream.close();
                bytestream.close();

                setResult(RESULT_OK);
                finish();

            } catch (Exception e) {
                setResult(SAVEFAIL);
                finish();
            }
        }
    }

    //重写返回层级 按返回键时执行的逻辑
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean flag = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Returning false after finish() still closes the activity; other keys keep their
            // default handling.
            flag = false;
            setResult(CAMERACANCLE);
            finish();
        } else {
            flag = super.onKeyDown(keyCode, event);
        }
        return flag;
    }
}
