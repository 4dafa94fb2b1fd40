/*
 * Draws a horizontal progress bar as a line along the top edge whose length is the given
 * percentage of the view width, over a solid background colour. onMeasure records the size and
 * makes the stroke as thick as the view is tall. onDraw fills the background and then draws the
 * line.
 */
package belletec.libraries.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.util.AttributeSet;
import android.view.View;

public class WebSeekView extends View {

	private int width;
	private int height;
	private int progress = 0;
	private int color = Color.GREEN;
	private int bgColor = Color.TRANSPARENT;
	private Paint paint;
	private PaintFlagsDrawFilter pfd;
	

	public WebSeekView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public WebSeekView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WebSeekView(Context context) {
		super(context);
		init();
	}

	private void init() {
		pfd = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL_AND_STROKE);
		paint.setColor(this.color);
	}
	
	public void setColor(int color){
		this.color = color;
	}
	
	public void setBgColor(int bgColor){
		this.bgColor = bgColor;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
		this.width = getMeasuredWidth();
		this.height = getMeasuredHeight();
		// The stroke width follows the height, so the bar's thickness tracks the view's size.
		paint.setStrokeWidth(this.height);
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(pfd);
		canvas.drawColor(this.bgColor);	
		// The colour is applied on every draw, so a setColor call shows up at the next redraw.
		paint.setColor(this.color);
		canvas.drawLine(0, 0, this.width * this.progress/100, 0, paint);
	}
	
	public void progress(int progress){
		this.progress= progress;
		invalidate();
	}
	
	/**
	 * Clears the progress without requesting a redraw, so the bar only changes the next time the
	 * view draws.
	 */
	public void reset(){
		this.progress= 0;
	}

}
