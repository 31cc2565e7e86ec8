/*
 * Draws a ring-style progress view that shows either the percentage or a fixed bitmap in the
 * centre. initAttributes reads sizes, colours and the image-or-text mode, builds the centre fill
 * paint and, in image mode, decodes the bitmap. initPaints then builds the ring, progress and text
 * paints from those values, so the two must run in that order. onMeasure derives the radius and
 * the image rectangle from the measured size, and onDraw needs both. setProgress stores the value
 * and asks for a redraw.
 */
package com.alnovel.android.pocketpro.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.alnovel.android.pocketpro.R;

/**
 * 显示进度的圆形View
 */

public class CompletedView extends View {
    //当前进度
    public int progress;
    //进度条颜色
    public int progressColor;
    //画笔宽度
    public float strokeWidth;
    //背景颜色
    public int backgroundColor;
    //文字字号
    public float textSize;
    // 文字宽
    public float textWidth;
    // 文字高
    public float textHeight;
    //圆环中心位置
    public int centerX;
    /**
     * Together with centerX, recomputed from the current size at the start of each onDraw.
     */
    public int centerY;
    // 画进度圆弧的画笔
    public Paint progressPaint;
    // 画填充的画笔
    public Paint fillPaint;
    // 画背景的画笔
    public Paint backgroundPaint;
    // 画文字的画笔
    public Paint textPaint;
    // 中心图片的区域
    public RectF imageRect;
    // 圆环半径
    public float radius;
    // 放中心图片
    public Bitmap image;
    //进度显示内容为图片 or 百分比   true图片 false百分比
    public boolean showImage;
    public int max = 100;//最大进度

    /**
     * The ring's radius minus half its stroke, that is, the inner edge of the ring.
     */
    public float innerRadius; // 填充内半径

    public CompletedView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAttributes(context, attrs);
        initPaints();
    }

    /**
     * 读取自定义属性并初始化填充画笔
     *
     */
    private void initAttributes(Context context, AttributeSet attrs) {
        // Attributes come from R.styleable.TasksCompletedView, and each numeric index picks an
        // entry by its position there.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.TasksCompletedView, 0, 0);
        //默认线宽10
        strokeWidth = typedArray.getDimension(4, 10);
        // 设置默认文字大小
        textSize = typedArray.getDimension(0, 10);
        // 读取不同颜色
        progressColor = typedArray.getColor(   //进度条默认颜色
                3,
                0xFFFFFFFF);
        backgroundColor = typedArray.getColor(//背景颜色
                2,
                0xFFFFFFFF);
        showImage = typedArray.getBoolean(  //默认显示百分比
                1,
                false);
        typedArray.recycle();

        // 中心填充画笔
        fillPaint = new Paint();
        fillPaint.setAntiAlias(true);
        fillPaint.setStyle(Paint.Style.FILL);
        // The bitmap is decoded only in image mode; onMeasure and onDraw touch image only when
        // showImage is true.
        if (showImage) {
            fillPaint.setAlpha(0);
            fillPaint.setColor(Color.parseColor("#000000"));
            // 转换所需图片为Bitmap
            image = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.pocket_album_downloading);
        } else {
            // With alpha 0 the centre fill drawn in onDraw is invisible in percentage mode.
            fillPaint.setAlpha(0);
        }

    }

    @Override
    public void onDraw(Canvas canvas) {
        // 获取圆心的x坐标
        centerX = getWidth() / 2;
        centerY = getHeight() / 2;
        // The inner disc fills up to the ring's inner edge.
        canvas.drawCircle(centerX, centerY, innerRadius, fillPaint);

        RectF oval = new RectF(); //圆环的外接矩形
        oval.left = centerX - radius;
        oval.top = centerY - radius;
        // This equals centerX + radius; for a 100 px wide view, radius 45 gives a box from 5 to
        // 95.
        oval.right = radius * 2 + (centerX - radius);
        oval.bottom = radius * 2 + (centerY - radius);

        // 画出圆环
        canvas.drawArc(oval, 0, 360, false, backgroundPaint);

        // 如果要展示图片，则显示图片
        if (showImage) {
            // A null source rectangle draws the whole bitmap into imageRect, here using the text
            // paint.
            canvas.drawBitmap(image, null, imageRect, textPaint);
        }

        // At zero or negative progress only the background ring, plus the image in image mode, is
        // drawn.
        if (progress > 0) {

            // 画进度
            RectF oval2 = new RectF();  // 用于定义的圆弧的形状和大小的界限
            oval2.left = centerX - radius;
            oval2.top = centerY - radius;
            oval2.right = radius * 2 + (centerX - radius);
            oval2.bottom = radius * 2 + (centerY - radius);

            // 根据进度画圆弧
            canvas.drawArc(oval2, -90, ((float) progress / max) * 360, false, progressPaint);

            String percent = progress + "%";

            if (!showImage) {//如果不是显示图片则显示百份比
                    // 画字
                    textWidth = textPaint.measureText(percent, 0, percent.length());
                    // The text is centred horizontally by its measured width, and its baseline
                    // sits a quarter of the text height below the centre.
                    canvas.drawText(percent, centerX - textWidth / 2, centerY + textHeight / 4, textPaint);
            }
        }
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Only the width is used, halved by integer division and then reduced by 5; a width of 100
        // gives 45, and with a stroke of 10 an inner radius of 40.
        radius = getMeasuredWidth() / 2 - 5;
        innerRadius = radius - strokeWidth / 2;

        if (showImage) {
            // The bitmap is centred at its own pixel size, so drawing it into this rectangle does
            // not scale it.
            imageRect = new RectF(getMeasuredWidth() / 2 - image.getWidth() / 2,
                    getMeasuredHeight() / 2 - image.getHeight() / 2,
                    getMeasuredWidth() / 2 + image.getWidth() / 2,
                    getMeasuredHeight() / 2 + image.getHeight() / 2);
        }
    }

    public void setProgress(int progress) {
        // postInvalidate queues the redraw, so this setter can also be called from a non-UI
        // thread.
        this.progress = progress;
        //刷新UI
        this.postInvalidate();
        String progressStr = progress+"111111";
    }

    private void initPaints() {

        // 背景圆环画笔
        backgroundPaint = new Paint();
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(backgroundColor);
        backgroundPaint.setStyle(Paint.Style.STROKE);
        backgroundPaint.setStrokeWidth(strokeWidth);

        // 进度画笔
        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setColor(progressColor);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(strokeWidth);

        // 画字符串的画笔
        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setStyle(Paint.Style.FILL);
        // The percentage text uses the background colour, not the progress colour.
        textPaint.setColor(backgroundColor);
        textPaint.setTextSize(textSize);

        // 测量需要展示的文字宽高
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        // Ascent is negative, so descent minus ascent is the full line height, rounded up to whole
        // pixels.
        textHeight = (int) Math.ceil(fm.descent - fm.ascent);
    }
}
