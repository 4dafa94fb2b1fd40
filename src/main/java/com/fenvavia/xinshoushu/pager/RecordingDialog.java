package com.fenvavia.xinshoushu.pager;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvavia.xinshoushu.config.ConfigManager;
import com.fenvavia.xinshoushu.hardware.media.Recorder;

/**
 * Shown while an evidence recording runs (the record_informer image and "正在录音"). It cannot be
 * cancelled: the recording ends at its time or size limit, and the manager dismisses it then.
 */
public class RecordingDialog extends Dialog {

    public RecordingDialog(Context context, Recorder recorder) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.CENTER);
        root.setBackgroundColor(Color.WHITE);
        ConfigManager config = ConfigManager.getInstance(context, null);
        int padding = config.getFitPxSize(16);
        root.setPadding(padding, padding, padding, padding);
        Bitmap informer = config.getRecordInformer();
        if (informer != null) {
            ImageView image = new ImageView(context);
            image.setImageBitmap(informer);
            root.addView(image);
        }
        TextView text = new TextView(context);
        text.setText("正在录音");
        text.setTextColor(Color.BLACK);
        root.addView(text);
        setContentView(root);
    }
}
