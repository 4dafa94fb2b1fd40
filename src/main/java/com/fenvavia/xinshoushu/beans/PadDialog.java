package com.fenvavia.xinshoushu.beans;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.fenvavia.xinshoushu.Interface.DialogEventListener;
import com.fenvavia.xinshoushu.config.ConfigManager;

/**
 * What the two signature dialogs share: the skin buttons, the pad size from the config, and the
 * dialog around the pad. Confirm with something written closes the dialog and reports onConfirm;
 * cancel or back reports onCancel and then onDismiss.
 */
abstract class PadDialog {
    final Context context;
    final ConfigManager config;
    SignaturePadView pad;
    DialogEventListener listener;
    private Dialog dialog;
    private int animationID;
    private boolean confirmed;

    PadDialog(Context context, ConfigManager config) {
        this.context = context;
        this.config = config;
    }

    public void setAnimation(int animationID) {
        this.animationID = animationID;
    }

    /**
     * Shows root in a dialog: clear empties the pad, cancel cancels, ok confirms (or shows
     * emptyHint while nothing is written). The listener is read when each event comes.
     */
    void open(View root, Button clear, Button cancel, Button ok, final String emptyHint) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(false);
        if (animationID != 0) {
            dialog.getWindow().setWindowAnimations(animationID);
        }
        clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pad.clear();
            }
        });
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm(emptyHint);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                if (!confirmed && listener != null) {
                    listener.onDismiss();
                }
            }
        });
        dialog.show();
    }

    private void confirm(String emptyHint) {
        if (pad.isEmpty()) {
            Toast.makeText(context, emptyHint, Toast.LENGTH_SHORT).show();
            return;
        }
        confirmed = true;
        dialog.dismiss();
        if (listener != null) {
            listener.onConfirm();
        }
    }

    /** A labelled button on the skin images (pressed image while pressed). */
    static Button button(Context context, ConfigManager config, String label, Drawable normal, Drawable pressed) {
        Button button = new Button(context);
        button.setText(label);
        button.setContentDescription(label);
        button.setTextColor(Color.WHITE);
        button.setTextSize(TypedValue.COMPLEX_UNIT_PX, config.getFitPxSize(18));
        button.setPadding(0, 0, 0, 0);
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        if (normal != null) {
            StateListDrawable states = new StateListDrawable();
            if (pressed != null) {
                states.addState(new int[]{android.R.attr.state_pressed}, copy(pressed));
            }
            states.addState(new int[0], copy(normal));
            button.setBackgroundDrawable(states);
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
        int margin = config.getFitPxSize(6);
        params.setMargins(margin, margin, margin, margin);
        button.setLayoutParams(params);
        return button;
    }

    /** The config's drawables are cached and shared; each view gets its own copy. */
    private static Drawable copy(Drawable drawable) {
        Drawable.ConstantState state = drawable.getConstantState();
        return state == null ? drawable : state.newDrawable().mutate();
    }

    /**
     * Pad size in pixels from a boundaries value "width,height" in dp, kept within 90% of the
     * screen's width and 60% of its height.
     */
    static int[] padSize(ConfigManager config, String boundaries) {
        String[] parts = boundaries.split(",");
        int width = config.dipToPixel(Integer.parseInt(parts[0].trim()));
        int height = config.dipToPixel(Integer.parseInt(parts[1].trim()));
        int maxWidth = config.getScreenWidthPixals() * 9 / 10;
        int maxHeight = config.getScreenHeightPixals() * 6 / 10;
        return new int[]{Math.min(width, maxWidth), Math.min(height, maxHeight)};
    }
}
