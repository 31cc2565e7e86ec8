/*
 * Draws a circular progress gauge in which two filled, phase-shifted wave shapes rise with the
 * percentage and scroll sideways, with the percentage written on top. onMeasure fixes a square
 * size and the wave start points, and onDraw needs both before its first call. Each onDraw clips
 * to the circle, draws the border, both waves and the text, optionally advances progress, then
 * schedules its own next redraw after frameDelay ms, so the view keeps redrawing itself.
 * setProgress stores a value directly or through a linear ValueAnimator, and the next frame shows
 * it.
 */
package com.alnovel.android.pocketpro.album;

import androidx.annotation.Nullable;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.alnovel.android.pocketpro.R;

public class WaveProgressView extends View {
    public int waveLength = 80;
    /**
     * Derived once when the object is built: 80 / 4 = 20 px of sideways shift per frame; assigning
     * waveLength afterwards leaves it unchanged.
     */
    public int waveSpeed = waveLength / 4;
    public int waveAmplitude = 40;
    public int progress = 0;
    /**
     * Milliseconds passed to postInvalidateDelayed, so about 10 frames per second at the default
     * of 100.
     */
    public int frameDelay = 100;
    public Path wavePath;
    public Paint wavePaint;
    public Path backWavePath;
    public Paint backWavePaint;
    public Paint borderPaint;
    public int viewWidth;
    public int viewHeight;
    public Point wavePoint;
    public Point backWavePoint;
    public Paint textPaint;
    public boolean animating = false;

    public WaveProgressView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPaints(context);
    }

    public WaveProgressView(Context context) {
        super(context);
        initPaints(context);
    }

    private void initPaints(Context context) {
        wavePath = new Path();
        backWavePath = new Path();

        wavePaint = new Paint();
        wavePaint.setAntiAlias(true);
        wavePaint.setStyle(Paint.Style.FILL);
        wavePaint.setColor(getResources().getColor(R.color.blue_02A7F0));

        backWavePaint = new Paint();
        backWavePaint.setAntiAlias(true);
        backWavePaint.setStyle(Paint.Style.FILL);
        backWavePaint.setColor(getResources().getColor(R.color.blue_52CAFF));

        borderPaint = new Paint();
        borderPaint.setStrokeWidth(5.0f);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setAntiAlias(true);
        borderPaint.setColor(getResources().getColor(R.color.grey_bcbcbc));

        textPaint = new Paint();
        textPaint.setAntiAlias(true);
        textPaint.setTextSize(50);
        textPaint.setColor(Color.WHITE);
    }

    /**
     * Returns defaultSize only for UNSPECIFIED; for AT_MOST and EXACTLY the parent's size is used
     * as is, so wrap_content takes all of the offered space.
     */
    private int measureSize(int defaultSize, int measureSpec) {
        int result = defaultSize;

        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize = MeasureSpec.getSize(measureSpec);
        if (specMode == MeasureSpec.UNSPECIFIED) {
            result = defaultSize;
        } else if (specMode == MeasureSpec.AT_MOST) {
            result = specSize;
        } else if (specMode == MeasureSpec.EXACTLY) {
            result = specSize;
        }
        return result;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        viewWidth = measureSize(400, widthMeasureSpec);
        viewHeight = measureSize(400, heightMeasureSpec);
        // Both sides take the smaller value, which makes the view square, e.g. a 600x400 spec
        // gives 400x400; the circle and the water level rely on width equalling height.
        viewWidth = Math.min(viewWidth, viewHeight);
        viewHeight = Math.min(viewWidth, viewHeight);
        setMeasuredDimension(viewWidth, viewHeight);

        // The front wave starts one full period (4 × waveLength = 320 px) left of the view and the
        // back wave half a period (160 px), so the two are out of phase; every re-measure resets
        // both.
        wavePoint = new Point(-waveLength * 4, 0);
        backWavePoint = new Point(-waveLength * 2, 0);
    }

    private void clipToCircle(Canvas canvas) {
        Path path = new Path();
        path.addCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, Path.Direction.CW);
        canvas.clipPath(path);
    }

    private void drawBorder(Canvas canvas) {
        canvas.drawPaint(borderPaint);
        canvas.drawCircle(viewWidth / 2, viewHeight / 2, viewWidth / 2, borderPaint);

    }

    private void drawText(Canvas canvas) {
        Rect rect = new Rect(0, 0, viewWidth, viewHeight);
        Paint.FontMetricsInt fontMetrics = textPaint.getFontMetricsInt();
        // Centres the text vertically by placing the midpoint of the font's top and bottom on the
        // view centre, e.g. top -50 and bottom 10 in a 400 px view give (400 - 10 + 50) / 2 = 220.
        int baseline = (rect.bottom + rect.top - fontMetrics.bottom - fontMetrics.top) / 2;

        textPaint.setTextAlign(Paint.Align.CENTER);
        canvas.drawText(progress + "%", rect.centerX(), baseline, textPaint);
    }

    private void drawWaves(Canvas canvas) {
        // 0% puts the water line at the bottom edge and 100% at the top; the view is square, so
        // the sum equals the side, and 25% on a 400 px view gives y = 300.
        wavePoint.y = (int) ((1 - progress / 100.0) * (viewHeight / 2 + viewWidth / 2));
        backWavePoint.y = wavePoint.y;

        wavePath.moveTo(wavePoint.x, wavePoint.y);
        backWavePath.moveTo(backWavePoint.x, backWavePoint.y);
        int k = 1;
        // Eight quadratic segments, each 2 × waveLength = 160 px wide, with the control point at
        // the segment middle (k = 1, 3, 5, ...); odd segments bulge up by waveAmplitude and even
        // ones down, so the path spans 1280 px and reaches x = 960 even from the -320 start.
        for (int i = 1; i <= 8; i++) {
            if (i % 2 == 0) {
                wavePath.quadTo(wavePoint.x + waveLength * k, wavePoint.y + waveAmplitude,
                        wavePoint.x + i * (2 * waveLength), wavePoint.y);
                backWavePath.quadTo(backWavePoint.x + waveLength * k, backWavePoint.y + waveAmplitude,
                        backWavePoint.x + i * (2 * waveLength), backWavePoint.y);
            } else {
                wavePath.quadTo(wavePoint.x + waveLength * k, wavePoint.y - waveAmplitude,
                        wavePoint.x + i * (2 * waveLength), wavePoint.y);
                backWavePath.quadTo(backWavePoint.x + waveLength * k, backWavePoint.y - waveAmplitude,
                        backWavePoint.x + i * (2 * waveLength), backWavePoint.y);
            }
            k += 2;
        }
        // Drops to the bottom-right corner, runs along the bottom and back up to the start, so the
        // closed shape fills everything below the wave.
        wavePath.lineTo(viewWidth, viewHeight);
        wavePath.lineTo(wavePoint.x, viewHeight);
        wavePath.lineTo(wavePoint.x, wavePoint.y);
        wavePath.close();

        backWavePath.lineTo(viewWidth, viewHeight);
        backWavePath.lineTo(backWavePoint.x, viewHeight);
        backWavePath.lineTo(backWavePoint.x, backWavePoint.y);
        backWavePath.close();

        canvas.drawPath(backWavePath, backWavePaint);
        // The paths are fields reused every frame; resetting them after drawing keeps the next
        // frame from appending to this one.
        backWavePath.reset();

        canvas.drawPath(wavePath, wavePaint);
        wavePath.reset();

        // shift the waves to the right, wrapping back to the start offset
        if (wavePoint.x + waveSpeed >= 0) {
            // The front wave steps 20 px per frame from -320 to -20, then returns to -320; -320
            // and 0 are exactly one period apart, so the jump is not visible.
            wavePoint.x = -waveLength * 4;
        } else {
            wavePoint.x = wavePoint.x + waveSpeed;
        }

        // The back wave restarts at -160 once it is within waveLength / 2 = 40 px of zero, so it
        // runs -160, -140, ..., -40 before restarting.
        if (backWavePoint.x + waveLength / 2 >= 0) {
            backWavePoint.x = -waveLength * 2;
        } else {
            backWavePoint.x = backWavePoint.x + waveSpeed;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        setPadding(20, 20, 20, 20);
        // Clipping comes first so the border, waves and text all stay inside the circle; the text
        // is drawn last so it sits above the water.
        clipToCircle(canvas);
        drawBorder(canvas);
        drawWaves(canvas);
        drawText(canvas);

        // While animating, progress climbs one step per frame and wraps from 100 back to 0, a
        // 101-frame cycle of about 10 s at the default delay.
        if (animating) {
            if (progress >= 100) {
                progress = 0;
            } else {
                progress++;
            }
        }
        // Scheduled on every draw, animating or not, so once shown the view keeps redrawing at
        // frameDelay intervals; this is also how values stored by setProgress become visible.
        postInvalidateDelayed(frameDelay);
    }

    public int getProgress() {
        return progress;
    }

    public void setProgress(int progress) {
        if (progress > 100 || progress < 0) {
            // Values outside [0, 100] are rejected with an unchecked exception rather than
            // clamped.
            throw new RuntimeException(WaveProgressView.class.getName() + "请设置[0,100]之间的值");
        }
        this.progress = progress;
    }

    public void startAnimation() {
        animating = true;
        invalidate();
    }

    public void setProgress(int progress, int duration) {
        if (progress > 100 || progress < 0) {
            throw new RuntimeException(WaveProgressView.class.getName() + "请设置[0,100]之间的值");
        }
        // Animates linearly from the current value to the target over duration ms; each update
        // goes through setProgress(int), which only stores the value, and the self-scheduled
        // redraws show it.
        ValueAnimator progressAnim = ValueAnimator.ofInt(this.progress, progress);
        progressAnim.setDuration(duration);
        progressAnim.setTarget(this.progress);
        progressAnim.setInterpolator(new LinearInterpolator());
        progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                setProgress((Integer) valueAnimator.getAnimatedValue());
            }
        });
        progressAnim.start();
    }
}
