/*
 * A GridView that offers touches to an external TouchListener before its own handling, but only
 * while the grid is scrolled to its top. A down event at first position zero starts tracking, and
 * moves are forwarded while the first child is not scrolled up. The up event ends tracking.
 * Whenever the listener returns true, the grid's own dispatch is skipped.
 */
package com.selnelor.cameralib.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

public class HiGridView extends GridView {
    public static final int TOUCH_STATE_TRACKING = 0;
    public static final int TOUCH_STATE_IDLE = 1;

    /**
     * Starts as TOUCH_STATE_IDLE (value 1); only ACTION_DOWN at the top switches it to tracking.
     */
    public int touchState = 1;

    public TouchListener touchListener;

    public HiGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private boolean handleTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (this.getFirstVisiblePosition() == 0) {
                    touchState = TOUCH_STATE_TRACKING;
                    if (null != touchListener) {
                        return touchListener.handleTouch(event);
                    }
                }
                break;

            case MotionEvent.ACTION_MOVE:
                // A move is forwarded only while tracking and only if the grid has no children or
                // its first child's top is at or below the grid's top edge.
                if ((touchState == TOUCH_STATE_TRACKING) &&
                        ((this.getChildAt(0) == null) || (this.getChildAt(0).getTop() >= 0)) &&
                        (null != touchListener)) {
                    return touchListener.handleTouch(event);
                }
                break;

            case MotionEvent.ACTION_UP:
                if (touchState == TOUCH_STATE_TRACKING && null != touchListener) {
                    touchState = TOUCH_STATE_IDLE;
                    return touchListener.handleTouch(event);
                }
                touchState = TOUCH_STATE_IDLE;
                break;
            default:
                break;
        }

        return false;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Short-circuit: when handleTouch returns true the event never reaches GridView, so the
        // grid neither scrolls nor clicks for it.
        return handleTouch(ev) || super.dispatchTouchEvent(ev);
    }

    public void setOnToulisten(TouchListener listener) {
        this.touchListener = listener;
    }

    public interface TouchListener {
        boolean handleTouch(MotionEvent event);
    }
}
