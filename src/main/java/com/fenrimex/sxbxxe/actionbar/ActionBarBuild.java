/*
 * Fluent builder that prepares one view at a time for an ActionBar. text, image or view sets the
 * current view; id, tag, background, OnClick and textDraw then change it; and buildLeft or
 * buildRight hands it to the bar. Calling a modifier or a build method before any view is set
 * throws NullPointerException. Text icons and images are scaled to the bar height minus twice the
 * margin and twice the padding. Building again without setting a new view passes a view that
 * already has a parent, and addView throws IllegalStateException.
 */
package com.fenrimex.sxbxxe.actionbar;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.blueware.agent.android.instrumentation.BitmapFactoryInstrumentation;
import com.fenrimex.sxbxxe.R;

public class ActionBarBuild {

	private Resources resources = null;
	private Context context;
	private ActionBar action;
	private View view;
	
	public ActionBarBuild(Context context,ActionBar action) {
		this.context = context;
		this.action = action;
		resources = context.getResources();
	}

	
	
	private TextView createTextView() {
		TextView view = new TextView(context);
		// Uses COMPLEX_UNIT_PX because getDimension already returns pixels, which avoids scaling
		// the size twice.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.actionbar_view_text));
		view.setTextColor(resources.getColor(R.color.white));
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		view.setGravity(Gravity.CENTER);
		int padding = resources.getDimensionPixelSize(R.dimen.actionbar_view_padding);
		view.setPadding(padding,0,padding,0);
		return view;
	}
	
	public ActionBarBuild text(int resId) {
		TextView view = createTextView();
		view.setText(resId);
		this.view = view;
		return this;
	}
	
	public ActionBarBuild text(String text) {
		TextView view = createTextView();
		view.setText(text);
		this.view = view;
		return this;
	}
	
	public ActionBarBuild textDraw(int resId) {
		// Does nothing when the current view is not a TextView, e.g. after image().
		if(this.view instanceof TextView){
			TextView view = (TextView)this.view;
			// Sets the usable icon height, e.g. bar 48, margin 4 and padding 8 give 48 - 8 - 16 =
			// 24px.
			int height = resources.getDimensionPixelSize(R.dimen.actionbar_height) - resources.getDimensionPixelSize(R.dimen.actionbar_view_margin) * 2 - resources.getDimensionPixelSize(R.dimen.actionbar_view_padding) * 2 ;
			Drawable draw = getTextDrawable(resId, height);
			view.setCompoundDrawablePadding(resources.getDimensionPixelSize(R.dimen.actionbar_view_padding)/2);
			view.setCompoundDrawables(draw, null, null, null);
		}
		return this;
	}
	
	
	private Drawable getTextDrawable(int resId, int height) {
		Bitmap bmp = BitmapFactoryInstrumentation.decodeResource(resources, resId);
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		// The float cast avoids integer division (24/50 would be 0); one scale on both axes keeps
		// the aspect ratio, so 100x50 at height 24 becomes 48x24.
		float scale = (float)height/bmpHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		Bitmap resizeBmp = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight,
                matrix, true); 
		Drawable draw =  new BitmapDrawable(resources,resizeBmp);
		// Sets the bounds to the scaled size because setCompoundDrawables uses the bounds as they
		// are set.
		draw.setBounds(0, 0, resizeBmp.getWidth(), resizeBmp.getHeight());
		return draw;
	}


	private ImageView createImageView() {
		ImageView view = new ImageView(context);
		view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
		int padding = resources.getDimensionPixelSize(R.dimen.actionbar_view_padding);
		view.setPadding(padding,padding,padding,padding);
		view.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		return view;
	}
	
	public ActionBarBuild image(int resId) {
		// Decodes the resource through the instrumentation wrapper, then scales it like any other
		// bitmap.
		return image(BitmapFactoryInstrumentation.decodeResource(resources, resId)); 
	}
	
	public ActionBarBuild image(Drawable drawable) {
		// Throws ClassCastException for any drawable that is not a BitmapDrawable.
		BitmapDrawable bd = (BitmapDrawable)drawable;
		return image(bd.getBitmap()); 
	}
	
	public ActionBarBuild image(Bitmap bitmap) {
		ImageView view = createImageView();
		// The height is the same as in textDraw, so images and text icons line up in the bar.
		int height = resources.getDimensionPixelSize(R.dimen.actionbar_height) - resources.getDimensionPixelSize(R.dimen.actionbar_view_margin) * 2 - resources.getDimensionPixelSize(R.dimen.actionbar_view_padding) * 2 ;
		view.setImageBitmap(getImageBitmap(bitmap, height));
		this.view = view;
		return this;
	}
	
	private Bitmap getImageBitmap(Bitmap bmp, int height) {
		int bmpWidth = bmp.getWidth();
		int bmpHeight = bmp.getHeight();
		float scale = (float)height/bmpHeight;
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		return Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight,
                matrix, true); 
	}
	
	public ActionBarBuild view(View view) {
		this.view = view;
		return this;
	}
	
	/**
	 * Acts on whichever view text, image or view set last.
	 */
	public ActionBarBuild id(int id) {
		view.setId(id);
		return this;
	}
	
	public ActionBarBuild tag(Object tag) {
		view.setTag(tag);
		return this;
	}
	
	public ActionBarBuild background(int resid) {
		view.setBackgroundResource(resid);
		return this;
	}
	
	public ActionBarBuild OnClick(View.OnClickListener listener) {
		view.setOnClickListener(listener);
		return this;
	}
	
	
	/**
	 * Appends the view to the left container.
	 */
	public void buildLeft() {
		action.addLeftView(view);
	}
	
	/**
	 * Inserts the view at the front of the right container, so later buttons appear before earlier
	 * ones.
	 */
	public void buildRight() {
		action.addRightView(view);
	}
	
	
}
