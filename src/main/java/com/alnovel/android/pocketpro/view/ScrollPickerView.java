package com.alnovel.android.pocketpro.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.List;

/**
 * Scrolling picker that shows visibleItemCount slots with the selected item in the centre slot.
 * Subclasses draw each item; a drag moves the items and, on release, the nearest item snaps into
 * the centre and is reported to the listener.
 */
public abstract class ScrollPickerView<T> extends View {
    public List<T> data = new ArrayList<>();
    public int visibleItemCount = 3;
    public int selectedPosition = 0;
    public boolean horizontal = false;
    public int itemWidth, itemHeight;
    /**
     * Shift of every item from its slot along the scroll axis, between -itemSize and itemSize.
     */
    public float moveLength = 0;
    public float lastTouch, downTouch;
    public int downSelectedPosition;
    public boolean dragging;
    public int touchSlop;
    public ValueAnimator snapAnimator;
    public OnSelectedListener onSelectedListener;

    public ScrollPickerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ScrollPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * half is the item's slot relative to the centre slot (-1 before it, 0 the centre, 1 after);
     * itemMoveLength is the item's shift from its slot; currentMoveLength is where the item's slot
     * starts along the scroll axis, shift included.
     */
    public abstract void drawItem(Canvas canvas, List<T> data, int position, int half,
                                  float itemMoveLength, float currentMoveLength);

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (horizontal) {
            itemWidth = getMeasuredWidth() / visibleItemCount;
            itemHeight = getMeasuredHeight();
        } else {
            itemWidth = getMeasuredWidth();
            itemHeight = getMeasuredHeight() / visibleItemCount;
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null || data.isEmpty() || getItemSize() == 0) {
            return;
        }
        int center = visibleItemCount / 2;
        // One extra item on each side so items entering the view during a drag are drawn too.
        for (int half = -center - 1; half <= visibleItemCount - center; half++) {
            int position = selectedPosition + half;
            if (position < 0 || position >= data.size()) {
                continue;
            }
            float currentMoveLength = (center + half) * getItemSize() + moveLength;
            drawItem(canvas, data, position, half, moveLength, currentMoveLength);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null || data.isEmpty() || getItemSize() == 0) {
            return super.onTouchEvent(event);
        }
        float pos = horizontal ? event.getX() : event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (snapAnimator != null) {
                    snapAnimator.cancel();
                }
                getParent().requestDisallowInterceptTouchEvent(true);
                lastTouch = pos;
                downTouch = pos;
                downSelectedPosition = selectedPosition;
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(pos - downTouch) > touchSlop) {
                    dragging = true;
                }
                if (dragging) {
                    moveBy(pos - lastTouch);
                    lastTouch = pos;
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    // A tap on another slot selects the item shown there.
                    int slot = (int) (pos / getItemSize());
                    int target = selectedPosition + slot - visibleItemCount / 2;
                    if (target >= 0 && target < data.size()) {
                        selectedPosition = target;
                        moveLength = 0;
                    }
                    performClick();
                }
                snapToCenter();
                return true;
            case MotionEvent.ACTION_CANCEL:
                snapToCenter();
                return true;
            default:
                return true;
        }
    }

    @Override
    public boolean performClick() {
        return super.performClick();
    }

    /**
     * Moves the items; once an item passes half a slot it becomes the selected one. The ends of
     * the list stop the movement at half a slot.
     */
    private void moveBy(float delta) {
        int size = getItemSize();
        moveLength += delta;
        while (moveLength > size / 2f && selectedPosition > 0) {
            selectedPosition--;
            moveLength -= size;
        }
        while (moveLength < -size / 2f && selectedPosition < data.size() - 1) {
            selectedPosition++;
            moveLength += size;
        }
        if (moveLength > size / 2f) {
            moveLength = size / 2f;
        } else if (moveLength < -size / 2f) {
            moveLength = -size / 2f;
        }
    }

    private void snapToCenter() {
        snapAnimator = ValueAnimator.ofFloat(moveLength, 0);
        snapAnimator.setDuration(150);
        snapAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                moveLength = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        snapAnimator.start();
        moveLength = 0;
        if (selectedPosition != downSelectedPosition && onSelectedListener != null) {
            downSelectedPosition = selectedPosition;
            onSelectedListener.onSelected(this, selectedPosition);
        }
    }

    public int getItemWidth() {
        return itemWidth;
    }

    public int getItemHeight() {
        return itemHeight;
    }

    public int getItemSize() {
        return horizontal ? itemWidth : itemHeight;
    }

    public boolean isHorizontal() {
        return horizontal;
    }

    public List<T> getData() {
        return data;
    }

    @SuppressWarnings("unchecked")
    public void setData(List<? extends T> data) {
        this.data = data == null ? new ArrayList<T>() : (List<T>) data;
        if (selectedPosition >= this.data.size()) {
            selectedPosition = Math.max(0, this.data.size() - 1);
        }
        moveLength = 0;
        invalidate();
    }

    /**
     * Positions outside the data are ignored. The listener is not told, since the caller chose
     * the item itself.
     */
    public void setSelectedPosition(int position) {
        if (data == null || position < 0 || position >= data.size()) {
            return;
        }
        selectedPosition = position;
        downSelectedPosition = position;
        moveLength = 0;
        invalidate();
    }

    public void setOnSelectedListener(OnSelectedListener listener) {
        this.onSelectedListener = listener;
    }

    public interface OnSelectedListener {
        void onSelected(ScrollPickerView scrollPickerView, int position);
    }
}
