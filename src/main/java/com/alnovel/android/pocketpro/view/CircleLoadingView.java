/*
 * Draws a still wheel of twelve black rounded bars on a white background. One bar rectangle spans
 * the left quarter of the width and is 20 px tall, centred vertically. onDraw rotates the canvas
 * about the view centre twelve times by 30 degrees and draws the same bar at each step. Nothing
 * here triggers a redraw on its own.
 */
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
 * 循环的动画圈圈
 */

public class CircleLoadingView extends View {

    public RectF bounds;
    public Paint paint;

    public CircleLoadingView(Context context) {
        super(context);
        initPaint();
    }

    public CircleLoadingView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaint();
    }

    public CircleLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    public CircleLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initPaint();
    }

    /**
     * 初始化paint
     */
    private void initPaint(){
        paint = new Paint();
        //设置画笔颜色
        paint.setColor(Color.BLACK);
        //设置画笔样式
        paint.setStyle(Paint.Style.FILL);
        //设置画笔抗锯齿
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        // Before layout getWidth and getHeight return 0, so this gives top -10, bottom 10 and
        // right 0; onSizeChanged replaces it with the real bar.
        bounds = new RectF();
        bounds.top = getHeight()/2 - 10;
        bounds.bottom = getHeight()/2 + 10;
        bounds.left = 0;
        bounds.right = getWidth()/4;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // For a 200 × 200 view the bar is (0, 90) to (50, 110).
        bounds.set(0, h/2 - 10, w/4, h/2 + 10);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The whole canvas is painted white before the bars, hiding any background drawn by the
        // superclass.
        canvas.drawColor(Color.WHITE);
        // canvas.rotate turns 30 degrees about the centre at each step, giving twelve
        // evenly spaced spokes.
        for(int i = 0;i < 12;i++){
            canvas.rotate(30, getWidth() / 2f, getHeight() / 2f);
            //圆角的半径
            canvas.drawRoundRect(bounds, 10, getHeight()/2, paint);

        }
    }
}
