/*
 * Animates a tick mark over a filled blue circle, redrawing every 60 ms. A white stroke grows down
 * and to the right from a point on the left of the middle line; once it is low enough, a second
 * stroke rises up and to the right until tickX reaches targetX. The geometry comes from a pre-draw
 * listener that recomputes it from the current size before each draw. Only the (Context,
 * AttributeSet) constructor creates the paints and that listener. reset() clears the tick state so
 * that the next pre-draw moves the pen back to its start.
 */
package com.alnovel.android.pocketpro.view;

import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;

import com.alnovel.android.pocketpro.R;

public class DrawHookMarkView extends View {

    public static final String TAG = "DrawHookMarkView";

    public Paint fillPaint;
    public Paint strokePaint;
    public int centerX;
    public int centerY;
    public int radius;
    public boolean tickStarted;
    public boolean initialized;
    public int startX;
    public int startY;
    public int pointX;
    public int pointY;
    /**
     * Stroke width; circles of half this radius drawn at stroke ends make the ends look round.
     */
    public static final int LINE_WIDTH = 10;
    /**
     * Pixels that a stroke end advances per frame.
     */
    public static final int STEP = 3;
    public int tickX;
    public int tickY;
    public int targetX;

    public DrawHookMarkView(Context context) {
        super(context);
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        canvas.drawCircle(centerX, centerY, radius, fillPaint);

        // The first stroke moves 3 px right and 4 px down per frame until pointY reaches centerY
        // plus a third of centerY; with a height of 300 the limit is 200, reached from 150 in 13
        // frames, ending at 202.
        if (pointY < centerY + centerY / 3) {
            pointX += STEP;
            pointY += STEP + 1;
        }
        canvas.drawCircle(startX, startY, LINE_WIDTH / 2, strokePaint);
        canvas.drawLine(startX, startY, pointX, pointY, strokePaint);

        if (pointY >= centerY + centerY / 3) {
            // Latches the tick's starting point where the first stroke ended, so the second stroke
            // grows from there.
            if (!tickStarted) {
                tickX = pointX;
                tickY = pointY;
                tickStarted = true;
            }
            canvas.drawCircle(pointX, pointY, LINE_WIDTH / 2, strokePaint);
            // The second stroke climbs at 45 degrees, 3 px each way per frame.
            tickX += STEP;
            tickY -= STEP;
            canvas.drawLine(pointX, pointY, tickX, tickY, strokePaint);
            canvas.drawCircle(tickX, tickY, LINE_WIDTH / 2, strokePaint);
        }

        // tickX stays 0 until the tick starts, so the loop keeps running while the first stroke
        // grows; with a width of 200, frames stop once tickX reaches 150.
        if (tickX < targetX) {
            postInvalidateDelayed(60);
        }
    }

    public DrawHookMarkView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        initPaints();

        initSizeListener();
    }

    public DrawHookMarkView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void initPaints() {
        fillPaint = new Paint();
        fillPaint.setColor(getResources().getColor(R.color.blue_02A7F0));
        fillPaint.setStyle(Paint.Style.FILL);

        strokePaint = new Paint();
        strokePaint.setColor(getResources().getColor(R.color.wight_ffffff));
        fillPaint.setStyle(Paint.Style.FILL);
        strokePaint.setStrokeWidth(LINE_WIDTH);
    }

    private void initSizeListener() {
        getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {
                int width = getWidth();
                int height = getHeight();

                centerX = width / 2;
                centerY = height / 2;

                radius = centerX;

                // Integer division comes first: a width of 200 gives 50 * 3 = 150.
                targetX = width / 4 * 3;

                startX = width / 5;
                startY = centerY;

                // Sets the pen position only once per run; startX is 0 while the view still has no
                // width, so initialized stays false until a real size is known.
                if (!initialized) {
                    pointX = startX;
                    pointY = startY;
                    if (startX != 0)
                        initialized = true;
                }

                return true;
            }
        });
    }

    public void reset() {
        // pointX and pointY are not cleared here; clearing initialized makes the next pre-draw put
        // them back at the start.
        tickX = 0;

        tickY = 0;

        initialized = false;

        tickStarted = false;

        invalidate();
    }
}
