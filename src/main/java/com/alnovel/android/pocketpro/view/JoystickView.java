/*
 * Touch events come into onTouchEvent, which sets the origin on a press. moveKnob clamps the
 * finger's shift from that origin to the maximum control distance. It stores the shift in
 * knobX/knobY for onDraw, then reports the per-axis fractions to the listener. release puts the
 * knob back in the centre and, through the active flag, fires onCancel once per press. All sizes
 * are worked out from the current width and height at each call, so they follow layout changes.
 */
package com.alnovel.android.pocketpro.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.IntDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Joystick: a knob dragged inside a round base. The knob's shift, as a fraction of the maximum
 * control distance on each axis, is reported by quadrant; letting go reports onCancel.
 * In FIXED mode the base centre is the view centre. In MOVABLE mode the parent places the view on
 * the press point, so the centre is wherever the press started and the view shows only while
 * pressed.
 */
public class JoystickView extends View {
    public static final int FIXED = 0;
    public static final int MOVABLE = 1;

    @IntDef({FIXED, MOVABLE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface ControlMode {
    }

    @ControlMode
    public int mode = FIXED;
    /**
     * While locked, touches are ignored and the knob rests in the centre.
     */
    public boolean locked = false;
    public DirectionListener listener;
    public Paint basePaint;
    public Paint knobPaint;
    /**
     * originX/Y is the press centre in touch coordinates, used to work out the shift. knobX/Y is
     * that clamped shift, drawn relative to the view centre.
     */
    public float originX, originY;
    public float knobX, knobY;
    /**
     * True from a press until its release. It keeps move events from acting without a press and
     * makes onCancel fire once per press.
     */
    public boolean active = false;

    public JoystickView(Context context) {
        this(context, null);
    }

    public JoystickView(Context context, AttributeSet attrs) {
        super(context, attrs);
        basePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        basePaint.setColor(Color.argb(0x66, 0xff, 0xff, 0xff));
        knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        knobPaint.setColor(Color.WHITE);
    }

    /**
     * Half the shorter side, for example 80 for a 200x160 view.
     */
    private float getBaseRadius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    private float getKnobRadius() {
        return getBaseRadius() * 0.4f;
    }

    /**
     * The farthest the knob centre moves from the base centre, in pixels.
     */
    public int getMaxControlDistance() {
        // The knob is 0.4 of the base radius, so this is 0.6 of it, truncated. For example, a base
        // of 80 gives a knob of 32 and a distance of 48.
        return (int) (getBaseRadius() - getKnobRadius());
    }

    public void setDirection(DirectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, getBaseRadius(), basePaint);
        canvas.drawCircle(cx + knobX, cy + knobY, getKnobRadius(), knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Any event while locked runs release. If a press was active when the lock was set, the
        // first event still reports onCancel.
        if (locked) {
            release();
            return true;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (mode == MOVABLE) {
                    originX = event.getX();
                    originY = event.getY();
                    setVisibility(VISIBLE);
                } else {
                    originX = getWidth() / 2f;
                    originY = getHeight() / 2f;
                }
                active = true;
                moveKnob(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                if (active) {
                    moveKnob(event.getX(), event.getY());
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                release();
                return true;
            default:
                return true;
        }
    }

    private void moveKnob(float x, float y) {
        float dx = x - originX;
        float dy = y - originY;
        float max = getMaxControlDistance();
        // This is zero or less before the view has a size. Returning here avoids dividing by it
        // and leaves the knob where it was.
        if (max <= 0) {
            return;
        }
        float distance = (float) Math.hypot(dx, dy);
        // The shift is scaled back onto the circle, keeping its direction. With max 48, a shift of
        // (60, 80) has distance 100 and becomes (28.8, 38.4).
        if (distance > max) {
            dx = dx * max / distance;
            dy = dy * max / distance;
        }
        knobX = dx;
        knobY = dy;
        invalidate();
        if (listener == null) {
            return;
        }
        // Both fractions run from 0 to 1. The clamped example above gives 0.6 and 0.8.
        float percentX = Math.abs(dx) / max;
        float percentY = Math.abs(dy) / max;
        // Screen y grows downward, so dy <= 0 means upper. A zero dy counts as upper and a zero dx
        // counts as right, so a press exactly on the origin reports onUpperRight(0, 0).
        if (dy <= 0) {
            if (dx < 0) {
                listener.onUpperLeft(percentX, percentY);
            } else {
                listener.onUpperRight(percentX, percentY);
            }
        } else {
            if (dx < 0) {
                listener.onLowerLeft(percentX, percentY);
            } else {
                listener.onLowerRight(percentX, percentY);
            }
        }
    }

    private void release() {
        if (mode == MOVABLE) {
            setVisibility(INVISIBLE);
        }
        knobX = 0;
        knobY = 0;
        invalidate();
        // Without this guard, every locked or repeated release would call onCancel again.
        if (active) {
            active = false;
            if (listener != null) {
                listener.onCancel();
            }
        }
    }

    public interface DirectionListener {
        void onUpperLeft(float percentX, float percentY);

        void onUpperRight(float percentX, float percentY);

        void onLowerLeft(float percentX, float percentY);

        void onLowerRight(float percentX, float percentY);

        void onCancel();
    }
}
