/*
 * Keeps a four-corner region over an image view as eight floats, one x,y pair for each of corners
 * 1 to 4, and draws it as a stroked outline with the outside dimmed and drag handles on the
 * corners and edge midpoints. A caller passes the image bounds and corners to setup, which sorts
 * the corners into a non-crossing loop. getHit then picks the nearest corner or edge handle and
 * stores its index, and movePointBy, moveBorderByOffset, getDragBorderPonits and updateRegion all
 * read that stored index. Each move is checked against the image rectangle and refused rather than
 * clamped.
 */
package com.pelrofen.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.util.Log;
import android.view.View;

/**
 *  绘制四边形区域并使其高亮
 *
 */
class HightlightRegion {

  /**
   * Hit radius in pixels for getHit: a touch 100 or more away from every corner and midpoint
   * selects nothing.
   */
  final int DIF = 100; // distinguish selected point
  View mParent;
  RectF mImageRect;
  /**
   * Corner i (1 to 4) sits at [2i-2] and [2i-1]; consecutive corners, with 4 wrapping back to 1,
   * form the edges.
   */
  float[] mDrawPoints = new float[8];
  /**
   * Same layout as the corners: midpoint i lies halfway between corner i and the next corner, so
   * midpoint 4 joins corner 4 and corner 1.
   */
  float[] mMidponits = new float[8];
  Path mPath;
  Paint mLinePaint = new Paint(); // paint to draw the border lines
  Paint mBgPaint = new Paint(); // paint to dim the area outside the region
  private boolean mVisible = true;
  private boolean mAvaliable = true;
  private boolean mInvisible = false;

  private Bitmap mCorner;
  private Bitmap mDrag1, mDrag2;
  /**
   * Static, so all instances share it and each constructor that loads a bitmap overwrites it.
   */
  public static int PEAKSIZE = 10;

  /**
   * getHit sets it to the corner on a corner hit and to -1 on a miss; a border hit leaves it
   * unchanged.
   */
  int mDragPointIndex; // the index (1-4) of the dragged corner point
  /**
   * Stays 0 until getHit reports a midpoint and is not cleared on a miss or a corner hit, so
   * border methods use the last border touched.
   */
  int mDragBorderIndex; // the index of the mid points

  private final String TAG = "HightlightRegion";

  public final static int LINE_COLOR =
	  0xff19bc9c; // the paint color of the region border line
  private boolean mEnableDrawPoints = true;

  public HightlightRegion(View parent, int dragpointRes) {
	  mParent = parent;
	  mPath = new Path();

	  mBgPaint.setARGB(64, 50, 50, 50);

	  mLinePaint.setColor(LINE_COLOR);
	  mLinePaint.setStyle(Paint.Style.STROKE);
	  mLinePaint.setAntiAlias(true);
	  mLinePaint.setStrokeWidth(3f);
	  
	  // If decoding runs out of memory the error is logged and mCorner stays null, which stops
	  // draw from painting any handles.
	  try {
		mCorner = BitmapFactory.decodeResource(parent.getResources(),
			dragpointRes);
	  } catch (OutOfMemoryError e) {
		  Log.e(TAG, "OutOfMemoryError ", e);
	  }
	  mDrag1 = mCorner;
	  mDrag2 = mCorner;
	  if (mCorner != null) {
		  // Half the handle width, e.g. 20 px for a 40 px bitmap, so the icon's center sits on the
		  // point.
		  PEAKSIZE = mCorner.getWidth() / 2;
	  } else {
		  Log.d(TAG, "HightlightRegion mCorner == null");
	  }
  }

  

  /**
   * The image rectangle is copied, so later changes to the caller's RectF don't move the bounds;
   * the corners are then sorted into a loop before the midpoints are derived.
   */
  public void setup(RectF ir, float[] points) throws IllegalArgumentException {
	  if (points == null || points.length != 8) {
		  throw new IllegalArgumentException("int points[]");
	  }
	  mImageRect = new RectF(ir);
	  for (int i = 0; i < 8; i++) {
		  mDrawPoints[i] = points[i];
	  }
	  reorder(mDrawPoints);
	  updateMidponits();
  }


  public void reorderRegion() {
	  reorder(mDrawPoints);
  }

  public void setLinePaintColor(int color) {
	  if (mLinePaint != null) {
		  mLinePaint.setColor(color);
	  }
  }

  

  public void enableDrawPoints(boolean draw) {
	  mEnableDrawPoints = draw;
  }

  
  
  private boolean outOfImage(float x, float y){
	  
	  // With no image bounds, every point counts as outside, so moves and scales are all refused
	  // before setup.
	  if(mImageRect == null){
		  return true;
	  }
	  // Truncates to int and uses RectF.contains, which takes in the left and top edges but not
	  // the right and bottom; the four-argument overload compares floats with both edges included.
	  return !mImageRect.contains((int)x, (int)y);
  }

  
  private boolean outOfImage(float x, float y , float dx, float dy){
	  
	 float xx = x +dx;
	 float yy = y +dy;
	 
	 if(mImageRect == null){
	 	 return true;
	 }

	 if(xx<mImageRect.left || yy<mImageRect.top || xx>mImageRect.right || yy>mImageRect.bottom){
		 return true;
	 }
	 
	 return false;
  }

  /**
   * 
   * put the 4 points in order so that the edges do not make a cross
   */
  public static void reorder(float[] points) {
	// sort the points by y
	for (int i = 3; i > 0; i--) {
		// Three bubble passes swap whole x,y pairs, so corner 1 ends with the smallest y and
		// corner 4 with the largest; equal y values keep their order.
		for (int j = 0; j < i; j++) {
			int kj = j * 2;
			if (points [kj + 1] > points [kj + 3]) {
				//change pos
				float tmp = points [kj];
				points[kj] = points[kj + 2];
				points[kj + 2] = tmp;
				tmp = points[kj + 1];
				points[kj + 1] = points[kj + 3];
				points[kj + 3] = tmp;
			}
		}
	}
	// line through the two middle points: y = kParam * x + pParam
	float kParam = 0;
	float pParam = 0;
	// Corners 2 and 3 define a dividing line. If corners 1 and 4 lie on opposite sides of it, the
	// loop 1-2-3-4 would cross itself, so corners 3 and 4 are swapped. Example:
	// (0,0),(10,0),(0,10),(10,10) gives the line y = -x + 10. Its value at corner 1's x is 10,
	// above that corner's y of 0, and at corner 4's x it is 0, below that corner's y of 10. The
	// swap yields (0,0),(10,0),(10,10),(0,10).
	float delX = points[4] - points[2];
	float delY = points[5] - points[3];
	if (delX != 0) {
		kParam = delY / delX;
		
		pParam = points[5] - kParam * points[4];
	} else {
		kParam = 0;
		pParam = 0;
	}
	float tmpY0 = kParam * points[0] + pParam;
	float tmpY3 = kParam * points[6] + pParam;
	boolean needSwap = false;
	// A zero slope and intercept marks the vertical case set when delX is 0; the sides are then
	// decided by comparing the x of corners 1 and 4 with corner 2's x.
	if (kParam == 0 && pParam == 0) {
		if ((points[0] > points[2] && points[6] < points[2]) || 
				(points[0] < points[2] && points[6] > points[2])) {
			needSwap = true;
		}
	} else if ((tmpY0 > points[1] && tmpY3 < points[7]) || 
			(tmpY0 < points[1] && tmpY3 > points[7])) {
		needSwap = true;
	}
	if (needSwap) {
		float tmp = points[4];
		points[4] = points[6];
		points[6] = tmp;
		tmp = points[5];
		points[5] = points[7];
		points[7] = tmp;
	}
  }
  
  /**
   * Swaps corners 2 and 4 in place, which reverses the direction the loop runs while keeping
   * corner 1 first; arrays not of length 8 are ignored.
   */
  public static void orderByAntiClockwise(int[] points) {
	  if (null == points || 8 != points.length) {
		  return;
	  }
	  int tmp = points[2];
	  points[2] = points[6];
	  points[6] = tmp;
	  tmp = points[3];
	  points[3] = points[7];
	  points[7] = tmp;
  }
  
  public static void orderByAntiClockwiseF(float[] points) {
	  if (null == points || 8 != points.length) {
		  return;
	  }
	  float tmp = points[2];
	  points[2] = points[6];
	  points[6] = tmp;
	  tmp = points[3];
	  points[3] = points[7];
	  points[7] = tmp;
  }

  
  /**
   * 
   * @param region
   * @return True update the borders ; False do nothing
   */
  
  public boolean updateRegion(float region[]) {
	  
	  // Expects the border-first order made by getDragBorderPonits. In that order the pairs 1–4
	  // and 2–3 are the two edges joined to the dragged border. The larger of their x spans (even
	  // border index) or y spans (odd index) must reach 20, or the region is left unchanged.
	  if (region == null || region.length != 8) {
		  return false;
	  }
	  float offsetF = 1;
	  if (mDragBorderIndex % 2 == 0) {
		  float f1 = Math.abs(region[0] - region[6]);
		  float f2 = Math.abs(region[2] - region[4]);
		  if (f1 > f2) {
			  offsetF = f1;
		  } else {
			  offsetF = f2;
		  }
	  } else {
		  float f1 = Math.abs(region[1] - region[7]);
		  float f2 = Math.abs(region[3] - region[5]);
		  if (f1 > f2) {
			  offsetF = f1;
		  } else {
			  offsetF = f2;
		  }
	  }
	  if (offsetF < 20) {
		  Log.d(TAG, "isTooSmallRegion");
		  return false;
	  }
	  // Converts back to the stored order before copying; for borders 1, 2 and 4 this rotates the
	  // caller's array in place.
	  region = restoreDragBorderPonits(region);
	  for (int i = 0; i < 8; i++) {
		  mDrawPoints[i] = region[i];
	  }
	  updateMidponits();
	  return true;
  }


  private void updateMidponits() {
	int temp = 0;
	// The loop fills midpoints 1 to 3; midpoint 4 wraps from corner 4 to corner 1 and is set after
	// it.
	for (int i = 1; i < 4; i++) {
		temp = 2 * i;
		mMidponits[temp - 2] = (mDrawPoints[temp - 2] + mDrawPoints[temp]) / 2;
		mMidponits[temp - 1] = (mDrawPoints[temp - 1] + mDrawPoints[temp + 1]) / 2;
	}
    mMidponits[6] = (mDrawPoints[6] + mDrawPoints[0]) / 2;
	mMidponits[7] = (mDrawPoints[7] + mDrawPoints[1]) / 2;
  }

  
  
  public void movePointBy(float dx , float dy){
	  
	  if(mDragPointIndex > 0){
		  //in case the drawPonits sequnces was destroyed,use  the first point to ensure the dragpoint , 
		  float oldx = mDrawPoints[2 * mDragPointIndex - 2];
		  float oldy = mDrawPoints[2 * mDragPointIndex - 1];
		  int temp = 0;
		  for (int i = 1; i < 5; i++) {
				temp = 2 * i;
				if (mDrawPoints[temp - 2] == oldx && mDrawPoints[temp - 1] == oldy ) {
					mDragPointIndex = i;
					break;
				}

		  }
		  movePointBy(mDragPointIndex, dx, dy);
	  }      
  }
  
  
  
  private void movePointBy(int index, float x, float y) {
	  
	  int temp = 2 * index;
	  float px = mDrawPoints[temp - 2];
	  float py = mDrawPoints[temp - 1];
	  
	  // If the new position would leave the image rectangle, the point stays where it is rather
	  // than being clamped.
	  if(!outOfImage(px,py,x,y)){
		  mDrawPoints[temp - 2] = px + x;
		  mDrawPoints[temp - 1] = py + y;
		  updateMidponits();
	  }
	  
  }

  public void move(float x, float y) {
	  int temp = 0;
	  // if out of image
	  for (int i = 1; i < 5; i++) {
		temp = 2 * i;
		// Every corner is checked before any is moved, so the region translates as a whole or not
		// at all. Midpoints are not recomputed here; draw refreshes them.
		if (outOfImage(mDrawPoints[temp - 2] + x, mDrawPoints[temp - 1] + y)) {
			return;
		}
      }
	  
	  for (int i = 1; i < 5; i++) {
		temp = 2 * i;
		mDrawPoints[temp - 2] += x;
		mDrawPoints[temp - 1] += y;
      }
	  mParent.invalidate();
  }

  public void scale(float x, float y, float px, float py) {
    int temp = 0;
    for (int i = 1; i < 5; i++) {
    	temp = 2 * i;
    	// Each corner scales about the pivot (px, py): with pivot (50,50) and factor 2, corner
    	// (60,50) goes to (70,50). As in move, one corner leaving the image cancels the whole
    	// scale.
    	if (outOfImage(px + (mDrawPoints[temp - 2] - px) * x,
    			py + (mDrawPoints[temp - 1] - py) * y)) {
    		return;
    	}
    	
    }
    for (int i = 1; i < 5; i++) {
    	temp = 2 * i;
    	mDrawPoints[temp - 2] = px + (mDrawPoints[temp - 2] - px) * x;
    	mDrawPoints[temp - 1] = py + (mDrawPoints[temp - 1] - py) * y;
    	
    }
    mParent.invalidate();
  }

  public boolean inside(float x, float y) {
	  // Tests the axis-aligned bounding box of the corners, not the quadrilateral, so a point
	  // beside a slanted edge but outside the shape still counts as inside.
	  float min_x = Float.MAX_VALUE;
	  float min_y = Float.MAX_VALUE;
	  float max_x = 0;
	  float max_y = 0;
	  int temp = 0;
	  for (int i = 0; i < 4; i++){
		 temp = i * 2;
		 if (min_x > mDrawPoints[temp]) {
			min_x = mDrawPoints[temp];
		 }
		 if (min_y > mDrawPoints[temp + 1]) {
			 min_y = mDrawPoints[temp + 1];
		 }
		 if (max_x < mDrawPoints[temp]) {
			 max_x = mDrawPoints[temp];
		 }
		 if (max_y < mDrawPoints[temp + 1]) {
			 max_y = mDrawPoints[temp + 1];
		 }
	 }
	  RectF r = new RectF(min_x, min_y, max_x, max_y);
	  return r.contains(x, y);
  }
  
  /**
   * Find the nearest vertex or midpoint from the point;
   * 
   * @param x
   * @param y
   * @return Index of vertex 1 -- 8 ; -1 - nothing hitted
   */
  public int getHit(float x, float y) {
	  
	// Corners are checked from 4 down to 1, then midpoints. The strict comparison keeps the first
	// minimum, so on a tie a corner beats a midpoint and a higher-numbered corner beats a lower
	// one. Midpoint hits are reported as 5 to 8.
	int index = -1;
	double dif = Double.MAX_VALUE, tmp;
	int len = 4, temp = 0;
	do {
		temp = 2 * len;
		tmp = Math.sqrt((mDrawPoints[temp - 2] - x)
			* (mDrawPoints[temp - 2] - x)
			+ (mDrawPoints[temp - 1] - y) * (mDrawPoints[temp - 1] - y));
		if (dif > tmp) {
			dif = tmp;
			index = len;
		}
	} while (--len > 0);
	len = 4;
	do {
		temp = 2 * len;
		tmp = Math.sqrt((mMidponits[temp - 2] - x)
			* (mMidponits[temp - 2] - x)
			+ (mMidponits[temp - 1] - y) * (mMidponits[temp - 1] - y));
		if (dif > tmp) {
			dif = tmp;
			index = len + 4;
		}
	} while (--len > 0);
	  
	  if (index < 0 || dif >= DIF) {
		  mDragPointIndex = -1;
		  return -1;
	  }
	  if (index <= 4) {
		  mDragPointIndex = index;
	  } else {
		  mDragBorderIndex = index - 4;
	  }
	  return index;
  }

  public Point getPoint() {
	  return getPoint(mDragPointIndex);
  }

  public Point getPoint(int index) {
	  
	  Point p = null;
	  
	  /*
	   * in case of outofindex
	   */
	  if(index > 0 && index < 5)
	  {
		  
		 // Coordinates are truncated to int; any index outside 1 to 4, including -1 after a miss,
		 // gives null.
		 p = new Point((int)mDrawPoints[2 * index - 2], 
    		  (int) mDrawPoints[2 * index - 1]);  
	  }
      return p;
  }

  public Point getMidpoint() {
	  return getMidpoint(mDragBorderIndex);

  }

  /**
   * Returns the midpoint of the given border, or null if the index is out of range
   */
  public Point getMidpoint(int index) {
	  
     Point p = null;
	 if(index > 0 && index < 5)
	 {
		  p = new Point((int)mMidponits[2 * index - 2],
     		  (int) mMidponits[2 * index - 1]);
	 }  
	  return p;
  }
  
  
  public void moveBorderByOffset(float x, float y){
	  
	  int point1 = 1;
	  int point2 = 2;
	  
	  // Border k runs from corner k to the next corner, with border 4 wrapping to corner 1; any
	  // other index, such as the 0 before any border is hit, does nothing.
	  if(mDragBorderIndex == 1){
		  point1 = 1;
		  point2 = 2;
	  }else if(mDragBorderIndex == 2){
		  point1 = 2;
		  point2 = 3;
	  }else if(mDragBorderIndex == 3){
		  point1 = 3;
		  point2 = 4;
	  }else if(mDragBorderIndex == 4){
		  point1 = 4;
		  point2 = 1;
	  }else{
		  return ;
	  }
	  
	  // Each endpoint is checked against the image on its own, so one end may move while the other
	  // is refused, which tilts the edge.
	  moveOnePoint(point1, x, y);
	  moveOnePoint(point2, x, y);
      updateMidponits();
  }
  
  private void moveOnePoint(int index, float x, float y) {
	  
	  int temp = 2 * index;
	  float px = mDrawPoints[temp - 2];
	  float py = mDrawPoints[temp - 1];
	  if(!outOfImage(px,py,x,y)){
		  mDrawPoints[temp - 2] = px + x;
		  mDrawPoints[temp - 1] = py + y;
	  }
  }
  
  public Point getCenterPoint(){
	  // The cast applies to the float sum and the division by 4 is integer, so a sum of 46 gives
	  // 11.
	  return new Point((int)(mDrawPoints[0] + mDrawPoints[2]+mDrawPoints[4] + mDrawPoints[6]) / 4,
			  (int) (mDrawPoints[1] +mDrawPoints[3]+ mDrawPoints[5]+ mDrawPoints[7]) / 4);
  }
  
  public void setInvisible(boolean invisible) {
	  mInvisible = invisible;
  }
  
  public void draw(Canvas c) {
	  
	  if (mInvisible) return;
	  
	mPath.reset();
	mPath.moveTo(mDrawPoints[0], mDrawPoints[1]);
	mPath.lineTo(mDrawPoints[2], mDrawPoints[3]);
	mPath.lineTo(mDrawPoints[4], mDrawPoints[5]);
	mPath.lineTo(mDrawPoints[6], mDrawPoints[7]);
	mPath.lineTo(mDrawPoints[0], mDrawPoints[1]);
    
	c.save();
	try {
		// Clipping to everything outside the outline makes the grey fill dim only the area around
		// the region; if the canvas rejects the clip, the whole rectangle is dimmed.
		c.clipPath(mPath, Region.Op.DIFFERENCE);

	} catch (UnsupportedOperationException e) {
		Log.e(TAG, "UnsupportedOperationException=", e);
	}
	// The parent must be an ImageEditView or this cast throws; with no displayed bitmap rectangle,
	// the view's own drawing rect is dimmed instead.
	Rect drawingRect = ((ImageEditView) mParent)
			.getDisplayedBitmapRect();
	if (drawingRect == null) {
		drawingRect = new Rect();
		mParent.getDrawingRect(drawingRect);
	}
	 c.drawRect(drawingRect, mBgPaint);
	// Restoring drops the clip so the outline and handles draw over the whole canvas.
	c.restore();

	c.drawPath(mPath, mLinePaint);	//drawing the border line

	// Recomputed here because move and scale change the corners without updating the midpoints.
	updateMidponits();
	if (mEnableDrawPoints && mCorner != null && mDrag1 != null && mDrag2 != null) {
		// Offsetting by PEAKSIZE centres each bitmap on its point; all three handle fields hold
		// the same decoded image.
		c.drawBitmap(mCorner, mDrawPoints[0] - PEAKSIZE, mDrawPoints[1]- PEAKSIZE, null);
		c.drawBitmap(mCorner, mDrawPoints[2] - PEAKSIZE, mDrawPoints[3]- PEAKSIZE, null);
		c.drawBitmap(mCorner, mDrawPoints[4] - PEAKSIZE, mDrawPoints[5]- PEAKSIZE, null);
		c.drawBitmap(mCorner, mDrawPoints[6] - PEAKSIZE, mDrawPoints[7]- PEAKSIZE, null);

		// the midpoints

		c.drawBitmap(mDrag1, mMidponits[0] - PEAKSIZE, mMidponits[1] - PEAKSIZE, null);
		c.drawBitmap(mDrag2, mMidponits[2] - PEAKSIZE, mMidponits[3] - PEAKSIZE, null);
		c.drawBitmap(mDrag1, mMidponits[4] - PEAKSIZE, mMidponits[5] - PEAKSIZE, null);
		c.drawBitmap(mDrag2, mMidponits[6] - PEAKSIZE, mMidponits[7] - PEAKSIZE,	null);
	}
  }
  
  public float[] getDrawRegion() {
	  // A fresh copy, so callers can change it without moving the region.
	  float[] region = new float[8];
	  for (int i = 0; i < 8; i++) {
		  region[i] = mDrawPoints[i];
	  }
	  return region;
  }

  /*
   * Return the points around the line
   */
  public float[] getDragBorderPonits(){
	  
	  // Builds the corners in reverse (4,3,2,1), then rotates left by whole points so the dragged
	  // border's two corners come first. Border 1 gives 2,1,4,3, border 2 gives 3,2,1,4, border 3
	  // needs no rotation, and border 4 gives 1,4,3,2.
	  float[] region = new float[8];
	  for (int i = 0; i < 8; i++) {
		  if (i % 2 == 0) {
			  region[i] = mDrawPoints[6 - i];
		  } else {
			  region[i] = mDrawPoints[8 - i];
		  }
	  }
	   switch (mDragBorderIndex) {
	   case 1:
		   moveArray(region, 2);
		   break;
		   
	   case 2:
		   moveArray(region, 1);
		   break;
		   
	   case 4:
		   moveArray(region, 3);
		   break;
		  
		   
	}
	   return region;
  }
  
  private float[] restoreDragBorderPonits(float[] region) {

	  // Undoes getDragBorderPonits: rotating by 4 minus the earlier step brings back the reversed
	  // order, and the loop below reverses it again to 1,2,3,4.
	  switch (mDragBorderIndex) {
	   case 1:
		   moveArray(region, 2);
		   break;
		   
	   case 2:
		   moveArray(region, 3);
		   break;
		   
	   case 4:
		   moveArray(region, 1);
		   break;		   
	  }
	  float[] tmp = new float[8];
	  for (int i = 0; i < 8; i++) {
		  if (i % 2 == 0) {
			  tmp[i] = region[6 - i];
		  } else {
			  tmp[i] = region[8 - i];
		  }
	  }
	  return tmp;
  }

  /***
   * 
   * Shift the array
   * @param f
   * @param step
   */
  private void moveArray(float[] f ,int step){
	  
	  // Rotates in place left by step points (2*step floats). The array is doubled into tempArr so
	  // that index i + 2*step never runs past the end; for example, step 1 turns a,b,c,d into
	  // b,c,d,a.
	  if(f == null || f.length != 8 || step > 4 ||step < 0){
		  return ;
	  }
	  
      float[] tempArr = new float[16];
      for(int i = 0 ;i<tempArr.length;i++){
    	  tempArr[i] = f[i%f.length];
      }
      
      for(int i = 0;i< f.length;i++){
    	  f[i] = tempArr[i%f.length + step*2]; 
      }
      
  }
  
  
  public void setVisibility(boolean visible){
	  mVisible = visible;
  }
  
  
  public void setAvailability(boolean valid){
	  
	  mAvaliable = valid;
	  // Setting availability also forces visibility to the same value.
	  if(mAvaliable){
		  mVisible = true;
	  }else{		  
		  mVisible = false;
	  }
  }
  
  public boolean isAvailable(){
	  return mAvaliable;
  }
 
}
