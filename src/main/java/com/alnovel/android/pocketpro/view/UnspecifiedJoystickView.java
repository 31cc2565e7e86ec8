/*
 * A frame that hosts a JoystickView and moves it to wherever a touch starts inside an inner zone
 * of a red rectangle. A press outside that zone hides the joystick and drops the rest of the
 * gesture. A drag that leaves the red rectangle locks and hides the joystick, shows the red
 * rectangle for one second and drops the rest of the gesture. Other events go on to the joystick.
 * onLayout sets up the inner rectangle and both sets of bounds used by the touch checks.
 */
package com.alnovel.android.pocketpro.view;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import android.content.Context;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.alnovel.android.pocketpro.R;

import app.camera.panel.JoystickControl;

public class UnspecifiedJoystickView extends FrameLayout implements JoystickControl {
    public final static String TAG = "UnspecifiedJoystickView";
    public View redRect;
    public View redInsideRect;
    public JoystickView joystick;
    /**
     * Red rectangle in this frame's coordinates; dragging outside it ends the gesture.
     */
    public RectF redRectBounds = new RectF();
    /**
     * The red rectangle shrunk by the joystick's maximum control distance; only presses inside it
     * start a joystick.
     */
    public RectF insetBounds = new RectF();

    /**
     * Set for the rest of a gesture that started outside insetBounds or left redRectBounds;
     * cleared on the next accepted press.
     */
    public boolean ignoringTouch = false;

    public UnspecifiedJoystickView(@NonNull Context context) {
        this(context, null);
    }

    public UnspecifiedJoystickView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.widget_unspecified_joystick, this);

        joystick = findViewById(R.id.movable_joystick);
        joystick.mode = 1;
        redRect = findViewById(R.id.red_rect);
        redInsideRect = findViewById(R.id.red_inside_rect);
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        if(event.getAction() == MotionEvent.ACTION_DOWN){
            // Returning true consumes the press, so the later events of this gesture still arrive
            // here and are dropped.
            if(!insetBounds.contains(x,y)){
                joystick.setVisibility(View.GONE);
                ignoringTouch = true;
                return true;
            }else {
                ignoringTouch = false;
                joystick.locked = false;
                // Margins centre the joystick on the touch: a touch at (200,300) with a 100×100
                // joystick gives left 150 and top 250.
                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) joystick.getLayoutParams();
                lp.topMargin = (int)(y -joystick.getHeight()/2);
                lp.leftMargin = (int)(x -joystick.getWidth()/2);
                joystick.setLayoutParams(lp);
            }

        }else if(event.getAction() == MotionEvent.ACTION_UP){
            if(ignoringTouch) return true;
            // Lifting the finger always hides the joystick after an accepted press.
            joystick.setVisibility(View.GONE);
        }else if(event.getAction() == MotionEvent.ACTION_MOVE) {
            if (ignoringTouch) return true;
            // Leaving the red rectangle locks the joystick, hides it and ignores the rest of the
            // gesture.
            if (!redRectBounds.contains(x, y)) {
                joystick.locked = true;
                redRect.setVisibility(View.VISIBLE);
                joystick.setVisibility(View.GONE);
                // INVISIBLE hides the red rectangle again after 1000 ms but keeps its layout
                // space, so its bounds stay the same.
                postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        redRect.setVisibility(View.INVISIBLE);
                    }
                }, 1000);
                ignoringTouch = true;
            }
        }

        // The joystick handles every event not dropped above, and its result is returned.
        return joystick.dispatchTouchEvent(event);
    }

    @Override
    public void onLayout(boolean changed, int l, int t, int r, int b) {
        // The inner rectangle is inset on all four sides by the control distance plus the red
        // rectangle's own top margin.
        int margin = joystick.getMaxControlDistance() + ((LayoutParams) redRect.getLayoutParams()).topMargin;
        LayoutParams lp = (LayoutParams) redInsideRect.getLayoutParams();
        lp.topMargin = margin;
        lp.leftMargin = margin;
        lp.rightMargin = margin;
        lp.bottomMargin = margin;
        redInsideRect.setLayoutParams(lp);

        super.onLayout(changed, l, t, r, b);
        // Bounds are taken from redRect's positions as this layout has placed it.
        redRectBounds.set(redRect.getLeft(), redRect.getTop(),
                redRect.getRight(), redRect.getBottom());

        // A press inside this inset has at least the full control distance before the red edge.
        margin = joystick.getMaxControlDistance();
        insetBounds.set(redRectBounds.left + margin, redRectBounds.top + margin,
                redRectBounds.right - margin, redRectBounds.bottom - margin);
    }

    @Override
    public void setDirection(JoystickView.DirectionListener listener) {
        // Passed straight to the hosted joystick.
        joystick.setDirection(listener);
    }


}
