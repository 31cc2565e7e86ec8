/*
 * Draws a circular progress indicator: a full background ring, a progress arc running clockwise
 * from the top, and either the percentage in the centre or, once progress reaches 100, a
 * completion bitmap. Colours, stroke width and radius come from attributes read in the
 * constructor. initPaints must run after them, because each paint takes those values when it is
 * built. setProgress stores the value and calls postInvalidate, which can be called from a non-UI
 * thread.
 */
package com.alnovel.android.pocketpro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.View;

import com.alnovel.android.pocketpro.R;

import app.util.DensityUtil;

/**
 * 圆形加载进度条
 */


public class CircleProgressBar extends View {
    public int progress;// 当前进度
    public int progressColor;// 进度条颜色
    public float strokeWidth;// 画笔宽度
    public int backgroundColor;// 背景颜色
    public float radius;//半径
    public float textWidth; //文字宽
    public float textHeight;// 文字高

    public Paint paint; // 画背景圆环的画笔
    public Paint textPaint;//画字符串的画笔
    public final Context context;


    public Paint bitmapPaint;// 画进度圆弧的画笔
    public int max = 100;//最大进度
    public int textColor;//字体颜色

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        // The numeric indexes pick entries of R.styleable.CircleProgressBar by their position in
        // that styleable.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.CircleProgressBar, 0, 0);
        this.strokeWidth = typedArray.getDimension(3, 10f);
        // The radius is that of the stroke's centre line: the attribute size minus the stroke
        // width, so the defaults give 80 − 10 = 70.
        this.radius = typedArray.getDimension(1, 80f) - this.strokeWidth;
        this.progressColor = typedArray.getColor(2, 0xFFFF0000);
        this.backgroundColor = typedArray.getColor(0, 0xFFFFFFFF);
        this.textColor = typedArray.getColor(4, 0xFFFFFFFF);
        typedArray.recycle();

        // Has to come after the fields above are set, since the paints take their colours, stroke
        // width and text colour from them.
        initPaints();
    }

    @Override
    public void onDraw(Canvas canvas) {
        //设置默认进度
        if (progress >= 0) {
            // The square is centred on the view using integer halves of width and height, with
            // sides of twice the radius.
            RectF oval = new RectF(this.getWidth() / 2 - radius,
                    this.getHeight() / 2 - radius, this.getWidth() / 2 + radius,
                    this.getHeight() / 2 + radius);//画圆的矩形
            canvas.drawArc(oval, 0, 360, false, paint);
            // The sweep starts at -90 degrees (twelve o'clock) and grows clockwise; progress 25 of
            // max 100 sweeps 90 degrees.
            canvas.drawArc(oval, -90,
                    ((float) progress / max) * 360, false, bitmapPaint);
            if (progress < 100) {
                // 画字
                String str = progress + "%";

                // The text is centred horizontally by its measured width, and its baseline sits a
                // quarter of the text height below the centre; a height of 40 puts it 10 px down.
                this.textWidth = textPaint.measureText(str, 0, str.length());
                canvas.drawText(str, this.getWidth() / 2 - textWidth / 2,
                        this.getHeight() / 2 + textHeight / 4, textPaint);
            } else {
                // The bitmap is centred at its natural size and drawn with the ring's paint.
                Bitmap bitmap = ((BitmapDrawable) context.getResources().getDrawable(
                        R.drawable.icon_ota_complete)).getBitmap();
                canvas.drawBitmap(bitmap, this.getWidth()
                        / 2 - bitmap.getWidth() / 2, this.getHeight() / 2
                        - bitmap.getHeight() / 2, paint);
            }
        }
    }

    public void setProgress(int progress) {
        this.progress = progress;
        //刷新UI
        this.postInvalidate();
    }

    private void initPaints() {
        //画进度圆弧的画笔
        bitmapPaint = new Paint();
        bitmapPaint.setAntiAlias(true);//设置抗锯齿
        bitmapPaint.setDither(true);
        bitmapPaint.setColor(progressColor);
        bitmapPaint.setStyle(Paint.Style.STROKE);//画笔的风格
        bitmapPaint.setStrokeCap(Paint.Cap.ROUND); // 转弯处画圆角
        bitmapPaint.setStrokeWidth(strokeWidth);//画笔的宽度


        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setDither(true);
        paint.setColor(backgroundColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND); // 转弯处画圆角
        paint.setStrokeWidth(strokeWidth);

        //画字符串的画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(textColor);
        textPaint.setTextSize(DensityUtil.dip2px(context, 14f));
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so its absolute value plus descent is the full line height used to
        // place the text.
        this.textHeight = fm.descent + Math.abs(fm.ascent);
    }

}
