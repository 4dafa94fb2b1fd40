/*
 * Shows a dialog where the signer writes one signature under a title, then fits the writing into
 * an image of a fixed size. showSignatureDialog builds the title, a pad sized from the single
 * bounds, and the clear, cancel and confirm buttons. It passes them to open in PadDialog, which
 * owns the dialog and calls the listener set through setOnConfirmListener. scaleSignature reads
 * the pad afterwards, cropping its strokes and scaling them into widthPx by heightPx.
 */
package com.fenvavia.xinshoushu.beans;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenvavia.xinshoushu.Interface.DialogEventListener;
import com.fenvavia.xinshoushu.Interface.ISingleInputApi;
import com.fenvavia.xinshoushu.config.ConfigManager;

/**
 * The built-in single-signature input: the title (its span marked) over a writing pad, with
 * clear, cancel and confirm. Confirm with something written closes the dialog and reports
 * onConfirm; cancel or back reports onCancel and then onDismiss.
 */
public class SingleSignatureDialog extends PadDialog implements ISingleInputApi {
    private final SignatureObj signatureObj;
    private final int signatureWidth;
    private final int signatureHeight;

    /**
     * @param widthPx  width of the signature image scaleSignature returns
     * @param heightPx height of that image
     */
    public SingleSignatureDialog(Context context, SignatureObj signatureObj, ConfigManager config, int widthPx, int heightPx) {
        super(context, config);
        this.signatureObj = signatureObj;
        this.signatureWidth = widthPx;
        this.signatureHeight = heightPx;
    }

    @Override
    public void setOnConfirmListener(DialogEventListener listener) {
        // This is the field that PadDialog's dialog callbacks check, so setting it after showing
        // still takes effect.
        this.listener = listener;
    }

    @Override
    public void showSignatureDialog() {
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = config.getFitPxSize(12);
        root.setPadding(padding, padding, padding, padding);
        if (config.getSingleBackground() != null) {
            root.setBackgroundDrawable(config.getSingleBackground());
        } else {
            root.setBackgroundColor(Color.WHITE);
        }

        TextView title = new TextView(context);
        title.setTextColor(Color.BLACK);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.getFitPxSize(20));
        title.setText(markedTitle());
        root.addView(title);

        int[] size = padSize(config, config.getSingleBounds());
        pad = new SignaturePadView(context, config.getPenColor(), config.getFitPxSize(4));
        pad.setContentDescription("签名区");
        pad.setBackgroundColor(Color.WHITE);
        // No line spacing is set, so this pad has no ruled lines.
        root.addView(pad, new LinearLayout.LayoutParams(size[0], size[1]));

        LinearLayout buttons = new LinearLayout(context);
        Button clear = button(context, config, "清除", config.getClear(), config.getClearP());
        Button cancel = button(context, config, "取消", config.getCancel(), config.getCancelP());
        Button ok = button(context, config, "确定", config.getOK(), config.getOKP());
        buttons.addView(clear);
        buttons.addView(cancel);
        buttons.addView(ok);
        root.addView(buttons);

        open(root, clear, cancel, ok, "请先签名");
    }

    private CharSequence markedTitle() {
        // A null title shows as empty text.
        String text = signatureObj.title == null ? "" : signatureObj.title;
        SpannableString marked = new SpannableString(text);
        int from = signatureObj.titleSpanFromOffset;
        int to = signatureObj.titleSpanToOffset;
        // The span is marked red and bold only when it is non-empty and inside the text: on a
        // 5-character title, 2 to 4 marks the third and fourth characters, while 3 to 3 or 2 to 9
        // leaves the title plain.
        if (0 <= from && from < to && to <= text.length()) {
            marked.setSpan(new ForegroundColorSpan(Color.RED), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            marked.setSpan(new StyleSpan(Typeface.BOLD), from, to, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return marked;
    }

    /**
     * The writing cut to its bounds and fitted, centred and unstretched, into the signature size
     * on a transparent bitmap; null when nothing was written.
     */
    @Override
    public Bitmap scaleSignature() {
        // This is also null before the dialog is shown, because the pad does not exist yet.
        Bitmap written = pad == null ? null : pad.renderCropped(1f);
        if (written == null) {
            return null;
        }
        // The largest uniform scale that fits both sides: 300×100 writing in a 200×100 image gives
        // min(0.667, 1), so 200×67, and small writing is enlarged, 50×20 by 4 to 200×80.
        float scale = Math.min(signatureWidth / (float) written.getWidth(), signatureHeight / (float) written.getHeight());
        Bitmap result = Bitmap.createBitmap(signatureWidth, signatureHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        // Translating before scaling keeps the centring offset in result pixels: 200×67 centred in
        // 200×100 starts about 17 from the top.
        canvas.translate((signatureWidth - written.getWidth() * scale) / 2, (signatureHeight - written.getHeight() * scale) / 2);
        canvas.scale(scale, scale);
        canvas.drawBitmap(written, 0, 0, null);
        // The intermediate crop is not needed once it is drawn into result.
        written.recycle();
        return result;
    }
}
