/*
 * Draws a grey outline rectangle over the area given by setHaveTouch, or nothing when no touch is
 * set.
 */
package com.ixvero.android.MPView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

public class DrawingView extends View {
	 
	private boolean haveTouch = false;
	private Rect touchArea;
	private Paint paint;
	public DrawingView(Context context) {
	  super(context);
	  paint = new Paint();
	  paint.setColor(0xeed7d7d7);
	  paint.setStyle(Paint.Style.STROKE);
	  paint.setStrokeWidth(2);
	  haveTouch = false;
	}
	 
	/**
	 * Only stores the values; the rectangle appears on the next onDraw. rect must not be null when
	 * val is true, because onDraw reads its edges.
	 */
	public void setHaveTouch(boolean val, Rect rect) {
	  haveTouch = val; 
	  touchArea = rect;
	}
	@Override
	public void onDraw(Canvas canvas) {
	  if( haveTouch	) {
	    canvas.drawRect(
	  	  touchArea.left, touchArea.top, touchArea.right, touchArea.bottom, paint);
	  }
	}
}
