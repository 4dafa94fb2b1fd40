/*
 * Wraps a layout view with the id actionbar, which holds a title, a circular loading spinner and
 * left and right containers. One of the create overloads must run first, because every field stays
 * null until initView looks the views up. The spinner starts hidden and stopped; showLoading shows
 * it and spins it, and dismissLoading stops it gradually and hides it once the stop ends. Build
 * hands the saved context to an ActionBarBuild, which makes extra views and adds them through
 * addLeftView and addRightView.
 */
package com.fenrimex.sxbxxe.actionbar;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrimex.sxbxxe.R;
import com.fenrimex.sxbxxe.view.progress.CircularProgressBar;
import com.fenrimex.sxbxxe.view.progress.CircularProgressDrawable;

public class ActionBar {

	private ViewGroup bar = null;
	private TextView text = null;
	
	private CircularProgressBar loading = null;
	private CircularProgressDrawable loadingConsole = null;
	
	private ViewGroup leftLayout;
	private ViewGroup rightLayout = null;
	
	private Context context;
	
	
	public void create(Activity act) {
		context = act;
		bar = (ViewGroup) act.findViewById(R.id.actionbar);
		initView();
	}

	public void create(View view) {
		context = view.getContext();
		bar = (ViewGroup) view.findViewById(R.id.actionbar);
		initView();
	}

	private void initView() {
		text = (TextView) bar.findViewById(R.id.text);
		loading = (CircularProgressBar) bar.findViewById(R.id.loading);
		leftLayout = (ViewGroup) bar.findViewById(R.id.leftLayout);
		rightLayout = (ViewGroup) bar.findViewById(R.id.rightLayout);
		// Throws ClassCastException if the spinner's indeterminate drawable is not a
		// CircularProgressDrawable.
		loadingConsole = (CircularProgressDrawable) loading.getIndeterminateDrawable();
		loading.setVisibility(View.GONE);
		loadingConsole.stop();
	}
	
	public void requestFoucs(){
		bar.requestFocus();
	}
	
	public void setTitle(int titleResId){
		text.setText(titleResId);
	}
	
	public void setTitle(String title){
		text.setText(title);
	}
	
	public void setTitleIcon(@DrawableRes int redId) {
		// The icon gap is half the padding dimension, and the icon is a square at the text size in
		// pixels, e.g. 16px text gives 16x16 bounds.
		int pad = text.getResources().getDimensionPixelSize(R.dimen.actionbar_view_padding)/2;
		int size = (int) text.getTextSize();
		Drawable draw = text.getResources().getDrawable(redId);
		// setCompoundDrawables draws with the bounds already set, so without this the icon would
		// have empty bounds.
		draw.setBounds(0, 0, size, size);
		text.setCompoundDrawablePadding(pad);
		text.setCompoundDrawables(draw, null, null, null);
	}
	
	
	public void setBackground(@DrawableRes int redId) {
		bar.setBackgroundResource(redId);
	}
	
	public void setOnBarClickListener(View.OnClickListener listener) {
		bar.setOnClickListener(listener);
	}
	
	public void setOnTitleClickListener(View.OnClickListener listener) {
		text.setOnClickListener(listener);
	}
	
	
	public void showLoading() {
		loading.setVisibility(View.VISIBLE);
		loadingConsole.start();
	}
	
	public void dismissLoading() {
		// Visibility changes only in the end callback, so the stop animation plays before the
		// spinner is hidden.
		loadingConsole.progressiveStop(new CircularProgressDrawable.OnEndListener() {
			
			@Override
			public void onEnd(CircularProgressDrawable drawable) {
				loading.setVisibility(View.GONE);
			}
		});
	}
	
	
	/**
	 * Left views are appended, so they appear in the order they are added.
	 */
	public void addLeftView(View child) {
		addLastView(leftLayout,child);
		
	}
	
	/**
	 * Right views go in at index 0, so adding A and then B shows B before A.
	 */
	public void addRightView(View child) {
		addFirstView(rightLayout,child);
	}

	public ViewGroup getLeftLayout() {
		return leftLayout;
	}
	
	public ViewGroup getRightLayout() {
		return rightLayout;
	}

	
	
	public void addFirstView(ViewGroup parent, View child) {
		parent.addView(child, 0);
	}
	
	public void addLastView(ViewGroup parent, View child) {
		parent.addView(child);
	}
	
	
	/**
	 * Calling this before create passes a null context, and the builder's constructor then throws.
	 */
	public ActionBarBuild Build(){
		return new ActionBarBuild(context,this);
	}
	
}
