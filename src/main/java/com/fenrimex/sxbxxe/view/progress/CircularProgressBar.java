/*
 * A ProgressBar that is always indeterminate and spins a white arc; the one-argument constructor
 * passes null attributes to the two-argument one.
 */
package com.fenrimex.sxbxxe.view.progress;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * An indeterminate ProgressBar drawn by a CircularProgressDrawable.
 */
public class CircularProgressBar extends ProgressBar {

	public CircularProgressBar(Context context) {
		this(context, null);
	}

	public CircularProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		setIndeterminate(true);
		// The stroke is 3 dp in pixels: at density 2.0 it is 6 px.
		setIndeterminateDrawable(new CircularProgressDrawable(Color.WHITE,
				3 * context.getResources().getDisplayMetrics().density));
	}
}
