/*
 * A custom view that animates liquid filling a shape. Each time it is laid out, it builds a
 * circular mask bitmap and sets the level animator to run from the view height down to 0 and the
 * amplitude animator to rise to half the height and fall back; when autoStart holds, it then plays
 * all four animators together. Each animator update writes one shared field (offsetX1, offsetX2,
 * waterLevel with percent, or amplitude) and invalidates, and onDraw rebuilds two wave paths from
 * those fields. In circle shape the waves are filled with the border colour and cut to the mask,
 * then a ring and the percent text are drawn; otherwise the drawable is cut to the waves and the
 * mask. The mask only exists after onLayout has run.
 */
package com.alnovel.android.pocketpro.view;

import androidx.annotation.Nullable;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.animation.ValueAnimator.AnimatorUpdateListener;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Paint.FontMetrics;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.LinearInterpolator;

import com.alnovel.android.pocketpro.R;

import java.util.ArrayList;
import java.util.List;

public class YWaveLoadView extends View {

    // 水波画笔
    public Paint wavePaint;
    // 边框画笔
    public Paint borderPaint;
    // 中心文字画笔
    public Paint textPaint;
    // View宽度
    public float viewWidth;
    // View高度
    public float viewHeight;
    // 水的百分比
    public int percent;
    // 波浪长度(长则数量小)
    public int waveWidth = 120;
    // 上升动画时长
    public int animationDuration;
    // 水波路径
    public Path firstWavePath;
    /**
     * Second, shorter wave whose period is half of waveWidth and whose height is half of
     * amplitude; onDraw rebuilds it every frame.
     */
    public Path secondWavePath;
    // 水波移动的距离
    public int offsetX1;
    /**
     * Animated from 0 to waveWidth / 2, exactly one period of the second wave, so each repeat
     * looks continuous.
     */
    public int offsetX2;
    // 水面的高度
    public int waterLevel;
    // 波峰高度
    public int amplitude;

    /**
     * Read from attribute index 4; any value other than SHAPE_CIRCLE takes the image branch in
     * onDraw.
     */
    public static final int SHAPE_IMAGE = 1;
    public static final int SHAPE_CIRCLE = 2;

    // 图形形状
    public int shape;
    // 圆形遮罩
    public Bitmap maskBitmap;
    // 控制自动播放
    public boolean autoStart;
    // 是否显示百分比文字
    public boolean showText;
    // 中心文字大小
    public int textSize;
    // 填充物
    public Drawable contentDrawable;
    // 使用DST_IN模式
    public PorterDuffXfermode maskXfermode;
    // 边框宽度
    public float borderWidth;
    // 边框颜色
    public int borderColor;

    // 保存动画数据
    public List<Animator> animators;
    // 控制动画的播放
    public AnimatorSet animatorSet;
    // 中间水位上升的动画值
    public ValueAnimator levelAnimator;
    // 波浪幅动画(控制显示更加趣)
    public ValueAnimator amplitudeAnimator;
    // 张图片的Resource的id
    public int drawableResId;

    /**
     * 构造方法
     *
     * @param context
     */
    public YWaveLoadView(Context context) {
        this(context, null);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     */
    public YWaveLoadView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * 构造方法
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public YWaveLoadView(Context context, @Nullable AttributeSet attrs,
                         int defStyleAttr) {
        // Attributes must be read first: initPaints uses borderWidth, borderColor, textSize and
        // drawableResId, and initAnimators uses animationDuration.
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs, defStyleAttr);
        initPaints();
    }

    /**
     * 读取attrs中的属性
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    private void readAttributes(Context context, AttributeSet attrs,
                                int defStyleAttr) {
        // Attributes are read by raw index into the WaveLoadView styleable, and each read falls
        // back to its default when the attribute is absent.
        TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.WaveLoadView,
                        defStyleAttr, 0);
        try {
            shape = typedArray.getInteger(4, SHAPE_IMAGE);
            autoStart = typedArray.getBoolean(0, true);
            showText = typedArray.getBoolean(5, true);
            textSize = typedArray.getDimensionPixelSize(7, 40);
            animationDuration = typedArray.getInteger(2, 5000);
            // -1 means no drawable, and initPaints checks for it before loading one.
            drawableResId = typedArray.getResourceId(3, -1);
            borderColor = typedArray.getColor(1,
                    Color.parseColor("#e58c7e"));
            borderWidth = typedArray.getDimensionPixelSize(6, 4);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Recycling sits in finally so the array is returned even if a read throws.
            typedArray.recycle();
        }
    }

    /**
     * 初始化Paint
     */
    private void initPaints() {
        wavePaint = new Paint();
        wavePaint.setFilterBitmap(true);
        wavePaint.setAntiAlias(true);
        wavePaint.setDither(true);

        borderPaint = new Paint();
        borderPaint.setStyle(Paint.Style.STROKE);
        // Stroke width and colour are copied once here, so later writes to borderWidth or
        // borderColor do not reach the paint.
        borderPaint.setStrokeWidth(borderWidth);
        borderPaint.setColor(borderColor);
        borderPaint.setAntiAlias(true);
        borderPaint.setDither(true);

        textPaint = new Paint();
        textPaint.setTextSize(textSize);
        textPaint.setColor(Color.WHITE);

        firstWavePath = new Path();
        secondWavePath = new Path();

        // Called after readAttributes, so the level and amplitude durations use the configured
        // animationDuration.
        initAnimators();

        // 未设置图片资源时不加载
        if (drawableResId != -1) {
            contentDrawable = getResources().getDrawable(drawableResId);
        }
        // DST_IN keeps destination pixels only where the drawn source is opaque.
        maskXfermode = new PorterDuffXfermode(PorterDuff.Mode.DST_IN);
    }

    /**
     * 设置水波移动的距离
     *
     * @param offsetX1
     */
    private void setOffsetX1(int offsetX1) {
        this.offsetX1 = offsetX1;
    }

    /**
     * 设置水波移动的距离
     *
     * @param offsetX2
     */
    private void setOffsetX2(int offsetX2) {
        this.offsetX2 = offsetX2;
    }

    /**
     * 设置水面高度
     *
     * @param waterLevel
     */
    private void setWaterLevel(int waterLevel) {
        this.waterLevel = waterLevel;
    }

    /**
     * 设置水面百分比
     *
     * @param percent
     */
    private void setPercent(int percent) {
        this.percent = percent;
    }

    /**
     * 设置波浪幅
     *
     * @param amplitude
     */
    private void setAmplitude(int amplitude) {
        this.amplitude = amplitude;
    }

    /**
     * 初始化动画
     */
    private void initAnimators() {
        animatorSet = new AnimatorSet();
        animators = new ArrayList<>();
        // 水波移动动画1
        ValueAnimator moveAnimator1 = ValueAnimator
                .ofInt(0, waveWidth);
        moveAnimator1.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffsetX1((int) animation.getAnimatedValue());
                invalidate();
            }
        });
        moveAnimator1.setInterpolator(new LinearInterpolator());
        moveAnimator1.setDuration(500);
        moveAnimator1.setRepeatCount(ValueAnimator.INFINITE);
        // 水波移动动画2
        ValueAnimator moveAnimator2 = ValueAnimator.ofInt(0,
                waveWidth / 2);
        moveAnimator2.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setOffsetX2((int) animation.getAnimatedValue());
                invalidate();
            }
        });
        moveAnimator2.setInterpolator(new LinearInterpolator());
        moveAnimator2.setDuration(800);
        moveAnimator2.setRepeatCount(ValueAnimator.INFINITE);
        // 水位上升动画
        levelAnimator = ValueAnimator.ofInt();
        levelAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                setWaterLevel((Integer) animation.getAnimatedValue());
                // The level counts down from the top, so the filled fraction is 1 - level/height.
                // Example: height 400 and level 100 give (-0.25 + 1) * 100 = 75 percent.
                float percent = (-getWaterLevel() / getViewHeight() + 1) * 100;
                setPercent((int) percent);
                invalidate();
            }
        });
        levelAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        levelAnimator.setDuration(animationDuration);
        // 波幅动画
        amplitudeAnimator = ValueAnimator.ofInt();
        amplitudeAnimator.addUpdateListener(new AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The raw value peaks at half the height, so with height 400 it peaks at 200 and
                // amplitude peaks at 33.
                setAmplitude((Integer) animation.getAnimatedValue() / 6);
                invalidate();
            }
        });
        amplitudeAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        amplitudeAnimator.setDuration(animationDuration);
        // 添加动画列表
        animators.add(moveAnimator1);
        animators.add(moveAnimator2);
        animators.add(levelAnimator);
        animators.add(amplitudeAnimator);
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right,
                            int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Runs on every layout pass, so the mask, the drawable bounds and the animator ranges are
        // rebuilt for the new size, and waterLevel is reset to the bottom (empty).
        viewWidth = right - left;
        viewHeight = bottom - top;
        // 创建遮罩Bitmap
        createMaskBitmap();
        // 填充物边框
        if (shape == SHAPE_IMAGE && contentDrawable != null) {
            // Without the drawable attribute the image shape draws no picture; the drawable is
            // stretched over the whole view.
            contentDrawable.setBounds(0, 0, (int) viewWidth, (int) viewHeight);
        }

        // 上升的动画
        levelAnimator.setIntValues((int) viewHeight, 0);
        // 波幅动画
        amplitudeAnimator.setIntValues(0, (int) viewHeight / 2, 0);
        // 高度设置为View的高度
        waterLevel = (int) viewHeight;
        // 同时播放所有动画
        if (autoStart && animators != null && animators.size() > 0
                && !animatorSet.isRunning() && !animatorSet.isStarted()) {
            // The running/started check keeps a later layout pass from restarting the animations.
            animatorSet.playTogether(animators);
            animatorSet.start();
        }
    }

    /**
     * 创建遮罩层Bitmap
     */
    private void createMaskBitmap() {
        // Bitmap.createBitmap throws IllegalArgumentException when width or height is 0, so this
        // needs a non-empty layout.
        maskBitmap = Bitmap.createBitmap((int) viewWidth, (int) viewHeight,
                Config.ARGB_8888);
        Canvas canvas = new Canvas(maskBitmap);
        // The radius uses only the width. For width 300 and border 4 it is 150 - 6 = 144, which
        // meets the inner edge of the ring drawn at radius 146 with a 4 px stroke (144 to 148).
        canvas.drawCircle(viewWidth / 2, viewHeight / 2,
                viewWidth / 2 - borderWidth * 3 / 2, wavePaint);
    }

    private int getWaterLevel() {
        return waterLevel;
    }

    private float getViewHeight() {
        return viewHeight;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // 第一条波浪
        firstWavePath.reset();
        // Each loop pass adds one period: an upward quadratic hump 60 wide, then a downward one.
        // For width 300, i takes -120, 0, 120, 240 and 360, giving 5 periods (600 px) from -120 +
        // offset. That covers the view for any offset from 0 to 120.
        int halfWaveWidth = waveWidth / 2;
        firstWavePath.moveTo(0, 0);
        firstWavePath.lineTo(-waveWidth + offsetX1, waterLevel);
        for (int i = -waveWidth; i < waveWidth + viewWidth; i += waveWidth) {
            firstWavePath.rQuadTo(halfWaveWidth / 2, -amplitude, halfWaveWidth,
                    0);
            firstWavePath.rQuadTo(halfWaveWidth / 2, amplitude, halfWaveWidth, 0);
        }
        firstWavePath.lineTo(viewWidth, viewHeight);
        firstWavePath.lineTo(0, viewHeight);
        firstWavePath.lineTo(-waveWidth + offsetX1, waterLevel);
        firstWavePath.close();

        // 第二条波浪
        secondWavePath.reset();
        // Half-length wave: 60 per period, split into two 30 px humps (integer division), at half
        // the amplitude.
        int widdHalfWaveWidth = waveWidth / 2;
        int quarterWaveWidth = (widdHalfWaveWidth) / 2;
        secondWavePath.moveTo(0, 0);
        secondWavePath.lineTo(-widdHalfWaveWidth + offsetX2, waterLevel);
        // For width 300, i runs from -60 to 300 in steps of 60, giving 7 periods (420 px) from -60
        // + offsetX2.
        for (int i = -widdHalfWaveWidth; i < widdHalfWaveWidth + viewWidth; i += widdHalfWaveWidth) {
            secondWavePath.rQuadTo(quarterWaveWidth / 2, -amplitude / 2,
                    quarterWaveWidth, 0);
            secondWavePath.rQuadTo(quarterWaveWidth / 2, amplitude / 2,
                    quarterWaveWidth, 0);
        }
        secondWavePath.lineTo(viewWidth, viewHeight);
        secondWavePath.lineTo(0, viewHeight);
        secondWavePath.lineTo(-widdHalfWaveWidth + offsetX2, waterLevel);
        secondWavePath.close();

        // 利用canvas的API，直接生成一个图层
        int layerId = canvas.saveLayer(0, 0, viewWidth, viewHeight, null, Canvas.ALL_SAVE_FLAG);
        // 画贴图
        if (shape == SHAPE_CIRCLE) {
            // borderPaint is shared with the ring below, so it is switched to FILL for the waves
            // and switched back to STROKE before the ring.
            borderPaint.setStyle(Paint.Style.FILL);
            canvas.drawPath(firstWavePath, borderPaint);
            canvas.drawPath(secondWavePath, borderPaint);
            wavePaint.setXfermode(maskXfermode);
            // Drawn with DST_IN, the mask keeps wave pixels only inside the circle.
            canvas.drawBitmap(maskBitmap, 0, 0, wavePaint);
            // The mode is cleared because wavePaint also draws the mask circle in createMaskBitmap
            // on the next layout.
            wavePaint.setXfermode(null);
        } else {
            if (contentDrawable != null) {
                // The drawable is the destination. The two waves (DST_IN) keep it only below the
                // water, and the mask then keeps it only inside the circle.
                contentDrawable.draw(canvas);
            }
            wavePaint.setXfermode(maskXfermode);
            canvas.drawPath(firstWavePath, wavePaint);
            canvas.drawPath(secondWavePath, wavePaint);
            canvas.drawBitmap(maskBitmap, 0, 0, wavePaint);
            wavePaint.setXfermode(null);
        }
        // 使用canvas的API，销毁所生成的图层
        canvas.restoreToCount(layerId);
        // 画边框
        if (shape == SHAPE_CIRCLE) {
            borderPaint.setStyle(Paint.Style.STROKE);
            canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2
                    - borderWidth, borderPaint);
        }
        // Text is drawn only in circle shape, centred on both axes.
        if (shape == SHAPE_CIRCLE && showText) {
            // 文字
            float textWidth = textPaint.measureText(percent + "%");
            FontMetrics fm = textPaint.getFontMetrics();
            // Ascent is negative and descent positive, so subtracting their average centres the
            // glyphs. Example: height 400, ascent -37 and descent 10 give a baseline of 200 + 13.5
            // = 213.5.
            float baseline = viewHeight / 2 - (fm.ascent + fm.descent) / 2;
            canvas.drawText(percent + "%", viewWidth / 2 - textWidth / 2, baseline, textPaint);
        }
    }


    /**
     * 取消动画播放
     */
    public void cancelAnimation() {
        // Cancelling leaves offsets, level and amplitude at their current values until the
        // animators run again.
        animatorSet.cancel();
    }

    /**
     * 开始动画播放
     */
    public void startAnimation() {
        // Same guard as in onLayout, so a call while the set is already playing does nothing.
        if (animators != null && animators.size() > 0
                && !animatorSet.isRunning() && !animatorSet.isStarted()) {
            animatorSet.playTogether(animators);
            animatorSet.start();
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animatorSet != null) {
            // The two move animators repeat forever, so they are cancelled here to stop
            // invalidating a detached view.
            animatorSet.cancel();
        }
    }
}
