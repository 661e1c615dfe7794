/*
 * Draws the normal image, then strokes a one-pixel rectangle in the col_d8d8d8 color resource on
 * top of it, set one pixel inside the canvas clip bounds on every side.
 */
package com.elmerio.xicheclient.ui.view;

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

    public ImageViewSubClass(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        // The image is drawn first so that the border lands on top of it instead of being covered
        // by it.
        super.onDraw(canvas);
        // Draw a 1px border just inside the clip bounds
        Rect rect = canvas.getClipBounds();
        Paint paint=new Paint();

        // Each edge moves one pixel inward, so a clip of left 0, top 0, right 100, bottom 50
        // becomes 1, 1, 99, 49. A stroke is centred on the path, so without this inset half of it
        // could fall outside the clip and be cut off.
        rect.bottom--;
        rect.left++;
        rect.right--;
        rect.top++;
        paint.setColor(getResources().getColor(R.color.col_d8d8d8));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        canvas.drawRect(rect, paint);
    }
}
