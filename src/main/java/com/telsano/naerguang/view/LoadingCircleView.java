/*
 * Draws a progress ring and keeps it turning by scheduling its own redraw from onDraw. Each frame
 * draws a faint full circle and a bright 90° arc starting at startAngle. It then moves startAngle
 * on by 8° and asks for another frame 16 ms later.
 */
package com.telsano.naerguang.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Small spinning progress ring: a faint full circle with a quarter arc turning round it.
 */
public class LoadingCircleView extends View {
    private Paint paint;
    private RectF rectF = new RectF();
    private float strokeWidth;
    private int startAngle;//圆弧起始角度

    public LoadingCircleView(Context context) {
        super(context);
        init();
    }

    public LoadingCircleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        // The stroke is 3 dp, kept in a field because onDraw shrinks the circle by this amount.
        strokeWidth = 3 * getResources().getDisplayMetrics().density;
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(strokeWidth);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 24dp when wrap_content
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        // resolveSize lets an exact or smaller limit from the parent override the 24 dp default.
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The stroke is centred on the path, so the diameter loses one stroke width to keep the
        // stroke inside the view. Example: a 48 px square with a 6 px stroke gives d = 42 and an
        // oval from 3 to 45.
        float d = Math.min(getWidth(), getHeight()) - strokeWidth;//圆的直径
        // A view too small for the ring draws nothing and schedules no next frame, so the turning
        // stops until something else invalidates it.
        if (d <= 0) {
            return;
        }
        rectF.set((getWidth() - d) / 2, (getHeight() - d) / 2, (getWidth() + d) / 2, (getHeight() + d) / 2);
        paint.setColor(0x40FFFFFF);
        canvas.drawArc(rectF, 0, 360, false, paint);
        paint.setColor(0xFFFFFFFF);
        canvas.drawArc(rectF, startAngle, 90, false, paint);
        // 每帧转动一点，只在可见时重绘
        startAngle = (startAngle + 8) % 360;
        postInvalidateDelayed(16);
    }
}
