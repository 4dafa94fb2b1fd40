package com.fenvavia.xinshoushu.beans;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;

import com.fenvavia.xinshoushu.config.ConfigManager;

/**
 * Pieces shared by the two signature dialogs: the skin buttons and the pad size from the config.
 */
final class DialogParts {

    private DialogParts() {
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
