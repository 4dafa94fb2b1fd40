package com.fenvavia.xinshoushu.beans;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.fenvavia.xinshoushu.Interface.DialogEventListener;
import com.fenvavia.xinshoushu.config.ConfigManager;
import com.fenvavia.xinshoushu.pager.SignatureStroke;

/**
 * The mass input: the signer copies the commitment text by hand on a ruled pad. The pad starts
 * with the strokes of an earlier confirm of the same type. Undo, clear, cancel and confirm;
 * confirm with something written closes the dialog and reports onConfirm, cancel or back reports
 * onCancel and then onDismiss.
 */
public class MassSignatureDialog extends PadDialog {
    private final SignatureObj signatureObj;
    private final SignatureStroke[] previousStrokes;
    private final int lineHeight;

    /**
     * @param widthPx  signature width; the copied text is as wide as it was written
     * @param heightPx height of one written line in the resulting image
     */
    public MassSignatureDialog(Context context, SignatureObj signatureObj, ConfigManager config, SignatureStroke[] previousStrokes, int widthPx, int heightPx) {
        super(context, config);
        this.signatureObj = signatureObj;
        this.previousStrokes = previousStrokes;
        this.lineHeight = heightPx;
    }

    public void setDialogEventListener(DialogEventListener listener) {
        this.listener = listener;
    }

    public void show() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = config.getFitPxSize(12);
        root.setPadding(padding, padding, padding, padding);
        if (config.getMultipleBackground() != null) {
            root.setBackgroundDrawable(config.getMultipleBackground());
        } else {
            root.setBackgroundColor(Color.WHITE);
        }

        TextView commitment = new TextView(context);
        commitment.setTextColor(Color.BLACK);
        commitment.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.getFitPxSize(20));
        commitment.setText("请抄录：" + signatureObj.commitment);
        ScrollView textScroll = new ScrollView(context);
        textScroll.addView(commitment);
        root.addView(textScroll, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, config.getFitPxSize(90)));

        int[] size = padSize(config, config.getMassBounds());
        pad = new SignaturePadView(context, config.getPenColor(), config.getFitPxSize(4));
        pad.setContentDescription("签名区");
        pad.setBackgroundColor(Color.WHITE);
        // Lines two signature heights apart; getSignature halves the writing to one.
        pad.setLineSpacing(lineHeight * 2);
        pad.setStrokes(previousStrokes);
        root.addView(pad, new LinearLayout.LayoutParams(size[0], size[1]));

        LinearLayout buttons = new LinearLayout(context);
        Button undo = button(context, config, "撤销", config.getDelete(), config.getDeleteP());
        Button clear = button(context, config, "清除", config.getClear(), config.getClearP());
        Button cancel = button(context, config, "取消", config.getCancel(), config.getCancelP());
        Button ok = button(context, config, "确定", config.getOK(), config.getOKP());
        buttons.addView(undo);
        buttons.addView(clear);
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);

        undo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pad.undo();
            }
        });
        open(root, clear, cancel, ok, "请先抄录");
    }

    /** The copied text cut to its bounds, each ruled line one signature height tall. */
    public Bitmap getSignature() {
        return pad == null ? null : pad.renderCropped(0.5f);
    }

    public SignatureStroke[] getStrokes() {
        return pad == null ? null : pad.getStrokes();
    }

    /** The whole pad as written, at pad size. */
    public Bitmap getBitmapBuffer() {
        return pad == null ? null : pad.renderStrokes();
    }
}
