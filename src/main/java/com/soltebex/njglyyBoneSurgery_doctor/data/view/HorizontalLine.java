/*
 * The colour stays at Paint's default until setDefalutColor is called, and that call also requests
 * a redraw.
 */
package com.soltebex.njglyyBoneSurgery_doctor.data.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A horizontal line across the view, as thick as the view, in the colour given to
 * setDefalutColor.
 */
public class HorizontalLine extends View {
    private Paint paint = new Paint();

    public HorizontalLine(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDefalutColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke width follows the height on each draw, so a 2px-high view gets a 2px line
        // centred at y = 1 that covers it exactly.
        paint.setStrokeWidth(getHeight());
        canvas.drawLine(0, getHeight() / 2f, getWidth(), getHeight() / 2f, paint);
    }
}
