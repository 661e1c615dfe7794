/*
 * Draws the normal ImageView content, then strokes a 1-pixel outline in the col_d8d8d8 color
 * resource around the current clip area. The constructors only pass their arguments to ImageView.
 */
package com.elmerio.xicheclient.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.elmerio.xicheclient.R;

public class ImageViewSubClass extends ImageView {

	public ImageViewSubClass(Context context) {
		super(context);
	}

	public ImageViewSubClass(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ImageViewSubClass(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		Rect bounds = canvas.getClipBounds();
		Paint paint = new Paint();
		
		// Moves each edge one pixel inward, so the outline sits just inside the clip rectangle.
		bounds.bottom = bounds.bottom - 1;
		bounds.left = bounds.left + 1;
		bounds.right = bounds.right - 1;
		bounds.top = bounds.top + 1;
		paint.setColor(this.getResources().getColor(R.color.col_d8d8d8));
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(1);
		canvas.drawRect(bounds, paint);
	}
}
