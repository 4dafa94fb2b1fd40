/*
 * Builds a paged view in a FrameLayout: a content view with a side panel drawn over it. The panel
 * holds a previous label and button at the top, a next button and label at the bottom, and a seek
 * bar between them. A button release goes through ScrollButtonTouchListener, which pages the
 * content and moves the seek bar. Seek bar drags go through PageDragListener to
 * content.scrollToProgress. Taps on the content reach the abstract onPageTap through PageBodyView.
 * The public methods hand their work to content.
 */
package com.fenvavia.xinshoushu.pager;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenvavia.xinshoushu.Interface.PageViewHost;
import com.fenvavia.xinshoushu.beans.SignatureObj;
import com.fenvavia.xinshoushu.config.ConfigManager;

public abstract class PageScrollView extends FrameLayout implements PageViewHost {
    /**
     * Package-private so that the listeners in this package can page and scroll it. Only setup
     * assigns it.
     */
    PageContentView content;
    final ConfigManager config;
    private final Context context;
    private String title;
    /**
     * maxHeight and maxWidth start as design sizes. adjustViewDip converts them to pixels in place
     * and clamps them to the parent layout size.
     */
    private int maxHeight = 640;
    private int maxWidth = 1225;
    private int holderWidth = 100;
    /**
     * Copies the unscaled 640 here. adjustViewDip scales it on its own and never clamps it, so the
     * panel can end up taller than a clamped maxHeight.
     */
    private int holderHeight = maxHeight;
    private ViewGroup.LayoutParams layoutParams;

    /**
     * Takes its config from ConfigManager.getInstance and does not call setup. No child views are
     * built, and content and holder stay null.
     */
    private PageScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.config = ConfigManager.getInstance(context, null);
        this.context = context;
    }

    public PageScrollView(Context context, ViewGroup.LayoutParams layoutParams, ConfigManager config, SignatureObj signatureObj) {
        super(context);
        this.config = config;
        this.context = context;
        String comm = signatureObj.commitment;
        setup(layoutParams, signatureObj);
    }

    private void setup(ViewGroup.LayoutParams layoutParams, SignatureObj signatureObj) {
        final ConfigManager cfgMgr = this.config;
        Context ctx = this.context;
        // This field must be stored before adjustViewDip reads it. adjustViewDip must run before
        // any size below is used.
        this.layoutParams = layoutParams;
        adjustViewDip();
        setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        // The content gets the clamped pixel size and the scaled panel width.
        content = new PageBodyView(this, ctx, new ViewGroup.LayoutParams(maxWidth, maxHeight), cfgMgr, holderWidth, signatureObj);
        // TouchBlocker consumes every touch on the content view.
        content.setOnTouchListener(new TouchBlocker(this));
        RelativeLayout body = new RelativeLayout(ctx);
        // body is as wide as the content reports and as tall as maxHeight. RIGHT gravity pins the
        // panel to its right edge.
        body.setLayoutParams(new RelativeLayout.LayoutParams(content.getContentWidth(), maxHeight));
        body.setGravity(Gravity.RIGHT);
        holder = new RelativeLayout(ctx);
        holder.setLayoutParams(new LinearLayout.LayoutParams(holderWidth, holderHeight));
        holder.setGravity(Gravity.CENTER_HORIZONTAL);
        LinearLayout topLayout = new LinearLayout(ctx);
        topLayout.setOrientation(LinearLayout.VERTICAL);
        topLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        topLayout.setGravity(Gravity.CENTER);
        // The ids 1000 and 1001 are the anchors for the seek bar layout's BELOW and ABOVE rules.
        // Those rules need views with ids.
        topLayout.setId(1000);
        LinearLayout bottomLayout = new LinearLayout(ctx);
        bottomLayout.setOrientation(LinearLayout.VERTICAL);
        bottomLayout.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        bottomLayout.setGravity(Gravity.CENTER);
        bottomLayout.setId(1001);
        topLayout.setPadding(0, cfgMgr.getFitPxSize(15), 0, 0);
        ((RelativeLayout.LayoutParams) topLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        bottomLayout.setPadding(0, 0, 0, cfgMgr.getFitPxSize(15));
        ((RelativeLayout.LayoutParams) bottomLayout.getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        ImageButton imageUp = new ImageButton(ctx);
        ImageButton imageDown = new ImageButton(ctx);
        TextView textUp = new TextView(ctx);
        TextView textDown = new TextView(ctx);
        imageUp.setBackgroundDrawable(cfgMgr.getScrollUp());
        imageDown.setBackgroundDrawable(cfgMgr.getScrollDown());
        imageUp.setLayoutParams(linearLayoutParams);
        imageDown.setLayoutParams(linearLayoutParams);
        textUp.setPadding(0, 0, 0, cfgMgr.getFitPxSize(7));
        textDown.setPadding(0, cfgMgr.getFitPxSize(7), 0, 0);
        textUp.setTextSize(cfgMgr.pixelToDp(15));
        textDown.setTextSize(cfgMgr.pixelToDp(15));
        textUp.setTextColor(0xE9EAF1F9);
        textDown.setTextColor(0xE9EAF1F9);
        textUp.setText("上一页");
        textDown.setText("下一页");
        textUp.setTextSize(TypedValue.COMPLEX_UNIT_PX, cfgMgr.getFitPxSize(18));
        textDown.setTextSize(TypedValue.COMPLEX_UNIT_PX, cfgMgr.getFitPxSize(18));
        textUp.setLayoutParams(linearLayoutParams);
        textDown.setLayoutParams(linearLayoutParams);
        imageUp.setId(1003);
        // The seek bar is created before the touch listener, because the listener moves it after
        // each page change.
        final PageSeekBar seekBar = new PageSeekBar(ctx);
        // Both buttons share one listener, which tells them apart by which view sent the event.
        ScrollButtonTouchListener listener = new ScrollButtonTouchListener(this, imageUp, cfgMgr, seekBar, imageDown);
        imageUp.setOnTouchListener(listener);
        imageDown.setOnTouchListener(listener);
        topLayout.addView(textUp);
        topLayout.addView(imageUp);
        bottomLayout.addView(imageDown);
        bottomLayout.addView(textDown);
        double trueSize = config.getScreenTrueSize();
        float pxPerDp = cfgMgr.getPixPerDp();
        // Wider seek bar margin on ~8 inch screens with low pixel density
        int seekbarLeftMargin;
        // Example: on an 8.0 inch screen with pxPerDp 1.33 the margin is 13. With pxPerDp 2.0 on
        // any screen size it is 6.
        if (7.5 < trueSize && trueSize < 8.1) {
            if (1.0F < pxPerDp && pxPerDp < 1.4F) {
                seekbarLeftMargin = (int) (pxPerDp * 10);
            } else {
                seekbarLeftMargin = (int) (pxPerDp * 3);
            }
        } else {
            seekbarLeftMargin = (int) (pxPerDp * 3);
        }
        LinearLayout seekBarLayout = new LinearLayout(ctx);
        seekBarLayout.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout.LayoutParams seekBarLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Only the left margin is scaled by density. The 10 px top and bottom margins are raw
        // pixels.
        seekBarLayoutParams.setMargins(seekbarLeftMargin, 10, 0, 10);
        seekBarLayout.setLayoutParams(seekBarLayoutParams);
        ((RelativeLayout.LayoutParams) seekBarLayout.getLayoutParams()).addRule(RelativeLayout.BELOW, topLayout.getId());
        ((RelativeLayout.LayoutParams) seekBarLayout.getLayoutParams()).addRule(RelativeLayout.ABOVE, bottomLayout.getId());

        seekBar.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        int[] gsbgColor = new int[2];
        gsbgColor[0] = Color.BLACK;
        gsbgColor[1] = Color.BLACK;
        // Both gradient colors are black, but setColor below replaces them with a fully
        // transparent fill. That leaves only the 1 px blue outline with 5 px corners.
        GradientDrawable progressBackground = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, gsbgColor);
        progressBackground.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        progressBackground.setCornerRadius(5f);
        progressBackground.setStroke(1, Color.argb(255, 16, 94, 143));
        progressBackground.setColor(0x00FFFFFF);
        ColorDrawable layerColorDrawable = new ColorDrawable(Color.TRANSPARENT);
        // The progress layer wraps a transparent color, so no fill is ever shown. Only the outline
        // and the thumb mark the position.
        ClipDrawable progressDrawable = new ClipDrawable(layerColorDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        Drawable layers[] = new Drawable[2];
        layers[0] = progressBackground;
        layers[1] = progressDrawable;
        LayerDrawable barLayerDrawable = new LayerDrawable(layers);
        // These ids let the progress bar find the track layer and the progress layer inside the
        // LayerDrawable.
        barLayerDrawable.setId(0, android.R.id.background);
        barLayerDrawable.setId(1, android.R.id.progress);
        seekBar.setProgressDrawable(barLayerDrawable);
        seekBar.setThumb(this.config.getSeekBarSlide());
        seekBar.setThumbOffset(0);
        seekBarLayout.addView(seekBar);
        holder.addView(topLayout);
        holder.addView(seekBarLayout);
        holder.addView(bottomLayout);
        body.addView(holder);
        seekBar.setPageCallback(new PageDragListener(this));
        // The content is added first and body second, so the panel draws over the content.
        addView(content);
        addView(body);
    }

    private RelativeLayout holder;

    private void refresh() {
        content.refresh();
    }

    public final boolean isLoaded() {
        return content.isLoaded();
    }

    @Override
    public final void onPageDestroyed() {

    }

    /**
     * PageBodyView.onTap calls this for every tap on the content.
     */
    public abstract void onPageTap();

    @Override
    public void adjustViewDip() {
        final ConfigManager cfgMgr = this.config;
        ViewGroup.LayoutParams parentLayout = layoutParams;
        maxHeight = cfgMgr.getFitPxSize(maxHeight);
        maxWidth = cfgMgr.getFitPxSize(maxWidth);
        if (parentLayout != null) {
            if (maxHeight > parentLayout.height) {
                maxHeight = parentLayout.height;
            }
            if (maxWidth > parentLayout.width) {
                maxWidth = parentLayout.width;
            }
        }
        holderWidth = cfgMgr.getFitPxSize(holderWidth);
        holderHeight = cfgMgr.getFitPxSize(holderHeight);
    }

    public final Bitmap getBlurredBitmap() {
        // The fixed arguments are handed to the content unchanged.
        return content.getBlurredBitmap(0.3f, 25);
    }

    public final Bitmap getSnapshot() {
        return content.getSnapshot();
    }

    public final void reset() {
        content.reset();
    }

    public final void resume() {
        content.resume();
    }
}
