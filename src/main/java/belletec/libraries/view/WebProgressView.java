/*
 * Draws a circular progress indicator: an optional bitmap in the middle of the view and a stroked
 * arc that starts at the top and sweeps clockwise in proportion to the last percentage given. init
 * prepares the paint. onMeasure sizes the icon and arc rectangles from the measured width, and
 * onDraw paints them. setProgress and reset change the sweep and request a redraw.
 */
package belletec.libraries.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class WebProgressView extends View {
	
	private PaintFlagsDrawFilter paintFlagsDrawFilter;
	/** 扇形起始角度 */
	private static final float START_INC = -90;
	/** 画笔 */
	private Paint paint;
	/** 扇形起始角度 */
	private float start;
	/** 扇形扫过角度 */
	private int angle = 0;
	/** 扇形颜色 */
	private int color = Color.RED;
	/** 中心点图标 */
	private Bitmap bitmap;
	/** 中心点位置 */
	private RectF rectf;
	/** 圆位置 */
	private RectF oval;

	public WebProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public WebProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public WebProgressView(Context context) {
		super(context);
		init();
	}

	private void init() {
		paintFlagsDrawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(color);
		start = START_INC;
		angle = 0;
	}
	
	private void initSide(int side) {
		int padding = side/5;
		// The icon is inset by a fifth of the side on every edge, e.g. side 100 gives an icon
		// rectangle from 20 to 80.
		rectf = new RectF(padding , padding, side -padding, side - padding);
		
		// The stroke width and the oval inset are both side/20, e.g. side 100 gives stroke 5 and
		// oval 5..95, so the stroke stays inside the view.
		int pading = side/20;
		paint.setStrokeWidth(pading);
		oval = new RectF(pading, pading, side - pading, side -pading);
	}
	
	public void setColor(int color){
		this.color = color;
		if(this.paint!=null){
			this.paint.setColor(this.color);
		}
		
	}
	
	public void setBitmap(Bitmap bitmap){
		this.bitmap = bitmap;
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int width = this.getMeasuredWidth();
		// Only the width is used for both axes, so the drawing assumes a square view.
		initSide(width);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.setDrawFilter(paintFlagsDrawFilter);
		if(this.bitmap!=null){
			canvas.drawBitmap(this.bitmap, null, rectf, null);
		}
		if(this.angle>0){
			canvas.drawArc(oval, this.start, this.angle, false, this.paint);	
		}
	}
	
	public void setProgress(int percent){
		// Integer math multiplies before dividing, e.g. 50 gives 180 and 33 gives 118. Values
		// above 100 clamp to a full circle, and negatives give a sweep that onDraw skips.
		this.angle = percent * 360 /100;	
		if (this.angle>=360) {
			this.angle=360;
		}
		invalidate();
	}
	
	public void reset(){
		this.angle = 0;
		invalidate();
	}
	

}
