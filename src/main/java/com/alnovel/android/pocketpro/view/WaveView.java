/*
 * Draws a filled sine wave that scrolls sideways and is redrawn on every animator tick. The
 * constructor reads styled attributes, sets baseline to amplitude, builds the paint and path, then
 * creates an endless linear animator whose listener only calls invalidate. Each onDraw picks a
 * draw method by style and direction; that method moves offset and rebuilds the whole path.
 * onSizeChanged sets frequency so one full period spans the view width. Detaching cancels a
 * running animator and reattaching starts it again.
 */
package com.alnovel.android.pocketpro.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.alnovel.android.pocketpro.R;

public class WaveView extends View {

    public static final int STYLE_DEFAULT = 0;
    public static final int STYLE_ALTERNATE = 1;
    public static final int DIRECTION_BOTTOM = 0;
    public static final int DIRECTION_TOP = 1;

    public int waveColor = 0xaaff7e37;//color of the wave.
    public double frequency;//the frequency of the wave is 2∏/w,w is the width of the view.
    public float speed = 3f;//speed of wave
    public int waveStyle;//style of wave.
    public int amplitude;//amplitude of wave.
    public double phase;//initial offset of wave,high precision.
    public boolean autoStart;
    public int baseline;
    public int direction;
    public float offset;
    public Paint wavePaint;
    public ValueAnimator animator;
    public Path wavePath;
    public Context context;
    private boolean restartOnAttach;

    public WaveView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        loadAttributes(attrs);
        // Setting baseline to amplitude keeps the crest at the edge: with amplitude 30 the curve's
        // y runs from 0 to 60, measured from the top or bottom edge.
        baseline = amplitude;
        initPaint();
        initAnimator();
    }

    private void loadAttributes(AttributeSet attrs) {
        TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.RadarWaveView);
        // attribute indices within R.styleable.RadarWaveView
        waveStyle = attributes.getInt(8, STYLE_DEFAULT);
        direction = attributes.getInt(4, DIRECTION_TOP);
        amplitude = attributes.getDimensionPixelOffset(0, dpToPx(10));
        waveColor = attributes.getColor(1, waveColor);
        speed = attributes.getFloat(5, speed);
        phase = attributes.getFloat(7, 0);
        autoStart = attributes.getBoolean(6, true);
        attributes.recycle();
    }

    private void drawWave(Canvas canvas) {
        switch (direction) {
            case DIRECTION_BOTTOM:
                drawBottomWave(canvas);
                break;
            case DIRECTION_TOP:
                drawTopWave(canvas);
                break;
        }
    }

    private void drawTopWave(Canvas canvas) {
        // Offset drops by speed/100 on each draw call rather than by elapsed time, so with the
        // default speed of 3 the wave shifts 0.03 radians per frame.
        offset -= speed / 100;
        wavePath.reset();
        // The path starts at the top-left corner, follows the curve, then closes through both
        // bottom corners, so the area below the curve is filled.
        wavePath.moveTo(0, 0);
        float y = 0;
        // Samples are 20px apart; if the width is not a multiple of 20, a straight segment joins
        // the last sample to the bottom-right corner.
        for (float x = 0; x <= getWidth(); x += 20) {
            // Phase is multiplied by PI, so a phase of 0.5 shifts the wave by a quarter period;
            // with frequency 2π/width, x at the width adds exactly 2π.
            y = (float) (amplitude * Math.sin(frequency * x + offset + phase * Math.PI) + baseline);
            wavePath.lineTo(x, y);
        }
        wavePath.lineTo(getWidth(), getHeight());
        wavePath.lineTo(0, getHeight());
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
    }

    private void drawBottomWave(Canvas canvas) {
        offset -= speed / 100;
        wavePath.reset();
        wavePath.moveTo(0, getHeight());
        float y = 0;
        for (float x = 0; x <= getWidth(); x += 20) {
            y = (float) (amplitude * Math.sin(frequency * x + offset + phase * Math.PI) + baseline);
            // Subtracting from the height measures y up from the bottom, which mirrors the curve
            // so that the fill lies above it.
            wavePath.lineTo(x, getHeight() - y);
        }
        wavePath.lineTo(getWidth(), 0);
        wavePath.lineTo(0, 0);
        wavePath.close();
        canvas.drawPath(wavePath, wavePaint);
    }

    private void initAnimator() {
        // The animated values are never read; the one-second, infinitely repeating run only drives
        // the redraw loop.
        animator = ValueAnimator.ofInt(0, getWidth());
        animator.setDuration(1000);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setInterpolator(new LinearInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                invalidate();
            }
        });
        if (autoStart) {
            animator.start();
        }
    }

    private void initPaint() {
        wavePath = new Path();
        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        wavePaint.setColor(waveColor);
    }

    @Override
    public void onDraw(Canvas canvas) {
        switch (waveStyle) {
            case STYLE_DEFAULT:
                drawWave(canvas);
                break;
            case STYLE_ALTERNATE:
                drawWaveByMode(canvas);
                break;
        }
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // One period spans the width: at a width of 720, frequency is about 0.00873 radians per
        // pixel.
        frequency = 2 * Math.PI / getWidth();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (restartOnAttach && animator != null) {
            restartOnAttach = false;
            animator.start();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // The animator is flagged for restart only if it is running and not paused, so an animator
        // that was paused or cancelled stays stopped after reattaching.
        if (animator != null && animator.isStarted() && !animator.isPaused()) {
            restartOnAttach = true;
            animator.cancel();
        }
        super.onDetachedFromWindow();
    }

    public void resumeAnimation() {
        if (animator != null) {
            // Resume has an effect only on an animator that pauseAnimation has paused;
            // startAnimation restarts it from the beginning instead.
            animator.resume();
        }
    }

    public void startAnimation() {
        if (animator != null) {
            animator.start();
        }
    }

    public void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
        }
    }

    public void pauseAnimation() {
        if (animator != null) {
            animator.pause();
        }
    }

    private void drawWaveByMode(Canvas canvas) {
        switch (direction) {
            case DIRECTION_BOTTOM:
                drawBottomWave(canvas);
                break;
            case DIRECTION_TOP:
                drawTopWave(canvas);
                break;
        }
    }

    public int dpToPx(int dp) {
        // This is called during construction for the default amplitude: 10dp becomes 30px at a
        // display density of 3.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

}
