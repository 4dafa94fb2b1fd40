/*
 * Shows a non-cancelable dialog with a progress bar, a percent label and a downloaded/total
 * megabyte label, fed by a downloader through refresh. refresh stores sizes and the text derived
 * from them in fields, then posts a message whose code equals the flag to a Handler. That Handler
 * updates the views on the thread that created the dialog, so refresh can be called from a worker
 * thread. The views and the number format exist only after onCreate, so the dialog must be shown
 * before the first refresh. An optional cancel button sets a flag that the downloader polls
 * through isDownloadCancel.
 */
package com.fenrimex.sxbxxe.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenrimex.sxbxxe.R;

import java.text.DecimalFormat;

/**
 * 下载进度条实现类
 */
public class DownloadProgress extends Dialog {
    /**
     * Bytes per megabyte, used to turn byte counts into the "x.xM" labels.
     */
    private static final int MB = 1024 * 1024;
    public ProgressBar pb;
    public TextView left;
    public TextView right;
    public Button cancel;
    public static int K = 1024;

    private int fileTotalSize;// 總數據量
    private int downLoadFileSize;// 已下載數據量
    private String downloadPercent; // 做個百分之多少
    private String downLoadedMB; // 已下載的MB數
    private String totalMBSize;
    private boolean isDownloadCancel = false; // 下载被取消，标识位
    /**
     * Read only in onCreate, so setShowCancelButton must be called before the dialog is first
     * shown.
     */
    private boolean isShowCancelButton = false;

    public DecimalFormat dFormat;

    // 框框 msg內容
    private String msg;

    private Context ctx;

    public DownloadProgress(Context context, String msg) {
        this(context, "正在下载", msg);
    }

    public DownloadProgress(Context context) {
        this(context, "");
    }

    /**
     * setCancelable(false) keeps the back key from closing the dialog, so it ends only through
     * dismiss, a code 2 message or the cancel button.
     */
    public DownloadProgress(Context context, String title, String msg) {
        super(context);
        ctx = context;
        this.setCancelable(false);
        this.setTitle(title);
        this.msg = msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.download_progress);

        // "#0.0" keeps at least one integer digit and exactly one decimal, so 0.5 formats as "0.5"
        // and 12 as "12.0"; the decimal separator follows the default locale.
        dFormat = (DecimalFormat) DecimalFormat.getInstance();
        dFormat.applyPattern("#0.0");

        TextView msgView = (TextView) findViewById(R.id.progress_dialog_msg);
        // An empty message keeps the layout's own text.
        if (!StringUtils.isEmpty(msg)) {
            msgView.setText(msg);
        }

        pb = (ProgressBar) findViewById(R.id.down_pb);
        left = (TextView) findViewById(R.id.leftText);
        right = (TextView) findViewById(R.id.rightText);

        if (isShowCancelButton) {
            cancel = (Button) findViewById(R.id.cancelButton);
            cancel.setVisibility(View.VISIBLE);
            cancel.setOnClickListener(new CancelButtonClickLstener());
        }
    }

    /**
     * 更新進度條
     *
     * @param flag 1:更新已下載大小，0:設置檔案大小
     */
    public void refresh(int downloadSize, int flag) {
        // Call with flag 0 and the total first, because the percent divides by fileTotalSize,
        // which stays 0 until then. For example, a total of 1048576 bytes sets the total to
        // "1.0M"; then 524288 downloaded gives 524288*100/1048576 = 50, shown as "50.0", and
        // 524288/MB = 0.5, shown as "0.5M".
        if (flag == 1) {
            downLoadFileSize = downloadSize;
            downloadPercent = dFormat.format((double) downloadSize * 100
                    / fileTotalSize);
            downLoadedMB = dFormat.format((double) downloadSize * 1 / MB) + "M";

        } else if (flag == 0) {
            fileTotalSize = downloadSize;
            totalMBSize = dFormat.format((double) fileTotalSize * 1 / MB) + "M";
        }
        // 发送消息
        Message msg = new Message();
        // Any flag is forwarded as the message code, so refresh with flag 2 closes the dialog and
        // shows the completion notice.
        msg.what = flag;
        handler.sendMessage(msg);

    }

    /**
     * Runs on the creating thread's Looper and applies the state that refresh left in the fields;
     * a message handled while that thread is interrupted skips every view update.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (!Thread.currentThread().isInterrupted()) {
                switch (msg.what) {
                    // Code -1 expects an "error" string in the message data and shows it in an
                    // alert without touching the bar.
                    case -1:
                        String error = msg.getData().getString("error");
                        showToast(ctx, null, error);
                        super.handleMessage(msg);
                        return;
                    // No break: after setting the maximum, case 0 falls through to case 1 so the
                    // bar and labels are redrawn at once.
                    case 0:
                        pb.setMax(fileTotalSize);
                    case 1:
                        pb.setProgress(downLoadFileSize);
                        // Before the first flag-1 update the percent is still null, so "0.0%" is
                        // shown.
                        if (downloadPercent != null && downloadPercent != ""
                                && downloadPercent != "null"
                                && downloadPercent != "NULL"
                                && downloadPercent != "Null") {
                            left.setText(downloadPercent + "%");
                        } else {
                            left.setText("0.0%");
                        }

                        // Likewise, a download size not yet set shows as "0.0M".
                        if (downLoadedMB == null || downLoadedMB == ""
                                || downloadPercent == "null") {
                            downLoadedMB = "0.0M";
                        }

                        right.setText(downLoadedMB + "/" + totalMBSize);
                        break;
                    // Code 2 ends the download view: the dialog closes and a separate alert
                    // reports completion, whose button only closes that alert.
                    case 2:
                        DownloadProgress.this.dismiss();
                        // 在這裡下載完成後跳出提示框
                        new AlertDialog.Builder(ctx).setTitle("提示信息")
                                .setMessage("下载完成！")
                                .setNegativeButton("确定", new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                            int which) {
                                    }
                                }).show();
                        super.handleMessage(msg);
                        return;
                    default:
                        super.handleMessage(msg);
                        return;
                }

            }
            super.handleMessage(msg);
        }
    };

    /**
     * 设置为已完成
     **/
    public void setFinish() {
        // Fills the bar to the total size; pb exists only after onCreate.
        pb.setProgress(fileTotalSize);
    }

    private class CancelButtonClickLstener implements
            android.view.View.OnClickListener {
        @Override
        public void onClick(View arg0) {
            // The flag is only recorded here, and stopping the transfer is left to whoever polls
            // isDownloadCancel.
            isDownloadCancel = true;
            // 设置下载完成，让系统最终判断是否继续
            setFinish();
            DownloadProgress.this.dismiss();
        }

    }

    public boolean isDownloadCancel() {
        return isDownloadCancel;
    }

    /**
     * 设置是否显示取消按钮
     */
    public void setShowCancelButton(boolean isShowCancelButton) {
        this.isShowCancelButton = isShowCancelButton;
    }

    /**
     * 彈出提示消息視窗
     */
    public static void showToast(Context ctx, String title, String msg) {
        // Shows a modal alert with one confirm button; an empty or null title is replaced by a
        // default, and a tap outside also closes it.
        title = StringUtils.isEmpty(title) ? "提示" : title;

        Dialog dialog = new AlertDialog.Builder(ctx)
                .setTitle(title)
                .setIcon(android.R.drawable.ic_menu_info_details)
                .setMessage(msg)
                .setPositiveButton("确定",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    int which) {
                                dialog.dismiss();
                            }
                        }).create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

}
