package com.alnovel.android.pocketpro.view;

import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚动圆圈
 */

public class CircleGifView extends View {

    /**
     * Start of the arc.
     */
    public int startAngle = 0;

    /**
     * Progress Paint
     */
    public Paint progressPaint;

    /**
     * Background Paint.
     */
    public Paint backgroundPaint;

    /**
     * Bounds of the arc.
     */
    public RectF arcRect;

    /**
     * Instantiates a new circle view.
     *
     * @param context the context
     */
    public CircleGifView(Context context) {
        super(context);
        initPaints();
    }

    /**
     * Instantiates a new circle view.
     *
     * @param context the context
     * @param attrs the attributes of the XML tag that is inflating the view.
     */
    public CircleGifView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints();
    }

    /**
     * Instantiates a new circle view.
     *
     * @param context the context
     * @param attrs the attributes of the XML tag that is inflating the view.
     * @param defStyle An attribute in the current theme that contains a
     * reference to a style resource that supplies default values for
     * the view. Can be 0 to not look for defaults.
     */
    public CircleGifView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initPaints();
    }

    /**
     * Initialize the paints.
     */
    private void initPaints() {
        progressPaint = new Paint();
        progressPaint.setColor(Color.WHITE);
        progressPaint.setStrokeWidth(5);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setAntiAlias(true);

        backgroundPaint = new Paint();
        backgroundPaint.setColor(Color.parseColor("#30C3EA"));
        backgroundPaint.setStrokeWidth(5);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setAntiAlias(true);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Draw background of the whole circle
        canvas.drawArc(arcRect, 0, 360, false, backgroundPaint);

        //Draw a little animation to notify something is in progress
        if (startAngle >= 360) {
            startAngle = 0;
        } else {
            startAngle += 8;
        }
        // Draw the moving arc.
        canvas.drawArc(arcRect, startAngle, 270, false, progressPaint);

        // Invalidating from onDraw schedules the next frame, so the arc spins for as long as the
        // view is drawn.
        invalidate();
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The 2 px inset leaves room for most of the 5 px stroke, which straddles the arc.
        arcRect = new RectF(2, 2, getMeasuredWidth() - 2, getMeasuredHeight() - 2);
    }
}
